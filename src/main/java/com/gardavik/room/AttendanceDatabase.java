package com.gardavik.room;

import androidx.room.Database;
import androidx.room.RoomDatabase;

import com.gardavik.dao.AttendanceDao;
import com.gardavik.dao.AttendanceImageDao;
import com.gardavik.dao.AttendanceTrackingDao;
import com.gardavik.dao.OfflineOdDao;
import com.gardavik.model.AttendanceImageModel;
import com.gardavik.model.OdRemainingLocations;
import com.gardavik.model.attendance.AttendanceRecord2;
import com.gardavik.venue.AttendanceTrackingModel;

/**
 * The app's offline store: attendance waiting to be sent, its selfies and the outdoor duty trip
 * points.
 */
@Database(entities = {AttendanceImageModel.class, AttendanceTrackingModel.class, AttendanceRecord2.class,
        OdRemainingLocations.class}, version = 1, exportSchema = false)
public abstract class AttendanceDatabase extends RoomDatabase {
    public abstract AttendanceImageDao attendanceImageDao();

    public abstract AttendanceTrackingDao attendanceTrackingDao();

    public abstract OfflineOdDao offlineOdDao();

    public abstract AttendanceDao attendanceDao();
}
