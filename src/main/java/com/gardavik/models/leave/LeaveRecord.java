package com.gardavik.models.leave;

import com.gardavik.models.JsonParcelable;

/**
 * A leave request, or one step of a leave or attendance trail.
 */
public class LeaveRecord extends JsonParcelable {
    public static final Creator<LeaveRecord> CREATOR = creator(LeaveRecord.class);

    private int id;
    private int noOfLeave;
    private String empCode;
    private String empName;
    private String empImageUrl;
    private String designation;
    private String leaveType;
    private String leaveTypeName;
    private String leaveTypeCode;
    private String leaveReason;
    private String leaveStatus;
    private String appliedFromDate;
    private String appliedToDate;
    private String approvedFromDate;
    private String approvedToDate;
    private boolean halfdayLeave;
    private String createdOn;
    private String updatedBy;
    private String levelName;
    private String levelCode;
    private String actionDate;
    private String actionDateTime;
    private String actionDateLabel;
    private String actionBy;
    private String remarks;
    private String statusName;
    private String statusColor;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public void setNoOfLeave(int noOfLeave) {
        this.noOfLeave = noOfLeave;
    }

    public void setEmpCode(String empCode) {
        this.empCode = empCode;
    }

    public String getEmpName() {
        return empName;
    }

    public void setEmpName(String empName) {
        this.empName = empName;
    }

    public void setEmpImageUrl(String empImageUrl) {
        this.empImageUrl = empImageUrl;
    }

    public void setDesignation(String designation) {
        this.designation = designation;
    }

    public void setLeaveType(String leaveType) {
        this.leaveType = leaveType;
    }

    /** The type's name; the employee's own list names it in leaveType. */
    public String getLeaveTypeName() {
        return leaveTypeName != null ? leaveTypeName : leaveType;
    }

    public void setLeaveTypeName(String leaveTypeName) {
        this.leaveTypeName = leaveTypeName;
    }

    public void setLeaveTypeCode(String leaveTypeCode) {
        this.leaveTypeCode = leaveTypeCode;
    }

    public String getReason() {
        return leaveReason;
    }

    public void setLeaveReason(String leaveReason) {
        this.leaveReason = leaveReason;
    }

    public String getLeaveStatus() {
        return leaveStatus;
    }

    public void setLeaveStatus(String leaveStatus) {
        this.leaveStatus = leaveStatus;
    }

    /** The applied start date, yyyy-MM-dd. */
    public String getFromDate() {
        return appliedFromDate;
    }

    public void setAppliedFromDate(String appliedFromDate) {
        this.appliedFromDate = appliedFromDate;
    }

    public String getToDate() {
        return appliedToDate;
    }

    public void setAppliedToDate(String appliedToDate) {
        this.appliedToDate = appliedToDate;
    }

    public void setApprovedFromDate(String approvedFromDate) {
        this.approvedFromDate = approvedFromDate;
    }

    public void setApprovedToDate(String approvedToDate) {
        this.approvedToDate = approvedToDate;
    }

    public void setHalfdayLeave(boolean halfdayLeave) {
        this.halfdayLeave = halfdayLeave;
    }

    public String getCreatedOn() {
        return createdOn;
    }

    public void setCreatedOn(String createdOn) {
        this.createdOn = createdOn;
    }

    public void setUpdatedBy(String updatedBy) {
        this.updatedBy = updatedBy;
    }

    public String getLevelName() {
        return levelName;
    }

    public void setLevelName(String levelName) {
        this.levelName = levelName;
    }

    public void setLevelCode(String levelCode) {
        this.levelCode = levelCode;
    }

    public void setActionDate(String actionDate) {
        this.actionDate = actionDate;
    }

    public String getActionDateTime() {
        return actionDateTime;
    }

    public void setActionDateTime(String actionDateTime) {
        this.actionDateTime = actionDateTime;
    }

    public void setActionDateLabel(String actionDateLabel) {
        this.actionDateLabel = actionDateLabel;
    }

    public String getActionBy() {
        return actionBy;
    }

    public void setActionBy(String actionBy) {
        this.actionBy = actionBy;
    }

    public String getRemarks() {
        return remarks;
    }

    public void setRemarks(String remarks) {
        this.remarks = remarks;
    }

    public String getStatusName() {
        return statusName;
    }

    public void setStatusName(String statusName) {
        this.statusName = statusName;
    }

    public String getStatusColor() {
        return statusColor;
    }

    public void setStatusColor(String statusColor) {
        this.statusColor = statusColor;
    }
}
