package com.gardavik.listeners;

public interface LocationUpdateListener {
    void onLocationUpdate(double latitude, double longitude);
}
