package com.gardavik.util;

import android.app.Activity;
import android.widget.ImageView;

import com.gardavik.helpers.LoadingHelper;

public final class UiUtils {
    /** The progress showProgress opened last; ViewUtils.dismissProgress closes it. */
    static LoadingHelper progress;

    public static void showProgress(Activity activity, String message) {
        progress = new LoadingHelper(ViewUtils.getRootView(activity));
        progress.showLoading(message);
    }

    public static void setSyncEnabled(boolean enabled, ImageView syncButton) {
        ViewUtils.setButtonEnabled(enabled, syncButton);
    }
}
