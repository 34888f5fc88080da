package com.gardavik.adapters.pnm;

import android.content.Context;

import com.gardavik.adapters.ListRowAdapter;
import com.gardavik.model.pnm.ServiceTypeItem;

public class StateAdapter extends ListRowAdapter<ServiceTypeItem> {

    public StateAdapter(Context context, OnRowClickListener listener) {
        super(listener);
    }

    @Override
    protected int getId(ServiceTypeItem item) {
        return item.getId();
    }

    @Override
    protected void bind(Holder holder, ServiceTypeItem item) {
        holder.title.setText(item.getName());
    }
}
