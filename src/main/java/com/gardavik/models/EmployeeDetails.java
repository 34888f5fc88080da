package com.gardavik.models;

import com.gardavik.models.roles.RoleModel;

import java.util.List;

/**
 * The signed-in employee as the login answer gives it, kept in the preferences together with the
 * server session it belongs to.
 */
public class EmployeeDetails {
    private int userId;
    private int empId;
    private String firstName;
    private String lastName;
    private int companyId;
    private int siteId;
    private String siteName;
    private String sessionId;
    private List<RoleModel> roles;

    public String getDisplayName() {
        if (firstName == null)
            return null;
        return lastName == null || lastName.isEmpty() ? firstName : firstName + " " + lastName;
    }

    public String getUserName() {
        return getDisplayName();
    }

    public int getEmpId() {
        return empId;
    }

    public int getUserId() {
        return userId;
    }

    public int getCompanyId() {
        return companyId;
    }

    public int getSiteId() {
        return siteId;
    }

    public String getSiteName() {
        return siteName;
    }

    public String getSessionId() {
        return sessionId;
    }

    public void setSessionId(String sessionId) {
        this.sessionId = sessionId;
    }

    public List<RoleModel> getRoles() {
        return roles;
    }
}
