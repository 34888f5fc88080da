package backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.time.LocalDate;
import java.time.LocalTime;
import java.time.ZoneOffset;
import java.time.format.DateTimeFormatter;

/**
 * The start area: roles, profile, documents and waiting requests of the signed-in employee, the
 * push token, the address book, payslips, mess meals, recruitment candidates, the
 * store notifications (Services/V1 types) and the HR notifications with their unread count, the
 * admin dashboard cards, the sites of the employee's companies, the privacy policy page and the
 * files under stubs/backend/files/ (the company profile's documents). Seed: seed-start.json
 * ("storeNotifications", "hrNotifications", "profiles" and "payslips" keyed by the empId they are
 * for, "documentTypes", "candidates", "interviewRounds", "recruitmentStates").
 * <p>
 * Waiting requests and the cards are counted from the other areas' records: an outdoor duty
 * pending waits for everyone but its owner; an applied leave or week-off and a pending
 * regularisation wait for the Admins.
 */
final class StartApi {
    private static final String HR = "/api/notificator_workflow/erp_notification/v1/";

    private StartApi() {
    }

    static void register() {
        Backend.route("POST", "/api/employee/v1/roles", r -> data(r.employee.get("roles")));
        Backend.route("POST", "/api/employee/v1/open_requests", r -> data(openRequests(r.employee)));
        Backend.route("POST", "/api/payroll/v1/dashboard", StartApi::dashboard);
        Backend.route("POST", HR + "get/all", StartApi::hrNotifications);
        Backend.route("POST", HR + "readUnreadNotification", StartApi::markRead);
        Backend.route("POST", HR + "unread_count", StartApi::unreadCount);
        Backend.publicRoute("GET", "/privacy-policy.html", r -> Backend.file(
                "<html><body><h1>Privacy Policy</h1></body></html>".getBytes(StandardCharsets.UTF_8)));
        Backend.publicRoute("GET", "/files/*", StartApi::file);
        Backend.route("POST", "/api/employee/v1/employee/profile", StartApi::profile);
        Backend.route("GET", "/api/hrm_master/v1/document_types", r -> data(Backend.state().list("documentTypes")));
        Backend.route("POST", "/api/employee/v1/employee/documents", StartApi::saveDocuments);
        Backend.route("POST", "/api/employee/v1/employee/profile_image", StartApi::profileImage);
        Backend.route("POST", "/api/employee/v1/address_book", StartApi::addressBook);
        Backend.route("POST", "/api/payroll/v1/payslip/list", r -> data(mine("payslips", "empId", r)));
        Backend.route("POST", "/api/mess/v1/meals/mine", r -> data(mine("meals", "empId", r)));
        Backend.route("POST", "/api/mess/v1/meals/today", r -> data(filter("meals", "date", today())));
        Backend.route("POST", "/api/mess/v1/meals/mark", r -> meal(r.employee, r.employee));
        Backend.route("POST", "/api/mess/v1/meals/scan", r -> meal(Backend.state().find("employees", "employeeCode",
                Backend.text(r.body, "employeeCode")), r.employee));
        Backend.route("POST", "/api/recruitment/candidates", r -> data(Backend.state().list("candidates")));
        Backend.route("POST", "/api/recruitment/rounds", r -> data(filter("interviewRounds", "candidateId", r.query.get("candidateId"))));
        Backend.route("POST", "/api/recruitment/getStates", r -> data(Backend.state().list("recruitmentStates")));
        Backend.route("POST", "/api/recruitment/updateInterviewStatus", StartApi::updateInterviewStatus);
        ServicesV1Api.type("UPDATE_DEVICE_TOKEN", StartApi::deviceToken);
        ServicesV1Api.type("GET_NOTIFICATION_LIST", r -> ServicesV1Api.ok("OK",
                mine("storeNotifications", "empId", r)));
        ServicesV1Api.type("GET_NOTIFICATION_BY_ID", StartApi::storeNotification);
    }

    private static Backend.Reply data(JsonElement data) {
        return Backend.ok(Backend.obj("responseCode", 200, "status", 200, "responseDescription", "OK", "data", data));
    }

    private static int empId(Backend.Request request) {
        return request.employee.get("empId").getAsInt();
    }

