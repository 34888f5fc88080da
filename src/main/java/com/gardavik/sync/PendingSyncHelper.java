package com.gardavik.sync;

import android.os.Handler;
import android.os.Looper;

import com.gardavik.attendance.OfflineAttendanceSync;
import com.gardavik.util.SessionManager;

/**
 * Sends the attendance (and trip points) recorded offline: now, or after a minute, once per
 * scheduling.
 */
public final class PendingSyncHelper {
    private static final long DELAY_MILLIS = 60_000L;
    private static final Handler HANDLER = new Handler(Looper.getMainLooper());
    private static final Runnable SYNC = PendingSyncHelper::sync;
    private static boolean scheduled;
    private static boolean completed;

    private PendingSyncHelper() {
    }

    private static void sync() {
        new OfflineAttendanceSync(SessionManager.getAppContext()).syncAttendance();
        completed = true;
    }

    private static void post(long delayMillis) {
        HANDLER.removeCallbacks(SYNC);
        scheduled = true;
        completed = false;
        HANDLER.postDelayed(SYNC, delayMillis);
    }

    public static void schedule() {
        post(DELAY_MILLIS);
    }

    public static void scheduleNow() {
        post(0);
    }

    public static boolean isScheduled() {
        return scheduled;
    }

    public static boolean isCompleted() {
        return completed;
    }

    public static void cancel() {
        HANDLER.removeCallbacks(SYNC);
        scheduled = false;
    }
}
