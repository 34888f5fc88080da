/*
 * Static helpers for Android screens: null-tolerant text setting, number parsing that falls back
 * to 0 instead of throwing, angle conversion, app version lookup, and colour parsing with a
 * session default as fallback. Most string-to-number helpers here route through parseDoubleSafe or
 * parseIntSafe, so bad input reads as 0 rather than an error. lastStockName is mutable static
 * state shared by every caller in the process.
 */
package com.gardavik.util;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.widget.EditText;
import android.widget.TextView;

import com.gardavik.model.ContentItem;

import java.util.Random;

public final class CommonUtils {

    /** The code of the diesel stock the diesel screen last showed. */
    public static String lastStockName;

    public static void setTextSafe(TextView view, String text) {
        // A null view is skipped, and null text becomes an empty string, so setText never receives
        // null.
        if (view != null)
            view.setText(text != null ? text : "");
    }

    /** A diesel quantity in litres. */
    public static void setQuantityText(TextView view, double quantity) {
        // The litre suffix is appended to whatever StringUtils.formatDouble produces for the
        // quantity.
        setTextSafe(view, StringUtils.formatDouble(quantity) + " Ltrs");
    }

    public static double toRadians(double deg) {
        return deg * Math.PI / 180.0;
    }

    /**
     * Result lies in [min, bound), so randomInt(3, 7) gives 3 to 6. bound must exceed min, or
     * nextInt throws.
     */
    public static int randomInt(int min, int bound) {
        return new Random().nextInt(bound - min) + min;
    }

    /**
     * It will return the version name of application.
     */
    public static String getVersionName(Context context) {
        // "0" is what callers get when the package lookup throws.
        String versionFromDevice = "0";
        try {
            PackageManager packageManager = context.getPackageManager();
            PackageInfo packageInfo = packageManager.getPackageInfo(context.getPackageName(), 0);
            versionFromDevice = packageInfo.versionName;

            Logger.log(DateUtils.TAG, "getVersionCode.versionFromDevice: " + versionFromDevice);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return versionFromDevice;
    }

    public static boolean isGreater(double a, double b) {
        return a > b;
    }

    public static boolean isStringGreater(String a, String b) {
        // Empty or unparsable strings count as 0, so isStringGreater("abc", "-1") is true.
        return isGreater(parseDoubleSafe(a), parseDoubleSafe(b));
    }

    public static boolean isGreaterOrEqual(double a, double b) {
        return a >= b;
    }

    public static boolean isNotFinite(Double value) {
        // A null boxed value counts as not finite, so callers can pass an unset value without a
        // separate null check.
        return value == null ||value.isNaN() || value.isInfinite();
    }

    public static boolean isBlockedType(ContentItem item) {
        // Types 32, 35 and 36 match on type alone; 33 and 34 match only when the item is also
        // active.
        return item.getType() == 32 || item.getType() == 35 || (item.getType() == 33 && item.isActive()) ||
                item.getType() == 36 || (item.getType() == 34 && item.isActive());
    }

    public static boolean isEmptyNumber(EditText editText) {
        // Empty text, unparsable text and a literal zero all count as empty.
        return parseDoubleSafe(editText.getText().toString()) == 0.0;
    }

    public static double nanToZero(double value) {
        // Only NaN maps to 0; positive and negative infinity pass through unchanged.
        return Double.valueOf(value).isNaN() ? 0.0 : value;
    }

    public static int parseColorOrDefault(String color) {
        try {
            return Color.parseColor(color);
        } catch (Exception e) {
            e.printStackTrace();
            // Any parse failure of the colour string falls back to the session's default colour.
            return SessionManager.getDefaultColor();
        }
    }

    public static double getTextDouble(EditText editText) {
        return parseDoubleSafe(editText.getText().toString().trim());
    }

    public static double parseDouble(String s) {
        return parseDoubleSafe(s);
    }

    public static double parseDoubleSafe(String s) {
        try {
            // Null and empty input return 0 without throwing; other malformed text throws inside
            // parseDouble and is caught below, also giving 0. Example: "1.5e2" gives 150.0.
            return s != null && !s.isEmpty() ? Double.parseDouble(s) : 0.0;
        } catch (Exception e) {
            e.printStackTrace();
            return 0.0;
        }
    }

    public static double roundTwoDecimals(double d) {
        // Scales by 100, rounds to the nearest long, then scales back: 3.14159 becomes 314.159,
        // rounds to 314, and returns 3.14.
        return Math.round(d * 100) / 100.0;
    }

    public static boolean isOne(int value) {
        return value == 1;
    }

    public static int boolToInt(boolean value) {
        return value ? 1 : 0;
    }

    public static int parseIntSafe(String s) {
        try {
            // Null, non-numeric and decimal text such as "3.0" all give 0, since Integer.parseInt
            // accepts only whole numbers.
            return Integer.parseInt(s);
        } catch (Exception e) {
            e.printStackTrace();
            return 0;
        }
    }

    public static int parseIntAt(String[] arr, int index) {
        // An index past the end reads as 0, so parseIntAt({"4"}, 1) is 0; the index must not be
        // negative, because arr[index] would throw before parseIntSafe can catch anything.
        return parseIntSafe(index >= arr.length ? "0" : arr[index]);
    }

    public static double toDegrees(double rad) {
        return rad * 180.0 / Math.PI;
    }
}
