package com.gardavik.databinding;

import android.util.SparseIntArray;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.ViewDataBinding;

import com.gardavik.cleardekho.R;

/**
 * Binds a profile week row. It has no variables, so binding only tracks the dirty state.
 */
public class WeekDaysBindingImpl extends WeekDaysBinding  {

    @Nullable
    private static final ViewDataBinding.IncludedLayouts sIncludes = null;
    @Nullable
    private static final SparseIntArray sViewsWithIds;
    static {
        sViewsWithIds = new SparseIntArray();
        sViewsWithIds.put(R.id.tvWeek, 1);
        sViewsWithIds.put(R.id.rlDay1, 2);
        sViewsWithIds.put(R.id.tvDay1, 3);
        sViewsWithIds.put(R.id.rlDay2, 4);
        sViewsWithIds.put(R.id.tvDay2, 5);
        sViewsWithIds.put(R.id.rlDay3, 6);
        sViewsWithIds.put(R.id.tvDay3, 7);
        sViewsWithIds.put(R.id.rlDay4, 8);
        sViewsWithIds.put(R.id.tvDay4, 9);
        sViewsWithIds.put(R.id.rlDay5, 10);
        sViewsWithIds.put(R.id.tvDay5, 11);
        sViewsWithIds.put(R.id.rlDay6, 12);
        sViewsWithIds.put(R.id.tvDay6, 13);
        sViewsWithIds.put(R.id.rlDay7, 14);
        sViewsWithIds.put(R.id.tvDay7, 15);
    }

    public WeekDaysBindingImpl(@Nullable androidx.databinding.DataBindingComponent bindingComponent, @NonNull View root) {
        this(bindingComponent, root, ViewDataBinding.mapBindings(bindingComponent, root, 16, sIncludes, sViewsWithIds));
    }
    private WeekDaysBindingImpl(androidx.databinding.DataBindingComponent bindingComponent, View root, Object[] bindings) {
        super(bindingComponent, root, 0
            , (android.widget.RelativeLayout) bindings[2]
            , (android.widget.RelativeLayout) bindings[4]
            , (android.widget.RelativeLayout) bindings[6]
            , (android.widget.RelativeLayout) bindings[8]
            , (android.widget.RelativeLayout) bindings[10]
            , (android.widget.RelativeLayout) bindings[12]
            , (android.widget.RelativeLayout) bindings[14]
            , (android.widget.TextView) bindings[3]
            , (android.widget.TextView) bindings[5]
            , (android.widget.TextView) bindings[7]
            , (android.widget.TextView) bindings[9]
            , (android.widget.TextView) bindings[11]
            , (android.widget.TextView) bindings[13]
            , (android.widget.TextView) bindings[15]
            , (android.widget.TextView) bindings[1]
            );
        setRootTag(root);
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
