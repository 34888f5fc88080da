package com.gardavik.viewmodels;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModel;

import com.android.volley.VolleyError;
import com.gardavik.models.ApiResponse;
import com.gardavik.models.FilterParams;
import com.gardavik.network.ApiClient;
import com.gardavik.network.ApiError;
import com.gardavik.util.JsonParser;
import com.gardavik.util.SessionManager;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Consumer;

/**
 * Base of the store, P&amp;M and job services view models: posts a query, reads the answer's
 * "data" (status 200) into records, and reports a failed load as an ApiError for the tab given.
 */
public abstract class RecordsViewModel extends ViewModel {
    private static final Gson GSON = new Gson();
    private final MutableLiveData<ApiError> error = new MutableLiveData<>();

    public LiveData<ApiError> getError() {
        return error;
    }

    protected void reportError(int tab, String message) {
        error.setValue(new ApiError(tab, message));
    }

    /** The body of a store list query (services endpoint, the given operation). */
    protected static JSONObject storeQuery(String requestType, FilterParams params) {
        JSONObject body = new JSONObject();
        try {
            body.put("REQUEST_TYPE_SENT", requestType)
                    .put("emp_id", SessionManager.getEmpId())
                    .put("type", params.getType())
                    .put("page", params.getPage())
                    .put("search", params.getKeyword())
                    .put("filtered", params.isApplied())
                    .put("site_id", params.getSiteId())
                    .put("department_id", params.getDepartmentId())
                    .put("from_date", params.getFromDate())
                    .put("to_date", params.getToDate());
        } catch (JSONException ignored) {
        }
        return body;
    }

    /** The body asking the services endpoint for one record by id. */
    protected static JSONObject query(String requestType, int id) {
        JSONObject body = new JSONObject();
        try {
            body.put("REQUEST_TYPE_SENT", requestType).put("id", id);
        } catch (JSONException ignored) {
        }
        return body;
    }

    /** Posts the query; a page after the first is added to the list held, any other replaces it. */
    protected <T> void fetchList(String url, JSONObject body, Class<T> type, boolean nextPage, MutableLiveData<List<T>> target, int tab) {
        post(url, body, tab, data -> {
            List<T> page = GSON.fromJson(data, TypeToken.getParameterized(List.class, type).getType());
            onPageLoaded(page);
            List<T> list = new ArrayList<>();
            if (nextPage && target.getValue() != null)
                list.addAll(target.getValue());
            list.addAll(page);
            target.setValue(list);
        }, () -> {
        });
    }

    /** Called with each page of records as it arrives. */
    protected void onPageLoaded(List<?> page) {
    }

    /** Posts the query for one record; the target gets null when it cannot be had. */
    protected <T> void fetchOne(String url, JSONObject body, Class<T> type, MutableLiveData<T> target, int tab) {
        post(url, body, tab, data -> target.setValue(GSON.fromJson(data, type)), () -> target.setValue(null));
    }

    /** Posts the body; onData gets the answer's data as JSON text, onFailure runs before the error is reported. */
    protected void post(String url, JSONObject body, int tab, Consumer<String> onData, Runnable onFailure) {
        SessionManager.getApiClient().postRequest(url, body, new ApiClient.ResponseListener() {
            @Override
            public void onResponse(JSONObject response) {
                ApiResponse answer = JsonParser.parseApiResponse(response);
                if (answer.getStatusCode() == 200) {
                    onData.accept(response.opt("data").toString());
                } else {
                    onFailure.run();
                    reportError(tab, answer.getMessage());
                }
            }

            @Override
            public void onError(VolleyError volleyError) {
                onFailure.run();
                reportError(tab, "Something went wrong. Please try again.");
            }
        }, false);
    }
}
