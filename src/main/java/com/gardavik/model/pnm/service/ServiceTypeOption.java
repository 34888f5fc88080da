package com.gardavik.model.pnm.service;

/** A kind of job service, offered by the services filter. */
public class ServiceTypeOption {
    private final int id;
    private final String name;

    public ServiceTypeOption(int id, String name) {
        this.id = id;
        this.name = name;
    }

    public int getId() {
        return id;
    }

    public String getName() {
        return name;
    }
}
