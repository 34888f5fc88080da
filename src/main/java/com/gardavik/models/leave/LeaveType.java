package com.gardavik.models.leave;

/**
 * A leave type; with the employee's details it also carries the remaining and applied counts.
 */
public class LeaveType {
    private int id;
    private String name;
    private String code;
    private double leaveCount;
    private double appliedCount;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public double getLeaveCount() {
        return leaveCount;
    }

    public void setLeaveCount(double leaveCount) {
        this.leaveCount = leaveCount;
    }

    public double getAppliedCount() {
        return appliedCount;
    }

    public void setAppliedCount(double appliedCount) {
        this.appliedCount = appliedCount;
    }
}
