/*
 * Binds the dashboard content layout: a CoordinatorLayout root holding a toolbar, four section
 * containers each followed by its RecyclerView, and a loader view. The public constructor maps the
 * inflated tree into an array indexed by sViewsWithIds. The private constructor hands the slots to
 * DashboardContentBinding in that class's parameter order. No expressions are bound, so the
 * dirtyFlags methods only let the framework track one pending pass that clears itself.
 */
package com.gardavik.databinding;

import android.util.SparseIntArray;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.ViewDataBinding;

import com.gardavik.cleardekho.R;

public class DashboardContentBindingImpl extends DashboardContentBinding  {

    @Nullable
    private static final ViewDataBinding.IncludedLayouts sIncludes = null;
    @Nullable
    private static final SparseIntArray sViewsWithIds;
    static {
        sViewsWithIds = new SparseIntArray();
        // Ids take slots 1 to 10, and each container id sits just before its RecyclerView id.
        sViewsWithIds.put(R.id.toolbar, 1);
        sViewsWithIds.put(R.id.ll_Dashboard_Admin, 2);
        sViewsWithIds.put(R.id.recycler_dashboard_Admin, 3);
        sViewsWithIds.put(R.id.ll_store_modules, 4);
        sViewsWithIds.put(R.id.recycler_store_modules, 5);
        sViewsWithIds.put(R.id.ll_hr_modules, 6);
        sViewsWithIds.put(R.id.recycler_hr_modules, 7);
        sViewsWithIds.put(R.id.ll_pnm_modules, 8);
        sViewsWithIds.put(R.id.recycler_pnm_modules, 9);
        sViewsWithIds.put(R.id.loaderView, 10);
    }

    public DashboardContentBindingImpl(@Nullable androidx.databinding.DataBindingComponent bindingComponent, @NonNull View root) {
        // 11 slots: the root plus the ten ids above. The count must grow if an id is added.
        this(bindingComponent, root, ViewDataBinding.mapBindings(bindingComponent, root, 11, sIncludes, sViewsWithIds));
    }
    private DashboardContentBindingImpl(androidx.databinding.DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // Order here is the base constructor's: the four containers, then the four lists, each
        // group in the order admin, hr, pnm, store. This differs from slot order; for example, the
        // store container is bindings[4] but is the fourth container argument.
        super(bindingComponent, root, 0
            , (android.widget.LinearLayout) bindings[2]
            , (android.widget.LinearLayout) bindings[6]
            , (android.widget.LinearLayout) bindings[8]
            , (android.widget.LinearLayout) bindings[4]
            , (androidx.recyclerview.widget.RecyclerView) bindings[3]
            , (androidx.recyclerview.widget.RecyclerView) bindings[7]
            , (androidx.recyclerview.widget.RecyclerView) bindings[9]
            , (androidx.recyclerview.widget.RecyclerView) bindings[5]
            , (androidx.coordinatorlayout.widget.CoordinatorLayout) bindings[0]
            , (androidx.appcompat.widget.Toolbar) bindings[1]
            , (android.view.View) bindings[10]
            );
        // Clears the root's tag after mapping.
        this.rootLayout.setTag(null);
        setRootTag(root);
        // Leaves one bit set in dirtyFlags, so hasPendingBindings is true until the scheduled
        // executeBindings clears it.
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
