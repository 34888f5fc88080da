package com.gardavik.models.sites;

/**
 * A work site of the company.
 */
public class SiteModel {
    private int id;
    private String name;

    public int getId() {
        return id;
    }

    public String getName() {
        return name;
    }
}
