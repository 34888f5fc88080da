package com.gardavik.viewmodels.reimbursement;

import android.content.Context;

import androidx.annotation.NonNull;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModel;
import androidx.lifecycle.ViewModelProvider;

import com.gardavik.models.ProjectModels.TaskTrail;
import com.gardavik.models.reimbursement.ExpenseModel;
import com.gardavik.repository.reimbursement.ReimbursementRepository;

import java.util.ArrayList;

/**
 * Reimbursement claims for the user and approver screens: the month's claims, the pending ones,
 * one claim, and a claim's trail.
 */
public class ReimbursementViewModel extends ViewModel {
    private final ReimbursementRepository repository;
    private final MutableLiveData<ArrayList<ExpenseModel>> monthly = new MutableLiveData<>();
    private final MutableLiveData<ArrayList<ExpenseModel>> pending = new MutableLiveData<>();
    private final MutableLiveData<ArrayList<TaskTrail>> trail = new MutableLiveData<>();
    private final MutableLiveData<ExpenseModel> details = new MutableLiveData<>();

    public ReimbursementViewModel(ReimbursementRepository repository) {
        this.repository = repository;
    }

    public LiveData<ArrayList<ExpenseModel>> monthlyLiveData() {
        return monthly;
    }

    public LiveData<ArrayList<ExpenseModel>> reimbursementsLiveData() {
        return monthlyLiveData();
    }

    public LiveData<ArrayList<ExpenseModel>> pendingLiveData() {
        return pending;
    }

    public LiveData<ArrayList<TaskTrail>> trailLiveData() {
        return trail;
    }

    public LiveData<ExpenseModel> getReimbursementDetails() {
        return details;
    }

    /** Claims of the month ("MMM-yyyy"), or all pending ones, as the role sees them. */
    public void loadReimbursements(Context context, String month, String role, boolean isPending, String siteId) {
        repository.loadReimbursements(month, role, isPending, siteId, isPending ? pending : monthly);
    }

    public void fetchMonthly(Context context, String month, String role, boolean isPending, String siteId) {
        loadReimbursements(context, month, role, isPending, siteId);
    }

    public void loadTrail(String id, String role, String siteId) {
        repository.loadTrail(id, role, siteId, trail);
    }

    public void fetchTrail(String id, String role, String siteId) {
        loadTrail(id, role, siteId);
    }

    public void loadReimbursement(String id, String role) {
        repository.loadReimbursement(id, role, details);
    }

    public static class ViewModelFactory implements ViewModelProvider.Factory {
        private final ReimbursementRepository repository;

        public ViewModelFactory(ReimbursementRepository repository) {
            this.repository = repository;
        }

        @NonNull
        @Override
        public <T extends ViewModel> T create(@NonNull Class<T> modelClass) {
            return modelClass.cast(new ReimbursementViewModel(repository));
        }
    }

    public static class Factory extends ViewModelFactory {
        public Factory(ReimbursementRepository repository) {
            super(repository);
        }
    }
}
