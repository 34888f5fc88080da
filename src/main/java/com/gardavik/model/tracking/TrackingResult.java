package com.gardavik.model.tracking;

/** A position reported by a device of the GPS tracking server. */
public class TrackingResult {
    private long id;
    private double latitude;
    private double longitude;

    public long getId() {
        return id;
    }

    public double getLatitude() {
        return latitude;
    }

    public double getLongitude() {
        return longitude;
    }
}
