package backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.time.DayOfWeek;
import java.time.LocalDate;
import java.time.YearMonth;
import java.time.format.DateTimeParseException;
import java.time.temporal.ChronoUnit;

/**
 * Leave and week-off (payroll, hrm_master) and the company's holiday configuration and profile.
 * State lists: "leaveTypes" (with a yearly quota), "leaves" (each with its trail), "weekOffs",
 * "hrDepartments", "holidayConfig" and "companyProfile" (one entry) from seed-leave.json.
 * <p>
 * A leave is refused unless its type exists, its dates are in order (one day for a half day), it
 * overlaps none of the employee's leaves that stand, and the type's balance of that year covers
 * it. Weeks of a month run Monday to Sunday, week 1 holding the 1st. A week-off is one day of a
 * week of the month; applying again moves a pending one, an approved one stays. Only an Admin
 * lists, approves (possibly on another day of the week) or rejects week-offs.
 */
final class LeaveApi {
    private static final String TIME = "T00:00:00.000+0000";

    private LeaveApi() {
    }

    static void register() {
        Backend.route("POST", "/api/payroll/hrm/api/leave_type/v1/all_leave_types", LeaveApi::leaveTypes);
        Backend.route("POST", "/api/payroll/v1/leave/emp/add", LeaveApi::applyLeave);
        Backend.route("POST", "/api/payroll/v1/leave/emp/details", LeaveApi::myLeaves);
        Backend.route("POST", "/api/payroll/v1/leave/all-emp/details", LeaveApi::allLeaves);
        Backend.route("POST", "/api/payroll/v1/leave/emp-leave-trace", LeaveApi::leaveTrail);
        Backend.route("POST", "/api/hrm_master/holiday_config/", LeaveApi::holidays);
        Backend.route("GET", "/api/company/profile/v1/get/company_profile/id", LeaveApi::companyProfile);
        Backend.route("GET", "/api/hrm_master/v1/departments/*", LeaveApi::departments);
        Backend.route("POST", "/api/payroll/week_off/v1/get_by_employee", LeaveApi::myWeekOffs);
        Backend.route("POST", "/api/payroll/week_off/v1/weekwise_dates", LeaveApi::weekDates);
        Backend.route("POST", "/api/payroll/week_off/v1/apply", LeaveApi::applyWeekOffs);
        Backend.route("POST", "/api/payroll/week_off/v1/all_by_search", LeaveApi::searchWeekOffs);
        Backend.route("POST", "/api/payroll/week_off/v1/approve", LeaveApi::approveWeekOff);
    }

    //region leave

    private static Backend.Reply refused(String message) {
        return Backend.ok(Backend.obj("responseCode", 400, "responseDescription", message));
    }

    private static Backend.Reply leaveTypes(Backend.Request request) {
        JsonArray types = new JsonArray();
        for (JsonElement e : Backend.state().list("leaveTypes")) {
            JsonObject type = e.getAsJsonObject();
            types.add(Backend.obj("id", type.get("id"), "name", type.get("name"), "abbreviation", type.get("abbreviation")));
        }
        return Backend.ok(Backend.obj("responseCode", 200, "responseDescription", "Success",
                "data", Backend.obj("dtoObjectList", types)));
    }

