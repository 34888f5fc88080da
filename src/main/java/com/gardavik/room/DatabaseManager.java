package com.gardavik.room;

import android.content.Context;

import androidx.room.Room;

/**
 * Opens the offline store once per process. The repositories query it on the caller's thread.
 */
public final class DatabaseManager {
    private static DatabaseManager instance;
    private final AttendanceDatabase database;

    private DatabaseManager(Context context) {
        database = Room.databaseBuilder(context.getApplicationContext(), AttendanceDatabase.class, "cleardekho.db")
                .allowMainThreadQueries()
                .build();
    }

    public static synchronized DatabaseManager getInstance(Context context) {
        if (instance == null)
            instance = new DatabaseManager(context);
        return instance;
    }

    public AttendanceDatabase getDatabase() {
        return database;
    }
}
