package com.gardavik.listeners;

/** The outcome of a background HTTP call: the body, or the reason it failed. */
public interface TaskListener {
    void onSuccess(String body);

    void onFailure(String message);
}
