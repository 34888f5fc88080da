package com.gardavik.utils;

import android.content.Context;
import android.os.Environment;

import com.android.volley.RequestQueue;
import com.gardavik.util.SessionManager;

import java.io.File;

/**
 * The signed-in session's ids and request queue, and the folder the attendance photos are taken
 * into.
 */
public final class AppUtils {
    public interface SessionCallback extends SessionManager.SessionCallback {
    }

    public static File getTempDir() {
        return SessionManager.getAppContext().getExternalFilesDir(Environment.DIRECTORY_PICTURES);
    }

    public static int myCompanyId() {
        return SessionManager.getCompanyId();
    }

    public static int myEmpId() {
        return SessionManager.getEmpId();
    }

    public static RequestQueue getRequestQueue() {
        return SessionManager.getApiClient().getRequestQueue();
    }

    public static void ensureSession(Context context, SessionCallback callback) {
        SessionManager.refreshSession(context, callback);
    }
}
