package com.gardavik.models.filter;

/**
 * An entry of a pick list (site, department, document type, payment mode ...).
 */
public class FilterListModel {
    private String id;
    private String name;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }
}
