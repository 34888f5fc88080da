package com.gardavik.util;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

/**
 * Screen-leaving helpers: each one puts the soft keyboard away.
 */
public final class AnalyticsHelper {

    public static void hideKeyboard(Activity activity, View focusedView) {
        if (activity == null)
            return;
        View view = focusedView != null ? focusedView : activity.getCurrentFocus();
        if (view == null)
            view = activity.getWindow().getDecorView();
        InputMethodManager manager = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        if (manager != null)
            manager.hideSoftInputFromWindow(view.getWindowToken(), 0);
    }

    public static void hideKeyboard(Activity activity) {
        hideKeyboard(activity, null);
    }

    public static void reset(Activity activity) {
        hideKeyboard(activity, null);
    }

    public static void handleDismiss(Activity activity) {
        hideKeyboard(activity, null);
    }
}
