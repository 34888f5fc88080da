package com.gardavik.viewmodels;

import androidx.lifecycle.ViewModel;
import androidx.lifecycle.ViewModelProvider;

import com.gardavik.attendance3.OfflineOdRepository;
import com.gardavik.model.attendance.AttendanceRecord2;
import com.gardavik.util.StringUtils;

import java.util.ArrayList;

/**
 * The offline attendance records and their sync state: a part that has been sent is emptied, a
 * record whose check-out went is marked synced, and deleteSynced drops what is done.
 */
public class DbViewModel extends ViewModel {
    private final OfflineOdRepository repository;

    public DbViewModel(OfflineOdRepository repository) {
        this.repository = repository;
    }

    public ArrayList<AttendanceRecord2> getOfflineRecords() {
        return repository.getAll();
    }

    public void markOpenSynced(int id) {
        AttendanceRecord2 record = repository.getById(id);
        record.setOpenAttendance("");
        repository.insertOd(record);
    }

    public void markLocationsSynced(int id) {
        AttendanceRecord2 record = repository.getById(id);
        record.setTrackingData("");
        repository.insertOd(record);
    }

    public void markCloseSynced(int id) {
        repository.setSynced(id);
    }

    public void deleteSynced() {
        for (AttendanceRecord2 record : new ArrayList<>(repository.getAll())) {
            if (record.isSynced() || StringUtils.isNullOrEmpty(record.getOpenAttendance())
                    && StringUtils.isNullOrEmpty(record.getCloseAttendance()) && StringUtils.isNullOrEmpty(record.getTrackingData()))
                repository.deleteById(record.getId());
        }
    }

    public static class Factory implements ViewModelProvider.Factory {
        private final OfflineOdRepository repository;

        public Factory(OfflineOdRepository repository) {
            this.repository = repository;
        }

        @Override
        @SuppressWarnings("unchecked")
        public <T extends ViewModel> T create(Class<T> modelClass) {
            return (T) new DbViewModel(repository);
        }
    }
}
