package com.gardavik.models;

import com.gardavik.models.odexpense.ODDetails;
import com.google.gson.annotations.SerializedName;

/**
 * One check-in or check-out as the attendance upload takes it, kept as JSON while it waits in the
 * offline store. The names follow the upload's parameters; the values are those the confirm
 * screen passes in the same places (photo path, [latitude, longitude], address, attendance status
 * "1" or "7", reason, outside-the-office flag, ...).
 */
public class AttendanceObject {
    private boolean checkIn;
    private String attendanceType;
    private double[] lastKnownLocation;
    private String markedCloudPhoto;
    private String attendanceStartPhotoName;
    private String attendanceStartPhotoBase64;
    private boolean useLocalPhoto;
    private boolean useLastKnownLocation;
    private int creationMode;
    private boolean checkForOutdoor;
    private boolean offline;
    private ODDetails closeOdDetails;
    private double distance;
    private int reqId;
    /** The punch time, "yyyy-MM-dd'T'HH:mm:ss'Z'" in UTC. */
    @SerializedName("timestamp")
    private String empId;
    private String accountId;
    private String venueId;

    public AttendanceObject(boolean checkIn, String attendanceType, double[] lastKnownLocation, String markedCloudPhoto,
                            String attendanceStartPhotoName, String attendanceStartPhotoBase64, boolean useLocalPhoto,
                            boolean useLastKnownLocation, int creationMode, boolean checkForOutdoor, boolean offline,
                            ODDetails closeOdDetails, double distance, int reqId, String empId, String accountId, String venueId) {
        this.checkIn = checkIn;
        this.attendanceType = attendanceType;
        this.lastKnownLocation = lastKnownLocation;
        this.markedCloudPhoto = markedCloudPhoto;
        this.attendanceStartPhotoName = attendanceStartPhotoName;
        this.attendanceStartPhotoBase64 = attendanceStartPhotoBase64;
        this.useLocalPhoto = useLocalPhoto;
        this.useLastKnownLocation = useLastKnownLocation;
        this.creationMode = creationMode;
        this.checkForOutdoor = checkForOutdoor;
        this.offline = offline;
        this.closeOdDetails = closeOdDetails;
        this.distance = distance;
        this.reqId = reqId;
        this.empId = empId;
        this.accountId = accountId;
        this.venueId = venueId;
    }

    public boolean isCheckIn() {
        return checkIn;
    }

    public String getAttendanceType() {
        return attendanceType;
    }

    public double[] getLastKnownLocation() {
        return lastKnownLocation;
    }

    public String getMarkedCloudPhoto() {
        return markedCloudPhoto;
    }

    public String getAttendanceStartPhotoName() {
        return attendanceStartPhotoName;
    }

    public String getAttendanceStartPhotoBase64() {
        return attendanceStartPhotoBase64;
    }

    public boolean isUseLocalPhoto() {
        return useLocalPhoto;
    }

    public boolean isUseLastKnownLocation() {
        return useLastKnownLocation;
    }

    public int getCreationMode() {
        return creationMode;
    }

    public boolean isCheckForOutdoor() {
        return checkForOutdoor;
    }

    public boolean isOffline() {
        return offline;
    }

    public ODDetails getCloseOdDetails() {
        return closeOdDetails;
    }

    public double getDistance() {
        return distance;
    }

    public int getReqId() {
        return reqId;
    }

    public String getEmpId() {
        return empId;
    }

    public String getAccountId() {
        return accountId;
    }

    public String getVenueId() {
        return venueId;
    }
}
