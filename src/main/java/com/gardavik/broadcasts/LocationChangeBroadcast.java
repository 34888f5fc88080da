package com.gardavik.broadcasts;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.gardavik.listeners.LocationUpdateListener;

/**
 * Receives the app's location-changed broadcast, which carries "latitude" and "longitude".
 */
public class LocationChangeBroadcast extends BroadcastReceiver {
    private final LocationUpdateListener listener;

    public LocationChangeBroadcast(LocationUpdateListener listener) {
        this.listener = listener;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        listener.onLocationUpdate(intent.getDoubleExtra("latitude", 0), intent.getDoubleExtra("longitude", 0));
    }
}
