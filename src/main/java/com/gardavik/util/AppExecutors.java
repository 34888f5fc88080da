package com.gardavik.util;

import android.os.Handler;
import android.os.Looper;

import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

/**
 * The app's shared executors: background work runs on one I/O thread, delayed and main-thread
 * work on the main looper.
 */
public final class AppExecutors {
    private static AppExecutors instance;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private final Executor ioExecutor = Executors.newSingleThreadExecutor();

    public static synchronized AppExecutors getInstance() {
        if (instance == null)
            instance = new AppExecutors();
        return instance;
    }

    public Executor getIoExecutor() {
        return ioExecutor;
    }

    public void executeBackground(Runnable action) {
        ioExecutor.execute(action);
    }

    public void runOnMainThread(Runnable action) {
        mainHandler.post(action);
    }

    public void postDelayed(Runnable action, long delayMillis) {
        mainHandler.postDelayed(action, delayMillis);
    }
}
