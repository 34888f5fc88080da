package com.gardavik.task.viewmodel;

import android.content.Context;
import android.net.Uri;

import com.android.volley.Request;
import com.android.volley.VolleyError;
import com.gardavik.network.ApiClient;
import com.gardavik.util.SessionManager;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The task management requests (backend.example:81/api/taskmgmt and the user search). Each goes
 * out with the caller's company, site and user; an answer with status 200 is handed on, any other
 * answer or a failed request as its message.
 */
public class TaskRepository {
    public static final String BASE_URL = "http://backend.example:81/api/taskmgmt/";
    private static final String USERS_URL = "http://backend.example:81/api/mess/MessUserController/getUser?companyId=";

    final Context context;

    public TaskRepository(Context context) {
        this.context = context;
    }

    public interface Answer {
        void onData(JSONObject response);

        default void onFailure(String message) {
        }
    }

    public void post(String endpoint, JSONObject body, Answer answer) {
        try {
            body.put("companyId", SessionManager.getCompanyId());
            body.put("siteId", SessionManager.getSiteId());
            body.put("userId", SessionManager.getUserId());
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
        send(Request.Method.POST, BASE_URL + endpoint, body, answer);
    }

    /** The company's and site's employees whose name or code holds the text. */
    public void searchUsers(String text, Answer answer) {
        send(Request.Method.GET, USERS_URL + SessionManager.getCompanyId() + "&searchKeyword="
                + Uri.encode(text) + "&siteId=" + SessionManager.getSiteId(), null, answer);
    }

    private void send(int method, String url, JSONObject body, Answer answer) {
        SessionManager.getApiClient().send(method, url, body, new ApiClient.ResponseListener() {
            @Override
            public void onResponse(JSONObject response) {
                if (response.optInt("status") == 200) {
                    answer.onData(response);
                } else {
                    answer.onFailure(response.optString("message"));
                }
            }

            @Override
            public void onError(VolleyError error) {
                answer.onFailure(error.getMessage() != null ? error.getMessage() : "No response from server");
            }
        }, false, context);
    }
}
