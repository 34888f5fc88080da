/*
 * Keeps remaining OD locations in Room through AttendanceDao, taken from the DatabaseManager
 * singleton. Rows are keyed by an outdoor-duty id string, and their tracking data can be replaced
 * in place or the rows deleted by that id. getAll copies every row into a list reused between
 * calls.
 */
package com.gardavik.attendance3;

import android.content.Context;

import com.gardavik.dao.AttendanceDao;
import com.gardavik.model.OdRemainingLocations;
import com.gardavik.room.DatabaseManager;

import java.util.ArrayList;

public final class TrackingRemainingRepository {
    private AttendanceDao trackingDao;
    /**
     * Cleared and refilled by each getAll call, so an earlier returned reference changes.
     */
    private ArrayList<OdRemainingLocations> trackingList = new ArrayList<>();

    public TrackingRemainingRepository(Context context) {
        this.trackingDao = DatabaseManager.getInstance(context).getDatabase().attendanceDao();
    }

    public final void insertRemaining(OdRemainingLocations odRemainingLocations) {
        trackingDao.insert(odRemainingLocations);
    }

    public final ArrayList<OdRemainingLocations> getAll() {
        trackingList.clear();
        trackingList.addAll(new ArrayList(trackingDao.getAll()));
        return trackingList;
    }

    /**
     * Deletes all rows matching the given outdoor-duty id.
     */
    public final void deleteByGivenId(String outdoorDutyId) {
        trackingDao.deleteByGivenId(outdoorDutyId);
    }

    /**
     * Replaces the stored tracking data for the matching outdoor-duty id without inserting a new
     * row.
     */
    public final void updateTrackingObject(String outdoorDutyId, String trackingData) {
        trackingDao.updateTrackingObject(outdoorDutyId, trackingData);
    }
}
