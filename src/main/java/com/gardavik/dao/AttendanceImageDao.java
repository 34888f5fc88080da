package com.gardavik.dao;

import androidx.room.Dao;
import androidx.room.Insert;
import androidx.room.Query;

import com.gardavik.model.AttendanceImageModel;

import java.util.List;

@Dao
public interface AttendanceImageDao {
    @Query("SELECT * FROM attendance_image")
    List<AttendanceImageModel> getAll();

    @Insert
    void insert(AttendanceImageModel model);

    @Query("DELETE FROM attendance_image")
    void deleteAll();

    @Query("DELETE FROM attendance_image WHERE id = :id")
    void deleteById(int id);
}
