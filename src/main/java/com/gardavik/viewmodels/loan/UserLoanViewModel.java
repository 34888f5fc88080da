package com.gardavik.viewmodels.loan;

import android.content.Context;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.ViewModel;
import androidx.lifecycle.ViewModelProvider;

import com.gardavik.loan.LoanViewModel;
import com.gardavik.models.loan.LoanDetails;
import com.gardavik.models.loan.LoanTableModel;

import java.util.ArrayList;

/**
 * The loan details screen's view model: one request and its repayment schedule, from the loan
 * repository.
 */
public class UserLoanViewModel extends ViewModel {
    private final LoanViewModel repository;

    public UserLoanViewModel(LoanViewModel repository) {
        this.repository = repository;
    }

    public void fetchLoanDetails(Context context, String engineEntityId, String loanId, String userType) {
        repository.fetchLoanDetails(context, engineEntityId, loanId, userType);
    }

    public void fetchLoanTable(Context context, String loanId, String engineEntityId) {
        repository.fetchRepaymentInstallments(context, loanId, engineEntityId);
    }

    public LiveData<LoanDetails> getLoanDetails() {
        return repository.getLoanDetails();
    }

    public LiveData<ArrayList<LoanTableModel>> getLoanTableRows() {
        return repository.getRepaymentInstallments();
    }

    public static class ViewModelFactory implements ViewModelProvider.Factory {
        private final LoanViewModel repository;

        public ViewModelFactory(LoanViewModel repository) {
            this.repository = repository;
        }

        @Override
        @SuppressWarnings("unchecked")
        public <T extends ViewModel> T create(Class<T> modelClass) {
            return (T) new UserLoanViewModel(repository);
        }
    }
}
