package com.gardavik.facerecognition.util;

import android.util.Log;

/** Log lines of the face screens, formatted with String.format. */
public final class Logger {
    private static final String TAG = "FaceRecognition";

    public void info(String format, Object... args) {
        Log.i(TAG, String.format(format, args));
    }

    public void error(Throwable t, String message) {
        Log.e(TAG, message, t);
    }
}
