package com.gardavik.models.hr;

import com.gardavik.models.AttachedFile;
import com.gardavik.models.JsonParcelable;

import java.util.ArrayList;

/**
 * An attendance regularisation request: who asked, for which day and punches, the hours asked
 * for ("h.m") and approved, the attendance status and work type asked for, its state and files.
 */
public class ApprovalData extends JsonParcelable {
    public static final Creator<ApprovalData> CREATOR = creator(ApprovalData.class);

    private String id;
    private String employeeName;
    private String employeeId;
    private String status;
    private String statusColor;
    private String workingHours;
    private String approvedDuration;
    private String reason;
    private String date;
    private String checkIn;
    private String checkOut;
    private String attendanceType;
    private String attendanceColor;
    private String workType;
    private ArrayList<AttachedFile> attachments;

    public String getId() {
        return id;
    }

    public String getEmployeeName() {
        return employeeName;
    }

    public String getEmployeeId() {
        return employeeId;
    }

    public String getStatus() {
        return status;
    }

    public String getStatusColor() {
        return statusColor;
    }

    public String getWorkingHours() {
        return workingHours;
    }

    public String getApprovedDuration() {
        return approvedDuration;
    }

    public String getReason() {
        return reason;
    }

    public String getDate() {
        return date;
    }

    public String getCheckIn() {
        return checkIn;
    }

    public String getCheckOut() {
        return checkOut;
    }

    public String getAttendanceType() {
        return attendanceType;
    }

    public String getAttendanceColor() {
        return attendanceColor;
    }

    public String getWorkType() {
        return workType;
    }

    public ArrayList<AttachedFile> getAttachments() {
        return attachments;
    }
}
