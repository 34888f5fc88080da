package com.gardavik.models.tracking;

/**
 * The last report of a vehicle's GPS tracker: where it was and the fuel its sensor read.
 */
public class TrackingResult {
    private double latitude;
    private double longitude;
    private double quantity;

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
