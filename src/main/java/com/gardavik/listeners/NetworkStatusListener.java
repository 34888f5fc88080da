package com.gardavik.listeners;

public interface NetworkStatusListener {
    void onNetworkChanged(boolean isOnline);

    void onLocationStatusChanged(boolean isLocationOn);
}
