package com.gardavik.util;

import com.gardavik.models.ApiResponse;
import com.gardavik.models.planning.dpr.BoqItem;
import com.gardavik.models.planning.dpr.ChainageBoqDetails;
import com.gardavik.models.planning.dpr.ChainageItem;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import org.json.JSONObject;

import java.util.ArrayList;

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

    /** The chainages of a site, from the planning answer's data.siteChainages. */
    public static ArrayList<ChainageItem> parseChainages(JSONObject response) {
        return new Gson().fromJson(response.optJSONObject("data").optJSONArray("siteChainages").toString(),
                new TypeToken<ArrayList<ChainageItem>>() {}.getType());
    }

    public static ArrayList<BoqItem> parseBoqs(JSONObject response) {
        return new Gson().fromJson(response.optJSONArray("data").toString(), new TypeToken<ArrayList<BoqItem>>() {}.getType());
    }

    /** The BoQ work at a chainage; without resources unless asked for. */
    public static ChainageBoqDetails parseBoqDetails(JSONObject response, boolean withResources) {
        ChainageBoqDetails details = new Gson().fromJson(response.optJSONObject("data").toString(), ChainageBoqDetails.class);
        if (!withResources)
            details.getResources().clear();
        return details;
    }
}
