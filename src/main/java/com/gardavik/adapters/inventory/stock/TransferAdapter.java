package com.gardavik.adapters.inventory.stock;

import android.content.Context;

import com.gardavik.adapters.ListRowAdapter;
import com.gardavik.models.inventory.stock.Transfer;

import java.util.List;

public class TransferAdapter extends ListRowAdapter<Transfer> {

    public TransferAdapter(Context context, OnRowClickListener listener) {
        super(listener);
    }

    public void stopItemLoading() {
        clearSelection();
    }

    public void setTransfers(List<Transfer> transfers) {
        setItems(transfers);
    }

    public void setLoading(boolean loading) {
        setLoadingMore(loading);
    }

    @Override
    protected int getId(Transfer item) {
        return item.getId();
    }

    @Override
    protected void bind(Holder holder, Transfer item) {
        holder.title.setText(item.getTransferNo());
        holder.subtitle.setText(item.getFromStore() + " → " + item.getToStore());
        holder.details.setText(item.getItemName() + " · " + item.getCreatedOn());
        holder.status.setText(item.getStatus());
    }
}
