package com.gardavik.adapters.pnm.list;

import android.content.Context;

import com.gardavik.adapters.ListRowAdapter;
import com.gardavik.models.pnm.PnmItem;

import java.util.List;

public class PnmAdapter extends ListRowAdapter<PnmItem> {

    public PnmAdapter(Context context, OnRowClickListener listener) {
        super(listener);
    }

    public void setLoading(boolean loading) {
        setLoadingMore(loading);
    }

    public void submitItems(List<PnmItem> items) {
        setItems(items);
    }

    public void clearLoading() {
        clearSelection();
    }

    @Override
    protected int getId(PnmItem item) {
        return item.getId();
    }

    @Override
    protected void bind(Holder holder, PnmItem item) {
        holder.title.setText(item.getName());
        holder.subtitle.setText(item.getCode());
        holder.details.setText(item.getSiteName());
        holder.status.setText(item.getStateName());
    }
}
