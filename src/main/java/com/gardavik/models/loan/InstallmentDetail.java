package com.gardavik.models.loan;

/**
 * One month of a computed repayment plan.
 */
public class InstallmentDetail {
    private String month;
    private String interestRate;
    private String loanBalance;
    private String monthlyInstallment;
    private String paidToInterest;
    private String paidToPrinciple;

    public void setMonth(String month) {
        this.month = month;
    }

    public void setInterestRate(String interestRate) {
        this.interestRate = interestRate;
    }

    public void setLoanBalance(String loanBalance) {
        this.loanBalance = loanBalance;
    }

    public void setMonthlyInstallment(String monthlyInstallment) {
        this.monthlyInstallment = monthlyInstallment;
    }

    public void setPaidToInterest(String paidToInterest) {
        this.paidToInterest = paidToInterest;
    }

    public void setPaidToPrinciple(String paidToPrinciple) {
        this.paidToPrinciple = paidToPrinciple;
    }

    public String getInstallmentAmount() {
        return monthlyInstallment;
    }
}
