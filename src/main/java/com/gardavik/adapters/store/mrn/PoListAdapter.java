package com.gardavik.adapters.store.mrn;

import android.content.Context;

import com.gardavik.models.store.mrn.MrnPo;

/**
 * The approved orders of a supplier to pick from.
 */
public class PoListAdapter extends SelectionListAdapter<MrnPo> {

    public PoListAdapter(Context context, OnItemSelectedListener listener) {
        super(listener);
    }

    @Override
    protected int getId(MrnPo item) {
        return item.getPoId();
    }

    @Override
    protected String getLabel(MrnPo item) {
        return item.getPoNumber();
    }
}
