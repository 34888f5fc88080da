package com.gardavik.model.pnm;

/** A state a plant or machine can be in (working, breakdown, ...). */
public class ServiceTypeItem {
    private final int id;
    private final String name;

    public ServiceTypeItem(int id, String name) {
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
