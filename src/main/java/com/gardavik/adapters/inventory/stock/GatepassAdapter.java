package com.gardavik.adapters.inventory.stock;

import android.content.Context;

import com.gardavik.adapters.ListRowAdapter;
import com.gardavik.models.inventory.stock.Gatepass;

public class GatepassAdapter extends ListRowAdapter<Gatepass> {

    public GatepassAdapter(Context context, OnRowClickListener listener) {
        super(listener);
    }

    public void stopItemLoading() {
        clearSelection();
    }

    @Override
    protected int getId(Gatepass item) {
        return item.getId();
    }

    @Override
    protected void bind(Holder holder, Gatepass item) {
        holder.title.setText(item.getGatepassNo() + " · " + item.getVehicleNo());
        holder.subtitle.setText(item.getFromStore() + " → " + item.getToStore());
        holder.details.setText(item.getItemName() + " · " + item.getCreatedOn());
        holder.status.setText(item.getStatus());
    }
}
