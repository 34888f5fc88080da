package com.gardavik.models.planning.dpr;

/** A site that files daily progress reports. */
public class SiteItem {
    private int id;
    private String name;

    public int getId() {
        return id;
    }

    public String getName() {
        return name;
    }
}
