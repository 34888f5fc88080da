package com.gardavik.model.pnm;

/**
 * A machinery category offered by the P&amp;M filter; the flag marks the categories of plants,
 * the others are categories of machines.
 */
public class SiteItem {
    private final int id;
    private final String name;
    private final boolean categoryFlag;

    public SiteItem(int id, String name, boolean categoryFlag) {
        this.id = id;
        this.name = name;
        this.categoryFlag = categoryFlag;
    }

    public int getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public boolean hasCategoryFlag() {
        return categoryFlag;
    }
}
