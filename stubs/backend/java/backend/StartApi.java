package backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.nio.charset.StandardCharsets;

/**
 * The start area: roles and waiting requests of the signed-in employee, the push token, the
 * store notifications (Services/V1 types) and the HR notifications with their unread count, the
 * admin dashboard cards and the privacy policy page. Seed: seed-start.json ("storeNotifications",
 * "hrNotifications" and "openRequests" keyed by the empId they are for, "dashboardCards").
 */
final class StartApi {
    private static final String HR = "/api/notificator_workflow/erp_notification/v1/";

    private StartApi() {
    }

    static void register() {
        Backend.route("POST", "/api/employee/v1/roles", r -> data(r.employee.get("roles")));
        Backend.route("POST", "/api/employee/v1/open_requests", r -> data(mine("openRequests", "approverEmpId", r)));
        Backend.route("POST", "/api/payroll/v1/dashboard", r -> Backend.ok(Backend.obj("responseCode", 200,
                "data", Backend.obj("mainTable", Backend.state().list("dashboardCards")))));
        Backend.route("POST", HR + "get/all", StartApi::hrNotifications);
        Backend.route("POST", HR + "readUnreadNotification", StartApi::markRead);
        Backend.route("POST", HR + "unread_count", StartApi::unreadCount);
        Backend.publicRoute("GET", "/privacy-policy.html", r -> Backend.file(
                "<html><body><h1>Privacy Policy</h1></body></html>".getBytes(StandardCharsets.UTF_8)));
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
