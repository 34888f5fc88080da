package com.gardavik.services;

import android.location.Location;

import com.gardavik.util.SessionManager;
import com.google.android.gms.location.LocationServices;

import java.util.function.Consumer;

/**
 * One location fix for a screen: the device's last known location, handed over when it is
 * known (null when there is none). Needs the location permission.
 */
public final class LocationUpdateService {

    private LocationUpdateService() {
    }

    public static void requestLocation(Consumer<Location> callback) {
        LocationServices.getFusedLocationProviderClient(SessionManager.getAppContext())
                .getLastLocation()
                .addOnSuccessListener(callback::accept)
                .addOnFailureListener(e -> callback.accept(null));
    }
}
