package com.gardavik.models.store.requisition.items;

public class EquipmentItem extends SearchResult {
    private String specifications;

    public String getSpecifications() {
        return specifications;
    }
}
