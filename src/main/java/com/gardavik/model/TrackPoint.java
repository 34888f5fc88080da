package com.gardavik.model;

/** A point of an outdoor duty's tracked route. */
public class TrackPoint {
    private double latitude;
    private double longitude;

    public double getLatitude() {
        return latitude;
    }

    public double getLongitude() {
        return longitude;
    }
}
