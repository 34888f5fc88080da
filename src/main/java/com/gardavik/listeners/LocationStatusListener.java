package com.gardavik.listeners;

public interface LocationStatusListener {
    void onRefresh();
}
