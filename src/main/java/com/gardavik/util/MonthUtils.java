package com.gardavik.util;

public final class MonthUtils {

    /**
     * The full name of a one-based month: 1 gives "January".
     */
    public static String getMonthName(int month) {
        return DateUtils.getMonthName(month);
    }
}
