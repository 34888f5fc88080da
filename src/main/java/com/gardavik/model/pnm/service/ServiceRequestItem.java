package com.gardavik.model.pnm.service;

/** A job service request (its job card number as the code), offered by the services filter. */
public class ServiceRequestItem {
    private final int id;
    private final String code;
    private final String name;

    public ServiceRequestItem(int id, String code, String name) {
        this.id = id;
        this.code = code;
        this.name = name;
    }

    public int getId() {
        return id;
    }

    public String getCode() {
        return code;
    }

    public String getName() {
        return name;
    }
}
