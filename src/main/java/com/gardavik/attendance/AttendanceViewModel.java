/*
 * Exposes attendance upload to Android UI code as a ViewModel. postAttendance passes every
 * argument unchanged, in the same order, to the repository's uploadVisitingFiles. The nested
 * Factory holds one repository and builds each view model with it, so a ViewModelProvider can
 * create one with that dependency.
 */
package com.gardavik.attendance;

import androidx.lifecycle.ViewModel;
import androidx.lifecycle.ViewModelProvider;

import com.gardavik.listeners.AttendanceResponseListener;
import com.gardavik.models.odexpense.ODDetails;
import com.gardavik.repository.AttendanceRepository;

public final class AttendanceViewModel extends ViewModel {
    /**
     * Set once by the constructor and never replaced, so every upload from this instance goes
     * through the same repository.
     */
    private final AttendanceRepository attendanceRepo;

    /**
     * Returns nothing. The outcome reaches the caller only through responseListener, which is
     * handed on with the other arguments.
     */
    public final void postAttendance(
            boolean isCheckIn,
            String attendanceType,
            double[] lastKnownLocation,
            String markedCloudPhoto,
            String attendanceStartPhotoName,
            String attendanceStartPhotoBase64,
            boolean useLocalPhoto,
            boolean useLastKnownLocation,
            int creationMode,
            boolean checkForOutdoor,
            boolean isOffline,
            ODDetails closeOdDetails,
            double distance,
            int outDoorStatus,
            int reqId,
            String empId,
            String accountId,
            AttendanceResponseListener responseListener,
            String totalDistance,
            boolean isOdNeeded,
            String venueId,
            boolean isFOlderPrivate) {

        attendanceRepo.uploadVisitingFiles(
                isCheckIn,
                attendanceType,
                lastKnownLocation,
                markedCloudPhoto,
                attendanceStartPhotoName,
                attendanceStartPhotoBase64,
                useLocalPhoto,
                useLastKnownLocation,
                creationMode,
                checkForOutdoor,
                isOffline,
                closeOdDetails,
                distance,
                outDoorStatus,
                reqId,
                empId,
                accountId,
                responseListener,
                totalDistance,
                isOdNeeded,
                venueId,
                isFOlderPrivate);
    }

    /**
     * The provider calls this only when its store holds no AttendanceViewModel yet, so later
     * lookups get the existing instance and not a new repository.
     */
    public static final class Factory implements ViewModelProvider.Factory {
        private final AttendanceRepository attendanceRepo;

        public Factory(
                AttendanceRepository attendanceRepo) {

            this.attendanceRepo = attendanceRepo;
        }

        @Override
        public <T extends ViewModel> T create(Class<T> modelClass) {

            // modelClass is not consulted: every call builds an AttendanceViewModel around the
            // factory's single repository and casts it to T.
            return (T) (new AttendanceViewModel(attendanceRepo));
        }
    }

    public AttendanceViewModel(AttendanceRepository attendanceRepo) {
        super();

        this.attendanceRepo = attendanceRepo;
    }
}
