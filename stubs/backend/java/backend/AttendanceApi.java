package backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.time.Instant;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.ZoneOffset;
import java.time.format.DateTimeFormatter;
import java.util.HashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Attendance at api.example:81/api/payroll: check-in/out with the day's state, office
 * locations, outdoor duty requests (their trip points are TrackingApi's),
 * regularisation requests with their trail, month views, attendance photos and supervisor
 * marking. Old-style answers carry "status", newer ones "responseCode", as the screens read them.
 */
final class AttendanceApi {
    private static final String P = "/api/payroll/";
    private static final DateTimeFormatter PUNCH = DateTimeFormatter.ofPattern("yyyy-MM-dd'T'HH:mm:ss'Z'").withZone(ZoneOffset.UTC);
    private static final DateTimeFormatter SPACED = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss").withZone(ZoneOffset.UTC);
    private static final DateTimeFormatter ZONED = DateTimeFormatter.ofPattern("yyyy-MM-dd'T'HH:mm:ss.SSSZ").withZone(ZoneOffset.UTC);
    private static final Map<String, String> REQUEST_STATES = new HashMap<>();

    static {
        REQUEST_STATES.put("8", "Pending");
        REQUEST_STATES.put("3", "Approved");
        REQUEST_STATES.put("11", "Partially Approved");
        REQUEST_STATES.put("9", "Rejected");
    }

    private AttendanceApi() {
    }

    static void register() {
        Backend.route("POST", P + "v1/user/attendance/details", AttendanceApi::details);
        Backend.route("POST", P + "v1/user/attendance/mark", AttendanceApi::mark);
        Backend.route("POST", P + "v1/user/attendance/office-locations", r -> Backend.ok(Backend.obj("responseCode", 200,
                "data", Backend.obj("attendanceCheck", settings().get("attendanceCheck"), "officeLocations", state().list("officeLocations")))));
        Backend.route("POST", P + "v1/user/attendance/geofence-locations", r -> Backend.ok(Backend.obj("responseCode", 200,
                "data", state().list("geofenceLocations"))));
        Backend.route("POST", P + "v1/user/attendance/year/month/details", AttendanceApi::month);
        Backend.route("POST", P + "v1/user/od-attendance/list", AttendanceApi::odList);
        Backend.route("POST", P + "v1/user/od-attendance/authorize", AttendanceApi::authorizeOd);
        Backend.route("GET", P + "api/v1/worktype", r -> Backend.ok(state().list("workTypes")));
        Backend.route("POST", P + "missed_attendance/getAttendnaceStatus", AttendanceApi::statuses);
        Backend.route("POST", P + "missed_attendance/applyMissAtt", AttendanceApi::apply);
        Backend.route("POST", P + "missed_attendance/getMissAttList", AttendanceApi::regularisations);
        Backend.route("POST", P + "missed_attendance/getTrailForAdmin", AttendanceApi::trail);
        Backend.route("POST", P + "missed_attendance/approveMissAtt", r -> decide(r, false));
        Backend.route("POST", P + "missed_attendance/rejectMissAtt", r -> decide(r, true));
        Backend.route("POST", P + "files", AttendanceApi::photo);
        Backend.route("POST", P + "v1/supervisor/attendance/details", AttendanceApi::employeeDetails);
        Backend.route("POST", P + "v1/supervisor/attendance/mark", AttendanceApi::supervisorMark);
    }

    private static State state() {
        return Backend.state();
    }

    private static JsonObject settings() {
        return state().list("attendanceSettings").get(0).getAsJsonObject();
    }

    private static String name(JsonObject employee) {
        return Backend.text(employee, "firstName") + " " + Backend.text(employee, "lastName");
    }

    private static int empId(JsonObject employee) {
        return employee.get("empId").getAsInt();
    }

    /** The employee's record still open (checked in, not out), or null. */
    private static JsonObject openRecord(int empId) {
        for (JsonElement e : state().list("attendance")) {
            JsonObject record = e.getAsJsonObject();
            if (record.get("empId").getAsInt() == empId && !record.has("checkOut"))
                return record;
        }
        return null;
    }

    private static JsonObject lastRecord(int empId) {
        JsonObject last = null;
        for (JsonElement e : state().list("attendance"))
            if (e.getAsJsonObject().get("empId").getAsInt() == empId)
                last = e.getAsJsonObject();
        return last;
    }

    /** A punch's time; null for none or for a date-only one (a check-in left open, closed on its day). */
    private static Instant time(String punch) {
        return punch == null || punch.length() == 10 ? null : Instant.from(PUNCH.parse(punch));
    }

    private static String spaced(String punch) {
        return time(punch) == null ? "" : SPACED.format(time(punch));
    }

    private static Backend.Reply details(Backend.Request request) {
        int empId = empId(request.employee);
        JsonObject open = openRecord(empId);
        JsonObject last = lastRecord(empId);
        JsonObject settings = settings();
        return Backend.ok(Backend.obj("responseCode", 200, "data", Backend.obj(
                "apiTimeDelay", settings.get("apiTimeDelay"), "minDistanceCheck", settings.get("minDistanceCheck"),
                "checkedIn", open != null, "odallowed", true, "isOfficeAttendanceAllowed", true, "isWfhAllowed", true,
                "autoAttendanceAllowed", false,
                "firstCheckInTime", last == null ? "" : spaced(Backend.text(last, "checkIn")),
                "lastCheckoutTime", last == null ? "" : spaced(Backend.text(last, "checkOut")),
                "lastCheckInTime", last == null ? "" : ZONED.format(Instant.from(PUNCH.parse(Backend.text(last, "checkIn")))),
                "firstCheckInLatitude", last != null && last.has("latitude") ? last.get("latitude") : 0,
                "firstCheckInLongitude", last != null && last.has("longitude") ? last.get("longitude") : 0,
                "lastCheckedInAttendanceStatus", open == null ? null : Backend.obj("id", Backend.text(open, "statusId")),
                "lastWorkTypeId", open == null ? 0 : open.get("workType").getAsInt(), "isBulkVersion", 0, "biometricFileUrl", "")));
    }

    private static Backend.Reply refused(int status, String message) {
        return Backend.ok(Backend.obj("status", status, "statusCode", 162, "message", message));
    }

    private static Backend.Reply mark(Backend.Request request) {
        JsonObject body = request.body;
        return punch(request.employee, body.get("isCheckIn").getAsBoolean(), body, request.employee);
    }

    /** Records a check-in or check-out of the employee; markedBy is who did it. */
    private static Backend.Reply punch(JsonObject employee, boolean checkIn, JsonObject body, JsonObject markedBy) {
        int empId = empId(employee);
        String timestamp = Backend.text(body, "timestamp");
        for (JsonElement e : state().list("attendance")) {
            JsonObject record = e.getAsJsonObject();
            if (record.get("empId").getAsInt() == empId && (timestamp.equals(Backend.text(record, "checkIn")) || timestamp.equals(Backend.text(record, "checkOut"))))
                return refused(409, "Attendance already recorded");
        }
        JsonObject open = openRecord(empId);
        if (checkIn && open != null)
            return refused(400, "You have already checked in");
        if (!checkIn && open == null)
            return refused(400, "You have not checked in");
        int workType = body.has("workType") ? body.get("workType").getAsInt() : 1;
        JsonObject record = open;
        if (checkIn) {
            record = Backend.obj("id", state().list("attendance").size() + 1, "empId", empId, "userId", employee.get("userId"),
                    "checkIn", timestamp, "workType", workType, "statusId", body.has("attendanceStatusId") ? Backend.text(body, "attendanceStatusId") : "1",
                    "markedBy", markedBy.get("userId"));
            for (String field : new String[]{"latitude", "longitude", "address", "reason", "locationId", "outsideGeofence", "imageName"})
                if (body.has(field))
                    record.add(field, body.get(field));
            state().list("attendance").add(record);
            if (workType == 2) {
                JsonObject details = body.has("odDetails") ? body.getAsJsonObject("odDetails") : null;
                for (String files : new String[]{"visitingFiles", "requiredFiles"})
                    if (details != null)
                        details.add(files, ExpenseApi.files(details.getAsJsonArray(files)));
                String odId = String.valueOf(600 + state().list("odRequests").size());
                record.addProperty("outdoorDutyId", odId);
                state().list("odRequests").add(Backend.obj("id", odId, "requestNo", "OD-" + odId, "empId", empId, "name", name(employee),
                        "designation", employee.get("designation"), "appliedDate", timestamp.substring(0, 10), "groupKey", timestamp.substring(0, 10),
                        "checkInTime", spaced(timestamp), "checkOutTime", "", "checkInReason", body.get("reason"),
                        "checkInLocation", body.get("address"), "checkInLatitude", body.get("latitude"), "checkInLongitude", body.get("longitude"),
                        "status", "Pending", "distance", 0, "workingHours", "", "duration", "", "approvedHours", "",
                        "odDetails", details));
            }
        } else {
            record.addProperty("checkOut", timestamp);
            JsonObject od = record.has("outdoorDutyId") ? state().find("odRequests", "id", Backend.text(record, "outdoorDutyId")) : null;
            if (od != null) {
                long minutes = Duration.between(Instant.from(PUNCH.parse(Backend.text(record, "checkIn"))), Instant.from(PUNCH.parse(timestamp))).toMinutes();
                od.addProperty("checkOutTime", spaced(timestamp));
                od.add("checkOutReason", body.get("reason"));
                od.add("checkOutLocation", body.get("address"));
                od.add("checkOutLatitude", body.get("latitude"));
                od.add("checkOutLongitude", body.get("longitude"));
                od.addProperty("workingHours", minutes / 60 + ":" + minutes % 60);
                od.addProperty("duration", minutes / 60 + ":" + minutes % 60);
                od.addProperty("distance", body.has("totalDistance") ? Double.parseDouble(Backend.text(body, "totalDistance")) : 0);
            }
        }
        return Backend.ok(Backend.obj("status", 200, "statusCode", 161, "message", checkIn ? "Checked in" : "Checked out",
                "data", Backend.obj("id", record.get("id"), "outdoorDutyId", record.get("outdoorDutyId"))));
    }

    private static Backend.Reply month(Backend.Request request) {
        int empId = empId(request.employee);
        int month = request.body.get("month").getAsInt();
        int year = request.body.get("year").getAsInt();
        JsonArray days = new JsonArray();
        JsonArray records = state().list("attendance");
        for (int i = records.size() - 1; i >= 0; i--) {
            JsonObject record = records.get(i).getAsJsonObject();
            LocalDateTime in = LocalDateTime.ofInstant(Instant.from(PUNCH.parse(Backend.text(record, "checkIn"))), ZoneOffset.UTC);
            if (record.get("empId").getAsInt() != empId || in.getMonthValue() != month || in.getYear() != year)
                continue;
            boolean od = record.get("workType").getAsInt() == 2;
            Instant out = time(Backend.text(record, "checkOut"));
            days.add(Backend.obj("id", record.get("id"), "date", in.toLocalDate().format(DateTimeFormatter.ofPattern("dd/MM/yyyy")),
                    "shift", "General", "inTime", ZONED.format(in.toInstant(ZoneOffset.UTC)),
                    "outTime", out == null ? "" : ZONED.format(out),
                    "workingHours", out == null ? "" : String.valueOf(Duration.between(in.toInstant(ZoneOffset.UTC), out).toHours()),
                    "lateHours", "0", "workType", od ? "Outdoor Duty" : record.get("workType").getAsInt() == 3 ? "Work From Home" : "Office",
                    "status", od ? "Outdoor Duty" : "Present", "statusId", od ? 7 : 1));
        }
        return Backend.ok(Backend.obj("responseCode", 200, "data", Backend.obj(
                "leaveDetails", Backend.obj("presentDays", days.size(), "totalLeave", 0), "attendance", days)));
    }

    private static boolean within(String date, String from, String to) {
        return date.compareTo(from.substring(0, 10)) >= 0 && date.compareTo(to.substring(0, 10)) <= 0;
    }

    private static Backend.Reply odList(Backend.Request request) {
        JsonObject body = request.body;
        boolean own = "USER".equals(Backend.text(body, "userType"));
        String state = REQUEST_STATES.get(Backend.text(body, "status"));
        String search = Backend.text(body, "search") == null ? "" : Backend.text(body, "search").toLowerCase();
        int page = body.get("page").getAsInt();
        JsonArray all = new JsonArray();
        for (JsonElement e : state().list("odRequests")) {
            JsonObject od = e.getAsJsonObject();
            boolean mine = od.get("empId").getAsInt() == empId(request.employee);
            if (own != mine || !within(Backend.text(od, "appliedDate"), Backend.text(body, "fromDate"), Backend.text(body, "toDate"))
                    || state != null && !state.replace(" ", "").equalsIgnoreCase(Backend.text(od, "status"))
                    || !Backend.text(od, "name").toLowerCase().contains(search))
                continue;
            all.add(ExpenseApi.withClaim(od, request.employee));
        }
        JsonArray pageItems = new JsonArray();
        for (int i = (page - 1) * 20; i < Math.min(all.size(), page * 20); i++)
            pageItems.add(all.get(i));
        return Backend.ok(Backend.obj("responseCode", 200, "data", pageItems));
    }

    private static Backend.Reply authorizeOd(Backend.Request request) {
        JsonObject od = state().find("odRequests", "id", Backend.text(request.body, "id"));
        if (od == null || !"Pending".equals(Backend.text(od, "status")))
            return Backend.ok(Backend.obj("responseCode", 400, "responseDescription", "This request is no longer pending"));
        if (od.get("empId").getAsInt() == empId(request.employee))
            return Backend.ok(Backend.obj("responseCode", 403, "responseDescription", "You cannot authorize your own request"));
        String status = Backend.text(request.body, "status");
        od.addProperty("status", status);
        double hours = Double.parseDouble(Backend.text(request.body, "duration"));
        long minutes = Math.round(hours * 60);
        if (!"Rejected".equals(status))
            od.addProperty("approvedHours", minutes / 60 + ":" + minutes % 60);
        od.add("remarks", request.body.get("remarks"));
        return Backend.ok(Backend.obj("responseCode", 200, "responseDescription", "OD request " + status));
    }

    private static Backend.Reply statuses(Backend.Request request) {
        if (!"ADMIN".equals(Backend.text(request.body, "userType")))
            return Backend.ok(Backend.obj("status", 200, "data", state().list("attendanceStatuses")));
        JsonArray states = new JsonArray();
        for (String id : new String[]{"8", "3", "11", "9"})
            states.add(Backend.obj("id", id, "name", REQUEST_STATES.get(id)));
        return Backend.ok(Backend.obj("status", 200, "data", states));
    }

    private static Backend.Reply apply(Backend.Request request) {
        JsonObject body = request.body;
        String in = Backend.text(body, "checkInTime");
        String out = Backend.text(body, "checkOutTime");
        String reason = Backend.text(body, "reason");
        if (in == null || out == null || in.isEmpty() || out.isEmpty() || out.compareTo(in) <= 0)
            return Backend.ok(Backend.obj("status", 400, "message", "Check-in and a later check-out are required"));
        if (reason == null || reason.trim().isEmpty())
            return Backend.ok(Backend.obj("status", 400, "message", "A reason is required"));
        JsonObject status = body.getAsJsonObject("attendanceStatus");
        JsonObject workType = state().find("workTypes", "id", Backend.text(body, "workType"));
        JsonArray files = new JsonArray();
        for (JsonElement e : body.getAsJsonArray("fileDto")) {
            JsonObject file = state().find("uploadedFiles", "id", Backend.text(e.getAsJsonObject(), "fileId"));
            if (file != null)
                files.add(Backend.obj("fileName", file.get("name"), "url", file.get("url")));
        }
        String id = String.valueOf(700 + state().list("regularisations").size() + 1);
        JsonArray trail = new JsonArray();
        trail.add(Backend.obj("id", 1, "actionDate", Backend.text(body, "createdOn"), "remarks", reason, "actionBy", name(request.employee),
                "status", Backend.obj("name", "Pending", "rgbCode", "#FF9800")));
        state().list("regularisations").add(Backend.obj("id", id, "userId", request.employee.get("userId"), "employeeName", name(request.employee),
                "employeeId", request.employee.get("employeeCode"), "siteId", request.employee.get("siteId"), "status", "Pending",
                "statusColor", "#FF9800", "workingHours", body.get("duration"), "approvedDuration", "", "reason", reason,
                "date", in + ":00", "checkIn", in + ":00.000", "checkOut", out + ":00.000",
                "attendanceType", status.has("name") ? status.get("name") : null, "attendanceColor", status.has("rgbCode") ? status.get("rgbCode") : null,
                "workType", workType == null ? null : workType.get("name"), "attachments", files, "trail", trail));
        return Backend.ok(Backend.obj("status", 200, "message", "Your attendance regularisation has been applied"));
    }

    private static Backend.Reply regularisations(Backend.Request request) {
        JsonObject body = request.body;
        boolean own = "USER".equals(Backend.text(body, "userType"));
        String state = REQUEST_STATES.get(Backend.text(body, "statusId"));
        String search = Backend.text(body, "search") == null ? "" : Backend.text(body, "search").toLowerCase();
        String site = Backend.text(body, "filterSiteId");
        JsonArray list = new JsonArray();
        for (JsonElement e : state().list("regularisations")) {
            JsonObject item = e.getAsJsonObject();
            boolean mine = item.get("userId").getAsInt() == request.employee.get("userId").getAsInt();
            if (own != mine || state != null && !state.equals(Backend.text(item, "status"))
                    || site != null && !site.isEmpty() && !site.equals(Backend.text(item, "siteId"))
                    || !Backend.text(item, "employeeName").toLowerCase().contains(search))
                continue;
            JsonObject copy = item.deepCopy();
            copy.remove("trail");
            list.add(copy);
        }
        int size = body.get("size").getAsInt();
        int page = body.get("page").getAsInt();
        JsonArray pageItems = new JsonArray();
        for (int i = (page - 1) * size; i < Math.min(list.size(), page * size); i++)
            pageItems.add(list.get(i));
        return Backend.ok(Backend.obj("status", 200, "data", pageItems));
    }

    private static Backend.Reply trail(Backend.Request request) {
        JsonObject item = state().find("regularisations", "id", Backend.text(request.body, "id"));
        if (item == null)
            return Backend.ok(Backend.obj("status", 404, "responseDescription", "No such request"));
        return Backend.ok(Backend.obj("status", 200, "data", item.get("trail")));
    }

    private static Backend.Reply decide(Backend.Request request, boolean reject) {
        JsonObject item = state().find("regularisations", "id", Backend.text(request.body, "id"));
        if (item == null || !"Pending".equals(Backend.text(item, "status")))
            return Backend.ok(Backend.obj("status", 400, "responseDescription", "This request is no longer pending"));
        String status = REQUEST_STATES.get(Backend.text(request.body, "statusId"));
        if (status == null || reject != "Rejected".equals(status))
            return Backend.ok(Backend.obj("status", 400, "responseDescription", "Unknown action"));
        item.addProperty("status", status);
        item.addProperty("statusColor", reject ? "#F44336" : "#4CAF50");
        if ("Partially Approved".equals(status))
            item.add("approvedDuration", request.body.get("approveDuration"));
        else if (!reject)
            item.add("approvedDuration", item.get("workingHours"));
        item.getAsJsonArray("trail").add(Backend.obj("id", item.getAsJsonArray("trail").size() + 1, "actionDate", LocalDate.now().toString(),
                "remarks", request.body.get("remarks"), "actionBy", name(request.employee),
                "status", Backend.obj("name", status, "rgbCode", Backend.text(item, "statusColor"))));
        return Backend.ok(Backend.obj("status", 200, "responseDescription", "Request " + status));
    }

    /** The form fields of a multipart body, and the uploaded file's name under "filename". */
    static Map<String, String> form(byte[] raw) {
        Map<String, String> fields = new HashMap<>();
        Matcher m = Pattern.compile("name=\"([^\"]+)\"(?:; filename=\"([^\"]*)\")?[^\\r]*\\r\\n(?:[^\\r]+\\r\\n)*\\r\\n([^\\r]*)")
                .matcher(new String(raw, StandardCharsets.ISO_8859_1));
        while (m.find()) {
            if (m.group(2) != null)
                fields.put("filename", m.group(2));
            else
                fields.put(m.group(1), m.group(3));
        }
        return fields;
    }

    /** A punch's photo; an outdoor duty's request keeps where it is served, for the approver. */
    private static Backend.Reply photo(Backend.Request request) throws IOException {
        Map<String, String> fields = form(request.raw);
        JsonObject record = state().find("attendance", "id", fields.get("id"));
        if (record == null)
            return Backend.ok(Backend.obj("status", 404, "message", "No such attendance"));
        boolean in = "CHECKIN".equals(fields.get("attendanceType"));
        record.addProperty(in ? "imageIn" : "imageOut", fields.get("filename"));
        JsonObject od = record.has("outdoorDutyId") ? state().find("odRequests", "id", Backend.text(record, "outdoorDutyId")) : null;
        if (od != null)
            od.add(in ? "checkInImage" : "checkOutImage", ExpenseApi.upload(request).body.getAsJsonObject().get("path"));
        return Backend.ok(Backend.obj("status", 200, "message", "Image saved"));
    }

    private static Backend.Reply employeeDetails(Backend.Request request) {
        JsonObject employee = state().find("employees", "employeeCode", Backend.text(request.body, "employeeCode"));
        if (employee == null)
            return Backend.ok(Backend.obj("responseCode", 404, "responseDescription", "No employee with code " + Backend.text(request.body, "employeeCode")));
        JsonObject open = openRecord(empId(employee));
        return Backend.ok(Backend.obj("responseCode", 200, "data", Backend.obj("empId", employee.get("empId"), "name", name(employee),
                "designation", employee.get("designation"), "checkedIn", open != null,
                "firstCheckInTime", open == null ? "" : spaced(Backend.text(open, "checkIn")))));
    }

    private static Backend.Reply supervisorMark(Backend.Request request) {
        JsonObject employee = state().find("employees", "employeeCode", Backend.text(request.body, "employeeCode"));
        if (employee == null)
            return Backend.ok(Backend.obj("responseCode", 404, "responseDescription", "No employee with code " + Backend.text(request.body, "employeeCode")));
        JsonObject answer = punch(employee, request.body.get("isCheckIn").getAsBoolean(), request.body, request.employee).body.getAsJsonObject();
        if (answer.get("status").getAsInt() != 200)
            return Backend.ok(Backend.obj("responseCode", answer.get("status"), "responseDescription", answer.get("message")));
        return Backend.ok(Backend.obj("responseCode", 200, "responseDescription", answer.get("message"), "data", answer.get("data")));
    }
}
