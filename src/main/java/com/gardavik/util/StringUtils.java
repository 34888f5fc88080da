package com.gardavik.util;

import android.widget.TextView;

/**
 * Text helpers, and the session's bearer token. The token is kept under each name the screens
 * read it by; SessionManager.saveToken sets them all at once.
 */
public final class StringUtils {
    public static String authToken = "";
    public static String token = "";
    public static String bearerToken = "";
    public static String accessToken = "";
    public static String apiToken = "";
    public static String AUTH_HEADER = "";
    public static String authHeader = "";

    public static void setText(TextView textView, String text) {
        if (textView != null)
            textView.setText(text);
    }

    public static boolean isNullOrEmpty(String text) {
        return text == null || text.isEmpty();
    }

    public static String getErrorMessage(Exception e) {
        return e == null ? "" : String.valueOf(e.getMessage());
    }
}
