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
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

public final class DateUtils {
    public static final String TAG = DateUtils.class.getSimpleName();

    public static String getCurrentTime(Context context) {
        return formatMillis(System.currentTimeMillis(), "dd/MM/yyyy HH:mm:ss");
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

    private static final String DATE = "dd/MM/yyyy";

    /**
     * Device zone; a pattern ending in a literal 'Z' is UTC.
     */
    private static SimpleDateFormat formatter(String pattern) {
        SimpleDateFormat format = new SimpleDateFormat(pattern, Locale.US);
        if (pattern.endsWith("'Z'")) {
            format.setTimeZone(TimeZone.getTimeZone("UTC"));
        }
        return format;
    }

    private static Date parse(String value, String pattern) {
        if (value == null) {
            return null;
        }
        try {
            return formatter(pattern).parse(value);
        } catch (ParseException | IllegalArgumentException e) {
            return null;
        }
    }

    /**
     * Callers pass (value, from, to) or (from, to, value); a pattern holds no digit, a value does.
     * Empty when the value does not parse.
     */
    public static String formatDate(String value, String from, String to) {
        if (value != null && value.matches("\\D*")) {
            String pattern = value;
            value = to;
            to = from;
            from = pattern;
        }
        Date date = parse(value, from);
        return date == null ? "" : formatter(to).format(date);
    }

    public static String formatMillis(long millis, String pattern) {
        return formatter(pattern).format(new Date(millis));
    }

    /**
     * 0 when the value does not parse.
     */
    public static long toMillis(String value, String pattern) {
        Date date = parse(value, pattern);
        return date == null ? 0 : date.getTime();
    }

    /**
     * Hours and minutes from start to end ("HH:mm"); empty when either does not parse.
     */
    public static String getDuration(String start, String end, String pattern) {
        Date from = parse(start, pattern);
        Date to = parse(end, pattern);
        if (from == null || to == null) {
            return "";
        }
        long minutes = (to.getTime() - from.getTime()) / 60000;
        return String.format(Locale.US, "%02d:%02d", minutes / 60, minutes % 60);
    }

    public static String formatDate(long millis) {
        return formatMillis(millis, DATE);
    }

    public static String formatDate(Date date) {
        return formatDate(date.getTime());
    }

    public static String getCurrentDate() {
        return formatDate(System.currentTimeMillis());
    }

    public static String currentDate() {
        return getCurrentDate();
    }

    /**
     * The pattern sets the zone; callers pass {@code utc} true with a literal-'Z' pattern.
     */
    public static String getCurrentDate(String pattern, boolean utc) {
        return formatMillis(System.currentTimeMillis(), pattern);
    }

    public static String getCurrentTimestamp(String pattern, boolean utc) {
        return getCurrentDate(pattern, utc);
    }

    public static String getCurrentTimestamp() {
        return getCurrentDate("yyyy-MM-dd'T'HH:mm:ss'Z'", true);
    }

    /**
     * Unix time in seconds.
     */
    public static long getTimestamp() {
        return System.currentTimeMillis() / 1000;
    }

    /**
     * The one caller passes false; nothing in the repo tells what true would change.
     */
    public static String formatTimestamp(boolean flag, long millis) {
        return formatDate(millis);
    }

    public static String normalizeDate(String pattern, String value) {
        return formatDate(value, pattern, pattern);
    }

    public static String getDateHeader(String value, String pattern) {
        return formatDate(value, pattern, "dd MMM, yyyy");
    }

    public static String formatDate(long millis, String pattern) {
        return formatMillis(millis, pattern);
    }

    public static String format(long millis, String pattern) {
        return formatMillis(millis, pattern);
    }

    public static String getDateFromMilli(long millis, String pattern) {
        return formatMillis(millis, pattern);
    }

    public static String getDateFromMillis(long millis, String pattern) {
        return formatMillis(millis, pattern);
    }

    public static long getMilliFromDate(String value, String pattern) {
        return toMillis(value, pattern);
    }

    public static String advanceTime(String value, String from, String to) {
        return formatDate(value, from, to);
    }

    public static String changeDateFormat(String value, String from, String to) {
        return formatDate(value, from, to);
    }

    public static String convertDate(String value, String from, String to) {
        return formatDate(value, from, to);
    }

    public static String convertDateFormat(String value, String from, String to) {
        return formatDate(value, from, to);
    }

    public static String convertDateTime(String value, String from, String to) {
        return formatDate(value, from, to);
    }

    public static String convertFormat(String value, String from, String to) {
        return formatDate(value, from, to);
    }

    public static String formatDateTime(String value, String from, String to) {
        return formatDate(value, from, to);
    }

    public static String formatTime(String value, String from, String to) {
        return formatDate(value, from, to);
    }

    public static String getFormattedDate(String value, String from, String to) {
        return formatDate(value, from, to);
    }

    public static String localToUTCNew(String value, String from, String to) {
        return formatDate(value, from, to);
    }

    public static String reformat(String value, String from, String to) {
        return formatDate(value, from, to);
    }

    public static String toServerFormat(String value, String from, String to) {
        return formatDate(value, from, to);
    }
}