    private static Backend.Reply applyLeave(Backend.Request request) {
        JsonObject type = Backend.state().find("leaveTypes", "id", Backend.text(request.body, "leaveTypeId"));
        LocalDate from = date(Backend.text(request.body, "fromDate"));
        LocalDate to = date(Backend.text(request.body, "toDate"));
        String reason = Backend.text(request.body, "reason");
        boolean halfDay = request.body.has("isHalfdayLeave") && request.body.get("isHalfdayLeave").getAsBoolean();
        if (type == null) {
            return refused("Select a valid leave type");
        }
        if (from == null || to == null || from.isAfter(to) || halfDay && !from.equals(to)) {
            return refused("Invalid leave dates");
        }
        if (reason == null || reason.trim().isEmpty()) {
            return refused("Reason is required");
        }
        int userId = request.employee.get("userId").getAsInt();
        for (JsonElement e : Backend.state().list("leaves")) {
            JsonObject leave = e.getAsJsonObject();
            if (leave.get("userId").getAsInt() == userId && !"REJECTED".equals(Backend.text(leave, "leaveStatus"))
                    && !date(Backend.text(leave, "appliedFromDate")).isAfter(to) && !date(Backend.text(leave, "appliedToDate")).isBefore(from)) {
                return refused("Leave already applied for these dates");
            }
        }
        double days = halfDay ? 0.5 : ChronoUnit.DAYS.between(from, to) + 1;
        if (days > balance(userId, type, from.getYear())[0]) {
            return refused("Insufficient " + Backend.text(type, "name") + " balance");
        }
        JsonObject employee = request.employee;
        String name = Backend.text(employee, "firstName") + " " + Backend.text(employee, "lastName");
        String today = LocalDate.now().toString();
        int id = nextId("leaves");
        JsonArray trail = new JsonArray();
        trail.add(Backend.obj("id", 1, "approvedFromDate", from.toString(), "approvedToDate", to.toString(),
                "createdOn", today, "leaveStatus", "APPLIED", "remarks", reason, "updatedBy", name,
                "level", Backend.obj("name", "Applied", "code", "L0")));
        Backend.state().list("leaves").add(Backend.obj("id", id, "userId", userId,
                "siteId", employee.get("siteId"), "noOfLeave", days, "empCode", employee.get("employeeCode"),
                "empName", name, "designation", employee.get("designation"),
                "leaveType", type.get("name"), "leaveTypeName", type.get("name"), "leaveTypeId", type.get("id"),
                "leaveTypeCode", type.get("abbreviation"), "createdOn", today, "leaveStatus", "APPLIED",
                "leaveReason", reason, "appliedFromDate", from.toString(), "appliedToDate", to.toString(),
                "empImageUrl", "", "isHalfdayLeave", halfDay, "trail", trail));
        return Backend.ok(Backend.obj("responseCode", 200, "responseDescription", "Leave applied successfully"));
    }

    /** The type's remaining days of the year and the days still waiting for approval. */
    private static double[] balance(int userId, JsonObject type, int year) {
        double taken = 0, pending = 0;
        for (JsonElement e : Backend.state().list("leaves")) {
            JsonObject leave = e.getAsJsonObject();
            String status = Backend.text(leave, "leaveStatus");
            if (leave.get("userId").getAsInt() == userId && leave.get("leaveTypeId").equals(type.get("id"))
                    && date(Backend.text(leave, "appliedFromDate")).getYear() == year && !"REJECTED".equals(status)) {
                taken += leave.get("noOfLeave").getAsDouble();
                if ("APPLIED".equals(status)) {
                    pending += leave.get("noOfLeave").getAsDouble();
                }
            }
        }
        return new double[]{type.get("quota").getAsDouble() - taken, pending};
    }

    /** Whether the leave touches the filter's month and matches its leave type. */
    private static boolean inFilter(JsonObject leave, JsonObject filter) {
        YearMonth month = YearMonth.of(filter.get("year").getAsInt(), filter.get("month").getAsInt());
        String typeId = Backend.text(filter, "leaveTypeId");
        return !date(Backend.text(leave, "appliedFromDate")).isAfter(month.atEndOfMonth())
                && !date(Backend.text(leave, "appliedToDate")).isBefore(month.atDay(1))
                && (typeId == null || typeId.isEmpty() || typeId.equals(Backend.text(leave, "leaveTypeId")));
    }

    private static JsonObject leaveRow(JsonObject leave) {
        JsonObject row = leave.deepCopy();
        row.remove("trail");
        return row;
    }

    private static Backend.Reply myLeaves(Backend.Request request) {
        int userId = request.employee.get("userId").getAsInt();
        JsonObject filter = request.body.getAsJsonObject("filter");
        JsonArray list = new JsonArray();
        for (JsonElement e : Backend.state().list("leaves")) {
            JsonObject leave = e.getAsJsonObject();
            if (leave.get("userId").getAsInt() == userId && inFilter(leave, filter)) {
                list.add(leaveRow(leave));
            }
        }
        JsonArray remaining = new JsonArray();
        JsonArray applied = new JsonArray();
        for (JsonElement e : Backend.state().list("leaveTypes")) {
            JsonObject type = e.getAsJsonObject();
            double[] balance = balance(userId, type, filter.get("year").getAsInt());
            remaining.add(Backend.obj("leaveCount", balance[0], "type",
                    Backend.obj("id", type.get("id"), "name", type.get("name"), "code", type.get("abbreviation"))));
            applied.add(Backend.obj("leaveCount", balance[1], "type", Backend.obj("id", type.get("id"))));
        }
        return Backend.ok(Backend.obj("success", true, "message", "Success", "paginationDTOList", list,
                "remainingLeaves", Backend.obj("leave", remaining), "appliedLeaves", Backend.obj("leave", applied)));
    }

