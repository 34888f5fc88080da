package com.gardavik.listeners;

public interface BroadcastListener {
    void onDataChanged();
}
