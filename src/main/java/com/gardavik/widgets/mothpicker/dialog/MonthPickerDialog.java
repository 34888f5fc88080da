package com.gardavik.widgets.mothpicker.dialog;

import android.content.Context;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.NumberPicker;

import androidx.appcompat.app.AlertDialog;

import java.text.DateFormatSymbols;
import java.util.Arrays;

/**
 * A month and year picker dialog. Months run from 0 to 11. The months that can be picked run from
 * the minimum month of the minimum year to the maximum month of the maximum year. Set it up, then
 * build (or create) and show it; screens name several setters in more than one way.
 */
public class MonthPickerDialog {
    private static final String[] MONTHS = Arrays.copyOf(DateFormatSymbols.getInstance().getShortMonths(), 12);

    public interface OnMonthPickerDateSetListener {
        void onDateSet(int month, int year);
    }

    public interface OnMonthChangeListener {
        void onMonthChanged(int month);
    }

    /** Hears the dialog cancelled, with the month it showed. */
    public interface OnMonthCancelListener {
        void onCancel(int month);
    }

    private final Context context;
    private final OnMonthPickerDateSetListener dateSetListener;
    private int year;
    private int month;
    private int minYear = 1900;
    private int maxYear = 2100;
    private int minMonth = 0;
    private int maxMonth = 11;
    private String title;
    private OnMonthChangeListener monthChangeListener;
    private OnMonthCancelListener cancelListener;

    public MonthPickerDialog(Context context, OnMonthPickerDateSetListener listener, int year, int month) {
        this.context = context;
        this.dateSetListener = listener;
        this.year = year;
        this.month = month;
    }

    public void setMonth(int month) {
        this.month = month;
    }

    public void setActivatedMonth(int month) {
        setMonth(month);
    }

    public void setSelectedMonth(int month) {
        setMonth(month);
    }

    public void setYear(int year) {
        this.year = year;
    }

    public void setActivatedYear(int year) {
        setYear(year);
    }

    public void setMinYear(int minYear) {
        this.minYear = minYear;
    }

    public void setMaxYear(int maxYear) {
        this.maxYear = maxYear;
    }

    public void setMinMonth(int minMonth) {
        this.minMonth = minMonth;
    }

    public void setMaxMonth(int maxMonth) {
        this.maxMonth = maxMonth;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setOnMonthChangeListener(OnMonthChangeListener listener) {
        monthChangeListener = listener;
    }

    public void setOnMonthChangedListener(OnMonthChangeListener listener) {
        setOnMonthChangeListener(listener);
    }

    public void setOnMonthSelected(OnMonthChangeListener listener) {
        setOnMonthChangeListener(listener);
    }

    public void setOnMonthCancelListener(OnMonthCancelListener listener) {
        cancelListener = listener;
    }

    public void setOnYearChangedListener(OnMonthCancelListener listener) {
        setOnMonthCancelListener(listener);
    }

    public void setOnYearChangeListener(OnMonthCancelListener listener) {
        setOnMonthCancelListener(listener);
    }

    public void setOnConfirmListener(OnMonthCancelListener listener) {
        setOnMonthCancelListener(listener);
    }

    public void setOnMonthIgnored(OnMonthCancelListener listener) {
        setOnMonthCancelListener(listener);
    }

    public void setOnDismissListener(OnMonthCancelListener listener) {
        setOnMonthCancelListener(listener);
    }

    public MonthPickerDialog build() {
        return this;
    }

    public MonthPickerDialog create() {
        return build();
    }

    public void show() {
        NumberPicker monthPicker = new NumberPicker(context);
        NumberPicker yearPicker = new NumberPicker(context);
        yearPicker.setMinValue(minYear);
        yearPicker.setMaxValue(maxYear);
        yearPicker.setValue(Math.max(minYear, Math.min(year, maxYear)));
        limitMonths(monthPicker, yearPicker.getValue());
        monthPicker.setValue(Math.max(monthPicker.getMinValue(), Math.min(month, monthPicker.getMaxValue())));
        yearPicker.setOnValueChangedListener((picker, oldYear, newYear) -> limitMonths(monthPicker, newYear));
        monthPicker.setOnValueChangedListener((picker, oldMonth, newMonth) -> {
            if (monthChangeListener != null)
                monthChangeListener.onMonthChanged(newMonth);
        });
        LinearLayout layout = new LinearLayout(context);
        layout.setGravity(Gravity.CENTER);
        layout.addView(monthPicker);
        layout.addView(yearPicker);
        new AlertDialog.Builder(context)
                .setTitle(title)
                .setView(layout)
                .setPositiveButton("OK", (dialog, which) -> dateSetListener.onDateSet(monthPicker.getValue(), yearPicker.getValue()))
                .setNegativeButton("Cancel", (dialog, which) -> {
                    if (cancelListener != null)
                        cancelListener.onCancel(monthPicker.getValue());
                })
                .setOnCancelListener(dialog -> {
                    if (cancelListener != null)
                        cancelListener.onCancel(monthPicker.getValue());
                })
                .show();
    }

    private void limitMonths(NumberPicker monthPicker, int year) {
        int first = year == minYear ? minMonth : 0;
        int last = year == maxYear ? maxMonth : 11;
        monthPicker.setDisplayedValues(null);
        monthPicker.setMinValue(first);
        monthPicker.setMaxValue(last);
        monthPicker.setDisplayedValues(Arrays.copyOfRange(MONTHS, first, last + 1));
    }
}