    /** The entries of a list whose field holds the caller's empId. */
    private static JsonArray mine(String list, String field, Backend.Request request) {
        JsonArray result = new JsonArray();
        for (JsonElement e : Backend.state().list(list)) {
            if (e.getAsJsonObject().get(field).getAsInt() == empId(request)) {
                result.add(e);
            }
        }
        return result;
    }

    /** The sites of the companies the employee works for ("companies", else its companyId). */
    static JsonArray sites(JsonObject employee) {
        JsonArray companies = new JsonArray();
        if (employee.has("companies")) {
            companies.addAll(employee.getAsJsonArray("companies"));
        } else {
            companies.add(Backend.obj("id", employee.get("companyId")));
        }
        JsonArray sites = new JsonArray();
        for (JsonElement company : companies) {
            sites.addAll(filter("sites", "companyId", Backend.text(company.getAsJsonObject(), "id")));
        }
        return sites;
    }

    /** A file of stubs/backend/files/, or 404. */
    private static Backend.Reply file(Backend.Request request) throws IOException {
        Path dir = Paths.get(System.getProperty("user.dir"), "stubs", "backend", "files");
        Path file = dir.resolve(request.tail);
        return !Files.isRegularFile(file) ? Backend.reply(404, Backend.obj("status", 404, "message", "File not found"))
                : Backend.file(Files.readAllBytes(file));
    }

    /** The requests that wait for the employee's decision (see the class comment). */
    private static JsonArray openRequests(JsonObject employee) {
        JsonArray open = new JsonArray();
        waiting(open, "OD", "odRequests", "empId", "status", "Pending", employee.get("empId"), null);
        if (ExpenseApi.isAdmin(employee)) {
            waiting(open, "LEAVE", "leaves", "userId", "leaveStatus", "APPLIED", employee.get("userId"), null);
            waiting(open, "WEEK_OFF", "weekOffs", "employeeId", "status", "APPLIED", employee.get("userId"), null);
            waiting(open, "REGULARISATION", "regularisations", "userId", "status", "Pending", employee.get("userId"), null);
        }
        return open;
    }

    /**
     * Adds the list's requests in the waiting status that are not the employee's own (self null:
     * anyone's) and whose owner, found by the owner field, works at the site (null or 0: any).
     */
    private static void waiting(JsonArray open, String type, String list, String owner, String field, String status,
                                JsonElement self, String site) {
        String key = owner.equals("empId") ? "empId" : "userId";
        for (JsonElement e : Backend.state().list(list)) {
            JsonObject request = e.getAsJsonObject();
            JsonObject employee = Backend.state().find("employees", key, Backend.text(request, owner));
            if (status.equals(Backend.text(request, field)) && (self == null || !self.getAsString().equals(Backend.text(request, owner)))
                    && (site == null || site.equals("0") || employee != null && site.equals(Backend.text(employee, "siteId")))) {
                open.add(Backend.obj("id", request.get("id"), "type", type));
            }
        }
    }

    /** The admin cards of the site asked for (0: every site): today's punches and the requests that wait. */
    private static Backend.Reply dashboard(Backend.Request request) {
        String site = Backend.text(request.body, "siteId");
        String today = LocalDate.now(ZoneOffset.UTC).toString();
        String time = LocalTime.now().format(DateTimeFormatter.ofPattern("HH:mm"));
        int staff = 0, present = 0;
        for (JsonElement e : Backend.state().list("employees")) {
            JsonObject employee = e.getAsJsonObject();
            if (site == null || site.equals("0") || site.equals(Backend.text(employee, "siteId"))) {
                staff++;
                for (JsonElement a : Backend.state().list("attendance")) {
                    if (a.getAsJsonObject().get("empId").equals(employee.get("empId"))
                            && Backend.text(a.getAsJsonObject(), "checkIn").startsWith(today)) {
                        present++;
                        break;
                    }
                }
            }
        }
        JsonArray cards = new JsonArray();
        cards.add(card(1, "attendance", "Attendance today", present + " of " + staff, time, "Present", present, "Absent", staff - present));
        String[][] lists = {{"leave", "Leave requests", "leaves", "userId", "leaveStatus", "APPLIED"},
                {"regularisation", "Regularisation requests", "regularisations", "userId", "status", "Pending"},
                {"od", "Outdoor duty requests", "odRequests", "empId", "status", "Pending"}};
        for (String[] l : lists) {
            JsonArray pending = new JsonArray();
            waiting(pending, l[0], l[2], l[3], l[4], l[5], null, site);
            cards.add(card(cards.size() + 1, l[0], l[1], String.valueOf(pending.size()), time, "Pending", pending.size()));
        }
        return Backend.ok(Backend.obj("responseCode", 200, "data", Backend.obj("mainTable", cards)));
    }

