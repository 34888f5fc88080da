package com.gardavik.models.reimbursement;

import com.gardavik.models.JsonParcelable;

import java.util.ArrayList;

/**
 * A reimbursement claim (an OD expense is one tied to an outdoor duty): who claims, the period,
 * its bills, their total and the approved amount, its status and colour, and whether the caller
 * may act on it. Screens name several fields in two ways.
 */
public class ExpenseModel extends JsonParcelable {
    public static final Creator<ExpenseModel> CREATOR = creator(ExpenseModel.class);

    private String id;
    private String code;
    private String status;
    private String statusColor;
    private String name;
    private String employeeCode;
    private String designation;
    private String dateFrom;
    private String dateTo;
    private String date;
    private Double billAmount = 0.0;
    private Double approveAmount = 0.0;
    private String voucherNumber;
    private boolean canApprove;
    private ArrayList<BillModel> bills = new ArrayList<>();

    public String getId() {
        return id;
    }

    public String getCode() {
        return code;
    }

    public String getReimbursementCode() {
        return getCode();
    }

    public String getStatus() {
        return status;
    }

    public String getStatusColor() {
        return statusColor;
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

    public String getDesignation() {
        return designation;
    }

    public String getDateFrom() {
        return dateFrom;
    }

    public String getDateTo() {
        return dateTo;
    }

    /** When the claim was made. */
    public String getDate() {
        return date;
    }

    public String getCreatedDate() {
        return getDate();
    }

    public Double getBillAmount() {
        return billAmount;
    }

    public double getTotalBillAmount() {
        return getBillAmount();
    }

    public Double getApproveAmount() {
        return approveAmount;
    }

    public Double getApprovedAmount() {
        return getApproveAmount();
    }

    public String getVoucherNumber() {
        return voucherNumber;
    }

    public boolean getCanApprove() {
        return canApprove;
    }

    public Boolean getCanTakeAction() {
        return getCanApprove();
    }

    public ArrayList<BillModel> getBills() {
        return bills;
    }

    public ArrayList<BillModel> getItems() {
        return getBills();
    }

    public int getBillCount() {
        return bills.size();
    }

    public boolean hasMoreDetails() {
        return !bills.isEmpty();
    }
}
