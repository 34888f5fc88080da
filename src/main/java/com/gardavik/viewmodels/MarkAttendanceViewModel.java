package com.gardavik.viewmodels;

import android.content.Context;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.ViewModel;
import androidx.lifecycle.ViewModelProvider;

import com.gardavik.attendance3.AttendanceDetailsViewModel;
import com.gardavik.models.attendance.AttendanceRecord;

import java.io.File;

/**
 * Today's attendance state of the employee (see AttendanceDetailsViewModel), which also brings
 * the version of the face images file.
 */
public class MarkAttendanceViewModel extends ViewModel {
    private final AttendanceDetailsViewModel details;

    public MarkAttendanceViewModel(AttendanceDetailsViewModel details) {
        this.details = details;
    }

    public LiveData<AttendanceRecord> getLiveData() {
        return details.getDetailsLiveData();
    }

    public void syncUserImages(Context context, String date, File imagesFile, int attempt) {
        details.fetchDetails(context, date, imagesFile, attempt);
    }

    public static class Factory implements ViewModelProvider.Factory {
        private final AttendanceDetailsViewModel details;

        public Factory(AttendanceDetailsViewModel details) {
            this.details = details;
        }

        @Override
        @SuppressWarnings("unchecked")
        public <T extends ViewModel> T create(Class<T> modelClass) {
            return (T) new MarkAttendanceViewModel(details);
        }
    }
}