    /** Every employee's leaves, of the site asked for (site 0 or none: all), newest first. */
    private static Backend.Reply allLeaves(Backend.Request request) {
        JsonObject filter = request.body.getAsJsonObject("filter");
        String site = Backend.text(request.body, "siteId");
        String search = Backend.text(filter, "search");
        int size = request.body.get("pageSize").getAsInt();
        int skip = (request.body.get("pageNo").getAsInt() - 1) * size;
        JsonArray list = new JsonArray();
        JsonArray leaves = Backend.state().list("leaves");
        for (int i = leaves.size() - 1; i >= 0 && list.size() < size; i--) {
            JsonObject leave = leaves.get(i).getAsJsonObject();
            boolean siteMatches = site == null || site.isEmpty() || site.equals("0") || site.equals(Backend.text(leave, "siteId"));
            boolean searchMatches = search == null || (Backend.text(leave, "empName") + " " + Backend.text(leave, "empCode"))
                    .toLowerCase().contains(search.toLowerCase());
            if (siteMatches && searchMatches && inFilter(leave, filter) && skip-- <= 0) {
                list.add(leaveRow(leave));
            }
        }
        return Backend.ok(Backend.obj("success", true, "message", "Success", "paginationDTOList", list));
    }

    private static Backend.Reply leaveTrail(Backend.Request request) {
        JsonObject leave = Backend.state().find("leaves", "id", Backend.text(request.body, "leaveId"));
        return Backend.ok(Backend.obj("responseCode", 200, "responseDescription", "Success", "data",
                Backend.obj("empLeaveTraceData", leave == null ? new JsonArray() : leave.get("trail"))));
    }

    //endregion

    //region company

    /** The holidays of the site asked for (a holiday of site 0 is every site's) whose isActive is as asked. */
    private static Backend.Reply holidays(Backend.Request request) {
        String site = Backend.text(request.body, "siteId");
        JsonArray list = new JsonArray();
        for (JsonElement e : Backend.state().list("holidayConfig")) {
            JsonObject holiday = e.getAsJsonObject();
            if (holiday.get("isActive").equals(request.body.get("isActive"))
                    && (holiday.get("siteId").getAsInt() == 0 || Backend.text(holiday, "siteId").equals(site))) {
                list.add(holiday);
            }
        }
        return Backend.ok(Backend.obj("status", 200, "message", "Success",
                "data", Backend.obj("dataList", list)));
    }

    private static Backend.Reply companyProfile(Backend.Request request) {
        return Backend.ok(Backend.obj("status", 200, "message", "Success",
                "data", Backend.state().list("companyProfile").get(0)));
    }

    private static Backend.Reply departments(Backend.Request request) {
        return Backend.ok(Backend.obj("responseCode", 200, "responseDescription", "Success",
                "data", Backend.state().list("hrDepartments")));
    }

    //endregion

    //region week-off

    private static Backend.Reply weekOffRefused(String message) {
        return Backend.ok(Backend.obj("status", 400, "message", message));
    }

    /** The week of the month (1 = the week holding the 1st; weeks start on Monday). */
    private static int weekOf(LocalDate date) {
        int offset = date.withDayOfMonth(1).getDayOfWeek().getValue() - 1;
        return (date.getDayOfMonth() + offset - 1) / 7 + 1;
    }

    private static boolean isAdmin(JsonObject employee) {
        for (JsonElement role : employee.getAsJsonArray("roles")) {
            if ("Admin".equalsIgnoreCase(Backend.text(role.getAsJsonObject(), "roleName"))) {
                return true;
            }
        }
        return false;
    }

    /** A status object; "" is that of a day or week without a week-off. */
    private static JsonObject status(String name) {
        int id = name.equals("APPROVED") ? 3 : name.equals("REJECTED") ? 9 : name.isEmpty() ? 0 : 8;
        String color = name.equals("APPROVED") ? "#388E3C" : name.equals("REJECTED") ? "#D32F2F" : name.isEmpty() ? "" : "#F57C00";
        return Backend.obj("id", id, "name", name, "rgbCode", color);
    }

