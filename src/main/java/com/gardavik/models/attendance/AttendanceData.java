package com.gardavik.models.attendance;

import com.gardavik.models.JsonParcelable;

/**
 * One day of the employee's attendance: date (dd/MM/yyyy), punch times
 * ("yyyy-MM-dd'T'HH:mm:ss.SSSZ"), hours, work type and status. status is the status id (1 present,
 * 2 leave, 3 holiday, 4 half day, 5 absent, 6 none, 7 outdoor duty, 8 LWP); statusText its label.
 */
public class AttendanceData extends JsonParcelable {
    public static final Creator<AttendanceData> CREATOR = creator(AttendanceData.class);

    private String id;
    private String date;
    private String shift;
    private String inTime;
    private String outTime;
    private String workingHours;
    private String lateHours;
    private String workType;
    private int status;
    private String statusText;

    public void setId(String id) {
        this.id = id;
    }

    public String getDate() {
        return date;
    }

    public void setDate(String date) {
        this.date = date;
    }

    public void setShift(String shift) {
        this.shift = shift;
    }

    public String getInTime() {
        return inTime;
    }

    public void setInTime(String inTime) {
        this.inTime = inTime;
    }

    public String getOutTime() {
        return outTime;
    }

    public void setOutTime(String outTime) {
        this.outTime = outTime;
    }

    public String getWorkingHours() {
        return workingHours;
    }

    public void setWorkingHours(String workingHours) {
        this.workingHours = workingHours;
    }

    public void setLateHours(String lateHours) {
        this.lateHours = lateHours;
    }

    public String getWorkType() {
        return workType;
    }

    public void setWorkType(String workType) {
        this.workType = workType;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public String getStatusText() {
        return statusText;
    }

    public void setStatusText(String statusText) {
        this.statusText = statusText;
    }
}
