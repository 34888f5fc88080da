package com.gardavik.model.pnm.service;

/** A state of a job service (its short code and name), offered by the services filter. */
public class ServiceStateItem {
    private final int id;
    private final String code;
    private final String name;

    public ServiceStateItem(int id, String code, String name) {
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
