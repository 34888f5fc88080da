package com.gardavik.model;

import androidx.room.Entity;
import androidx.room.PrimaryKey;

/**
 * A check-in or check-out selfie waiting for upload: the file, and the server's attendance record
 * it belongs to. A supervisor's punch for an employee carries that employee's id.
 */
@Entity(tableName = "attendance_image")
public class AttendanceImageModel {
    @PrimaryKey(autoGenerate = true)
    private int id;
    private boolean checkIn;
    private int recordId;
    private String filePath;
    private boolean supervisor;
    private int employeeId;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public boolean isCheckIn() {
        return checkIn;
    }

    public void setCheckIn(boolean checkIn) {
        this.checkIn = checkIn;
    }

    public int getRecordId() {
        return recordId;
    }

    public void setRecordId(int recordId) {
        this.recordId = recordId;
    }

    public String getFilePath() {
        return filePath;
    }

    public void setFilePath(String filePath) {
        this.filePath = filePath;
    }

    public boolean isSupervisor() {
        return supervisor;
    }

    public void setSupervisor(boolean supervisor) {
        this.supervisor = supervisor;
    }

    public int getEmployeeId() {
        return employeeId;
    }

    public void setEmployeeId(int employeeId) {
        this.employeeId = employeeId;
    }
}
