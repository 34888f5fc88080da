package com.gardavik.models.pnm.services;

import com.gardavik.models.pnm.PnmItem;

/** A job service: the machine or plant serviced, with the service, pending or completed. */
public class ServiceItem extends PnmItem {
    public static final Creator<ServiceItem> CREATOR = creator(ServiceItem.class);

    private boolean completed;

    public boolean isCompleted() {
        return completed;
    }
}
