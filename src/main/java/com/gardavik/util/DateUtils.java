package com.gardavik.util;

import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.database.Cursor;
import android.net.Uri;
import android.os.BatteryManager;
import android.provider.OpenableColumns;

import org.json.JSONArray;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.text.DateFormatSymbols;
import java.util.Locale;

public final class DateUtils {
    public static final String TAG = DateUtils.class.getSimpleName();

    public static String getCurrentTime(Context context) {
        return DateUtils2.formatMillis(System.currentTimeMillis(), "dd/MM/yyyy HH:mm:ss");
    }

    public static String convertFormat(String value, String from, String to) {
        return DateUtils2.formatDate(value, from, to);
    }

    /**
     * @param month 1 for January
     */
    public static String getMonthName(int month) {
        return DateFormatSymbols.getInstance(Locale.US).getMonths()[month - 1];
    }

    public static String formatMonth(int month) {
        return getMonthName(month);
    }

    public static int dpToPx(int dp) {
        return Math.round(dp * Resources.getSystem().getDisplayMetrics().density);
    }

    /**
     * Percent of charge.
     */
    public static int getBatteryLevel(Context context) {
        BatteryManager manager = (BatteryManager) context.getSystemService(Context.BATTERY_SERVICE);
        return manager.getIntProperty(BatteryManager.BATTERY_PROPERTY_CAPACITY);
    }

    public static void openMap(Context context, double latitude, double longitude) {
        context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("geo:0,0?q=" + latitude + "," + longitude)));
    }

    /**
     * A file Uri gives its own path; other content is copied, under its display name, into the
     * cache folder. Empty when it cannot be read.
     */
    public static String getPath(Uri uri, Context context) {
        if ("file".equals(uri.getScheme())) {
            return uri.getPath();
        }
        ContentResolver resolver = context.getContentResolver();
        String name = uri.getLastPathSegment();
        try (Cursor cursor = resolver.query(uri, new String[]{OpenableColumns.DISPLAY_NAME}, null, null, null)) {
            if (cursor != null && cursor.moveToFirst()) {
                name = cursor.getString(0);
            }
        }
        File file = new File(context.getCacheDir(), new File(name).getName());
        try (InputStream in = resolver.openInputStream(uri); OutputStream out = new FileOutputStream(file)) {
            byte[] buffer = new byte[8192];
            for (int n; (n = in.read(buffer)) > 0; ) {
                out.write(buffer, 0, n);
            }
        } catch (IOException e) {
            return "";
        }
        return file.getAbsolutePath();
    }

    public static String getFilePath(Uri uri, Context context) {
        return getPath(uri, context);
    }

    public static String getImagePath(Uri uri, Context context) {
        return getPath(uri, context);
    }

    public static String getPathFromUri(Uri uri, Context context) {
        return getPath(uri, context);
    }

    /**
     * Nothing in the repo names the server operations; each request type gets its own pair.
     */
    public static String getRequestType(int requestType, boolean list) {
        return (list ? "GET_REQUESTS_" : "ADD_REQUEST_") + requestType;
    }

    public static String getRequestKey(int requestType) {
        return "request_" + requestType;
    }

    public static boolean isEmptyArray(JSONArray array) {
        return array == null || array.length() == 0;
    }
}
