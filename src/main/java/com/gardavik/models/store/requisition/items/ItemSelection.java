package com.gardavik.models.store.requisition.items;

/** What a requisition is for (breakdown, maintenance, ...), as picked on the form. */
public class ItemSelection {
    private final String label;

    public ItemSelection(String label) {
        this.label = label;
    }
}
