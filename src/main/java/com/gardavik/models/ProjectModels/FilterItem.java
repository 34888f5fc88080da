package com.gardavik.models.ProjectModels;

/**
 * An option of a filter or drop-down list (priority, employee, status ...). Its name is its
 * label, also read as its title.
 */
public class FilterItem {
    private String id;
    private String name;
    private String description;
    private String type;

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

    public String getTitle() {
        return getName();
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getType() {
        return type;
    }

    @Override
    public String toString() {
        return name;
    }
}
