package backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.LinkedHashSet;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.function.Predicate;

/**
 * Task management at /api/taskmgmt (any of its hosts): projects and their task lists, tasks with
 * their trail, comments and time logs, and the chats about a task; also the user search
 * (mess/MessUserController/getUser). Files come from the shared upload (hrm_master/files,
 * kept in uploadedFiles). Admins see and manage
 * every task; others see the tasks they created, are assigned to or follow, and work on those
 * assigned to them. Answers use {"status", "message", "data"}; refusals carry status 400.
 */
final class TaskApi {
    private static final String BASE = "/api/taskmgmt/";
    private static final String STAMP = "yyyy-MM-dd'T'HH:mm:ss.SSSZ";
    private static final Map<Integer, String> STATES = new TreeMap<>();
    private static final int DRAFT = 1, APPROVED = 3, REJECTED = 9, CLOSED = 19, UPDATED = 22, ASSIGNED = 26,
            IN_PROCESS = 27, COMPLETED = 28, PAUSE = 34;
    /** A task's group chat has this plus the task id as its id. */
    private static final int GROUP_BASE = 1000;

    static {
        STATES.put(DRAFT, "DRAFT");
        STATES.put(APPROVED, "APPROVED");
        STATES.put(REJECTED, "REJECTED");
        STATES.put(CLOSED, "CLOSED");
        STATES.put(UPDATED, "Updated");
        STATES.put(ASSIGNED, "ASSIGNED");
        STATES.put(IN_PROCESS, "IN_PROCESS");
        STATES.put(COMPLETED, "COMPLETED");
        STATES.put(PAUSE, "PAUSE");
    }

    private TaskApi() {
    }

    static void register() {
        Backend.route("POST", BASE + "project/", TaskApi::projects);
        Backend.route("POST", BASE + "project/add", TaskApi::addProject);
        Backend.route("GET", "/api/mess/MessUserController/getUser", TaskApi::users);
        Backend.route("POST", BASE + "getAllTaskList", TaskApi::taskLists);
        Backend.route("GET", BASE + "getPriorityLevel", r -> ok(list("taskPriorities")));
        Backend.route("GET", BASE + "getTaskRepetation", TaskApi::repetition);
        Backend.route("GET", BASE + "getTaskDependency", r -> ok(list("taskDependencies")));
        Backend.route("POST", BASE + "getTaskTemplates", r -> ok(isAdmin(r) ? list("taskTemplates") : new JsonArray()));
        Backend.route("POST", BASE + "getApprovers", TaskApi::approvers);
        Backend.route("POST", BASE + "addTaskList", TaskApi::addTaskList);
        Backend.route("POST", BASE + "addTask", r -> saveTask(r, null));
        Backend.route("POST", BASE + "editTask", TaskApi::editTask);
        Backend.route("POST", BASE + "getTaskHeaders", TaskApi::headers);
        Backend.route("POST", BASE + "getTasks", TaskApi::tasks);
        Backend.route("POST", BASE + "getTask", TaskApi::task);
        Backend.route("POST", BASE + "getUserTaskByMaster", TaskApi::taskByMaster);
        Backend.route("POST", BASE + "updateUserTaskStatus", TaskApi::updateStatus);
        Backend.route("POST", BASE + "addComment", TaskApi::addComment);
        Backend.route("POST", BASE + "addTimeLog", TaskApi::addTimeLog);
        Backend.route("POST", BASE + "pauseResumeTask", TaskApi::pauseResume);
        Backend.route("POST", BASE + "getChatUsers", TaskApi::chatUsers);
        Backend.route("POST", BASE + "getMessages", TaskApi::messages);
        Backend.route("POST", BASE + "sendMessage", TaskApi::sendMessage);
        Backend.route("POST", BASE + "markRead", r -> setMark(r, "chatReads"));
        Backend.route("POST", BASE + "getReadReceipt", TaskApi::readReceipt);
        Backend.route("POST", BASE + "clearChat", r -> setMark(r, "chatClears"));
    }

    //region helpers

    private static Backend.Reply ok(String message, JsonElement data) {
        return Backend.ok(Backend.obj("status", 200, "message", message, "data", data));
    }

    private static Backend.Reply ok(JsonElement data) {
        return ok("Success", data);
    }

