package com.gardavik.dao;

import androidx.lifecycle.LiveData;
import androidx.room.Dao;
import androidx.room.Insert;
import androidx.room.OnConflictStrategy;
import androidx.room.Query;

import com.gardavik.model.attendance.AttendanceRecord2;

import java.util.List;

@Dao
public interface OfflineOdDao {
    @Query("SELECT * FROM offline_attendance")
    List<AttendanceRecord2> getAll();

    @Query("SELECT * FROM offline_attendance")
    LiveData<List<AttendanceRecord2>> observeAll();

    /** A record with the id of a stored one replaces it. */
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    void insert(AttendanceRecord2 record);

    @Query("DELETE FROM offline_attendance")
    void deleteAll();

    @Query("DELETE FROM offline_attendance WHERE id = :id")
    void deleteById(int id);

    @Query("SELECT COUNT(*) FROM offline_attendance")
    int getCount();

    @Query("DELETE FROM offline_attendance WHERE odId = :odId")
    void deleteByKey(int odId);

    @Query("UPDATE offline_attendance SET synced = 1 WHERE id = :id")
    void setSynced(int id);

    @Query("SELECT * FROM offline_attendance WHERE id = :id")
    AttendanceRecord2 getById(int id);
}
