/*
 * Binds an applier list item layout to its ten views: the card root, the image, the name,
 * designation, department and status texts, and two date title/value pairs. There are no data
 * expressions to evaluate. The public constructor runs mapBindings over the root once, collecting
 * views into a ten-slot array indexed by sViewsWithIds, and the private constructor casts each
 * slot into the base class's fields. The dirtyFlags handshake lets the framework see one pending
 * pass and then none: invalidateAll sets a bit, requestRebind schedules the pass, and
 * executeBindings clears the bit.
 */
package com.gardavik.databinding;

import android.util.SparseIntArray;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.ViewDataBinding;

import com.gardavik.cleardekho.R;

public class ApplierItemBindingImpl extends ApplierItemBinding  {

    @Nullable
    private static final ViewDataBinding.IncludedLayouts sIncludes = null;
    @Nullable
    private static final SparseIntArray sViewsWithIds;
    static {
        sViewsWithIds = new SparseIntArray();
        // Each id maps to its slot in the bindings array. Slot 0 is left for the root card, so the
        // ids take 1 to 9 and the array needs 10 slots.
        sViewsWithIds.put(R.id.ivApplierImage, 1);
        sViewsWithIds.put(R.id.tvApplierName, 2);
        sViewsWithIds.put(R.id.tvDesignation, 3);
        sViewsWithIds.put(R.id.tvDepartment, 4);
        sViewsWithIds.put(R.id.tvStatus, 5);
        sViewsWithIds.put(R.id.tvAppliedDateTitle, 6);
        sViewsWithIds.put(R.id.tvAppliedDateValue, 7);
        sViewsWithIds.put(R.id.tvApproveDateTitle, 8);
        sViewsWithIds.put(R.id.tvApproveDateValue, 9);
    }

    public ApplierItemBindingImpl(@Nullable androidx.databinding.DataBindingComponent bindingComponent, @NonNull View root) {
        this(bindingComponent, root, ViewDataBinding.mapBindings(bindingComponent, root, 10, sIncludes, sViewsWithIds));
    }
    private ApplierItemBindingImpl(androidx.databinding.DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // Arguments follow the base constructor's parameter order, not slot order, so bindings[1]
        // (the image) comes first and bindings[0] (the card) second. Swapping two casts of the
        // same type would still compile and bind the wrong view.
        super(bindingComponent, root, 0
            , (android.widget.ImageView) bindings[1]
            , (com.google.android.material.card.MaterialCardView) bindings[0]
            , (android.widget.TextView) bindings[6]
            , (android.widget.TextView) bindings[7]
            , (android.widget.TextView) bindings[2]
            , (android.widget.TextView) bindings[8]
            , (android.widget.TextView) bindings[9]
            , (android.widget.TextView) bindings[4]
            , (android.widget.TextView) bindings[3]
            , (android.widget.TextView) bindings[5]
            );
        // Clears the card's tag once the tree has been mapped.
        this.cardView.setTag(null);
        setRootTag(root);
        // Marks the binding dirty and schedules a first pass, so hasPendingBindings is true until
        // executeBindings runs.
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