    /** The employee's week-off of that week of the month, or null. */
    private static JsonObject weekOff(String employeeId, int year, int month, int week) {
        for (JsonElement e : Backend.state().list("weekOffs")) {
            JsonObject w = e.getAsJsonObject();
            if (Backend.text(w, "employeeId").equals(employeeId) && w.get("year").getAsInt() == year
                    && w.get("month").getAsInt() == month && w.get("week").getAsInt() == week) {
                return w;
            }
        }
        return null;
    }

    private static String name(JsonObject employee) {
        return Backend.text(employee, "firstName") + " " + Backend.text(employee, "lastName");
    }

    private static Backend.Reply myWeekOffs(Backend.Request request) {
        JsonObject employee = request.employee;
        String employeeId = employee.get("userId").getAsString();
        int year = request.body.get("year").getAsInt();
        int month = request.body.get("month").getAsInt();
        JsonArray list = new JsonArray();
        for (JsonElement e : Backend.state().list("weekOffs")) {
            JsonObject w = e.getAsJsonObject();
            if (Backend.text(w, "employeeId").equals(employeeId) && w.get("year").getAsInt() == year && w.get("month").getAsInt() == month) {
                String approved = Backend.text(w, "approvedDate");
                list.add(Backend.obj("week", w.get("week"), "appliedDate", Backend.text(w, "appliedDate") + TIME,
                        "approvedDate", approved.isEmpty() ? "" : approved + TIME, "status", status(Backend.text(w, "status")),
                        "employee", Backend.obj("id", employeeId, "employeeName", name(employee),
                                "employeeCode", employee.get("employeeCode"), "designation", employee.get("designation"),
                                "departmentName", employee.get("department"), "companyId", employee.get("companyId"))));
            }
        }
        return Backend.ok(Backend.obj("status", 200, "message", list.size() == 0 ? "No week off found" : "Success", "data", list));
    }

    /** The month's days week by week; with "week" only that week. A week and its week-off day carry the week-off's status. */
    private static Backend.Reply weekDates(Backend.Request request) {
        String employeeId = Backend.text(request.body, "employeeId");
        YearMonth month = YearMonth.of(request.body.get("year").getAsInt(), request.body.get("month").getAsInt());
        String onlyWeek = Backend.text(request.body, "week");
        JsonArray weeks = new JsonArray();
        for (LocalDate day = month.atDay(1); !day.isAfter(month.atEndOfMonth()); day = day.plusDays(1)) {
            int week = weekOf(day);
            if (onlyWeek != null && !onlyWeek.equals(String.valueOf(week))) {
                continue;
            }
            JsonObject w = weekOff(employeeId, month.getYear(), month.getMonthValue(), week);
            String status = w == null ? "" : Backend.text(w, "status");
            if (day.getDayOfMonth() == 1 || day.getDayOfWeek() == DayOfWeek.MONDAY) {
                weeks.add(Backend.obj("week", week, "dates", new JsonArray(), "status", status(status)));
            }
            boolean marked = w != null && day.toString().equals(Backend.text(w, status.equals("APPROVED") ? "approvedDate" : "appliedDate"));
            weeks.get(weeks.size() - 1).getAsJsonObject().getAsJsonArray("dates")
                    .add(Backend.obj("date", day.toString(), "status", status(marked ? status : "")));
        }
        return Backend.ok(Backend.obj("status", 200, "message", "Success", "data", weeks));
    }

    private static Backend.Reply applyWeekOffs(Backend.Request request) {
        String employeeId = request.employee.get("userId").getAsString();
        int year = request.body.get("year").getAsInt();
        int month = request.body.get("month").getAsInt();
        JsonArray days = request.body.getAsJsonArray("weekOffData");
        if (days == null || days.size() == 0) {
            return weekOffRefused("Select a day");
        }
        for (JsonElement e : days) {
            JsonObject day = e.getAsJsonObject();
            LocalDate date = date(Backend.text(day, "appliedDate"));
            int week = day.get("week").getAsInt();
            if (date == null || date.getYear() != year || date.getMonthValue() != month || weekOf(date) != week) {
                return weekOffRefused("The day is not in week " + week);
            }
            JsonObject w = weekOff(employeeId, year, month, week);
            if (w != null && !Backend.text(w, "status").equals("APPLIED")) {
                return weekOffRefused("Week " + week + " is already " + Backend.text(w, "status").toLowerCase());
            }
        }
        for (JsonElement e : days) {
            JsonObject day = e.getAsJsonObject();
            int week = day.get("week").getAsInt();
            JsonObject w = weekOff(employeeId, year, month, week);
            if (w == null) {
                w = Backend.obj("id", nextId("weekOffs"), "employeeId", employeeId, "year", year, "month", month, "week", week,
                        "approvedDate", "", "status", "APPLIED");
                Backend.state().list("weekOffs").add(w);
            }
            w.addProperty("appliedDate", Backend.text(day, "appliedDate"));
        }
        return Backend.ok(Backend.obj("status", 200, "message", "200 OK"));
    }

