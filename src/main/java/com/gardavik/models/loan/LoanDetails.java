package com.gardavik.models.loan;

import java.util.ArrayList;

/**
 * A loan or advance request as the server describes it. The screens read several fields under
 * other names (loanId is id, status is the state's name, term in months is the number of
 * installments, the installment id is the interest slab's id and the rate id its interest type).
 */
public class LoanDetails {
    private String id;
    private String requestNumber;
    private String amountRequiredOn;
    private String requestAmount;
    private String approveAmount;
    private String interestRate;
    private String purpose;
    private String repaymentStartDate;
    private String repaymentEndDate;
    private String noOfInstallment;
    private String createdOn;
    private boolean editable;
    private String stateId;
    private String stateName;
    private String stateColorCode;
    private String interestTypeId;
    private String interestTypeName;
    private String paymentModeId;
    private String paymentModeName;
    private String repaymentTypeId;
    private String repaymentTypeName;
    private String loanInterestRateId;
    private boolean nextStateIsInitial;
    private String installmentAmount;
    private String principalAmount;
    private String interestOnPrincipleAmount;
    private String totalAmountRepaidByRequester;
    private String requestedForId;
    private String requestedForName;
    private String requestedForCode;
    private String requestedForDesignationId;
    private String requestedForDesignationName;
    private String requestedForDepartmentId;
    private String requestedForDepartmentName;
    private String createdById;
    private String createdByName;
    private String createdByCode;
    private String modifiedById;
    private String modifiedByName;
    private String modifiedByCode;
    private String designationId;
    private String designationName;
    private String departmentId;
    private String departmentName;
    private ArrayList<ButtonConfig> nextStates = new ArrayList<>();
    private ArrayList<FileModel> files = new ArrayList<>();

    public void setId(String id) {
        this.id = id;
    }

    public void setRequestNumber(String requestNumber) {
        this.requestNumber = requestNumber;
    }

    public void setAmountRequiredOn(String amountRequiredOn) {
        this.amountRequiredOn = amountRequiredOn;
    }

    public void setRequestAmount(String requestAmount) {
        this.requestAmount = requestAmount;
    }

    public void setApproveAmount(String approveAmount) {
        this.approveAmount = approveAmount;
    }

    public void setInterestRate(String interestRate) {
        this.interestRate = interestRate;
    }

    public void setPurpose(String purpose) {
        this.purpose = purpose;
    }

    public void setRepaymentStartDate(String repaymentStartDate) {
        this.repaymentStartDate = repaymentStartDate;
    }

    public void setRepaymentEndDate(String repaymentEndDate) {
        this.repaymentEndDate = repaymentEndDate;
    }

    public void setNoOfInstallment(String noOfInstallment) {
        this.noOfInstallment = noOfInstallment;
    }

    public void setCreatedOn(String createdOn) {
        this.createdOn = createdOn;
    }

    public void setEditable(boolean editable) {
        this.editable = editable;
    }

    public void setStateId(String stateId) {
        this.stateId = stateId;
    }

    public void setStateName(String stateName) {
        this.stateName = stateName;
    }

    public void setStateColorCode(String stateColorCode) {
        this.stateColorCode = stateColorCode;
    }

    public void setInterestTypeId(String interestTypeId) {
        this.interestTypeId = interestTypeId;
    }

    public void setInterestTypeName(String interestTypeName) {
        this.interestTypeName = interestTypeName;
    }

    public void setPaymentModeId(String paymentModeId) {
        this.paymentModeId = paymentModeId;
    }

    public void setPaymentModeName(String paymentModeName) {
        this.paymentModeName = paymentModeName;
    }

    public void setRepaymentTypeId(String repaymentTypeId) {
        this.repaymentTypeId = repaymentTypeId;
    }

    public void setRepaymentTypeName(String repaymentTypeName) {
        this.repaymentTypeName = repaymentTypeName;
    }

    public void setLoanInterestRateId(String loanInterestRateId) {
        this.loanInterestRateId = loanInterestRateId;
    }

    public void setNextStateIsInitial(boolean nextStateIsInitial) {
        this.nextStateIsInitial = nextStateIsInitial;
    }

    public void setInstallmentAmount(String installmentAmount) {
        this.installmentAmount = installmentAmount;
    }

    public void setPrincipalAmount(String principalAmount) {
        this.principalAmount = principalAmount;
    }

    public void setInterestOnPrincipleAmount(String interestOnPrincipleAmount) {
        this.interestOnPrincipleAmount = interestOnPrincipleAmount;
    }

    public void setTotalAmountRepaidByRequester(String totalAmountRepaidByRequester) {
        this.totalAmountRepaidByRequester = totalAmountRepaidByRequester;
    }

    public void setRequestedForId(String requestedForId) {
        this.requestedForId = requestedForId;
    }

    public void setRequestedForName(String requestedForName) {
        this.requestedForName = requestedForName;
    }

