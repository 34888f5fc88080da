package com.gardavik.network;

import android.content.Context;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonArrayRequest;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.Volley;
import com.gardavik.constants.AppConstants;
import com.gardavik.util.SessionManager;
import com.gardavik.util.StringUtils;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.HashMap;
import java.util.Map;

/**
 * The app's one HTTP client (Volley). Every call form ends in send: the request carries the
 * session's bearer token as it stands when the request is made, is tagged with the caller's
 * context (see cancel) and goes out once. Answers arrive on the main thread.
 * <p>
 * Screens use many forms. The String that the longer forms take after the URL (a token or a
 * header or tag name) is not needed, since every request carries the session token; the forms
 * whose first argument is a token stand for the app context. The boolean after the listener
 * says whether Volley may cache the answer.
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

    /** The answer to a request whose answer is a JSON array. */
    public interface JsonArrayCallback {
        void onSuccess(JSONArray response);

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

    private static Map<String, String> headers(String token) {
        Map<String, String> headers = new HashMap<>();
        if (!StringUtils.isNullOrEmpty(token))
            headers.put("Authorization", "Bearer " + token);
        return headers;
    }

    public void addRequest(Request<?> request) {
        request.setRetryPolicy(new DefaultRetryPolicy((int) AppConstants.requestTimeoutMillis, 0, 1f));
        requestQueue.add(request);
    }

    public void add(Request<?> request) {
        addRequest(request);
    }

    /**
     * A null body sends no content.
     */
    public void send(int method, String url, JSONObject body, ResponseListener listener, boolean shouldCache, Object tag) {
        String token = StringUtils.authToken;
        JsonObjectRequest request = new JsonObjectRequest(method, url, body, listener::onResponse, listener::onError) {
            @Override
            public Map<String, String> getHeaders() {
                return headers(token);
            }
        };
        request.setShouldCache(shouldCache);
        request.setTag(tag);
        addRequest(request);
    }

    public void getJsonArray(Context context, String url, JsonArrayCallback callback, boolean shouldCache, boolean unused, String header) {
        String token = StringUtils.authToken;
        JsonArrayRequest request = new JsonArrayRequest(Request.Method.GET, url, null, callback::onSuccess, callback::onError) {
            @Override
            public Map<String, String> getHeaders() {
                return headers(token);
            }
        };
        request.setShouldCache(shouldCache);
        request.setTag(context);
        addRequest(request);
    }

    /** Drops the requests a screen made that have not been answered yet. */
    public void cancel(Object tag) {
        requestQueue.cancelAll(tag);
    }

    //region POST to a URL

    public void postRequest(Context context, String url, JSONObject body, ResponseListener listener, boolean shouldCache) {
        send(Request.Method.POST, url, body, listener, shouldCache, context);
    }

    public void post(Context context, String url, String header, JSONObject body, ResponseListener listener, boolean shouldCache) {
        postRequest(context, url, body, listener, shouldCache);
    }

    public void post(String token, String url, String header, JSONObject body, ResponseListener listener, boolean shouldCache) {
        postRequest(SessionManager.getAppContext(), url, body, listener, shouldCache);
    }

    public void postJson(Context context, String url, String header, JSONObject body, ResponseListener listener, boolean shouldCache) {
        postRequest(context, url, body, listener, shouldCache);
    }

    public void postJsonObject(Context context, String url, String header, JSONObject body, ResponseListener listener, boolean shouldCache) {
        postRequest(context, url, body, listener, shouldCache);
    }

    public void postAuthorized(Context context, String url, String header, JSONObject body, ResponseListener listener, boolean shouldCache) {
        postRequest(context, url, body, listener, shouldCache);
    }

    public void postRequest(Context context, String url, String header, JSONObject body, ResponseListener listener, boolean shouldCache) {
        postRequest(context, url, body, listener, shouldCache);
    }

    public void postRequest(String token, String url, String header, JSONObject body, ResponseListener listener, boolean shouldCache) {
        postRequest(SessionManager.getAppContext(), url, body, listener, shouldCache);
    }

    public void postRequest(String url, JSONObject body, ResponseListener listener, boolean shouldCache) {
        postRequest(SessionManager.getAppContext(), url, body, listener, shouldCache);
    }

    public void request(String token, String url, String header, JSONObject body, ResponseListener listener, boolean shouldCache) {
        postRequest(SessionManager.getAppContext(), url, body, listener, shouldCache);
    }

    public void sendRequest(Context context, String url, String header, JSONObject body, ResponseListener listener, boolean shouldCache) {
        postRequest(context, url, body, listener, shouldCache);
    }

    public void sendRequest(String token, String url, String header, JSONObject body, ResponseListener listener, boolean shouldCache) {
        postRequest(SessionManager.getAppContext(), url, body, listener, shouldCache);
    }

    public void sendJsonRequest(Context context, String url, String header, JSONObject body, ResponseListener listener, boolean shouldCache) {
        postRequest(context, url, body, listener, shouldCache);
    }

    public void submitRequest(Context context, String url, String header, JSONObject body, ResponseListener listener, boolean shouldCache, boolean unused) {
        postRequest(context, url, body, listener, shouldCache);
    }

    public void putRequest(Context context, String url, String header, JSONObject body, ResponseListener listener, boolean shouldCache, boolean unused) {
        send(Request.Method.PUT, url, body, listener, shouldCache, context);
    }

    //endregion

    //region POST to the services endpoint

    public void request(Context context, JSONObject body, ResponseListener listener, boolean shouldCache) {
        postRequest(context, DEFAULT_URL, body, listener, shouldCache);
    }

    public void postWithContext(Context context, JSONObject body, ResponseListener listener, boolean shouldCache) {
        request(context, body, listener, shouldCache);
    }

    public void postDefault(JSONObject body, ResponseListener listener, boolean shouldCache) {
        request(SessionManager.getAppContext(), body, listener, shouldCache);
    }

    public void sendRequest(JSONObject body, ResponseListener listener, boolean shouldCache) {
        request(SessionManager.getAppContext(), body, listener, shouldCache);
    }

    //endregion

    //region GET

    public void getRequest(Context context, String url, ResponseListener listener, boolean shouldCache, boolean unused, String header) {
        send(Request.Method.GET, url, null, listener, shouldCache, context);
    }

    public void getRequest(String url, ResponseListener listener, boolean shouldCache, boolean unused) {
        getRequest(SessionManager.getAppContext(), url, listener, shouldCache, unused, null);
    }

    public void get(Context context, String url, ResponseListener listener, boolean shouldCache, boolean unused, String header) {
        getRequest(context, url, listener, shouldCache, unused, header);
    }

    public void getJson(Context context, String url, ResponseListener listener, boolean shouldCache, boolean unused, String header) {
        getRequest(context, url, listener, shouldCache, unused, header);
    }

    public void request(Context context, String url, ResponseListener listener, boolean shouldCache, boolean unused, String header) {
        getRequest(context, url, listener, shouldCache, unused, header);
    }

    //endregion
}
