package com.gardavik.viewmodels.leave;

import android.content.Context;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.ViewModel;
import androidx.lifecycle.ViewModelProvider;

import com.gardavik.leave.LeaveBalanceViewModel;
import com.gardavik.models.leave.LeaveRecord;
import com.gardavik.models.leave.LeaveType;

import java.util.ArrayList;
import java.util.List;

/**
 * The company's leave types, and the employee's own leaves of a month with the remaining and
 * applied count of each type.
 */
public class LeaveTypeViewModel extends ViewModel {
    private final LeaveBalanceViewModel repository;

    public LeaveTypeViewModel(LeaveBalanceViewModel repository) {
        this.repository = repository;
    }

    public void fetchLeaveTypes() {
        repository.loadLeaveTypes();
    }

    public LiveData<ArrayList<LeaveType>> getLeaveTypes() {
        return repository.getLeaveTypes();
    }

    public void fetchMyLeaves(Context context, int month, int year) {
        repository.loadLeaveDetails(context, month, year, null);
    }

    public LiveData<List<LeaveRecord>> getMyLeaves() {
        return repository.getLeaveList();
    }

    /** Posted after the leaves, each type with both counts. */
    public LiveData<List<LeaveType>> getBalances() {
        return repository.getAppliedLeaves();
    }

    public LiveData<String> getErrorMessage() {
        return repository.getErrorMessage();
    }

    public static class LeaveTypeViewModelFactory implements ViewModelProvider.Factory {
        private final LeaveBalanceViewModel repository;

        public LeaveTypeViewModelFactory(LeaveBalanceViewModel repository) {
            this.repository = repository;
        }

        @Override
        @SuppressWarnings("unchecked")
        public <T extends ViewModel> T create(Class<T> modelClass) {
            return (T) new LeaveTypeViewModel(repository);
        }
    }
}
