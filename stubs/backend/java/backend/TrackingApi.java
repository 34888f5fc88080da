package backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.nio.charset.StandardCharsets;
import java.time.LocalDateTime;
import java.time.OffsetDateTime;
import java.time.ZoneOffset;
import java.time.format.DateTimeFormatter;
import java.time.temporal.ChronoUnit;
import java.util.HashMap;
import java.util.Map;

import static backend.Backend.obj;

/**
 * Location tracking and face attendance. The GPS tracking server (gps.example: OsmAnd pushes on
 * port 5055 at "/", api/devices and api/positions) keeps "gpsDevices" and "gpsPositions". Outdoor
 * duty trip points go to "odTracks" (both lists are the attendance area's). The face
 * file ("faceFile": version and the faces by employee code) is served as the app keeps it (a
 * serialized String of the faces' JSON); "faceRemovedEmployees" are the codes devices must drop,
 * "faceAttendance" the entries marked by face. The face calls need the Admin role.
 */
final class TrackingApi {
    private TrackingApi() {
    }

    static void register() {
        Backend.publicRoute("GET", "/", TrackingApi::gpsPush);
        Backend.publicRoute("GET", "/api/devices", r -> gpsList("gpsDevices", "uniqueId", r.query.get("uniqueId")));
        Backend.publicRoute("GET", "/api/positions", r -> gpsList("gpsPositions", "id", r.query.get("id")));
        Backend.route("POST", "/api/payroll/od_location_track/v2/add", TrackingApi::addTrack);
        Backend.route("POST", "/api/payroll/od_location_track/v2/list", TrackingApi::listTrack);
        Backend.route("POST", "/api/employee/getEmpBioMetric", TrackingApi::faceData);
        Backend.publicRoute("GET", "/api/employee/faceFile", r -> Backend.file(faceFileBytes()));
        Backend.route("POST", "/api/employee/uploadEmpBioMetric", TrackingApi::uploadFaces);
        Backend.route("POST", "/api/employee/getEmpLastAttendance", TrackingApi::lastAttendance);
        Backend.route("POST", "/api/employee/markEmpAttendance", TrackingApi::markAttendance);
    }

    private static Backend.Reply status(int status, String message, JsonElement data) {
        return Backend.ok(obj("status", status, "message", message, "data", data));
    }

    /**
     * Trip points of an outdoor duty ("odRequests"); a duty already checked out refuses points taken
     * after its check-out (409) and keeps a late batch of earlier ones.
     */
    private static Backend.Reply addTrack(Backend.Request r) {
        JsonObject od = Backend.state().find("odRequests", "id", Backend.text(r.body, "outdoorDutyId"));
        if (od == null) {
            return status(404, "Outdoor duty not found", null);
        }
        String checkOut = Backend.text(od, "checkOutTime");
        for (JsonElement point : r.body.getAsJsonArray("geolocations")) {
            if (checkOut != null && !checkOut.isEmpty() && takenAfter(Backend.text(point.getAsJsonObject(), "createdOn"), checkOut)) {
                return status(409, "Outdoor duty already closed", null);
            }
        }
        for (JsonElement point : r.body.getAsJsonArray("geolocations")) {
            JsonObject stored = point.getAsJsonObject().deepCopy();
            stored.add("outdoorDutyId", od.get("id"));
            Backend.state().list("odTracks").add(stored);
        }
        return status(200, "Saved", obj("apiTimeDelay", "30", "minDistanceCheck", "10"));
    }

