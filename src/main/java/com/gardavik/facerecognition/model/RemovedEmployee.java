package com.gardavik.facerecognition.model;

/** An employee whose face the server has dropped; the device drops it from its face file too. */
public class RemovedEmployee {
    private String id;
    private String empId;
    private String employeeCode;

    public void setId(String id) {
        this.id = id;
    }

    public void setEmpId(String empId) {
        this.empId = empId;
    }

    public String getEmployeeCode() {
        return employeeCode;
    }

    public void setEmployeeCode(String employeeCode) {
        this.employeeCode = employeeCode;
    }
}
