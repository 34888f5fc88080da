package com.gardavik.model;

import androidx.room.Entity;
import androidx.room.PrimaryKey;

/**
 * Trip points of an outdoor duty that did not fit in one upload (100 points), as a JSON list, for
 * the tracking service to send later.
 */
@Entity(tableName = "od_remaining_locations")
public class OdRemainingLocations {
    @PrimaryKey(autoGenerate = true)
    private int id;
    private String outdoorDutyId;
    private String trackingData;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getOutdoorDutyId() {
        return outdoorDutyId;
    }

    public void setOutdoorDutyId(String outdoorDutyId) {
        this.outdoorDutyId = outdoorDutyId;
    }

    public String getTrackingData() {
        return trackingData;
    }

    public void setTrackingData(String trackingData) {
        this.trackingData = trackingData;
    }
}
