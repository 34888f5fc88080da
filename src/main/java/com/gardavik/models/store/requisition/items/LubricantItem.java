package com.gardavik.models.store.requisition.items;

public class LubricantItem extends SearchResult {
    public LubricantItem() {
    }

    public LubricantItem(String name) {
        super(name);
    }
}
