package com.gardavik.models.planning.dpr;

/** A bill-of-quantities item worked on at a chainage. */
public class BoqItem {
    private int id;
    private String name;

    public int getId() {
        return id;
    }

    public String getName() {
        return name;
    }
}
