/*
 * Stores offline OD attendance records in Room through a DAO taken from the DatabaseManager
 * singleton. Reads come as a one-off snapshot in a reused list or as LiveData that tracks table
 * changes. Rows can be inserted, marked synced, fetched singly, counted or deleted by row id or by
 * OD id.
 */
package com.gardavik.attendance3;

import android.content.Context;

import androidx.lifecycle.LiveData;

import com.gardavik.dao.OfflineOdDao;
import com.gardavik.model.attendance.AttendanceRecord2;
import com.gardavik.room.DatabaseManager;

import java.util.ArrayList;
import java.util.List;

public final class OfflineOdRepository {
    private OfflineOdDao offlineOdDao;
    private ArrayList<AttendanceRecord2> offlineOdList = new ArrayList<>();

    public OfflineOdRepository(Context context) {
        this.offlineOdDao = DatabaseManager.getInstance(context).getDatabase().offlineOdDao();
    }

    /**
     * Snapshot read: the same list instance is cleared and refilled on each call.
     */
    public final ArrayList<AttendanceRecord2> getAll() {
        offlineOdList.clear();
        offlineOdList.addAll(new ArrayList(offlineOdDao.getAll()));
        return offlineOdList;
    }

    /**
     * Unlike getAll, this returns the DAO's LiveData, which keeps emitting as the table changes.
     */
    public final LiveData<List<AttendanceRecord2>> observeAll() {
        return offlineOdDao.observeAll();
    }

    public final void insertOd(AttendanceRecord2 attendanceRecord2) {
        offlineOdDao.insert(attendanceRecord2);
    }

    public final void clearAll() {
        offlineOdDao.deleteAll();
    }

    public final void deleteById(int id) {
        offlineOdDao.deleteById(id);
    }

    public final int getCount() {
        return offlineOdDao.getCount();
    }

    /**
     * Takes an OD id, while deleteById takes a row id; the two go to separate DAO queries.
     */
    public final void deleteByKey(int odId) {
        offlineOdDao.deleteByKey(odId);
    }

    /**
     * Passes the row id to the DAO's setSynced query; the row stays in the table.
     */
    public final void setSynced(int id) {
        offlineOdDao.setSynced(id);
    }

    public final AttendanceRecord2 getById(int id) {
        return offlineOdDao.getById(id);
    }
}
