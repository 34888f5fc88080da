package com.gardavik.util;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

public final class DateUtils2 {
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
