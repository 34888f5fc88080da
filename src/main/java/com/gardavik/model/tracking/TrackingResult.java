package com.gardavik.model.tracking;

/**
 * A position reported by a device of the GPS tracking server, with the fuel its sensor read when
 * the report is a vehicle's.
 */
public class TrackingResult {
    private long id;
    private double latitude;
    private double longitude;
    private double quantity;

    public long getId() {
        return id;
    }

    public double getLatitude() {
        return latitude;
    }

    public double getLongitude() {
        return longitude;
    }

    public double getQuantity() {
        return quantity;
    }
}
