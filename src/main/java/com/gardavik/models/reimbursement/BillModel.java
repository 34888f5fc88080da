package com.gardavik.models.reimbursement;

import com.gardavik.models.AttachedFile;
import com.gardavik.models.JsonParcelable;

import java.util.ArrayList;

/**
 * One bill of a reimbursement claim or OD expense: its type, number, amount and attached files,
 * and what the approver decided for it (approveStatus 1 = approved, with approveAmount; unset
 * until decided). Screens name several fields in two ways.
 */
public class BillModel extends JsonParcelable {
    public static final Creator<BillModel> CREATOR = creator(BillModel.class);

    private String itemId;
    private String expenseType;
    private String expenseTypeName;
    private String billNumber;
    private String billDate;
    private Double amount;
    private Double maxAmount = 0.0;
    private Double rate = 0.0;
    private Double unit = 0.0;
    private Boolean isBillable = false;
    private Boolean isFlagged = false;
    private String reason;
    private Double approveAmount;
    private int approveStatus;
    private ArrayList<AttachedFile> files = new ArrayList<>();

    public String getItemId() {
        return itemId;
    }

    public String getExpenseType() {
        return expenseType;
    }

    public void setExpenseType(String expenseType) {
        this.expenseType = expenseType;
    }

    public String getExpenseTypeName() {
        return expenseTypeName;
    }

    public void setExpenseTypeName(String expenseTypeName) {
        this.expenseTypeName = expenseTypeName;
    }

    public String getTypeName() {
        return getExpenseTypeName();
    }

    public String getBillNumber() {
        return billNumber;
    }

    public void setBillNumber(String billNumber) {
        this.billNumber = billNumber;
    }

    public String getNumber() {
        return getBillNumber();
    }

    public String getBillDate() {
        return billDate;
    }

    public void setBillDate(String billDate) {
        this.billDate = billDate;
    }

    public Double getAmount() {
        return amount;
    }

    public void setAmount(Double amount) {
        this.amount = amount;
    }

    public Double getBillAmount() {
        return getAmount();
    }

    public Double getMaxAmount() {
        return maxAmount;
    }

    public Double getRate() {
        return rate;
    }

    public void setRate(Double rate) {
        this.rate = rate;
    }

    public Double getUnit() {
        return unit;
    }

    public void setUnit(Double unit) {
        this.unit = unit;
    }

    public Boolean getIsBillable() {
        return isBillable;
    }

    public void setIsBillable(Boolean billable) {
        this.isBillable = billable;
    }

    public Boolean getIsFlagged() {
        return isFlagged;
    }

    public String getReason() {
        return reason;
    }

    public void setReason(String reason) {
        this.reason = reason;
    }

    public Double getApproveAmount() {
        return approveAmount;
    }

    public void setApproveAmount(Double approveAmount) {
        this.approveAmount = approveAmount;
    }

    public Double getApprovedAmount() {
        return getApproveAmount();
    }

    public void setApprovedAmount(Double approvedAmount) {
        setApproveAmount(approvedAmount);
    }

    public int getApproveStatus() {
        return approveStatus;
    }

    public int getApprovalStatus() {
        return getApproveStatus();
    }

    public int getStatus() {
        return getApproveStatus();
    }

    /** The approver's tick: 1 approves the bill. */
    public int getSelected() {
        return getApproveStatus();
    }

    public void setSelected(int selected) {
        this.approveStatus = selected;
    }

    public ArrayList<AttachedFile> getFiles() {
        return files;
    }

    public ArrayList<AttachedFile> getAttachments() {
        return getFiles();
    }

    public ArrayList<AttachedFile> getPhotos() {
        return getFiles();
    }

    public void setPhotos(ArrayList<AttachedFile> photos) {
        this.files = photos;
    }
}
