package com.gardavik.util;

import com.gardavik.models.ApiResponse;

import org.json.JSONObject;

public final class JsonParser {

    /**
     * Reads the status under "status", "statusCode" or "responseCode" and the message under
     * "message" or "responseDescription", as the servers answer in either style.
     */
    public static ApiResponse parseResponse(JSONObject response) {
        int status = response.optInt("status", response.optInt("statusCode", response.optInt("responseCode")));
        String message = response.optString("message", response.optString("responseDescription"));
        return new ApiResponse(status, message);
    }

    public static ApiResponse parseApiResponse(JSONObject response) {
        return parseResponse(response);
    }
}
