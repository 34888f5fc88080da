package com.gardavik.util;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.Context;
import android.text.InputFilter;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.EditText;
import android.widget.Toast;

import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.snackbar.Snackbar;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

public final class ViewUtils {

    /** Gets the picked date as yyyy-MM-dd text and as a Calendar. */
    public interface OnDateSetListener {
        void onDateSet(String date, Calendar calendar);
    }

    public static void setVisible(boolean visible, View... views) {
        for (View view : views)
            if (view != null)
                view.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    public static void setFabVisible(View fab, boolean visible) {
        setVisible(visible, fab);
    }

    /**
     * Shows the first view and hides the second when shown is true, the other way round otherwise.
     */
    public static void toggleVisibility(boolean shown, View first, View second) {
        setVisible(shown, first);
        setVisible(!shown, second);
    }

    public static void show(View view) {
        setVisible(true, view);
    }

    public static void showView(View view) {
        show(view);
    }

    public static void setup(View view) {
        show(view);
    }

    public static void hide(View... views) {
        setVisible(false, views);
    }

    public static void hideViews(View... views) {
        hide(views);
    }

    public static void setButtonEnabled(boolean enabled, View view) {
        view.setEnabled(enabled);
    }

    public static void enable(View view) {
        setButtonEnabled(true, view);
    }

    /**
     * The fields keep their text but can no longer take focus, so nothing can be typed.
     */
    public static void setReadOnly(View... inputs) {
        for (View input : inputs)
            input.setFocusable(false);
    }

    public static void makeReadOnly(View input) {
        setReadOnly(input);
    }

    public static void setInputType(InputFilter[] filters, int inputType, EditText input) {
        input.setFilters(filters);
        input.setInputType(inputType);
    }

    /**
     * Disables the button and pulses it until stopLoadingAnimation.
     */
    public static void startLoadingAnimation(View button) {
        button.setEnabled(false);
        Animation pulse = new AlphaAnimation(1f, 0.4f);
        pulse.setDuration(600);
        pulse.setRepeatMode(Animation.REVERSE);
        pulse.setRepeatCount(Animation.INFINITE);
        button.startAnimation(pulse);
    }

    public static void stopLoadingAnimation(View button) {
        button.clearAnimation();
        button.setEnabled(true);
    }

    /**
     * Closes the progress that UiUtils.showProgress opened, if one is showing.
     */
    public static void dismissProgress() {
        if (UiUtils.progress != null)
            UiUtils.progress.hide();
    }

    public static View getRootView(Activity activity) {
        return activity.findViewById(android.R.id.content);
    }

    public static void addDivider(Context context, RecyclerView recyclerView) {
        recyclerView.addItemDecoration(new DividerItemDecoration(context, DividerItemDecoration.VERTICAL));
    }

    public static void addSpacing(Context context, RecyclerView recyclerView) {
        addDivider(context, recyclerView);
    }

    public static void decorate(Context context, RecyclerView recyclerView) {
        addDivider(context, recyclerView);
    }

    public static void setupList(Context context, RecyclerView recyclerView) {
        addDivider(context, recyclerView);
    }

    public static void setupRecyclerView(Context context, RecyclerView recyclerView) {
        addDivider(context, recyclerView);
    }

    /**
     * Opens on today's date.
     */
    public static void showDatePickerDialog(Context context, boolean cancelable, OnDateSetListener listener) {
        Calendar calendar = Calendar.getInstance();
        DatePickerDialog dialog = new DatePickerDialog(context, (picker, year, month, day) -> {
            calendar.set(year, month, day);
            listener.onDateSet(new SimpleDateFormat("yyyy-MM-dd", Locale.US).format(calendar.getTime()), calendar);
        }, calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH));
        dialog.setCancelable(cancelable);
        dialog.show();
    }

    public static void showActionSnackbar(View view, String message, String action, Runnable onAction) {
        Snackbar.make(view, message, Snackbar.LENGTH_LONG).setAction(action, v -> onAction.run()).show();
    }

    public static void showToast(Context context, String message) {
        Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
    }

    public static void showMessage(Context context, String message) {
        showToast(context, message);
    }
}
