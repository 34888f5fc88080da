package com.google.android.gms.location;

import android.content.Context;

import com.google.android.gms.common.api.Api;

/**
 * Stand-in for Play services' location entry points, which need Google Play services on the
 * device: fixes come from Android's LocationManager, and fences are accepted without being watched.
 */
public class LocationServices {
    /** Handed to GoogleApiClient.Builder.addApi; the stand-in client needs nothing from it. */
    public static final Api<Api.ApiOptions.NoOptions> API = null;
    public static final FusedLocationProviderApi FusedLocationApi = new FusedLocationProviderApi();

    private LocationServices() {
    }

    public static FusedLocationProviderClient getFusedLocationProviderClient(Context context) {
        return new FusedLocationProviderClient(context);
    }

    public static GeofencingClient getGeofencingClient(Context context) {
        return new GeofencingClient(context);
    }
}
