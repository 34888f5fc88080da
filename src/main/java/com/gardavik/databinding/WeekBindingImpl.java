/*
 * Binds a week card layout to ApplyWeekOffCardBinding: a week label, a horizontal scroll view and
 * seven day blocks, each a RelativeLayout holding a week-day text and a day text. The public
 * constructor maps the tree once into a 24-slot array, with the root in slot 0 and 23 ids in slots
 * 1 to 23. The private constructor casts the slots into the base class's order. The root is kept
 * privately as mboundView0 because the base constructor takes no root layout. Bindings carry no
 * expressions, so the dirtyFlags methods only track one scheduled pass.
 */
package com.gardavik.databinding;

import android.util.SparseIntArray;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.ViewDataBinding;

import com.gardavik.cleardekho.R;

public class WeekBindingImpl extends ApplyWeekOffCardBinding  {

    @Nullable
    private static final ViewDataBinding.IncludedLayouts sIncludes = null;
    @Nullable
    private static final SparseIntArray sViewsWithIds;
    static {
        sViewsWithIds = new SparseIntArray();
        // Each day n takes three consecutive slots starting at 3n: its RelativeLayout, then its
        // week-day text, then its day text. Day 4, for instance, gets 12, 13 and 14.
        sViewsWithIds.put(R.id.tvWeekLabel, 1);
        sViewsWithIds.put(R.id.scrollView, 2);
        sViewsWithIds.put(R.id.rlDay1, 3);
        sViewsWithIds.put(R.id.tvWeekDay1, 4);
        sViewsWithIds.put(R.id.tvDayText1, 5);
        sViewsWithIds.put(R.id.rlDay2, 6);
        sViewsWithIds.put(R.id.tvWeekDay2, 7);
        sViewsWithIds.put(R.id.tvDayText2, 8);
        sViewsWithIds.put(R.id.rlDay3, 9);
        sViewsWithIds.put(R.id.tvWeekDay3, 10);
        sViewsWithIds.put(R.id.tvDayText3, 11);
        sViewsWithIds.put(R.id.rlDay4, 12);
        sViewsWithIds.put(R.id.tvWeekDay4, 13);
        sViewsWithIds.put(R.id.tvDayText4, 14);
        sViewsWithIds.put(R.id.rlDay5, 15);
        sViewsWithIds.put(R.id.tvWeekDay5, 16);
        sViewsWithIds.put(R.id.tvDayText5, 17);
        sViewsWithIds.put(R.id.rlDay6, 18);
        sViewsWithIds.put(R.id.tvWeekDay6, 19);
        sViewsWithIds.put(R.id.tvDayText6, 20);
        sViewsWithIds.put(R.id.rlDay7, 21);
        sViewsWithIds.put(R.id.tvWeekDay7, 22);
        sViewsWithIds.put(R.id.tvDayText7, 23);
    }
    // views
    @NonNull
    private final androidx.constraintlayout.widget.ConstraintLayout mboundView0;

    public WeekBindingImpl(@Nullable androidx.databinding.DataBindingComponent bindingComponent, @NonNull View root) {
        this(bindingComponent, root, ViewDataBinding.mapBindings(bindingComponent, root, 24, sIncludes, sViewsWithIds));
    }
    private WeekBindingImpl(androidx.databinding.DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // The base constructor takes views grouped by kind rather than by day. First come the
        // seven layouts (slots 3, 6 up to 21), then the scroll view, the seven day texts (5 up to
        // 23), the seven week-day texts (4 up to 22), and finally the label in slot 1.
        super(bindingComponent, root, 0
            , (android.widget.RelativeLayout) bindings[3]
            , (android.widget.RelativeLayout) bindings[6]
            , (android.widget.RelativeLayout) bindings[9]
            , (android.widget.RelativeLayout) bindings[12]
            , (android.widget.RelativeLayout) bindings[15]
            , (android.widget.RelativeLayout) bindings[18]
            , (android.widget.RelativeLayout) bindings[21]
            , (android.widget.HorizontalScrollView) bindings[2]
            , (android.widget.TextView) bindings[5]
            , (android.widget.TextView) bindings[8]
            , (android.widget.TextView) bindings[11]
            , (android.widget.TextView) bindings[14]
            , (android.widget.TextView) bindings[17]
            , (android.widget.TextView) bindings[20]
            , (android.widget.TextView) bindings[23]
            , (android.widget.TextView) bindings[4]
            , (android.widget.TextView) bindings[7]
            , (android.widget.TextView) bindings[10]
            , (android.widget.TextView) bindings[13]
            , (android.widget.TextView) bindings[16]
            , (android.widget.TextView) bindings[19]
            , (android.widget.TextView) bindings[22]
            , (android.widget.TextView) bindings[1]
            );
        // The root is cast after super because it is not a base constructor parameter.
        this.mboundView0 = (androidx.constraintlayout.widget.ConstraintLayout) bindings[0];
        this.mboundView0.setTag(null);
        setRootTag(root);
        // Leaves a pending bit so the first executeBindings pass runs and clears it.
        invalidateAll();
    }

    @Override
    protected void executeBindings() {
        synchronized(this) {
            dirtyFlags = 0;
        }
    }
    @Override
    public boolean hasPendingBindings() {
        synchronized(this) {
            if (dirtyFlags != 0) {
                return true;
            }
        }
        return false;
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
            dirtyFlags = 0x1L;
        }
        requestRebind();
    }

    // dirty flag
    private  long dirtyFlags = 0xffffffffffffffffL;
}
