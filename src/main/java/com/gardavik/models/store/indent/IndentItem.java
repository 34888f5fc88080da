package com.gardavik.models.store.indent;

/**
 * An approval level an indent can be sent to.
 */
public class IndentItem {
    private int id;
    private String name;

    public int getId() {
        return id;
    }

    public String getName() {
        return name;
    }
}