    private static Backend.Reply searchWeekOffs(Backend.Request request) {
        if (!isAdmin(request.employee)) {
            return weekOffRefused("Only an approver can see week-off requests");
        }
        State state = Backend.state();
        JsonObject department = state.find("hrDepartments", "id", Backend.text(request.body, "departmentId"));
        String site = Backend.text(request.body, "siteId");
        String week = Backend.text(request.body, "week");
        String search = Backend.text(request.body, "search");
        JsonArray list = new JsonArray();
        for (JsonElement e : state.list("weekOffs")) {
            JsonObject w = e.getAsJsonObject();
            JsonObject employee = state.employee(w.get("employeeId").getAsInt());
            if (w.get("year").getAsInt() != request.body.get("year").getAsInt() || w.get("month").getAsInt() != request.body.get("month").getAsInt()
                    || department != null && !Backend.text(department, "name").equals(Backend.text(employee, "department"))
                    || site != null && !site.equals("0") && !site.equals(Backend.text(employee, "siteId"))
                    || week != null && !week.isEmpty() && !week.equals(Backend.text(w, "week"))
                    || search != null && !(name(employee) + " " + Backend.text(employee, "employeeCode")).toLowerCase().contains(search.toLowerCase())) {
                continue;
            }
            JsonObject status = status(Backend.text(w, "status"));
            list.add(Backend.obj("id", w.get("id"), "week", w.get("week"), "status", status.get("name"), "color", status.get("rgbCode"),
                    "statusId", status.get("id"), "code", employee.get("employeeCode"), "designation", employee.get("designation"),
                    "department", employee.get("department"), "employeeName", name(employee), "employeeId", w.get("employeeId"),
                    "appliedDate", w.get("appliedDate"), "approvedDate", w.get("approvedDate"),
                    "imageUrl", "http://api.example:81/files/profile/" + Backend.text(employee, "empId") + ".png"));
        }
        return Backend.ok(Backend.obj("status", 200, "message", "Success",
                "data", Backend.obj("dataList", list, "count", list.size())));
    }

    /** stateActionId 2 approves (on the approved date, a day of the same week), 3 rejects. */
    private static Backend.Reply approveWeekOff(Backend.Request request) {
        if (!isAdmin(request.employee)) {
            return weekOffRefused("Only an approver can approve week-offs");
        }
        int week = request.body.get("week").getAsInt();
        JsonObject w = weekOff(Backend.text(request.body, "employeeId"), request.body.get("year").getAsInt(),
                request.body.get("month").getAsInt(), week);
        if (w == null || !Backend.text(w, "status").equals("APPLIED")) {
            return weekOffRefused("No week-off waiting for approval in week " + week);
        }
        if ("3".equals(Backend.text(request.body, "stateActionId"))) {
            w.addProperty("status", "REJECTED");
            return Backend.ok(Backend.obj("status", 200, "message", "200 OK"));
        }
        JsonObject day = request.body.getAsJsonArray("weekOffData").get(0).getAsJsonObject();
        LocalDate approved = date(Backend.text(day, "approvedDate"));
        if (approved == null || approved.getMonthValue() != request.body.get("month").getAsInt() || weekOf(approved) != week) {
            return weekOffRefused("The approved day is not in week " + week);
        }
        w.addProperty("status", "APPROVED");
        w.addProperty("approvedDate", approved.toString());
        return Backend.ok(Backend.obj("status", 200, "message", "200 OK"));
    }

    //endregion

    private static LocalDate date(String text) {
        try {
            return text == null ? null : LocalDate.parse(text);
        } catch (DateTimeParseException e) {
            return null;
        }
    }

    private static int nextId(String list) {
        int max = 0;
        for (JsonElement e : Backend.state().list(list)) {
            max = Math.max(max, e.getAsJsonObject().get("id").getAsInt());
        }
        return max + 1;
    }
}
