package com.gardavik.models.store.mrn;

/**
 * A stretch of the site's works that material is delivered to.
 */
public class Chainage {
    private int id;
    private String name;
    private String description;

    public int getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getDescription() {
        return description;
    }
}
