package com.gardavik.models.store.requisition.items;

public class PartItem extends SearchResult {
    private String description;

    public String getPartName() {
        return getName();
    }

    public String getDescription() {
        return description;
    }
}