    public void setRequestedForCode(String requestedForCode) {
        this.requestedForCode = requestedForCode;
    }

    public void setRequestedForDesignationId(String requestedForDesignationId) {
        this.requestedForDesignationId = requestedForDesignationId;
    }

    public void setRequestedForDesignationName(String requestedForDesignationName) {
        this.requestedForDesignationName = requestedForDesignationName;
    }

    public void setRequestedForDepartmentId(String requestedForDepartmentId) {
        this.requestedForDepartmentId = requestedForDepartmentId;
    }

    public void setRequestedForDepartmentName(String requestedForDepartmentName) {
        this.requestedForDepartmentName = requestedForDepartmentName;
    }

    public void setCreatedById(String createdById) {
        this.createdById = createdById;
    }

    public void setCreatedByName(String createdByName) {
        this.createdByName = createdByName;
    }

    public void setCreatedByCode(String createdByCode) {
        this.createdByCode = createdByCode;
    }

    public void setModifiedById(String modifiedById) {
        this.modifiedById = modifiedById;
    }

    public void setModifiedByName(String modifiedByName) {
        this.modifiedByName = modifiedByName;
    }

    public void setModifiedByCode(String modifiedByCode) {
        this.modifiedByCode = modifiedByCode;
    }

    public void setDesignationId(String designationId) {
        this.designationId = designationId;
    }

    public void setDesignationName(String designationName) {
        this.designationName = designationName;
    }

    public void setDepartmentId(String departmentId) {
        this.departmentId = departmentId;
    }

    public void setDepartmentName(String departmentName) {
        this.departmentName = departmentName;
    }

    public void setNextStates(ArrayList<ButtonConfig> nextStates) {
        this.nextStates = nextStates;
    }

    public void setFiles(ArrayList<FileModel> files) {
        this.files = files;
    }

    public String getLoanId() {
        return id;
    }

    public String getCreatedDate() {
        return createdOn;
    }

    public String getCreatedAt() {
        return createdOn;
    }

    public String getRequestedAmount() {
        return requestAmount;
    }

    public String getPrincipal() {
        return requestAmount;
    }

    public String getApprovedAmount() {
        return approveAmount;
    }

    public String getName() {
        return requestedForName;
    }

    public String getPurpose() {
        return purpose;
    }

    public String getReason() {
        return purpose;
    }

    public String getInterestRate() {
        return interestRate;
    }

    public String getInstallmentAmount() {
        return installmentAmount;
    }

    public String getEmiAmount() {
        return installmentAmount;
    }

    public String getTerm() {
        return installmentAmount;
    }

    public String getNoOfInstallments() {
        return noOfInstallment;
    }

    public String getTenure() {
        return noOfInstallment;
    }

    public String getTermInMonths() {
        return noOfInstallment;
    }

    public String getPaymentMode() {
        return paymentModeName;
    }

    public String getDisbursedBy() {
        return paymentModeName;
    }

    public String getPaymentModeId() {
        return paymentModeId;
    }

    public String getRepaymentMode() {
        return repaymentTypeName;
    }

    public String getRepaymentModeId() {
        return repaymentTypeId;
    }

    public String getInterestType() {
        return interestTypeName;
    }

    public String getRateId() {
        return interestTypeId;
    }

    public String getInstallmentId() {
        return loanInterestRateId;
    }

    public String getStatus() {
        return stateName;
    }

    public String getStatusText() {
        return stateName;
    }

    public String getStatusColor() {
        return stateColorCode;
    }

    public String getPaymentAmountOn() {
        return amountRequiredOn;
    }

    public String getRequestStartDate() {
        return amountRequiredOn;
    }

    public String getDisbursedDate() {
        return amountRequiredOn;
    }

    public String getRepaymentStartDate() {
        return repaymentStartDate;
    }

    public String getApprovedDate() {
        return repaymentStartDate;
    }

    public String getRepaymentEndDate() {
        return repaymentEndDate;
    }

    public String getPrincipalAmount() {
        return principalAmount;
    }

    public String getTotalAmount() {
        return principalAmount;
    }

    public String getUsedAmount() {
        return principalAmount;
    }

    public String getInterest() {
        return interestOnPrincipleAmount;
    }

    public String getTotalInterest() {
        return interestOnPrincipleAmount;
    }

    public String getPaidByRequester() {
        return totalAmountRepaidByRequester;
    }

    public boolean isEditable() {
        return editable;
    }

    /**
     * Whether the request is back with its requester (its next state is the initial one), so that
     * an amount typed on it is the requested amount rather than an approved one.
     */
    public boolean isEditAllowed() {
        return nextStateIsInitial;
    }

    public ArrayList<ButtonConfig> getLoanNextButtonStates() {
        return nextStates;
    }

    public ArrayList<ButtonConfig> getButtons() {
        return nextStates;
    }

    public ArrayList<FileModel> getFiles() {
        return files;
    }
}
