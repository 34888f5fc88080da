package com.gardavik.model.weekoff;

public class ApproverWeekOffModel {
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

    public void setWeek(String week) {
        this.week = week;
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public void setColor(String color) {
        this.color = color;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public void setDesignation(String designation) {
        this.designation = designation;
    }

    public void setDepartment(String department) {
        this.department = department;
    }

    public void setEmployeeName(String employeeName) {
        this.employeeName = employeeName;
    }

    public void setEmployeeId(String employeeId) {
        this.employeeId = employeeId;
    }

    public void setStatusId(String statusId) {
        this.statusId = statusId;
    }

    public void setAppliedDate(String appliedDate) {
        this.appliedDate = appliedDate;
    }

    public void setApprovedDate(String approvedDate) {
        this.approvedDate = approvedDate;
    }

    public void setImageUrl(String imageUrl) {
        this.imageUrl = imageUrl;
    }
}
