package com.gardavik.models.loan;

/**
 * One installment of a loan's repayment schedule: principal due, interest, what was paid and when.
 */
public class LoanTableModel {
    private int id;
    private int approveLoanId;
    private String dueDate;
    private String paymentDate;
    private String dueAmount;
    private String interestAmount;
    private String paidAmount;
    private int userId;
    private int companyId;
    private int siteId;
    private boolean active;
    private int createdBy;
    private String createdOn;

    public void setId(int id) {
        this.id = id;
    }

    public void setApproveLoanId(int approveLoanId) {
        this.approveLoanId = approveLoanId;
    }

    public void setDueDate(String dueDate) {
        this.dueDate = dueDate;
    }

    public void setPaymentDate(String paymentDate) {
        this.paymentDate = paymentDate;
    }

    public void setDueAmount(String dueAmount) {
        this.dueAmount = dueAmount;
    }

    public void setInterestAmount(String interestAmount) {
        this.interestAmount = interestAmount;
    }

    public void setPaidAmount(String paidAmount) {
        this.paidAmount = paidAmount;
    }

    public void setUserId(int userId) {
        this.userId = userId;
    }

    public void setCompanyId(int companyId) {
        this.companyId = companyId;
    }

    public void setSiteId(int siteId) {
        this.siteId = siteId;
    }

    public void setActive(boolean active) {
        this.active = active;
    }

    public void setCreatedBy(int createdBy) {
        this.createdBy = createdBy;
    }

    public void setCreatedOn(String createdOn) {
        this.createdOn = createdOn;
    }

    public String getDueDate() {
        return dueDate;
    }

    public String getPaymentDate() {
        return paymentDate;
    }

    public String getPrincipal() {
        return dueAmount;
    }

    public String getInterest() {
        return interestAmount;
    }

    public String getTotal() {
        return paidAmount;
    }
}
