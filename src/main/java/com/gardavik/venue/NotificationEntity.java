package com.gardavik.venue;

import androidx.room.Entity;
import androidx.room.PrimaryKey;

import com.gardavik.venue.model.TimestampedItem;
import com.google.gson.Gson;

/**
 * A stored notification: the columns it is looked up and sorted by, and the whole notification
 * as the server sent it. Type 1 came by push, 2 with the list, 3 when opened.
 */
@Entity(tableName = "notifications")
public class NotificationEntity implements TimestampedItem {
    private static final Gson GSON = new Gson();

    @PrimaryKey
    public int id;
    public int type;
    public int requisitionNo;
    public boolean unread;
    public long timestamp;
    public String json;

    public NotificationItem toItem() {
        return GSON.fromJson(json, NotificationItem.class);
    }

    @Override
    public long getTimestamp() {
        return timestamp;
    }
}
