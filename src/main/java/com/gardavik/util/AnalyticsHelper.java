package com.gardavik.util;

import android.app.Activity;
import android.content.Context;
import android.text.InputFilter;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

/**
 * Keyboard helpers: the screen calls (reset, handleDismiss, release, trackScreen) each put the
 * soft keyboard away.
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

    public static void release(Activity activity) {
        hideKeyboard(activity, null);
    }

    public static void trackScreen(Activity activity) {
        hideKeyboard(activity, null);
    }

    /**
     * Lets a field hold only a decimal number with at most two decimals.
     */
    public static InputFilter[] getNumberInputFilters() {
        return new InputFilter[]{(source, start, end, dest, dstart, dend) -> {
            String text = dest.subSequence(0, dstart) + source.subSequence(start, end).toString()
                    + dest.subSequence(dend, dest.length());
            return text.matches("\\d*(\\.\\d{0,2})?") ? null : "";
        }};
    }
}
