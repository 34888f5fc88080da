/*
 * Saves a new push device token in preferences, then sends it with the stored user id to the
 * server as an UPDATE_DEVICE_TOKEN request, and reports the outcome through an optional
 * TokenCallback.
 */
package com.gardavik.attendance2;

import android.content.Context;

import com.gardavik.listeners.TokenCallback;
import com.gardavik.network.ApiClient;
import com.gardavik.util.PrefUtils;

import com.android.volley.VolleyError;

import org.json.JSONObject;

public final class DeviceTokenRegistrar {

    /**
     * Reads the token back from preferences rather than taking it as a parameter, so the token
     * must be written first; callback may be null.
     */
    private static void sendDeviceToken(Context context, TokenCallback callback) {
        try {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("REQUEST_TYPE_SENT", "UPDATE_DEVICE_TOKEN");
            jsonObject.put("device_type", "ANDROID");
            jsonObject.put("user_id", PrefUtils.readInt(context, PrefUtils.KEY_USER_ID));
            jsonObject.put("device_token", PrefUtils.readString(context, PrefUtils.KEY_DEVICE_TOKEN));

            ApiClient.getInstance(context).postWithContext(context, jsonObject, new ApiClient.ResponseListener() {
                @Override
                public void onError(VolleyError error) {
                    if (callback != null) {
                        callback.onResult(false, error.getMessage());
                    }

                }

                @Override
                public void onResponse(JSONObject response) {
                    if (callback != null) {
                        // Any response counts as success; the body is not inspected.
                        callback.onResult(true, null);
                    }
                }
            }, false);
        } catch (Exception e) {
            // If building or sending the request throws, the callback is never called.
            e.printStackTrace();
        }
    }

    public static void registerToken(Context context, String token, TokenCallback callback) {
        // This write must happen before sendDeviceToken, which reads the token from this
        // preference key.
        PrefUtils.writeString(context, PrefUtils.KEY_DEVICE_TOKEN, token);

        sendDeviceToken(context, callback);
    }
}
