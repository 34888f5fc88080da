package com.gardavik.model.attendance;

import androidx.room.Entity;
import androidx.room.PrimaryKey;

/**
 * An attendance or outdoor duty waiting to be sent: the check-in and check-out as JSON
 * AttendanceObjects and the trip's points as a JSON list. A part that has been sent is emptied;
 * synced marks a record that is done.
 */
@Entity(tableName = "offline_attendance")
public class AttendanceRecord2 {
    @PrimaryKey(autoGenerate = true)
    private int id;
    private int odId = -1;
    private boolean outdoorDuty;
    private String openAttendance;
    private String closeAttendance;
    private String trackingData;
    private String totalDistance;
    private boolean odNeeded;
    private boolean synced;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public int getOdId() {
        return odId;
    }

    public void setOdId(int odId) {
        this.odId = odId;
    }

    public boolean isOutdoorDuty() {
        return outdoorDuty;
    }

    public void setOutdoorDuty(boolean outdoorDuty) {
        this.outdoorDuty = outdoorDuty;
    }

    public String getOpenAttendance() {
        return openAttendance;
    }

    public void setOpenAttendance(String openAttendance) {
        this.openAttendance = openAttendance;
    }

    public String getCloseAttendance() {
        return closeAttendance;
    }

    public void setCloseAttendance(String closeAttendance) {
        this.closeAttendance = closeAttendance;
    }

    public String getTrackingData() {
        return trackingData;
    }

    public void setTrackingData(String trackingData) {
        this.trackingData = trackingData;
    }

    public String getTotalDistance() {
        return totalDistance;
    }

    public void setTotalDistance(String totalDistance) {
        this.totalDistance = totalDistance;
    }

    public boolean isOdNeeded() {
        return odNeeded;
    }

    public void setOdNeeded(boolean odNeeded) {
        this.odNeeded = odNeeded;
    }

    public boolean isSynced() {
        return synced;
    }

    public void setSynced(boolean synced) {
        this.synced = synced;
    }

    /** The check-in as JSON: the open attendance. */
    public String getCheckInJson() {
        return getOpenAttendance();
    }

    public String getCheckOutJson() {
        return getCloseAttendance();
    }

    public void setCheckOutJson(String json) {
        setCloseAttendance(json);
    }

    /** Pending until synced. */
    public boolean isPending() {
        return !isSynced();
    }

    public void setPending(boolean pending) {
        setSynced(!pending);
    }
}
