package com.gardavik.geofence;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.location.Location;

import com.gardavik.services.LocationUpdateServiceNew;
import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.location.Geofence;
import com.google.android.gms.location.GeofenceStatusCodes;
import com.google.android.gms.location.GeofencingRequest;

/**
 * Builds the office geofence. Its transitions start the location service, which shares the
 * location while the fence is active.
 */
public class GeofenceHelper {
    private final Context context;
    private PendingIntent pendingIntent;

    public GeofenceHelper(Context context) {
        this.context = context;
    }

    public Geofence getGeofence(String id, Location centre, float radius, int transitionTypes) {
        return new Geofence.Builder()
                .setRequestId(id)
                .setCircularRegion(centre.getLatitude(), centre.getLongitude(), radius)
                .setTransitionTypes(transitionTypes)
                .setLoiteringDelay(5000)
                .setExpirationDuration(Geofence.NEVER_EXPIRE)
                .build();
    }

    public Geofence buildGeofence(String id, Location centre, float radius, int transitionTypes) {
        return getGeofence(id, centre, radius, transitionTypes);
    }

    public GeofencingRequest getGeofencingRequest(Geofence geofence) {
        return new GeofencingRequest.Builder()
                .addGeofence(geofence)
                .setInitialTrigger(GeofencingRequest.INITIAL_TRIGGER_ENTER)
                .build();
    }

    public GeofencingRequest buildGeofencingRequest(Geofence geofence) {
        return getGeofencingRequest(geofence);
    }

    public PendingIntent getPendingIntent() {
        if (pendingIntent == null) {
            pendingIntent = PendingIntent.getForegroundService(context, 2607, new Intent(context, LocationUpdateServiceNew.class),
                    PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_MUTABLE);
        }
        return pendingIntent;
    }

    public PendingIntent getGeofencePendingIntent() {
        return getPendingIntent();
    }

    public String getErrorString(Exception e) {
        if (e instanceof ApiException) {
            switch (((ApiException) e).getStatusCode()) {
                case GeofenceStatusCodes.GEOFENCE_NOT_AVAILABLE:
                    return "Geofence is not available";
                case GeofenceStatusCodes.GEOFENCE_TOO_MANY_GEOFENCES:
                    return "Too many geofences";
                case GeofenceStatusCodes.GEOFENCE_TOO_MANY_PENDING_INTENTS:
                    return "Too many pending intents";
            }
        }
        return e.getLocalizedMessage();
    }

    public String getErrorMessage(Exception e) {
        return getErrorString(e);
    }
}
