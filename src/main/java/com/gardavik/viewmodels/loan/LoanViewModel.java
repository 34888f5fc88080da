package com.gardavik.viewmodels.loan;

import android.content.Context;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.ViewModel;
import androidx.lifecycle.ViewModelProvider;

import com.gardavik.models.ApiResponse;
import com.gardavik.models.filter.FilterListModel;
import com.gardavik.models.loan.AdvanceInterest;
import com.gardavik.models.loan.ButtonConfig;
import com.gardavik.models.loan.FileModel;
import com.gardavik.models.loan.InstallmentDetail;
import com.gardavik.models.loan.LoanDetails;
import com.gardavik.models.loan.RepaymentModeItem;

import java.util.ArrayList;

/**
 * The loan list and loan form screens' view model; the requests and their answers are those of
 * the loan repository (com.gardavik.loan.LoanViewModel).
 */
public class LoanViewModel extends ViewModel {
    private final com.gardavik.loan.LoanViewModel repository;

    public LoanViewModel(com.gardavik.loan.LoanViewModel repository) {
        this.repository = repository;
    }

    public void fetchLoans(Context context, int pageNo, int pageSize, String userType, String search, String engineEntityId) {
        repository.fetchLoans(context, pageNo, pageSize, userType, search, engineEntityId);
    }

    public void fetchLoanInterests(Context context, String engineEntityId) {
        repository.fetchAdvanceInterests(context, engineEntityId);
    }

    public void fetchDocumentTypes(Context context, String engineEntityId) {
        repository.fetchLoanDocumentTypes(context, engineEntityId);
    }

    public void fetchPaymentModes(Context context, String engineEntityId) {
        repository.fetchPaymentModes(context, engineEntityId);
    }

    public void fetchRepaymentModes(Context context, String engineEntityId) {
        repository.fetchRepaymentTypes(context, engineEntityId);
    }

    public void fetchButtonStates(Context context, String engineEntityId) {
        repository.fetchInitialStates(context, engineEntityId);
    }

    public void fetchLoanDetails(Context context, String engineEntityId, String loanId, String userType) {
        repository.fetchLoanDetails(context, engineEntityId, loanId, userType);
    }

    public void calculateInstallments(Context context, double amount, int installments, String interestRate, int interestType) {
        repository.calculateInterest(context, amount, installments, interestRate, interestType);
    }

    public void applyLoan(Context context, String amountRequiredOn, String interestRate, String installmentAmount, String requestAmount, String repaymentStartDate, String repaymentEndDate, String purpose, ArrayList<FileModel> files, String engineEntityId, String noOfInstallment, String docId, String paymentModeId, String stateId, String repaymentTypeId, String loanId, boolean isUpdate, String interestTypeId, String loanInterestRateId, String requestedForId, String userType, String userRequestAmount, boolean isUserRequest) {
        repository.saveLoan(context, amountRequiredOn, interestRate, installmentAmount, requestAmount, repaymentStartDate, repaymentEndDate, purpose, files, engineEntityId, noOfInstallment, docId, paymentModeId, stateId, repaymentTypeId, loanId, isUpdate, interestTypeId, loanInterestRateId, requestedForId, userType, userRequestAmount, isUserRequest);
    }

    public void deleteFile(Context context, String userType, FileModel file) {
        repository.deactivateDocument(context, userType, file);
    }

    public LiveData<ArrayList<LoanDetails>> getLoanRequests() {
        return repository.getLoanRequests();
    }

    public LiveData<LoanDetails> getLoanDetails() {
        return repository.getLoanDetails();
    }

    public LiveData<String> getErrorMessage() {
        return repository.getErrorMessage();
    }

    public LiveData<ArrayList<AdvanceInterest>> getLoanInterestList() {
        return repository.getAdvanceInterests();
    }

    public LiveData<ArrayList<FilterListModel>> getDocumentTypeList() {
        return repository.getLoanDocumentTypes();
    }

    public LiveData<ArrayList<FilterListModel>> getPaymentModeList() {
        return repository.getPaymentModes();
    }

    public LiveData<ArrayList<RepaymentModeItem>> getRepaymentModeList() {
        return repository.getRepaymentTypes();
    }

    public LiveData<ArrayList<ButtonConfig>> getButtonStateList() {
        return repository.getInitialStates();
    }

    public LiveData<ArrayList<InstallmentDetail>> getMonthlyInstallmentList() {
        return repository.getInstallmentDetails();
    }

    public LiveData<ApiResponse> getApplyLoanResponse() {
        return repository.getSaveResult();
    }

    public LiveData<ApiResponse> getDeleteFileResponse() {
        return repository.getDeactivateResult();
    }

    public static class ViewModelFactory implements ViewModelProvider.Factory {
        private final com.gardavik.loan.LoanViewModel repository;

        public ViewModelFactory(com.gardavik.loan.LoanViewModel repository) {
            this.repository = repository;
        }

        @Override
        @SuppressWarnings("unchecked")
        public <T extends ViewModel> T create(Class<T> modelClass) {
            return (T) new LoanViewModel(repository);
        }
    }

    public static class Factory extends ViewModelFactory {
        public Factory(com.gardavik.loan.LoanViewModel repository) {
            super(repository);
        }
    }
}
