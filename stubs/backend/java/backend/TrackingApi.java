package backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import static backend.Backend.obj;

/**
 * Location tracking and face attendance. The GPS tracking server (gps.example: OsmAnd pushes on
 * port 5055 at "/", api/devices and api/positions) keeps "gpsDevices" and "gpsPositions".
 */
final class TrackingApi {
    private TrackingApi() {
    }

    static void register() {
        Backend.publicRoute("GET", "/", TrackingApi::gpsPush);
        Backend.publicRoute("GET", "/api/devices", r -> gpsList("gpsDevices", "uniqueId", r.query.get("uniqueId")));
        Backend.publicRoute("GET", "/api/positions", r -> gpsList("gpsPositions", "id", r.query.get("id")));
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
