package com.gardavik.adapters.store.indent;

import android.content.Context;

import com.gardavik.adapters.store.StoreListAdapter;
import com.gardavik.models.store.indent.IndentSummary;

/**
 * The rows of an indent list: number, department and site, status.
 */
public class IndentsAdapter extends StoreListAdapter<IndentSummary> {

    public IndentsAdapter(Context context, OnItemActionListener listener) {
        super(listener);
    }

    @Override
    protected void bind(Holder holder, IndentSummary item) {
        holder.title.setText(item.getIndentNo());
        holder.subtitle.setText(item.getDeptSite());
        holder.status.setText(item.getStatusInfo());
    }

    public void resetActiveItem() {
        resetSelection();
    }
}
