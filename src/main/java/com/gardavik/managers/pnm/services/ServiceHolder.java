package com.gardavik.managers.pnm.services;

import com.gardavik.models.pnm.services.ServiceItem;

/** The job service the details screen shows. */
public final class ServiceHolder {
    private static final ServiceHolder INSTANCE = new ServiceHolder();
    private ServiceItem service;

    public static ServiceHolder getInstance() {
        return INSTANCE;
    }

    public ServiceItem getService() {
        return service;
    }

    public void setService(ServiceItem service) {
        this.service = service;
    }
}
