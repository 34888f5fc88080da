package com.google.android.gms.location;

import android.annotation.SuppressLint;
import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;

import com.google.android.gms.common.api.GoogleApiClient;

import java.util.HashMap;
import java.util.Map;

/**
 * Stand-in for Play services' legacy fused location calls on a connected GoogleApiClient: the
 * fixes come from Android's LocationManager (GPS provider).
 */
@SuppressLint("MissingPermission")
public class FusedLocationProviderApi {
    private final Map<Object, android.location.LocationListener> listeners = new HashMap<>();

    private static LocationManager manager(GoogleApiClient client) {
        return (LocationManager) client.getContext().getSystemService(Context.LOCATION_SERVICE);
    }

    public Location getLastLocation(GoogleApiClient client) {
        return manager(client).getLastKnownLocation(LocationManager.GPS_PROVIDER);
    }

    public void requestLocationUpdates(GoogleApiClient client, LocationRequest request, LocationListener listener) {
        android.location.LocationListener updates = listener::onLocationChanged;
        listeners.put(listener, updates);
        manager(client).requestLocationUpdates(LocationManager.GPS_PROVIDER, request.getInterval(), 0, updates, Looper.getMainLooper());
    }

    /** Stops the updates of a LocationListener (or a LocationCallback) requested through this API. */
    public void removeLocationUpdates(GoogleApiClient client, Object listener) {
        android.location.LocationListener updates = listeners.remove(listener);
        if (updates != null) {
            manager(client).removeUpdates(updates);
        }
    }
}
