package com.gardavik.viewmodels;

import android.app.Activity;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModel;
import androidx.lifecycle.ViewModelProvider;

import com.gardavik.leave.CompanyRepository;
import com.gardavik.models.attendance.AttendanceRecord;
import com.gardavik.models.company.CompanyProfile;

import java.util.ArrayList;

/**
 * What the home screen and its drawer share: the company profile (documents and banners), and
 * the attendance records the home screen watches.
 */
public class AttendanceSyncViewModel extends ViewModel {
    private final CompanyRepository repository;
    private final MutableLiveData<ArrayList<AttendanceRecord>> records = new MutableLiveData<>();

    public AttendanceSyncViewModel(CompanyRepository repository) {
        this.repository = repository;
    }

    public static class DashboardViewModelFactory implements ViewModelProvider.Factory {
        private final CompanyRepository repository;

        public DashboardViewModelFactory(CompanyRepository repository) {
            this.repository = repository;
        }

        @Override
        @SuppressWarnings("unchecked")
        public <T extends ViewModel> T create(Class<T> modelClass) {
            return (T) new AttendanceSyncViewModel(repository);
        }
    }

    public LiveData<ArrayList<AttendanceRecord>> getRecords() {
        return records;
    }

    public void fetchCompanyProfile(Activity activity) {
        repository.loadCompanyProfile(activity);
    }

    public LiveData<CompanyProfile> getCompanyProfile() {
        return repository.getCompanyProfile();
    }
}
