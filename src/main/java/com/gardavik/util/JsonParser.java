package com.gardavik.util;

import com.gardavik.model.employee.Employee;
import com.gardavik.models.ApiResponse;
import com.gardavik.models.ProjectModels.FilterItem;
import com.gardavik.models.taskmanagement.DependencyModel;
import com.google.gson.Gson;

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
}
