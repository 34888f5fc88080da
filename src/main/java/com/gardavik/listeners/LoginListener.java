package com.gardavik.listeners;

import com.android.volley.VolleyError;

/**
 * The outcome of a sign-in: accepted, refused with the server's message, or not answered.
 */
public interface LoginListener {
    void onSuccess(boolean isPrimaryWorkLocationNotSet, boolean isFirstLogin);

    void onFailure(String message);

    void onError(VolleyError error);
}
