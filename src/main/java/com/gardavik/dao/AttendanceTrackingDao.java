package com.gardavik.dao;

import androidx.room.Dao;
import androidx.room.Insert;
import androidx.room.Query;

import com.gardavik.venue.AttendanceTrackingModel;

import java.util.List;

@Dao
public interface AttendanceTrackingDao {
    @Query("SELECT * FROM attendance_tracking")
    List<AttendanceTrackingModel> getAll();

    /** The new row's id. */
    @Insert
    long insert(AttendanceTrackingModel model);

    @Query("DELETE FROM attendance_tracking")
    void deleteAll();

    @Query("DELETE FROM attendance_tracking WHERE id IN (:ids)")
    void deleteByIds(List<Integer> ids);

    @Query("SELECT COUNT(*) FROM attendance_tracking")
    int getRowCount();
}
