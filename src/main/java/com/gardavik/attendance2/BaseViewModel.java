package com.gardavik.attendance2;

import android.widget.Toast;

import com.android.volley.VolleyError;
import com.gardavik.network.ApiClient;
import com.gardavik.util.SessionManager;

/**
 * Base of the repositories that talk to the servers through the app's ApiClient.
 */
public abstract class BaseViewModel {

    public void initialize() {
    }

    public ApiClient getApiClient() {
        return SessionManager.getApiClient();
    }

    public ApiClient getApiHelper() {
        return getApiClient();
    }

    public void handleError(VolleyError error) {
        showMessage(error.networkResponse != null && error.networkResponse.statusCode == 401
                ? "Unauthorized" : "Something went wrong!");
    }

    public void showMessage(String message) {
        Toast.makeText(SessionManager.getAppContext(), message, Toast.LENGTH_SHORT).show();
    }
}
