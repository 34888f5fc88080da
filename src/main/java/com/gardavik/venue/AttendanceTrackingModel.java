package com.gardavik.venue;

import androidx.room.Entity;
import androidx.room.PrimaryKey;

import com.google.gson.Gson;

/**
 * One GPS point of an outdoor duty trip. createdOn is "yyyy-MM-dd'T'HH:mm:ss.SSSZ"; accuracy is
 * "-1" when the fix was not accurate enough.
 */
@Entity(tableName = "attendance_tracking")
public class AttendanceTrackingModel {
    @PrimaryKey(autoGenerate = true)
    private int id;
    private String latitude;
    private String longitude;
    private String createdOn;
    private String accuracy;
    private String appDistance;
    private boolean online;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getLatitude() {
        return latitude;
    }

    public void setLatitude(String latitude) {
        this.latitude = latitude;
    }

    public String getLongitude() {
        return longitude;
    }

    public void setLongitude(String longitude) {
        this.longitude = longitude;
    }

    public String getCreatedOn() {
        return createdOn;
    }

    public void setCreatedOn(String createdOn) {
        this.createdOn = createdOn;
    }

    public String getAccuracy() {
        return accuracy;
    }

    public void setAccuracy(String accuracy) {
        this.accuracy = accuracy;
    }

    public String getAppDistance() {
        return appDistance;
    }

    public void setAppDistance(String appDistance) {
        this.appDistance = appDistance;
    }

    public boolean isOnline() {
        return online;
    }

    public void setOnline(boolean online) {
        this.online = online;
    }

    /** The point as JSON. */
    public String getTrackingData() {
        return new Gson().toJson(this);
    }
}
