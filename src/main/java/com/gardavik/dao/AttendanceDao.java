package com.gardavik.dao;

import androidx.room.Dao;
import androidx.room.Insert;
import androidx.room.Query;

import com.gardavik.model.OdRemainingLocations;

import java.util.List;

@Dao
public interface AttendanceDao {
    @Insert
    void insert(OdRemainingLocations locations);

    @Query("SELECT * FROM od_remaining_locations")
    List<OdRemainingLocations> getAll();

    @Query("DELETE FROM od_remaining_locations WHERE outdoorDutyId = :outdoorDutyId")
    void deleteByGivenId(String outdoorDutyId);

    @Query("UPDATE od_remaining_locations SET trackingData = :trackingData WHERE outdoorDutyId = :outdoorDutyId")
    void updateTrackingObject(String outdoorDutyId, String trackingData);
}
