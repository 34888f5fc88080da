package com.gardavik.models.hr;

import com.gardavik.models.JsonParcelable;

/**
 * A place where office attendance may be marked: its centre and radius in metres.
 */
public class OfficeLocation extends JsonParcelable {
    public static final Creator<OfficeLocation> CREATOR = creator(OfficeLocation.class);

    private String locationId;
    private String name;
    private double latitude;
    private double longitude;
    private float radius;

    public String getLocationId() {
        return locationId;
    }

    public String getName() {
        return name;
    }

    public double getLatitude() {
        return latitude;
    }

    public double getLongitude() {
        return longitude;
    }

    public float getRadius() {
        return radius;
    }
}
