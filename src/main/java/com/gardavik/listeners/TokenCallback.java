package com.gardavik.listeners;

/**
 * Whether the server took the push token; the message says why not.
 */
public interface TokenCallback {
    void onResult(boolean success, String message);
}
