package com.gardavik.util;

import android.util.Log;

public final class Logger {
    private static final String TAG = "cleardekho";

    public static void log(String tag, String message) {
        Log.d(tag, String.valueOf(message));
    }

    public static void i(String message) {
        Log.i(TAG, String.valueOf(message));
    }
}
