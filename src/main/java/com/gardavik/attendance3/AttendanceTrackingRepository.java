/*
 * Wraps the Room DAO for attendance tracking rows, which it obtains from the DatabaseManager
 * singleton. It supports reading every row into a reused list, inserting, bulk and id-list
 * deletion, and counting rows, and it logs each result.
 */
package com.gardavik.attendance3;

import android.content.Context;
import android.util.Log;

import com.gardavik.dao.AttendanceTrackingDao;
import com.gardavik.room.DatabaseManager;
import com.gardavik.venue.AttendanceTrackingModel;

import java.util.ArrayList;
import java.util.List;

public final class AttendanceTrackingRepository {
    private AttendanceTrackingDao trackingDao;
    /**
     * Shared across calls: each read clears this list and refills it, so references returned
     * earlier change on the next read.
     */
    private ArrayList<AttendanceTrackingModel> trackingList = new ArrayList<>();

    public AttendanceTrackingRepository(Context context) {
        this.trackingDao = DatabaseManager.getInstance(context).getDatabase().attendanceTrackingDao();
    }

    public final ArrayList<AttendanceTrackingModel> getTrackingList() {
        trackingList.clear();
        // The logged size and the rows copied come from two separate DAO queries.
        Log.d("baseListSize ", String.valueOf(trackingDao.getAll().size()));
        trackingList.addAll(new ArrayList(trackingDao.getAll()));
        return trackingList;
    }

    public final ArrayList<AttendanceTrackingModel> getAll() {
        return getTrackingList();
    }

    public final void insertTracking(AttendanceTrackingModel attendanceTrackingModel) {
        // The DAO's insert return value is logged before the inserted model's tracking data.
        Log.d("insertResult", String.valueOf(trackingDao.insert(attendanceTrackingModel)));
        Log.d("insertTrackingModel", attendanceTrackingModel.getTrackingData());
    }

    public final void clearAll() {
        trackingDao.deleteAll();
    }

    /**
     * Deletes every row whose id appears in the list.
     */
    public final void deleteByIds(List<Integer> ids) {
        trackingDao.deleteByIds(ids);
    }

    /**
     * The count is queried from the database directly, not taken from trackingList.
     */
    public final int getRowCount() {
        int rowCount = trackingDao.getRowCount();
        Log.d("Row Count", String.valueOf(rowCount));
        return rowCount;
    }
}
