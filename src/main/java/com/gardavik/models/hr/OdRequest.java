package com.gardavik.models.hr;

import com.gardavik.models.JsonParcelable;
import com.gardavik.models.odexpense.ODDetails;
import com.gardavik.models.reimbursement.ExpenseModel;

/**
 * An outdoor duty request: the punches with their reasons, places, photos and positions, the
 * working and approved hours, distance, status, and the visit details and expenses filed for it.
 */
public class OdRequest extends JsonParcelable {
    public static final Creator<OdRequest> CREATOR = creator(OdRequest.class);

    private String id;
    private String requestNo;
    private String name;
    private String employeeCode;
    private String profileImageUrl;
    private String designation;
    private String appliedDate;
    private String checkInTime;
    private String checkOutTime;
    private String checkInReason;
    private String checkOutReason;
    private String checkInLocation;
    private String checkOutLocation;
    private String checkInImage;
    private String checkOutImage;
    private double checkInLatitude;
    private double checkInLongitude;
    private double checkOutLatitude;
    private double checkOutLongitude;
    private String workingHours;
    private String approvedHours;
    private String duration;
    private String status;
    private double distance;
    private boolean updated;
    private ExpenseModel expenses;
    private ODDetails odDetails;
    private String groupKey;
    private boolean header;

    /** The server's id of the request, which is also the trip's outdoor duty id. */
    public String getId() {
        return id;
    }

    public String getRequestId() {
        return getId();
    }

    /** The number shown; a request made offline has a temporary one of more than 10 digits. */
    public String getRequestNo() {
        return requestNo;
    }

    public String getName() {
        return name;
    }

    public String getEmployeeName() {
        return getName();
    }

    public String getEmployeeCode() {
        return employeeCode;
    }

    public String getProfileImageUrl() {
        return profileImageUrl;
    }

    public String getDesignation() {
        return designation;
    }

    /** yyyy-MM-dd */
    public String getAppliedDate() {
        return appliedDate;
    }

    /** "yyyy-MM-dd HH:mm:ss", empty until punched */
    public String getCheckInTime() {
        return checkInTime;
    }

    public String getCheckOutTime() {
        return checkOutTime;
    }

    public String getCheckInReason() {
        return checkInReason;
    }

    public String getCheckOutReason() {
        return checkOutReason;
    }

    public String getCheckInLocation() {
        return checkInLocation;
    }

    public String getCheckOutLocation() {
        return checkOutLocation;
    }

    public String getCheckInImage() {
        return checkInImage;
    }

    public String getCheckOutImage() {
        return checkOutImage;
    }

    public double getCheckInLatitude() {
        return checkInLatitude;
    }

    public double getCheckInLongitude() {
        return checkInLongitude;
    }

    public double getCheckOutLatitude() {
        return checkOutLatitude;
    }

    public double getCheckOutLongitude() {
        return checkOutLongitude;
    }

    /** "h:m" */
    public String getWorkingHours() {
        return workingHours;
    }

    public String getApprovedHours() {
        return approvedHours;
    }

    public String getDuration() {
        return duration;
    }

    /** Pending, Approved, PartiallyApproved or Rejected */
    public String getStatus() {
        return status;
    }

    /** Metres travelled. */
    public double getDistance() {
        return distance;
    }

    public boolean isUpdated() {
        return updated;
    }

    /** The expense claim filed for the duty, as the caller sees it; null when none. */
    public ExpenseModel getExpenses() {
        return expenses;
    }

    public ExpenseModel getExpenseModel() {
        return getExpenses();
    }

    public ODDetails getOdDetails() {
        return odDetails;
    }

    /** The day the list groups the request under; a header row carries only this. */
    public String getGroupKey() {
        return groupKey;
    }

    public void setGroupKey(String groupKey) {
        this.groupKey = groupKey;
    }

    public boolean isHeader() {
        return header;
    }

    public void setHeader(boolean header) {
        this.header = header;
    }

    public boolean isGroupHeader() {
        return isHeader();
    }

    public void setGroupHeader(boolean header) {
        setHeader(header);
    }

    /** The day the request is grouped under: the header's, else the day it was applied on. */
    public String getDate() {
        return groupKey != null ? groupKey : getAppliedDate();
    }

    public void setDate(String date) {
        setGroupKey(date);
    }

    public void setId(String id) {
        this.id = id;
    }
}
