package com.gardavik.model.pnm;

/** A site offered by the store and P&amp;M filters. */
public class PnmStateItem {
    private final int id;
    private final String name;

    public PnmStateItem(int id, String name) {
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
