package com.gardavik.model.weekoff;

import com.gardavik.models.JsonParcelable;

/**
 * One employee's week-off request in the approver's list.
 */
public class ApproverWeekOffModel extends JsonParcelable {
    public static final Creator<ApproverWeekOffModel> CREATOR = creator(ApproverWeekOffModel.class);

    private String count;
    private String week;
    private String id;
    private String status;
    private String color;
    private String code;
    private String designation;
    private String department;
    private String employeeName;
    private String employeeId;
    private String statusId;
    private String appliedDate;
    private String approvedDate;
    private String imageUrl;

    public void setCount(String count) {
        this.count = count;
    }

    public String getWeek() {
        return week;
    }

    public void setWeek(String week) {
        this.week = week;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public String getColor() {
        return color;
    }

    public void setColor(String color) {
        this.color = color;
    }

    public String getDuration() {
        return code;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public String getRemarks() {
        return designation;
    }

    public void setDesignation(String designation) {
        this.designation = designation;
    }

    public String getLocation() {
        return department;
    }

    public void setDepartment(String department) {
        this.department = department;
    }

    public String getEmployeeName() {
        return employeeName;
    }

    public void setEmployeeName(String employeeName) {
        this.employeeName = employeeName;
    }

    public String getEmployeeId() {
        return employeeId;
    }

    public void setEmployeeId(String employeeId) {
        this.employeeId = employeeId;
    }

    public void setStatusId(String statusId) {
        this.statusId = statusId;
    }

    public String getStartDate() {
        return appliedDate;
    }

    public void setAppliedDate(String appliedDate) {
        this.appliedDate = appliedDate;
    }

    public String getEndDate() {
        return approvedDate;
    }

    public void setApprovedDate(String approvedDate) {
        this.approvedDate = approvedDate;
    }

    public String getProfileImageUrl() {
        return imageUrl;
    }

    public void setImageUrl(String imageUrl) {
        this.imageUrl = imageUrl;
    }
}