    /** A card; keyValues are its rows, key then value. */
    private static JsonObject card(int id, String icon, String title, String count, String time, Object... keyValues) {
        JsonArray data = new JsonArray();
        for (int i = 0; i < keyValues.length; i += 2) {
            data.add(Backend.obj("key", keyValues[i], "value", String.valueOf(keyValues[i + 1])));
        }
        return Backend.obj("id", String.valueOf(id), "icon", "http://api.example:81/files/cards/" + icon + ".png", "pageUrl", "",
                "urlText", "", "title", title, "count", count, "timeText", time, "data", data);
    }

    /** The caller's profile: the employee record, the "profiles" entry and the saved documents. */
    private static Backend.Reply profile(Backend.Request request) {
        JsonObject employee = request.employee;
        JsonObject extra = Backend.state().find("profiles", "empId", empId(request));
        JsonObject data = extra == null ? new JsonObject() : extra.deepCopy();
        for (String field : new String[]{"firstName", "lastName", "joiningDate", "employeeCode", "mobileNo", "email", "imageUrl"}) {
            data.add(field, employee.get(field));
        }
        data.add("designation", Backend.obj("name", employee.get("designation")));
        data.add("department", Backend.obj("name", employee.get("department")));
        JsonArray documents = new JsonArray();
        if (employee.has("documents")) {
            for (JsonElement e : employee.getAsJsonArray("documents")) {
                JsonObject document = e.getAsJsonObject();
                JsonObject type = Backend.state().find("documentTypes", "id", Backend.text(document, "documentTypeId"));
                documents.add(Backend.obj("id", document.get("id"), "document", type,
                        "uploadedFile", Backend.obj("id", document.get("fileId"), "imageName", document.get("name"))));
            }
        }
        data.add("empDocumentList", documents);
        return Backend.ok(Backend.obj("responseCode", 200, "responseDescription", "OK", "data", data));
    }

    /** Replaces the caller's documents; each needs a known type and an uploaded file. */
    private static Backend.Reply saveDocuments(Backend.Request request) {
        JsonArray documents = new JsonArray();
        for (JsonElement e : request.body.getAsJsonArray("documents")) {
            JsonObject document = e.getAsJsonObject();
            if (Backend.state().find("documentTypes", "id", Backend.text(document, "documentTypeId")) == null
                    || Backend.state().find("uploadedFiles", "id", Backend.text(document, "fileId")) == null) {
                return Backend.ok(Backend.obj("responseCode", 400, "responseDescription", "Unknown document type or file"));
            }
            document.addProperty("id", documents.size() + 1);
            documents.add(document);
        }
        request.employee.add("documents", documents);
        return Backend.ok(Backend.obj("responseCode", 200, "responseDescription", "Documents saved"));
    }

    private static Backend.Reply profileImage(Backend.Request request) {
        JsonObject file = Backend.state().find("uploadedFiles", "id", Backend.text(request.body, "fileId"));
        if (file == null) {
            return Backend.ok(Backend.obj("responseCode", 404, "responseDescription", "No such file"));
        }
        request.employee.add("imageUrl", file.get("path"));
        return Backend.ok(Backend.obj("responseCode", 200, "responseDescription", "Profile photo updated"));
    }

    /** The entries of a list whose field has the value (compared as text). */
    private static JsonArray filter(String list, String field, String value) {
        JsonArray result = new JsonArray();
        for (JsonElement e : Backend.state().list(list)) {
            if (String.valueOf(value).equals(Backend.text(e.getAsJsonObject(), field))) {
                result.add(e);
            }
        }
        return result;
    }

    private static String today() {
        return LocalDate.now().toString();
    }

    private static Backend.Reply addressBook(Backend.Request request) {
        JsonArray entries = new JsonArray();
        for (JsonElement e : Backend.state().list("employees")) {
            JsonObject employee = e.getAsJsonObject();
            entries.add(Backend.obj("name", employee.get("firstName").getAsString() + " " + employee.get("lastName").getAsString(),
                    "designation", employee.get("designation"), "mobileNo", employee.get("mobileNo"), "email", employee.get("email")));
        }
        return data(entries);
    }

