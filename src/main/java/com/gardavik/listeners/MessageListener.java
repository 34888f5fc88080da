package com.gardavik.listeners;

public interface MessageListener {
    void onMessage(String message);

    void onAlert(String message);

    void onStatus(String message);

    void onMessageReceived(String message);
}
