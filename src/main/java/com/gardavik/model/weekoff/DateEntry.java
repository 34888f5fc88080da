package com.gardavik.model.weekoff;

public class DateEntry {
    private String date;
    private String statusId;
    private String statusName;
    private String statusAlias;
    private String companyId;
    private String rgbCode;
    private String rgbaCode;
    private String creationTimestamp;
    private String createdBy;
    private boolean isActive;
    private String remark;
    private String requestId;

    public String getDate() {
        return date;
    }

    public void setDate(String date) {
        this.date = date;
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

    public String getRemark() {
        return remark;
    }

    public String getRequestId() {
        return requestId;
    }
}
