package com.gardavik.models.attendance;

/**
 * Today's attendance state of the signed-in employee as the attendance details answer gives it,
 * kept in the preferences.
 */
public class AttendanceRecord {
    private String firstCheckInTime;
    private String lastCheckoutTime;
    private String lastCheckInTime;
    private boolean odAllowed;
    private boolean officeAttendanceAllowed;
    private boolean checkedIn;
    private boolean autoAttendanceAllowed;
    private boolean wfhAllowed;
    private double firstCheckInLatitude;
    private double firstCheckInLongitude;
    private int lastWorkTypeId;
    /** The attendance status of the last check-in ("7" for outdoor duty). */
    private String statusId;
    private String biometricFileUrl;

    public String getFirstCheckInTime() {
        return firstCheckInTime;
    }

    public void setFirstCheckInTime(String firstCheckInTime) {
        this.firstCheckInTime = firstCheckInTime;
    }

    public String getLastCheckoutTime() {
        return lastCheckoutTime;
    }

    public void setLastCheckoutTime(String lastCheckoutTime) {
        this.lastCheckoutTime = lastCheckoutTime;
    }

    public void setLastCheckInTime(String lastCheckInTime) {
        this.lastCheckInTime = lastCheckInTime;
    }

    public boolean getOdAllowed() {
        return odAllowed;
    }

    public void setOdAllowed(boolean odAllowed) {
        this.odAllowed = odAllowed;
    }

    public boolean getOfficeAttendanceAllowed() {
        return officeAttendanceAllowed;
    }

    public void setOfficeAttendanceAllowed(boolean officeAttendanceAllowed) {
        this.officeAttendanceAllowed = officeAttendanceAllowed;
    }

    public boolean getCheckedIn() {
        return checkedIn;
    }

    public void setCheckedIn(boolean checkedIn) {
        this.checkedIn = checkedIn;
    }

    public boolean getAutoAttendanceAllowed() {
        return autoAttendanceAllowed;
    }

    public void setAutoAttendanceAllowed(boolean autoAttendanceAllowed) {
        this.autoAttendanceAllowed = autoAttendanceAllowed;
    }

    public boolean getWfhAllowed() {
        return wfhAllowed;
    }

    public void setWfhAllowed(boolean wfhAllowed) {
        this.wfhAllowed = wfhAllowed;
    }

    public void setFirstCheckInLatitude(double firstCheckInLatitude) {
        this.firstCheckInLatitude = firstCheckInLatitude;
    }

    public void setFirstCheckInLongitude(double firstCheckInLongitude) {
        this.firstCheckInLongitude = firstCheckInLongitude;
    }

    public void setLastWorkTypeId(int lastWorkTypeId) {
        this.lastWorkTypeId = lastWorkTypeId;
    }

    public String getStatusId() {
        return statusId;
    }

    public void setStatusId(String statusId) {
        this.statusId = statusId;
    }

    public void setBiometricFileUrl(String biometricFileUrl) {
        this.biometricFileUrl = biometricFileUrl;
    }
}
