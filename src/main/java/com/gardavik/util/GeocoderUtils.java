package com.gardavik.util;

import android.content.Context;
import android.location.Address;
import android.location.Geocoder;

import java.io.IOException;
import java.util.List;
import java.util.Locale;

public final class GeocoderUtils {

    /**
     * Great-circle distance in kilometres (60 nautical miles a degree); the same point gives 0.
     */
    public static double distanceBetween(double lat1, double lon1, double lat2, double lon2) {
        double cos = Math.sin(CommonUtils.toRadians(lat1)) * Math.sin(CommonUtils.toRadians(lat2))
                + Math.cos(CommonUtils.toRadians(lat1)) * Math.cos(CommonUtils.toRadians(lat2))
                * Math.cos(CommonUtils.toRadians(lon1 - lon2));
        return CommonUtils.nanToZero(CommonUtils.toDegrees(Math.acos(cos)) * 60 * 1.1515 * 1.609344);
    }

    /**
     * The first address line the Geocoder finds, or "" when it finds none.
     */
    public static String getAddressFromLocation(Context context, double latitude, double longitude) {
        try {
            List<Address> addresses = new Geocoder(context, Locale.getDefault()).getFromLocation(latitude, longitude, 1);
            if (addresses != null && !addresses.isEmpty())
                return addresses.get(0).getAddressLine(0);
        } catch (IOException e) {
            e.printStackTrace();
        }
        return "";
    }
}
