package com.gardavik.util;

import java.text.DateFormatSymbols;

public final class MonthUtils {

    /**
     * The full name of a one-based month: 1 gives "January".
     */
    public static String getMonthName(int month) {
        return new DateFormatSymbols().getMonths()[month - 1];
    }
}
