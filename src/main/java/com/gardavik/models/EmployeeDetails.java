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
    private String companyName;
    private List<Object> companies;
    private String name;
    private String employeeCode;
    private String joiningDate;
    private String designation;
    private String department;
    private String email;
    private String mobileNo;
    private String aadharNumber;
    private String address;
    private String uanNumber;
    private String insuranceNo;
    private String imageUrl;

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

    /** The full name as the profile gives it, else first and last name. */
    public String getName() {
        return name != null ? name : getDisplayName();
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getEmployeeCode() {
        return employeeCode;
    }

    public void setEmployeeCode(String employeeCode) {
        this.employeeCode = employeeCode;
    }

    public String getJoiningDate() {
        return joiningDate;
    }

    public void setJoiningDate(String joiningDate) {
        this.joiningDate = joiningDate;
    }

    public String getDesignation() {
        return designation;
    }

    public void setDesignation(String designation) {
        this.designation = designation;
    }

    public String getDepartment() {
        return department;
    }

    public void setDepartment(String department) {
        this.department = department;
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public String getMobileNo() {
        return mobileNo;
    }

    public void setMobileNo(String mobileNo) {
        this.mobileNo = mobileNo;
    }

    public String getAadharNumber() {
        return aadharNumber;
    }

    public void setAadharNumber(String aadharNumber) {
        this.aadharNumber = aadharNumber;
    }

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public String getUanNumber() {
        return uanNumber;
    }

    public void setUanNumber(String uanNumber) {
        this.uanNumber = uanNumber;
    }

    public String getInsuranceNo() {
        return insuranceNo;
    }

    public void setInsuranceNo(String insuranceNo) {
        this.insuranceNo = insuranceNo;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public void setImageUrl(String imageUrl) {
        this.imageUrl = imageUrl;
    }

    /** The employee id as the store screens name it. */
    public int getEmployeeId() {
        return empId;
    }

    public String getCompanyName() {
        return companyName;
    }

    /** The companies the employee works for, when the login lists them. */
    public List<Object> getCompanies() {
        return companies;
    }

    public void setSiteId(int siteId) {
        this.siteId = siteId;
    }

    public void setSiteName(String siteName) {
        this.siteName = siteName;
    }
}
