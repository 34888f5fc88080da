package com.gardavik.network;

import android.content.Context;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.Volley;
import com.gardavik.constants.AppConstants;
import com.gardavik.util.StringUtils;

import org.json.JSONObject;

import java.util.HashMap;
import java.util.Map;

/**
 * The app's one HTTP client (Volley). Every call form ends in send, which carries the session's
 * bearer token as it stands when the request is made. Answers arrive on the main thread.
 */
public class ApiClient {
    /**
     * The services endpoint that picks the operation from the body's REQUEST_TYPE_SENT.
     */
    public static final String DEFAULT_URL = "http://store.example/Services/V1";

    private static ApiClient instance;
    private final RequestQueue requestQueue;

    /**
     * The answer to a request. Screens implement it as onResponse or as onSuccess; the client
     * calls onResponse, which passes the answer on to onSuccess unless it is overridden.
     */
    public interface ResponseListener {
        default void onResponse(JSONObject response) {
            onSuccess(response);
        }

        default void onSuccess(JSONObject response) {
        }

        void onError(VolleyError error);
    }

    private ApiClient(Context context) {
        requestQueue = Volley.newRequestQueue(context.getApplicationContext());
    }

    public static synchronized ApiClient getInstance(Context context) {
        if (instance == null)
            instance = new ApiClient(context);
        return instance;
    }

    public RequestQueue getRequestQueue() {
        return requestQueue;
    }

    /**
     * A null body sends no content. Requests go out once, with the app's request timeout.
     */
    public void send(int method, String url, JSONObject body, ResponseListener listener, boolean shouldCache) {
        String token = StringUtils.authToken;
        JsonObjectRequest request = new JsonObjectRequest(method, url, body, listener::onResponse, listener::onError) {
            @Override
            public Map<String, String> getHeaders() {
                Map<String, String> headers = new HashMap<>();
                if (!StringUtils.isNullOrEmpty(token))
                    headers.put("Authorization", "Bearer " + token);
                return headers;
            }
        };
        request.setShouldCache(shouldCache);
        request.setRetryPolicy(new DefaultRetryPolicy((int) AppConstants.requestTimeoutMillis, 0, 1f));
        requestQueue.add(request);
    }

    public void postRequest(Context context, String url, JSONObject body, ResponseListener listener, boolean shouldCache) {
        send(Request.Method.POST, url, body, listener, shouldCache);
    }

    public void request(Context context, JSONObject body, ResponseListener listener, boolean shouldCache) {
        postRequest(context, DEFAULT_URL, body, listener, shouldCache);
    }
}