    private static Backend.Reply refuse(String message) {
        return Backend.ok(Backend.obj("status", 400, "message", message));
    }

    private static JsonArray list(String name) {
        return Backend.state().list(name);
    }

    private static String text(JsonObject o, String field) {
        String value = Backend.text(o, field);
        return value == null ? "" : value;
    }

    /** A field as a whole number; 0 when absent or not a number. */
    private static int number(JsonObject o, String field) {
        try {
            return (int) Double.parseDouble(text(o, field));
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    private static int userId(Backend.Request request) {
        return request.employee.get("userId").getAsInt();
    }

    private static boolean isAdmin(Backend.Request request) {
        return isAdmin(request.employee);
    }

    private static boolean isAdmin(JsonObject employee) {
        for (JsonElement role : employee.getAsJsonArray("roles")) {
            if ("Admin".equals(Backend.text(role.getAsJsonObject(), "roleName"))) {
                return true;
            }
        }
        return false;
    }

    private static int nextId(JsonArray list, String field) {
        int max = 0;
        for (JsonElement e : list) {
            max = Math.max(max, e.getAsJsonObject().get(field).getAsInt());
        }
        return max + 1;
    }

    private static String now() {
        return new SimpleDateFormat(STAMP, Locale.US).format(new Date());
    }

    private static boolean contains(String text, String part) {
        return text.toLowerCase(Locale.ROOT).contains(part.toLowerCase(Locale.ROOT));
    }

    private static boolean has(JsonArray ids, int id) {
        for (JsonElement e : ids) {
            if (e.getAsInt() == id) {
                return true;
            }
        }
        return false;
    }

    private static String name(JsonObject employee) {
        return text(employee, "firstName") + " " + text(employee, "lastName");
    }

    /** An employee as the user search and the task rows give it. */
    private static JsonObject person(int userId) {
        JsonObject employee = Backend.state().employee(userId);
        return Backend.obj("id", String.valueOf(userId), "name", name(employee),
                "code", employee.get("employeeCode"), "email", employee.get("email"));
    }

    private static JsonArray people(JsonArray ids) {
        JsonArray people = new JsonArray();
        ids.forEach(id -> people.add(person(id.getAsInt())));
        return people;
    }

    /** The ids in a posted list of ids or of objects with an "id". */
    private static JsonArray ids(JsonElement posted) {
        JsonArray ids = new JsonArray();
        if (posted != null && posted.isJsonArray()) {
            for (JsonElement e : posted.getAsJsonArray()) {
                ids.add(e.isJsonObject() ? e.getAsJsonObject().get("id").getAsInt() : e.getAsInt());
            }
        }
        return ids;
    }

    /** Where a posted file (its fileId) uploaded to hrm_master/files is served; null if unknown. */
    private static JsonElement url(JsonObject posted) {
        JsonObject file = Backend.state().find("uploadedFiles", "id", text(posted, "fileId"));
        return file == null ? null : file.get("path");
    }

    private static JsonObject task(String id) {
        return Backend.state().find("tasks", "id", id);
    }

    private static boolean isAssignee(Backend.Request request, JsonObject task) {
        return has(task.getAsJsonArray("assignedTo"), userId(request));
    }

    private static boolean sees(Backend.Request request, JsonObject task) {
        return isAdmin(request) || number(task, "createdBy") == userId(request) || isAssignee(request, task)
                || has(task.getAsJsonArray("followerList"), userId(request));
    }

    private static boolean manages(Backend.Request request, JsonObject task) {
        return isAdmin(request) || number(task, "createdBy") == userId(request);
    }

    private static void moveTo(JsonObject task, int state, String remarks) {
        task.addProperty("stateId", state);
        task.getAsJsonArray("trail").add(Backend.obj("state", STATES.get(state), "dateTime", now(), "remarks", remarks,
                "statusColor", "#1565C0"));
    }

    //endregion

    //region projects, lists, choices

    private static Backend.Reply projects(Backend.Request request) {
        JsonArray projects = new JsonArray();
        int site = request.employee.get("siteId").getAsInt();
        for (JsonElement e : list("taskProjects")) {
            JsonObject project = e.getAsJsonObject();
            boolean visible = isAdmin(request) || project.get("isGlobal").getAsBoolean() || number(project, "siteId") == site;
            if (visible && (contains(text(project, "name"), text(request.body, "search"))
                    || contains(text(project, "code"), text(request.body, "search")))) {
                projects.add(project);
            }
        }
        return ok(Backend.obj("dataList", projects));
    }

    private static Backend.Reply addProject(Backend.Request request) {
        JsonObject body = request.body;
        if (text(body, "name").isEmpty() || text(body, "code").isEmpty()) {
            return refuse("Project name and code are required");
        }
        if (Backend.state().find("taskProjects", "code", text(body, "code")) != null) {
            return refuse("Project code already exists");
        }
        JsonArray projects = list("taskProjects");
        projects.add(Backend.obj("id", nextId(projects, "id"), "code", body.get("code"), "name", body.get("name"),
                "description", body.get("description"), "isGlobal", body.get("isGlobal"), "startDate", body.get("startDate"),
                "endDate", body.get("endDate"), "siteId", body.get("siteId"), "createdBy", userId(request),
                "projectDoc", body.get("projectDoc")));
        return Backend.ok(Backend.obj("status", 200, "message", "Project created successfully"));
    }

    private static Backend.Reply users(Backend.Request request) {
        JsonArray users = new JsonArray();
        for (JsonElement e : list("employees")) {
            JsonObject person = person(e.getAsJsonObject().get("userId").getAsInt());
            String keyword = request.query.getOrDefault("searchKeyword", "");
            if (contains(text(person, "name"), keyword) || contains(text(person, "code"), keyword)) {
                users.add(person);
            }
        }
        return ok(users);
    }

    private static Backend.Reply approvers(Backend.Request request) {
        JsonArray approvers = new JsonArray();
        for (JsonElement e : list("employees")) {
            if (isAdmin(e.getAsJsonObject())) {
                approvers.add(person(e.getAsJsonObject().get("userId").getAsInt()));
            }
        }
        return ok(approvers);
    }

    private static Backend.Reply taskLists(Backend.Request request) {
        JsonArray lists = new JsonArray();
        for (JsonElement e : list("taskLists")) {
            if (number(e.getAsJsonObject(), "projectId") == number(request.body, "projectId")) {
                lists.add(e);
            }
        }
        return ok(Backend.obj("dtoObjectList", lists));
    }

    private static Backend.Reply addTaskList(Backend.Request request) {
        if (!isAdmin(request)) {
            return refuse("Only an admin can add task lists");
        }
        int projectId = number(request.body, "projectId");
        if (Backend.state().find("taskProjects", "id", projectId) == null) {
            return refuse("Project not found");
        }
        JsonArray lists = list("taskLists");
        for (JsonElement e : lists) {
            if (number(e.getAsJsonObject(), "projectId") == projectId
                    && text(e.getAsJsonObject(), "name").equalsIgnoreCase(text(request.body, "name"))) {
                return refuse("Task list already exists");
            }
        }
        lists.add(Backend.obj("id", nextId(lists, "id"), "projectId", projectId, "name", request.body.get("name"),
                "description", request.body.get("description")));
        return Backend.ok(Backend.obj("status", 200, "message", "Task List added successfully"));
    }

    /** The repetition choices; monthDays is one more than the days of the start date's month. */
    private static Backend.Reply repetition(Backend.Request request) throws ParseException {
        JsonArray types = new JsonArray();
        String[] names = {"ONCE", "DAILY", "WEEKLY", "MONTHLY"};
        for (int i = 0; i < names.length; i++) {
            types.add(Backend.obj("id", String.valueOf(i + 1), "name", names[i], "description", names[i]));
        }
        JsonArray days = new JsonArray();
        String[] dayNames = {"Monday", "Tuesday", "Wednesday", "Thursday", "Friday", "Saturday", "Sunday"};
        for (int i = 0; i < dayNames.length; i++) {
            days.add(Backend.obj("id", String.valueOf(i + 1), "name", dayNames[i], "description", dayNames[i]));
        }
        Calendar start = Calendar.getInstance();
        start.setTime(new SimpleDateFormat("MM/dd/yyyy", Locale.US).parse(request.query.get("startDate")));
        return ok(Backend.obj("repetationType", types, "weekDay", days,
                "monthDays", start.getActualMaximum(Calendar.DAY_OF_MONTH) + 1));
    }

    //endregion

    //region tasks

    /** Saves a new task, or the whole of an edited one. */
    private static Backend.Reply saveTask(Backend.Request request, JsonObject existing) throws ParseException {
        JsonObject body = request.body;
        JsonArray assignees = ids(body.get("assignedTo"));
        if (text(body, "name").isEmpty() || assignees.size() == 0) {
            return refuse("Task name and assignee are required");
        }
        if (existing == null && !isAdmin(request)) {
            return refuse("Only an admin can add tasks");
        }
        JsonArray tasks = list("tasks");
        JsonObject task = existing;
        if (task == null) {
            int id = nextId(tasks, "id");
            task = Backend.obj("id", id, "code", "TK-" + id, "createdBy", userId(request), "trail", new JsonArray(),
                    "comments", new JsonArray(), "timeLogs", new JsonArray(), "documents", new JsonArray(),
                    "progress", 0, "workUnitDone", 0, "loggedSeconds", 0);
            tasks.add(task);
        }
        for (String field : new String[]{"projectId", "taskListId", "name", "description", "hours", "minutes", "workUnit",
                "unitBasedTaskProgress", "tags"}) {
            task.add(field, body.get(field));
        }
        task.add("priorityId", body.get("priority"));
        task.add("repetationType", body.get("repeationType"));
        task.add("repetationOn", body.get("repeationOn"));
        task.addProperty("startDate", new SimpleDateFormat(STAMP, Locale.US).format(
                new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss", Locale.US).parse(text(body, "taskStartDate"))));
        task.add("endDate", body.get("taskEndDate"));
        task.add("assignedTo", assignees);
        task.add("followerList", ids(body.get("followerList")));
        for (JsonElement e : body.getAsJsonArray("document")) {
            JsonObject document = e.getAsJsonObject();
            task.getAsJsonArray("documents").add(Backend.obj("fileId", document.get("fileId"), "name", document.get("fileName"),
                    "url", url(document), "employees", ids(document.get("userId"))));
        }
        JsonObject audio = body.getAsJsonObject("audioDTO");
        task.add("audio", number(audio, "fileId") == 0 ? null : audio);
        moveTo(task, number(body, "stateId"), existing == null ? "Task created" : "Task updated");
        return Backend.ok(Backend.obj("status", 200, "message", "Task saved successfully"));
    }

    /** The whole task from the wizard, or its state, name, priority, description and time alone. */
    private static Backend.Reply editTask(Backend.Request request) throws ParseException {
        JsonObject task = task(text(request.body, "id"));
        if (task == null || !manages(request, task)) {
            return refuse("Task not found");
        }
        if (request.body.has("assignedTo")) {
            return saveTask(request, task);
        }
        if (!text(request.body, "name").isEmpty()) {
            task.add("name", request.body.get("name"));
        }
        if (!text(request.body, "priority").isEmpty()) {
            task.add("priorityId", request.body.get("priority"));
        }
        for (String field : new String[]{"description", "hours", "minutes"}) {
            if (request.body.has(field)) {
                task.addProperty(field, text(request.body, field));
            }
        }
        moveTo(task, number(request.body, "stateId"), "Task updated");
        return Backend.ok(Backend.obj("status", 200, "message", "Task saved successfully"));
    }

    /** A task as the lists, the details and the wizard read it. */
    private static JsonObject row(JsonObject task) {
        int state = task.get("stateId").getAsInt();
        JsonObject priority = Backend.state().find("taskPriorities", "id", text(task, "priorityId"));
        JsonObject audio = task.get("audio") == null || task.get("audio").isJsonNull() ? null : task.getAsJsonObject("audio");
        JsonArray documents = new JsonArray();
        for (JsonElement e : task.getAsJsonArray("documents")) {
            JsonObject document = e.getAsJsonObject().deepCopy();
            document.add("employees", people(document.getAsJsonArray("employees")));
            documents.add(document);
        }
        double total = task.get("unitBasedTaskProgress").getAsBoolean() ? number(task, "workUnit") : 0;
        String start = text(task, "startDate");
        return Backend.obj("id", text(task, "id"), "code", task.get("code"), "name", task.get("name"),
                "description", task.get("description"), "projectId", text(task, "projectId"),
                "taskListId", text(task, "taskListId"), "hours", task.get("hours"), "minutes", task.get("minutes"),
                "startDate", start, "endDate", task.get("endDate"),
                "assignedOn", start.length() < 10 ? "" : start.substring(0, 10),
                "stateId", state, "stateName", STATES.get(state), "stateColor", "#1565C0",
                "priorityId", text(task, "priorityId"), "priorityName", priority == null ? null : priority.get("name"),
                "assignType", 1, "assignedTo", people(task.getAsJsonArray("assignedTo")),
                "followerList", people(task.getAsJsonArray("followerList")), "tagList", task.get("tags"),
                "documents", documents, "audioUrl", audio == null ? null : text(audio, "fileId"),
                "audioFilePath", audio == null ? null : "audio/" + text(audio, "fileName"),
                "workUnit", task.get("workUnit"), "unitBasedProgress", task.get("unitBasedTaskProgress"),
                "workUnitTotal", String.valueOf(total), "workUnitDone", String.valueOf(task.get("workUnitDone").getAsDouble()),
                "completed", state == COMPLETED, "progress", task.get("progress"),
                "repetationType", text(task, "repetationType"), "repetationOn", text(task, "repetationOn"),
                "repeatSummary", text(task, "endDate").isEmpty() && !"ONCE".equals(text(task, "repetationType"))
                        && !"DAILY".equals(text(task, "repetationType")) ? "Repeats forever" : "",
                "completionHour", task.get("loggedSeconds"));
    }

    /** The tasks the caller sees in the list kind, narrowed by the posted filters and search. */
    private static Predicate<JsonObject> matches(Backend.Request request) throws ParseException {
        JsonObject body = request.body;
        boolean approver = "APPROVER".equals(text(body, "userType"));
        SimpleDateFormat day = new SimpleDateFormat("dd/MM/yyyy", Locale.US);
        long from = text(body, "fromDate").isEmpty() ? Long.MIN_VALUE : day.parse(text(body, "fromDate")).getTime();
        long to = text(body, "toDate").isEmpty() ? Long.MAX_VALUE : day.parse(text(body, "toDate")).getTime() + 86_400_000L;
        return task -> {
            long start;
            try {
                start = new SimpleDateFormat(STAMP, Locale.US).parse(text(task, "startDate")).getTime();
            } catch (ParseException e) {
                start = 0;
            }
            boolean mine = approver ? isAdmin(request) || number(task, "createdBy") == userId(request)
                    : isAssignee(request, task) || has(task.getAsJsonArray("followerList"), userId(request));
            return mine && start >= from && start < to
                    && (text(body, "approverId").isEmpty() || text(task, "createdBy").equals(text(body, "approverId")))
                    && (text(body, "employeeId").isEmpty() || has(task.getAsJsonArray("assignedTo"), number(body, "employeeId")))
                    && (contains(text(task, "name"), text(body, "search")) || contains(text(task, "code"), text(body, "search")));
        };
    }

    /**
     * Projects with their task lists. An approver without filters or search gets every project
     * and list (to add tasks to); otherwise the lists that hold a matching task.
     */
    private static Backend.Reply headers(Backend.Request request) throws ParseException {
        JsonObject body = request.body;
        boolean everything = "APPROVER".equals(text(body, "userType")) && isAdmin(request)
                && (text(body, "search") + text(body, "fromDate") + text(body, "toDate") + text(body, "approverId")
                + text(body, "employeeId")).isEmpty();
        Predicate<JsonObject> matches = matches(request);
        Set<String> lists = new LinkedHashSet<>();
        for (JsonElement e : list("tasks")) {
            if (matches.test(e.getAsJsonObject())) {
                lists.add(text(e.getAsJsonObject(), "taskListId"));
            }
        }
        JsonArray headers = new JsonArray();
        for (JsonElement p : list("taskProjects")) {
            JsonObject project = p.getAsJsonObject();
            JsonArray subHeaders = new JsonArray();
            for (JsonElement l : list("taskLists")) {
                JsonObject taskList = l.getAsJsonObject();
                if (number(taskList, "projectId") == number(project, "id") && (everything || lists.contains(text(taskList, "id")))) {
                    subHeaders.add(Backend.obj("projectCode", text(project, "id"), "projectName", project.get("name"),
                            "subProjectCode", text(taskList, "id"), "subProjectName", taskList.get("name")));
                }
            }
            if (everything || subHeaders.size() > 0) {
                headers.add(Backend.obj("projectCode", text(project, "id"), "projectName", project.get("name"),
                        "subHeaders", subHeaders));
            }
        }
        return ok(headers);
    }

    private static Backend.Reply tasks(Backend.Request request) throws ParseException {
        Predicate<JsonObject> matches = matches(request);
        JsonArray rows = new JsonArray();
        for (JsonElement e : list("tasks")) {
            JsonObject task = e.getAsJsonObject();
            if (text(task, "projectId").equals(text(request.body, "projectId"))
                    && text(task, "taskListId").equals(text(request.body, "taskListId")) && matches.test(task)) {
                rows.add(row(task));
            }
        }
        return ok(rows);
    }

    /** One task with its trail, comments, time logs and the actions it can be saved with. */
    private static Backend.Reply task(Backend.Request request) {
        JsonObject task = task(text(request.body, "id"));
        if (task == null || !sees(request, task)) {
            return refuse("Task not found");
        }
        JsonObject row = row(task);
        JsonArray actions = new JsonArray();
        if (manages(request, task)) {
            int state = task.get("stateId").getAsInt();
            actions.add(Backend.obj("name", "Assign", "statusId", ASSIGNED));
            actions.add(state == DRAFT ? Backend.obj("name", "Save Draft", "statusId", DRAFT)
                    : Backend.obj("name", "Update", "statusId", UPDATED));
            actions.add(Backend.obj("name", "Close", "statusId", CLOSED));
        }
        for (String field : new String[]{"trail", "comments", "timeLogs"}) {
            row.add(field, task.get(field));
        }
        row.add("actions", actions);
        return ok(row);
    }

    private static JsonArray nextStates(JsonObject task) {
        JsonArray next = new JsonArray();
        int state = task.get("stateId").getAsInt();
        if (state != APPROVED && state != REJECTED && state != CLOSED) {
            next.add(Backend.obj("nextState", Backend.obj("id", APPROVED, "buttonText", "Approve")));
            next.add(Backend.obj("nextState", Backend.obj("id", REJECTED, "buttonText", "Reject")));
            next.add(Backend.obj("nextState", Backend.obj("id", UPDATED, "buttonText", "Edit")));
        }
        return next;
    }

    private static Backend.Reply taskByMaster(Backend.Request request) {
        JsonObject task = task(text(request.body, "id"));
        if (task == null || !sees(request, task)) {
            return refuse("Task not found");
        }
        JsonObject row = row(task);
        return ok(Backend.obj("id", row.get("id"), "code", row.get("code"), "name", row.get("name"),
                "description", row.get("description"), "hour", number(row, "hours"), "minutes", number(row, "minutes"),
                "startDate", row.get("startDate"), "status", Backend.obj("id", row.get("stateId"), "name", row.get("stateName"),
                        "rgbCode", row.get("stateColor")), "priority", Backend.obj("id", row.get("priorityId"), "name", row.get("priorityName")),
                "completionHour", task.get("loggedSeconds"), "trail", task.get("trail"), "state", nextStates(task),
                "employee", person(task.getAsJsonArray("assignedTo").get(0).getAsInt())));
    }

    private static Backend.Reply updateStatus(Backend.Request request) {
        JsonObject task = task(text(request.body, "id"));
        if (task == null || !manages(request, task)) {
            return refuse("Task not found");
        }
        for (JsonElement e : nextStates(task)) {
            if (number(e.getAsJsonObject().getAsJsonObject("nextState"), "id") == number(request.body, "stateId")) {
                moveTo(task, number(request.body, "stateId"), text(request.body, "remarks"));
                return Backend.ok(Backend.obj("status", 200, "message", "Task status updated"));
            }
        }
        return refuse("The task cannot move to that state");
    }

    private static Backend.Reply addComment(Backend.Request request) {
        JsonObject task = task(text(request.body, "id"));
        if (task == null || !sees(request, task)) {
            return refuse("Task not found");
        }
        if (text(request.body, "comment").trim().isEmpty()) {
            return refuse("Comment is required");
        }
        JsonArray files = new JsonArray();
        for (JsonElement e : request.body.getAsJsonArray("files")) {
            files.add(Backend.obj("fileId", e.getAsJsonObject().get("fileId"), "fileName", e.getAsJsonObject().get("fileName"),
                    "url", url(e.getAsJsonObject())));
        }
        task.getAsJsonArray("comments").add(Backend.obj("userId", userId(request), "userName", name(request.employee),
                "createdDate", now(), "comment", request.body.get("comment"), "files", files));
        return Backend.ok(Backend.obj("status", 200, "message", "Comment added"));
    }

    /** Time worked by an assignee; the progress reached moves the task on, 100 completes it. */
    private static Backend.Reply addTimeLog(Backend.Request request) throws ParseException {
        JsonObject body = request.body;
        JsonObject task = task(text(body, "id"));
        if (task == null || !isAssignee(request, task)) {
            return refuse("Only an assignee can log time");
        }
        SimpleDateFormat stamp = new SimpleDateFormat(STAMP, Locale.US);
        long seconds = (stamp.parse(text(body, "endDate")).getTime() - stamp.parse(text(body, "startDate")).getTime()) / 1000;
        if (seconds <= 0) {
            return refuse("End time must be after start time");
        }
        int progress = number(body, "progress");
        task.getAsJsonArray("timeLogs").add(Backend.obj("date", body.get("startDate"), "whoName", name(request.employee),
                "startTime", body.get("startDate"), "endTime", body.get("endDate"), "progress", String.valueOf(progress)));
        task.addProperty("progress", progress);
        task.addProperty("loggedSeconds", task.get("loggedSeconds").getAsLong() + seconds);
        String done = text(body, "workUnitDone");
        task.addProperty("workUnitDone", task.get("workUnitDone").getAsDouble() + (done.isEmpty() ? 0 : Double.parseDouble(done)));
        moveTo(task, progress >= 100 ? COMPLETED : IN_PROCESS, text(body, "comment"));
        return Backend.ok(Backend.obj("status", 200, "message", "Time logged"));
    }

    private static Backend.Reply pauseResume(Backend.Request request) {
        JsonObject task = task(text(request.body, "id"));
        if (task == null || !isAssignee(request, task)) {
            return refuse("Only an assignee can pause or resume the task");
        }
        JsonObject dependency = Backend.state().find("taskDependencies", "id", text(request.body, "dependencyId"));
        if (dependency == null) {
            return refuse("Dependency not found");
        }
        moveTo(task, task.get("stateId").getAsInt() == PAUSE ? IN_PROCESS : PAUSE,
                text(dependency, "name") + ": " + text(request.body, "comment"));
        return Backend.ok(Backend.obj("status", 200, "message", "Task updated"));
    }

    //endregion

    //region chat

    /** The task's group chat, or the chat of the caller and the receiver about the task. */
    private static String conversation(Backend.Request request) {
        int receiver = number(request.body, "receiverId");
        int caller = userId(request);
        return number(request.body, "groupId") != 0 ? "g" + number(request.body, "groupId")
                : "d" + text(request.body, "taskId") + ":" + Math.min(caller, receiver) + ":" + Math.max(caller, receiver);
    }

    /** A user's mark in chatReads or chatClears: the id up to which they read or cleared a conversation. */
    private static JsonObject mark(String list, String conversation, int userId) {
        for (JsonElement e : list(list)) {
            JsonObject mark = e.getAsJsonObject();
            if (text(mark, "conversation").equals(conversation) && number(mark, "userId") == userId) {
                return mark;
            }
        }
        JsonObject mark = Backend.obj("conversation", conversation, "userId", userId, "upTo", 0);
        list(list).add(mark);
        return mark;
    }

    private static JsonArray conversationMessages(String conversation, int userId) {
        JsonArray messages = new JsonArray();
        int cleared = number(mark("chatClears", conversation, userId), "upTo");
        for (JsonElement e : list("chatMessages")) {
            JsonObject message = e.getAsJsonObject();
            if (text(message, "conversation").equals(conversation) && number(message, "messageId") > cleared) {
                messages.add(message);
            }
        }
        return messages;
    }

    /** Moves the caller's read or cleared mark of the conversation to its newest message. */
    private static Backend.Reply setMark(Backend.Request request, String list) {
        String conversation = conversation(request);
        int upTo = 0;
        for (JsonElement e : list("chatMessages")) {
            if (text(e.getAsJsonObject(), "conversation").equals(conversation)) {
                upTo = Math.max(upTo, number(e.getAsJsonObject(), "messageId"));
            }
        }
        mark(list, conversation, userId(request)).addProperty("upTo", upTo);
        return Backend.ok(Backend.obj("status", 200, "message", "Success"));
    }

    private static JsonObject chatRow(int type, int groupId, String userId, String name, JsonArray messages, int caller, String conversation) {
        JsonObject last = messages.size() == 0 ? null : messages.get(messages.size() - 1).getAsJsonObject();
        int read = number(mark("chatReads", conversation, caller), "upTo");
        int unread = 0;
        for (JsonElement e : messages) {
            if (number(e.getAsJsonObject(), "senderId") != caller && number(e.getAsJsonObject(), "messageId") > read) {
                unread++;
            }
        }
        return Backend.obj("type", type, "groupId", groupId, "userId", userId, "name", name,
                "message", last == null ? null : last.get("message"), "date", last == null ? null : last.get("createdDate"),
                "unreadCount", unread);
    }

    /** The task's group and each other person on the task (creator, assignees, followers). */
    private static Backend.Reply chatUsers(Backend.Request request) {
        JsonObject task = task(text(request.body, "taskId"));
        if (task == null || !sees(request, task)) {
            return refuse("Task not found");
        }
        int caller = userId(request);
        String search = text(request.body, "search");
        JsonArray rows = new JsonArray();
        int groupId = GROUP_BASE + number(task, "id");
        if (contains(text(task, "name"), search)) {
            rows.add(chatRow(1, groupId, text(task, "code"), text(task, "name"), conversationMessages("g" + groupId, caller), caller, "g" + groupId));
        }
        Set<Integer> people = new LinkedHashSet<>();
        people.add(number(task, "createdBy"));
        task.getAsJsonArray("assignedTo").forEach(id -> people.add(id.getAsInt()));
        task.getAsJsonArray("followerList").forEach(id -> people.add(id.getAsInt()));
        people.remove(caller);
        for (int other : people) {
            String name = name(Backend.state().employee(other));
            String conversation = "d" + text(task, "id") + ":" + Math.min(caller, other) + ":" + Math.max(caller, other);
            if (contains(name, search)) {
                rows.add(chatRow(0, 0, String.valueOf(other), name, conversationMessages(conversation, caller), caller, conversation));
            }
        }
        return ok(rows);
    }

    /** The messages after the posted id, or when older the page before it. */
    private static Backend.Reply messages(Backend.Request request) {
        JsonArray all = conversationMessages(conversation(request), userId(request));
        int id = number(request.body, "messageId");
        boolean older = request.body.get("older").getAsBoolean();
        JsonArray page = new JsonArray();
        for (JsonElement e : all) {
            int messageId = number(e.getAsJsonObject(), "messageId");
            if (older ? messageId < id : messageId > id) {
                page.add(e);
            }
        }
        while (older && page.size() > number(request.body, "pageSize")) {
            page.remove(0);
        }
        return ok(page);
    }

    private static Backend.Reply sendMessage(Backend.Request request) {
        JsonObject task = task(text(request.body, "taskId"));
        if (task == null || !sees(request, task) || text(request.body, "message").trim().isEmpty()) {
            return refuse("Message not sent");
        }
        JsonArray messages = list("chatMessages");
        messages.add(Backend.obj("messageId", nextId(messages, "messageId"), "conversation", conversation(request),
                "senderId", userId(request), "senderName", name(request.employee), "senderCode", request.employee.get("employeeCode"),
                "message", request.body.get("message"),
                "createdDate", new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss", Locale.US).format(new Date())));
        return Backend.ok(Backend.obj("status", 200, "message", "Message sent"));
    }

    /** How far the others have read: the receiver, or in a group the furthest reader. */
    private static Backend.Reply readReceipt(Backend.Request request) {
        String conversation = conversation(request);
        int read = 0;
        for (JsonElement e : list("chatReads")) {
            JsonObject mark = e.getAsJsonObject();
            if (text(mark, "conversation").equals(conversation) && number(mark, "userId") != userId(request)) {
                read = Math.max(read, number(mark, "upTo"));
            }
        }
        return ok(Backend.obj("success", true, "lastReadId", read));
    }

    //endregion
}
