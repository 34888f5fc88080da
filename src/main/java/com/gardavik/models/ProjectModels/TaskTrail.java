package com.gardavik.models.ProjectModels;

/**
 * One step of a task's or a claim's history: when, the state it reached, the remark and the
 * state's colour.
 */
public class TaskTrail {
    private String dateTime;
    private String state;
    private String remarks;
    private String statusColor;

    public String getDateTime() {
        return dateTime;
    }

    public void setDateTime(String dateTime) {
        this.dateTime = dateTime;
    }

    public String getState() {
        return state;
    }

    public void setState(String state) {
        this.state = state;
    }

    public String getStatus() {
        return getState();
    }

    public String getRemarks() {
        return remarks;
    }

    public void setRemarks(String remarks) {
        this.remarks = remarks;
    }

    public String getRemark() {
        return getRemarks();
    }

    public String getStatusColor() {
        return statusColor;
    }
}
