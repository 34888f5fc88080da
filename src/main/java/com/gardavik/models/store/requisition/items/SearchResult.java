package com.gardavik.models.store.requisition.items;

/** An item found by a requisition search (or created on a form, with id 0). */
public class SearchResult {
    private int id;
    private String name;

    public SearchResult() {
    }

    protected SearchResult(String name) {
        this.name = name;
    }

    public int getId() {
        return id;
    }

    public String getName() {
        return name;
    }
}
