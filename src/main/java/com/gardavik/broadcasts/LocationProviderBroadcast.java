package com.gardavik.broadcasts;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.gardavik.listeners.NetworkStatusListener;
import com.gardavik.util.NetworkUtils;

/**
 * Tells the listener whether location is on after the location providers change.
 */
public class LocationProviderBroadcast extends BroadcastReceiver {
    private final NetworkStatusListener listener;

    public LocationProviderBroadcast(NetworkStatusListener listener) {
        this.listener = listener;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        listener.onLocationStatusChanged(NetworkUtils.isLocationOn(context));
    }
}