    /** Whether a point's time (yyyy-MM-dd'T'HH:mm:ss.SSSZ) is past the check-out (yyyy-MM-dd HH:mm:ss, UTC) to the second. */
    private static boolean takenAfter(String createdOn, String checkOut) {
        try {
            return OffsetDateTime.parse(createdOn, DateTimeFormatter.ofPattern("yyyy-MM-dd'T'HH:mm:ss.SSSZ")).toInstant().truncatedTo(ChronoUnit.SECONDS)
                    .isAfter(LocalDateTime.parse(checkOut, DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss")).toInstant(ZoneOffset.UTC));
        } catch (RuntimeException e) {
            return true;
        }
    }

    /** The duty's points in the order they came. */
    private static Backend.Reply listTrack(Backend.Request r) {
        JsonArray points = new JsonArray();
        for (JsonElement point : Backend.state().list("odTracks")) {
            if (String.valueOf(Backend.text(point.getAsJsonObject(), "outdoorDutyId")).equals(Backend.text(r.body, "outdoorDutyId"))) {
                points.add(point);
            }
        }
        return status(200, "Success", points);
    }

    private static boolean isAdmin(Backend.Request r) {
        for (JsonElement role : r.employee.getAsJsonArray("roles")) {
            if ("Admin".equals(Backend.text(role.getAsJsonObject(), "roleName"))) {
                return true;
            }
        }
        return false;
    }

    private static JsonObject faceFile() {
        JsonObject file = Backend.state().company().getAsJsonObject("faceFile");
        return file != null ? file : obj("version", 0, "faces", new JsonObject());
    }

    private static byte[] faceFileBytes() throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try (ObjectOutputStream out = new ObjectOutputStream(bytes)) {
            out.writeObject(faceFile().get("faces").toString());
        }
        return bytes.toByteArray();
    }

    /** The face file's version, the removed employees, and the file's address when the device's copy is older. */
    private static Backend.Reply faceData(Backend.Request r) {
        if (!isAdmin(r)) {
            return status(403, "You have no permission", null);
        }
        int version = faceFile().get("version").getAsInt();
        JsonArray documents = new JsonArray();
        if (version != r.body.get("version").getAsInt()) {
            documents.add(obj("path", "http://attendance-api.example:81/api/employee/faceFile"));
        }
        return status(200, "Success", obj("version", version, "removedEmp", Backend.state().list("faceRemovedEmployees"),
                "empDocumentList", documents));
    }

    /** The device's face file (part Images.txt) replaces the server's; an employee code names the face just added. */
    private static Backend.Reply uploadFaces(Backend.Request r) throws Exception {
        if (!isAdmin(r)) {
            return status(403, "You have no permission", null);
        }
        Map<String, byte[]> parts = multipart(r);
        String code = new String(parts.get("employeeCode"), StandardCharsets.UTF_8);
        if (!code.isEmpty() && Backend.state().find("employees", "employeeCode", code) == null) {
            return status(404, "Employee code " + code + " not found", null);
        }
        try (ObjectInputStream in = new ObjectInputStream(new ByteArrayInputStream(parts.get("Images.txt")))) {
            JsonObject file = obj("version", faceFile().get("version").getAsInt() + 1,
                    "faces", JsonParser.parseString((String) in.readObject()));
            Backend.state().company().add("faceFile", file);
        }
        for (JsonElement removed : JsonParser.parseString(new String(parts.get("removedEmp"), StandardCharsets.UTF_8)).getAsJsonArray()) {
            Backend.state().list("faceRemovedEmployees").remove(Backend.state().find("faceRemovedEmployees", "employeeCode", removed.getAsString()));
        }
        return status(200, code.isEmpty() ? "Face file updated" : "Face registered for " + code, null);
    }

    /** Form fields by name and files by file name, from a multipart body. */
    private static Map<String, byte[]> multipart(Backend.Request r) {
        String type = r.headers.getFirst("Content-Type");
        String boundary = "--" + type.substring(type.indexOf("boundary=") + 9);
        String body = new String(r.raw, StandardCharsets.ISO_8859_1);
        Map<String, byte[]> parts = new HashMap<>();
        for (String part : body.split(boundary)) {
            int split = part.indexOf("\r\n\r\n");
            if (split < 0) {
                continue;
            }
            String head = part.substring(0, split);
            String key = head.contains("filename=\"") ? head.replaceAll("(?s).*filename=\"([^\"]*)\".*", "$1")
                    : head.replaceAll("(?s).*name=\"([^\"]*)\".*", "$1");
            parts.put(key, part.substring(split + 4, part.length() - 2).getBytes(StandardCharsets.ISO_8859_1));
        }
        return parts;
    }

    private static Backend.Reply lastAttendance(Backend.Request r) {
        String code = Backend.text(r.body, "employeeCode");
        if (Backend.state().find("employees", "employeeCode", code) == null) {
            return status(404, "Employee code " + code + " not found", null);
        }
        JsonObject last = null;
        for (JsonElement entry : Backend.state().list("faceAttendance")) {
            if (code.equals(Backend.text(entry.getAsJsonObject(), "employeeCode"))) {
                last = entry.getAsJsonObject();
            }
        }
        return status(200, "Success", obj("lastAttendance", last));
    }

    private static Backend.Reply markAttendance(Backend.Request r) {
        if (!isAdmin(r)) {
            return status(403, "You have no permission", null);
        }
        JsonObject employee = Backend.state().find("employees", "employeeCode", Backend.text(r.body, "employeeCode"));
        if (employee == null) {
            return status(404, "Employee code " + Backend.text(r.body, "employeeCode") + " not found", null);
        }
        JsonObject entry = r.body.deepCopy();
        entry.addProperty("id", nextId(Backend.state().list("faceAttendance")));
        entry.add("empId", employee.get("empId"));
        Backend.state().list("faceAttendance").add(entry);
        return status(200, "Attendance Marked", entry);
    }

    /** A fix pushed by a device: the device is created on its first push. */
    private static Backend.Reply gpsPush(Backend.Request r) {
        State state = Backend.state();
        JsonObject device = state.find("gpsDevices", "uniqueId", r.query.get("id"));
        if (device == null) {
            device = obj("id", state.list("gpsDevices").size() + 1, "name", r.query.get("name"), "uniqueId", r.query.get("id"));
            state.list("gpsDevices").add(device);
        }
        JsonObject position = obj("id", nextId(state.list("gpsPositions")), "deviceId", device.get("id"),
                "latitude", Double.valueOf(r.query.get("lat")), "longitude", Double.valueOf(r.query.get("lon")),
                "speed", Double.valueOf(r.query.get("speed")), "course", Double.valueOf(r.query.get("bearing")),
                "altitude", Double.valueOf(r.query.get("altitude")), "accuracy", Double.valueOf(r.query.get("accuracy")),
                "fixTime", r.query.get("timestamp"), "attributes", obj("batteryLevel", r.query.get("batt")));
        state.list("gpsPositions").add(position);
        device.add("positionId", position.get("id"));
        return Backend.ok(new JsonObject());
    }

    private static Backend.Reply gpsList(String list, String field, String value) {
        JsonArray found = new JsonArray();
        for (JsonElement e : Backend.state().list(list)) {
            if (value == null || value.equals(Backend.text(e.getAsJsonObject(), field))) {
                found.add(e);
            }
        }
        return Backend.ok(found);
    }

    static int nextId(JsonArray list) {
        int max = 0;
        for (JsonElement e : list) {
            max = Math.max(max, e.getAsJsonObject().get("id").getAsInt());
        }
        return max + 1;
    }
}
