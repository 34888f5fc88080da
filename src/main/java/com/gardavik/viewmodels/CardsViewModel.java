package com.gardavik.viewmodels;

import android.content.Context;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.ViewModel;
import androidx.lifecycle.ViewModelProvider;

import com.gardavik.attendance2.DashboardViewModel;
import com.gardavik.models.DashboardItem;

import java.util.ArrayList;

/**
 * The admin dashboard cards, loaded through the dashboard repository.
 */
public class CardsViewModel extends ViewModel {
    private final DashboardViewModel repository;

    public CardsViewModel(DashboardViewModel repository) {
        this.repository = repository;
    }

    public static class Factory implements ViewModelProvider.Factory {
        private final DashboardViewModel repository;

        public Factory(DashboardViewModel repository) {
            this.repository = repository;
        }

        @Override
        @SuppressWarnings("unchecked")
        public <T extends ViewModel> T create(Class<T> modelClass) {
            return (T) new CardsViewModel(repository);
        }
    }

    public LiveData<ArrayList<DashboardItem>> getDashboardItems() {
        return repository.getDashboardLiveData();
    }

    public void loadCards(Context context) {
        repository.loadDashboard(context);
    }
}
