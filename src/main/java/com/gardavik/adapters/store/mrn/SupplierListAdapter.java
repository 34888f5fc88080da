package com.gardavik.adapters.store.mrn;

import android.content.Context;

import com.gardavik.models.store.mrn.MrnSupplier;

/**
 * The suppliers to pick from.
 */
public class SupplierListAdapter extends SelectionListAdapter<MrnSupplier> {

    public SupplierListAdapter(Context context, OnItemSelectedListener listener) {
        super(listener);
    }

    @Override
    protected int getId(MrnSupplier item) {
        return item.getId();
    }

    @Override
    protected String getLabel(MrnSupplier item) {
        return item.getName();
    }
}
