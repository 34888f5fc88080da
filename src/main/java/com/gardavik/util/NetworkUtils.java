package com.gardavik.util;

import android.content.Context;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

public final class NetworkUtils {
    /** getNetworkType's answer when no network is connected. */
    public static final int TYPE_NONE = -1;
    public static final int NETWORK_NONE = TYPE_NONE;
    public static final int TYPE_NOT_CONNECTED = TYPE_NONE;

    /**
     * The connected network's ConnectivityManager type (TYPE_MOBILE, TYPE_WIFI, ...), or TYPE_NONE.
     */
    public static int getNetworkType(Context context) {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = manager == null ? null : manager.getActiveNetworkInfo();
        return info != null && info.isConnected() ? info.getType() : TYPE_NONE;
    }

    public static int getConnectivityStatus(Context context) {
        return getNetworkType(context);
    }

    public static boolean isOnline(Context context) {
        return getNetworkType(context) != TYPE_NONE;
    }

    public static boolean isNetworkAvailable(Context context) {
        return isOnline(context);
    }

    public static boolean isConnected(Context context) {
        return isOnline(context);
    }

    public static boolean isLocationOn(Context context) {
        LocationManager manager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        return manager != null && (manager.isProviderEnabled(LocationManager.GPS_PROVIDER)
                || manager.isProviderEnabled(LocationManager.NETWORK_PROVIDER));
    }

    public static boolean isLocationEnabled(Context context) {
        return isLocationOn(context);
    }
}
