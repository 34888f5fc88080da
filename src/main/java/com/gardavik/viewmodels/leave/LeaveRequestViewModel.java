package com.gardavik.viewmodels.leave;

import android.content.Context;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.ViewModel;
import androidx.lifecycle.ViewModelProvider;

import com.gardavik.leave.LeaveDetailsViewModel;
import com.gardavik.models.leave.LeaveRecord;

import java.util.List;

/**
 * The HR list of all employees' leave requests, loaded page by page through the repository.
 */
public class LeaveRequestViewModel extends ViewModel {
    private final LeaveDetailsViewModel repository;

    public LeaveRequestViewModel(LeaveDetailsViewModel repository) {
        this.repository = repository;
    }

    public void fetchLeaveRequests(Context context, int page, int month, int year, String leaveTypeId, String search, String siteId) {
        repository.loadLeaveDetails(context, page, month, year, leaveTypeId, search, siteId);
    }

    public LiveData<List<LeaveRecord>> getLeaveRequests() {
        return repository.getLeaveList();
    }

    public LiveData<String> getErrorMessage() {
        return repository.getErrorMessage();
    }

    public static class LeaveRequestViewModelFactory implements ViewModelProvider.Factory {
        private final LeaveDetailsViewModel repository;

        public LeaveRequestViewModelFactory(LeaveDetailsViewModel repository) {
            this.repository = repository;
        }

        @Override
        @SuppressWarnings("unchecked")
        public <T extends ViewModel> T create(Class<T> modelClass) {
            return (T) new LeaveRequestViewModel(repository);
        }
    }
}
