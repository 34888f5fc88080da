package com.gardavik.viewmodels;

import android.content.Context;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.ViewModel;
import androidx.lifecycle.ViewModelProvider;

import com.gardavik.leave.CompanyRepository;
import com.gardavik.models.Holiday;

import java.util.ArrayList;

/**
 * The company's holiday configuration for the signed-in employee's site.
 */
public class HolidayListViewModel extends ViewModel {
    private final CompanyRepository repository;

    public HolidayListViewModel(CompanyRepository repository) {
        this.repository = repository;
    }

    public static class HolidayListViewModelFactory implements ViewModelProvider.Factory {
        private final CompanyRepository repository;

        public HolidayListViewModelFactory(CompanyRepository repository) {
            this.repository = repository;
        }

        @Override
        @SuppressWarnings("unchecked")
        public <T extends ViewModel> T create(Class<T> modelClass) {
            return (T) new HolidayListViewModel(repository);
        }
    }

    /** Null when there are none; the list as loaded otherwise. */
    public LiveData<ArrayList<Holiday>> getHolidays() {
        return repository.getHolidays();
    }

    public LiveData<String> getErrorMessage() {
        return repository.getErrorMessage();
    }

    public void loadHolidays(Context context, boolean isActive) {
        repository.loadHolidayConfig(context, isActive);
    }
}
