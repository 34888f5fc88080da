package backend;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.HashMap;
import java.util.Map;

/**
 * The default endpoint, POST /Services/V1 (store.example, any port): the body's
 * "REQUEST_TYPE_SENT" names the operation. Answers use the old style {"status", "message", "data"}.
 * Serves CHANGE_PASSWORD; later areas add their types with type().
 */
final class ServicesV1Api {
    private static final Map<String, Backend.Handler> TYPES = new HashMap<>();

    private ServicesV1Api() {
    }

    static void register() {
        Backend.route("POST", "/Services/V1", ServicesV1Api::dispatch);
        type("CHANGE_PASSWORD", ServicesV1Api::changePassword);
    }

    /** Adds the handler of one request type. */
    static void type(String requestType, Backend.Handler handler) {
        TYPES.put(requestType, handler);
    }

    static Backend.Reply ok(String message, JsonElement data) {
        return Backend.ok(Backend.obj("status", 200, "message", message, "data", data));
    }

    static Backend.Reply error(int status, String message) {
        return Backend.ok(Backend.obj("status", status, "message", message));
    }

    private static Backend.Reply dispatch(Backend.Request request) throws Exception {
        if (request.body.size() == 0) {
            // a multipart body names its operation among its form fields
            AttendanceApi.form(request.raw).forEach(request.body::addProperty);
        }
        Backend.Handler handler = TYPES.get(Backend.text(request.body, "REQUEST_TYPE_SENT"));
        return handler == null ? error(404, "Unknown request type") : handler.handle(request);
    }

    private static Backend.Reply changePassword(Backend.Request request) {
        JsonObject caller = request.employee;
        if (!caller.get("empId").getAsString().equals(Backend.text(request.body, "emp_id"))) {
            return error(403, "Not your employee id");
        }
        if (!caller.get("password").getAsString().equals(Backend.text(request.body, "old_password"))) {
            return error(400, "Old password is incorrect");
        }
        String newPassword = Backend.text(request.body, "new_password");
        if (newPassword == null || newPassword.isEmpty()) {
            return error(400, "New password is required");
        }
        caller.addProperty("password", newPassword);
        return Backend.ok(Backend.obj("status", 200, "message", "Password changed successfully"));
    }
}