    /** One meal a day per employee, marked by the employee or scanned at the counter. */
    private static Backend.Reply meal(JsonObject employee, JsonObject markedBy) {
        if (employee == null) {
            return Backend.ok(Backend.obj("responseCode", 404, "responseDescription", "No employee with this code"));
        }
        for (JsonElement e : filter("meals", "date", today())) {
            if (e.getAsJsonObject().get("empId").equals(employee.get("empId"))) {
                return Backend.ok(Backend.obj("responseCode", 409, "responseDescription", "Meal already marked today"));
            }
        }
        Backend.state().list("meals").add(Backend.obj("empId", employee.get("empId"), "employeeCode", employee.get("employeeCode"),
                "name", employee.get("firstName").getAsString() + " " + employee.get("lastName").getAsString(),
                "date", today(), "markedBy", markedBy.get("firstName")));
        return Backend.ok(Backend.obj("responseCode", 200, "responseDescription", "Meal marked"));
    }

    /** Sets the candidate's status (a known state), cleared flag and date of joining. */
    private static Backend.Reply updateInterviewStatus(Backend.Request request) {
        JsonObject candidate = Backend.state().find("candidates", "candidateId", Backend.text(request.body, "candidateId"));
        JsonObject state = Backend.state().find("recruitmentStates", "id", Backend.text(request.body, "statusId"));
        if (candidate == null || state == null) {
            return Backend.ok(Backend.obj("responseCode", 404, "responseDescription", "No such candidate or status"));
        }
        candidate.add("statusId", state.get("id"));
        candidate.add("statusName", state.get("name"));
        candidate.add("cleared", request.body.get("isCleared"));
        candidate.add("dateOfJoining", request.body.get("dateOfJoining"));
        for (JsonElement e : filter("interviewRounds", "candidateId", Backend.text(candidate, "candidateId"))) {
            if (e.getAsJsonObject().get("roundId").getAsString().equals(Backend.text(request.body, "roundId"))) {
                e.getAsJsonObject().add("statusName", state.get("name"));
            }
        }
        return Backend.ok(Backend.obj("responseCode", 200, "responseDescription", "Interview status updated", "data", candidate));
    }

    private static Backend.Reply deviceToken(Backend.Request request) {
        if (!request.employee.get("userId").getAsString().equals(Backend.text(request.body, "user_id"))) {
            return ServicesV1Api.error(403, "Not your user id");
        }
        request.employee.addProperty("deviceToken", Backend.text(request.body, "device_token"));
        return ServicesV1Api.ok("Device token updated", null);
    }

    private static Backend.Reply storeNotification(Backend.Request request) {
        for (JsonElement e : mine("storeNotifications", "empId", request)) {
            JsonObject notification = e.getAsJsonObject();
            if (notification.get("id").getAsString().equals(Backend.text(request.body, "notification_id"))) {
                notification.addProperty("is_unread", false);
                return ServicesV1Api.ok("OK", notification);
            }
        }
        return ServicesV1Api.error(404, "No such notification");
    }

    private static Backend.Reply hrNotifications(Backend.Request request) {
        JsonArray list = new JsonArray();
        list.add(Backend.obj("response", mine("hrNotifications", "empId", request)));
        return Backend.ok(Backend.obj("status", 200, "message", "OK", "data", Backend.obj("dataList", list)));
    }

    private static Backend.Reply markRead(Backend.Request request) {
        boolean all = "true".equals(Backend.text(request.body, "isAll"));
        for (JsonElement e : mine("hrNotifications", "empId", request)) {
            JsonObject notification = e.getAsJsonObject();
            if (all || notification.get("id").getAsString().equals(Backend.text(request.body, "id"))) {
                notification.addProperty("isUnread", false);
            }
        }
        return Backend.ok(Backend.obj("status", 200, "message", "Marked as read"));
    }

    private static Backend.Reply unreadCount(Backend.Request request) {
        int count = 0;
        for (JsonElement e : mine("hrNotifications", "empId", request)) {
            if (e.getAsJsonObject().get("isUnread").getAsBoolean()) {
                count++;
            }
        }
        return Backend.ok(Backend.obj("status", 200, "message", "OK", "data", Backend.obj("count", count)));
    }
}
