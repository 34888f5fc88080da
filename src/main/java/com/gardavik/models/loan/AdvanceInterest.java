package com.gardavik.models.loan;

/**
 * An interest slab: the amount range it covers, its rate and interest type, and the installments
 * allowed. The slab's id is the loan interest rate id a request names; its type id is the interest type.
 */
public class AdvanceInterest {
    private String id;
    private String fromAmount;
    private String toAmount;
    private String interestRate;
    private String minInstallment;
    private String maxInstallment;
    private String typeId;
    private String typeName;
    private String tenureId;
    private String tenureName;

    public void setId(String id) {
        this.id = id;
    }

    public void setFromAmount(String fromAmount) {
        this.fromAmount = fromAmount;
    }

    public void setToAmount(String toAmount) {
        this.toAmount = toAmount;
    }

    public void setInterestRate(String interestRate) {
        this.interestRate = interestRate;
    }

    public void setMinInstallment(String minInstallment) {
        this.minInstallment = minInstallment;
    }

    public void setMaxInstallment(String maxInstallment) {
        this.maxInstallment = maxInstallment;
    }

    public void setTypeId(String typeId) {
        this.typeId = typeId;
    }

    public void setTypeName(String typeName) {
        this.typeName = typeName;
    }

    public void setTenureId(String tenureId) {
        this.tenureId = tenureId;
    }

    public void setTenureName(String tenureName) {
        this.tenureName = tenureName;
    }

    public String getMinAmount() {
        return fromAmount;
    }

    public String getMaxAmount() {
        return toAmount;
    }

    public String getMinInstallments() {
        return minInstallment;
    }

    public String getMaxInstallments() {
        return maxInstallment;
    }

    public String getInterestRate() {
        return interestRate;
    }

    public String getInterestType() {
        return typeName;
    }

    public String getRateId() {
        return typeId;
    }

    public String getInstallmentId() {
        return id;
    }
}
