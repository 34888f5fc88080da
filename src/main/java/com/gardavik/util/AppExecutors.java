package com.gardavik.util;

import android.os.Handler;
import android.os.Looper;

/**
 * The app's shared executors; delayed work runs on the main thread.
 */
public final class AppExecutors {
    private static AppExecutors instance;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    public static synchronized AppExecutors getInstance() {
        if (instance == null)
            instance = new AppExecutors();
        return instance;
    }

    public void postDelayed(Runnable action, long delayMillis) {
        mainHandler.postDelayed(action, delayMillis);
    }
}
