package com.gardavik.adapters.store.po;

import android.content.Context;

import com.gardavik.adapters.ListRowAdapter;
import com.gardavik.models.store.po.PoItem;

import java.util.List;

/**
 * The rows of a purchase order list: number, supplier and status.
 */
public class PoAdapter extends ListRowAdapter<PoItem> {

    public PoAdapter(Context context, OnRowClickListener listener) {
        super(listener);
    }

    @Override
    protected int getId(PoItem item) {
        return item.getId();
    }

    @Override
    protected void bind(Holder holder, PoItem item) {
        holder.title.setText(item.getPoNumber());
        holder.subtitle.setText(item.getSupplier());
        holder.status.setText(item.getStatusInfo());
    }

    /** The pages loaded so far, as the list now stands. */
    public void addItems(List<PoItem> items) {
        setItems(items);
    }

    public void resetSelection() {
        clearSelection();
    }
}
