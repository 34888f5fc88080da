package com.gardavik.util;

import com.gardavik.model.employee.Employee;
import com.gardavik.models.ApiResponse;
import com.gardavik.models.ProjectModels.FilterItem;
import com.gardavik.models.planning.dpr.BoqItem;
import com.gardavik.models.planning.dpr.ChainageBoqDetails;
import com.gardavik.models.planning.dpr.ChainageItem;
import com.gardavik.models.taskmanagement.DependencyModel;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import org.json.JSONArray;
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

    public static ApiResponse parseStatus(JSONObject response) {
        return parseResponse(response);
    }

    /** The objects of a JSON array read field by field; empty for a null array. */
    private static <T> ArrayList<T> parseList(JSONArray array, Class<T> type) {
        ArrayList<T> list = new ArrayList<>();
        for (int i = 0; array != null && i < array.length(); i++) {
            list.add(new Gson().fromJson(array.optJSONObject(i).toString(), type));
        }
        return list;
    }

    public static ArrayList<Employee> parseEmployees(JSONArray array) {
        return parseList(array, Employee.class);
    }

    public static ArrayList<FilterItem> parsePriorities(JSONArray array) {
        return parseList(array, FilterItem.class);
    }

    public static ArrayList<DependencyModel> parseDependencies(JSONArray array) {
        return parseList(array, DependencyModel.class);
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
