package com.gardavik.util;

import android.content.Context;
import android.view.View;
import android.widget.Toast;

public final class ViewUtils {

    public static void setVisible(boolean visible, View view) {
        if (view != null)
            view.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    public static void show(View view) {
        setVisible(true, view);
    }

    public static void showView(View view) {
        show(view);
    }

    public static void hide(View... views) {
        for (View view : views)
            setVisible(false, view);
    }

    public static void showToast(Context context, String message) {
        Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
    }
}
