/*
 * Reads and writes stored attendance images through the Room DAO taken from the DatabaseManager
 * singleton. getAll and getImages return the same list, which is refilled from the database on
 * every call.
 */
package com.gardavik.attendance3;

import android.content.Context;
import android.util.Log;

import com.gardavik.dao.AttendanceImageDao;
import com.gardavik.model.AttendanceImageModel;
import com.gardavik.room.DatabaseManager;

import java.util.ArrayList;

public final class AttendanceImageRepository {
    private AttendanceImageDao imageDao;
    /**
     * One list instance is reused. Each read clears it and refills it, so a list returned earlier
     * changes under its holder.
     */
    private ArrayList<AttendanceImageModel> images = new ArrayList<>();

    public AttendanceImageRepository(Context context) {
        this.imageDao = DatabaseManager.getInstance(context).getDatabase().attendanceImageDao();
    }

    public final ArrayList<AttendanceImageModel> getAll() {
        return getImages();
    }

    public final ArrayList<AttendanceImageModel> getImages() {
        images.clear();
        // The DAO is queried twice, once for the logged size and once for the rows added. The two
        // can differ if rows change in between.
        Log.d("attendanceBaseListSize ", String.valueOf(imageDao.getAll().size()));
        images.addAll(new ArrayList(imageDao.getAll()));
        return images;
    }

    public final void clearAll() {
        imageDao.deleteAll();
    }

    public final void insertImage(AttendanceImageModel attendanceImageModel) {
        imageDao.insert(attendanceImageModel);
        // The id is logged from the model after insert. Whether the DAO sets it there depends on
        // the DAO.
        Log.d("attendanceImageId", String.valueOf(attendanceImageModel.getId()));
    }

    public final void deleteById(int id) {
        imageDao.deleteById(id);
    }
}
