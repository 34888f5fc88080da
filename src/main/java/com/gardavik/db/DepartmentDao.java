package com.gardavik.db;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.Transformations;
import androidx.room.Dao;
import androidx.room.Insert;
import androidx.room.OnConflictStrategy;
import androidx.room.Query;

import com.gardavik.venue.NotificationEntity;
import com.gardavik.venue.model.TimestampedItem;

import java.util.ArrayList;
import java.util.List;

/**
 * The stored notifications, newest first.
 */
@Dao
public abstract class DepartmentDao {
    @Query("SELECT * FROM notifications WHERE id = :id")
    public abstract LiveData<NotificationEntity> getById(int id);

    @Query("SELECT * FROM notifications ORDER BY timestamp DESC")
    public abstract LiveData<List<NotificationEntity>> getAll();

    /** The notifications whose requisition number starts with the text. */
    @Query("SELECT * FROM notifications WHERE CAST(requisitionNo AS TEXT) LIKE :query || '%' ORDER BY timestamp DESC")
    public abstract LiveData<List<NotificationEntity>> search(String query);

    @Query("SELECT * FROM notifications WHERE type = :type ORDER BY timestamp DESC")
    public abstract LiveData<List<NotificationEntity>> getByType(int type);

    public LiveData<List<TimestampedItem>> getTimestampedItems(int type) {
        return Transformations.map(getByType(type), ArrayList::new);
    }

    @Query("SELECT COUNT(*) FROM notifications WHERE unread")
    public abstract int countUnread();

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    public abstract void insert(NotificationEntity entity);

    @Query("DELETE FROM notifications")
    public abstract void clear();
}
