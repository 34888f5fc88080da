package com.gardavik.adapters.store.mrn;

import android.content.Context;

import com.gardavik.models.store.mrn.Chainage;

/**
 * The chainages of an order's site to pick from.
 */
public class ChainageListAdapter extends SelectionListAdapter<Chainage> {

    public ChainageListAdapter(Context context, OnItemSelectedListener listener) {
        super(listener);
    }

    @Override
    protected int getId(Chainage item) {
        return item.getId();
    }

    @Override
    protected String getLabel(Chainage item) {
        return item.getName();
    }
}
