package com.gardavik.model.weekoff;

import java.util.ArrayList;

/**
 * One week of the week-off calendar with its status and its dates.
 */
public class ApplyWeekOffDayModel {
    private String week;
    private String statusId;
    private String statusName;
    private String statusAlias;
    private String companyId;
    private String rgbCode;
    private String rgbaCode;
    private String creationTimestamp;
    private String createdBy;
    private boolean isActive;
    private ArrayList<DateEntry> dates = new ArrayList<>();
    private String remark;
    private String requestId;

    public String getWeekName() {
        return week;
    }

    public String getWeekId() {
        return week;
    }

    public void setWeek(String week) {
        this.week = week;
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

    public void setCompanyId(String companyId) {
        this.companyId = companyId;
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

    public void setActive(boolean isActive) {
        this.isActive = isActive;
    }

    public ArrayList<DateEntry> getDateEntries() {
        return dates;
    }

    public ArrayList<DateEntry> getDateList() {
        return dates;
    }

    public ArrayList<DateEntry> getDates() {
        return dates;
    }

    public String getRemark() {
        return remark;
    }

    public String getRequestId() {
        return requestId;
    }
}
