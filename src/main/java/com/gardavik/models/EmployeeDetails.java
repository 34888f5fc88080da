package com.gardavik.models;

/**
 * The signed-in employee as the login answer gives it, kept in the preferences together with the
 * server session it belongs to.
 */
public class EmployeeDetails {
    private int empId;
    private String firstName;
    private String lastName;
    private String sessionId;

    public String getDisplayName() {
        if (firstName == null)
            return null;
        return lastName == null || lastName.isEmpty() ? firstName : firstName + " " + lastName;
    }

    public int getEmpId() {
        return empId;
    }

    public String getSessionId() {
        return sessionId;
    }

    public void setSessionId(String sessionId) {
        this.sessionId = sessionId;
    }
}
