package com.gardavik.models.planning.dpr;

/** A stretch of a site (chainage). */
public class ChainageItem {
    private int id;
    private String name;

    public int getId() {
        return id;
    }

    public String getName() {
        return name;
    }
}
