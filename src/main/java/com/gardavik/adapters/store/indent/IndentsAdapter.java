package com.gardavik.adapters.store.indent;

import android.content.Context;

import com.gardavik.adapters.ListRowAdapter;
import com.gardavik.models.store.indent.IndentSummary;

/**
 * The rows of an indent list: number, department and site, status.
 */
public class IndentsAdapter extends ListRowAdapter<IndentSummary> {

    public IndentsAdapter(Context context, OnRowClickListener listener) {
        super(listener);
    }

    @Override
    protected int getId(IndentSummary item) {
        return item.getId();
    }

    @Override
    protected void bind(Holder holder, IndentSummary item) {
        holder.title.setText(item.getIndentNo());
        holder.subtitle.setText(item.getDeptSite());
        holder.status.setText(item.getStatusInfo());
    }

    public void setLoading(boolean loading) {
        setLoadingMore(loading);
    }

    public void resetActiveItem() {
        clearSelection();
    }
}
