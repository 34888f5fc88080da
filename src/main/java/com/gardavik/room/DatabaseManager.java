package com.gardavik.room;

import android.content.Context;
import android.os.AsyncTask;

import androidx.room.Room;

import com.gardavik.util.SessionManager;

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

    /**
     * Forgets the stored notifications, in the queue the notification parse tasks run in, so a
     * list stored after this call is kept.
     */
    public void clearCoreDataAsync() {
        AsyncTask.SERIAL_EXECUTOR.execute(() -> SessionManager.getDatabase().departmentDao().clear());
    }
}
