package com.gardavik.adapters.pnm.services;

import android.content.Context;

import com.gardavik.adapters.ListRowAdapter;
import com.gardavik.models.pnm.services.ServiceItem;

import java.util.List;

/** Job services; a pending one with news not yet read shows "New". */
public class ServicesAdapter extends ListRowAdapter<ServiceItem> {
    private final boolean completed;

    public ServicesAdapter(Context context, boolean completed, OnRowClickListener listener) {
        super(listener);
        this.completed = completed;
    }

    public void setLoading(boolean loading) {
        setLoadingMore(loading);
    }

    public void updateServices(List<ServiceItem> services) {
        setItems(services);
    }

    public void hideItemProgress() {
        clearSelection();
    }

    @Override
    protected int getId(ServiceItem item) {
        return item.getId();
    }

    @Override
    protected void bind(Holder holder, ServiceItem item) {
        holder.title.setText(item.getName() + " · " + item.getJobcardNo());
        holder.subtitle.setText(item.getServiceInfo().getServiceName());
        holder.details.setText(item.getLastRemark());
        holder.status.setText(!completed && item.isUnread() ? "New" : item.getStateName());
    }
}
