package com.gardavik.model.weekoff;

public class WeekOffDetail {
    private String week;
    private String appliedDate;
    private String approvedDate;
    private String statusId;
    private String statusName;
    private String statusAlias;
    private String statusCompanyId;
    private String statusActive;
    private String rgbCode;
    private String rgbaCode;
    private String creationTimestamp;
    private String createdBy;
    private String employeeId;
    private String departmentId;
    private String departmentName;
    private String employeeName;
    private String emailId;
    private String employeeCode;
    private String shiftName;
    private String doj;
    private String dob;
    private String phoneNo;
    private String createdOn;
    private String employeeStatus;
    private String employeeMode;
    private String companyId;
    private String designationId;
    private String designation;
    private String employeeImage;
    private String lastWorkingDay;
    private String isDefaultApprover;
    private String attendanceType;
    private String attendanceTypeEnum;
    private String gender;
    private String fatherName;
    private String staffCardId;

    public String getWeek() {
        return week;
    }

    public void setWeek(String week) {
        this.week = week;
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

    public void setStatusId(String statusId) {
        this.statusId = statusId;
    }

    public String getStatus() {
        return statusName;
    }

    public void setStatusName(String statusName) {
        this.statusName = statusName;
    }

    public void setStatusAlias(String statusAlias) {
        this.statusAlias = statusAlias;
    }

    public void setStatusCompanyId(String statusCompanyId) {
        this.statusCompanyId = statusCompanyId;
    }

    public void setStatusActive(String statusActive) {
        this.statusActive = statusActive;
    }

    public String getColor() {
        return rgbCode;
    }

    public void setRgbCode(String rgbCode) {
        this.rgbCode = rgbCode;
    }

    public void setRgbaCode(String rgbaCode) {
        this.rgbaCode = rgbaCode;
    }

    public void setCreationTimestamp(String creationTimestamp) {
        this.creationTimestamp = creationTimestamp;
    }

    public void setCreatedBy(String createdBy) {
        this.createdBy = createdBy;
    }

    public void setEmployeeId(String employeeId) {
        this.employeeId = employeeId;
    }

    public void setDepartmentId(String departmentId) {
        this.departmentId = departmentId;
    }

    public void setDepartmentName(String departmentName) {
        this.departmentName = departmentName;
    }

    public void setEmployeeName(String employeeName) {
        this.employeeName = employeeName;
    }

    public void setEmailId(String emailId) {
        this.emailId = emailId;
    }

    public void setEmployeeCode(String employeeCode) {
        this.employeeCode = employeeCode;
    }

    public void setShiftName(String shiftName) {
        this.shiftName = shiftName;
    }

    public void setDoj(String doj) {
        this.doj = doj;
    }

    public void setDob(String dob) {
        this.dob = dob;
    }

    public void setPhoneNo(String phoneNo) {
        this.phoneNo = phoneNo;
    }

    public void setCreatedOn(String createdOn) {
        this.createdOn = createdOn;
    }

    public void setEmployeeStatus(String employeeStatus) {
        this.employeeStatus = employeeStatus;
    }

    public void setEmployeeMode(String employeeMode) {
        this.employeeMode = employeeMode;
    }

    public void setCompanyId(String companyId) {
        this.companyId = companyId;
    }

    public void setDesignationId(String designationId) {
        this.designationId = designationId;
    }

    public void setDesignation(String designation) {
        this.designation = designation;
    }

    public void setEmployeeImage(String employeeImage) {
        this.employeeImage = employeeImage;
    }

    public void setLastWorkingDay(String lastWorkingDay) {
        this.lastWorkingDay = lastWorkingDay;
    }

    public void setIsDefaultApprover(String isDefaultApprover) {
        this.isDefaultApprover = isDefaultApprover;
    }

    public void setAttendanceType(String attendanceType) {
        this.attendanceType = attendanceType;
    }

    public void setAttendanceTypeEnum(String attendanceTypeEnum) {
        this.attendanceTypeEnum = attendanceTypeEnum;
    }

    public void setGender(String gender) {
        this.gender = gender;
    }

    public void setFatherName(String fatherName) {
        this.fatherName = fatherName;
    }

    public void setStaffCardId(String staffCardId) {
        this.staffCardId = staffCardId;
    }
}
