package com.gardavik.data.store;

import com.android.volley.VolleyError;
import com.gardavik.network.ApiClient;
import com.gardavik.util.SessionManager;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * Posts one operation of the store (purchase orders, indents, trips, diesel) to the services
 * endpoint, which picks it by REQUEST_TYPE_SENT, and reads the old-style answer
 * {"status", "message", "data"}: status 200 is success.
 */
public final class StoreRequest {
    private static final Gson GSON = new Gson();

    public interface Callback {
        /** answer is null when the server could not be reached. */
        void onResult(boolean success, String message, JSONObject answer);
    }

    private StoreRequest() {
    }

    /** A request body from key/value pairs: params("po_id", 3, "remark", "late"). */
    public static JSONObject params(Object... pairs) {
        JSONObject body = new JSONObject();
        try {
            for (int i = 0; i < pairs.length; i += 2)
                body.put((String) pairs[i], pairs[i + 1]);
        } catch (JSONException e) {
            throw new IllegalArgumentException(e);
        }
        return body;
    }

    public static void send(String requestType, JSONObject body, Callback callback) {
        try {
            body.put("REQUEST_TYPE_SENT", requestType);
        } catch (JSONException e) {
            throw new IllegalArgumentException(e);
        }
        SessionManager.getApiClient().postDefault(body, new ApiClient.ResponseListener() {
            @Override
            public void onResponse(JSONObject response) {
                callback.onResult(response.optInt("status") == 200, response.optString("message"), response);
            }

            @Override
            public void onError(VolleyError error) {
                callback.onResult(false, "Couldn't reach the server!", null);
            }
        }, false);
    }

    public static <T> T parse(Object json, Class<T> type) {
        return json == null ? null : GSON.fromJson(json.toString(), type);
    }

    public static <T> ArrayList<T> parseList(JSONArray json, Class<T> type) {
        return json == null ? new ArrayList<>()
                : GSON.fromJson(json.toString(), TypeToken.getParameterized(ArrayList.class, type).getType());
    }

    public static JSONArray toJsonArray(List<?> values) {
        try {
            return new JSONArray(GSON.toJson(values));
        } catch (JSONException e) {
            throw new IllegalArgumentException(e);
        }
    }
}
