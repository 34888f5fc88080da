package com.gardavik.models.store.requisition;

import com.gardavik.models.AttachedFile;

import java.util.List;

/** A requisition as the lists and the details screen show it. */
public class ValidationResult {
    private int id;
    private String requisitionNo;
    private int departmentId;
    private String departmentName;
    private String siteName;
    private String status;
    private String createdOn;
    private String createdBy;
    private String itemName;
    private double quantity;
    private String priority;
    private String purpose;
    private String remarks;
    private List<AttachedFile> attachments;

    public int getId() {
        return id;
    }

    public String getRequisitionNo() {
        return requisitionNo;
    }

    public int getDepartmentId() {
        return departmentId;
    }

    /** The department, by which viewing is permitted. */
    public int getPermissions() {
        return getDepartmentId();
    }

    public String getDepartmentName() {
        return departmentName;
    }

    public String getSiteName() {
        return siteName;
    }

    public String getStatus() {
        return status;
    }

    public String getCreatedOn() {
        return createdOn;
    }

    public String getCreatedBy() {
        return createdBy;
    }

    public String getItemName() {
        return itemName;
    }

    public double getQuantity() {
        return quantity;
    }

    public String getPriority() {
        return priority;
    }

    public String getPurpose() {
        return purpose;
    }

    public String getRemarks() {
        return remarks;
    }

    public List<AttachedFile> getAttachments() {
        return attachments;
    }
}
