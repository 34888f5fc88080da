package com.gardavik.model.ItemModels;

/**
 * A named file on the server: its name and its path.
 */
public class IdNamePathModel {
    private String id;
    private String name;
    private String path;

    public String getName() {
        return name;
    }

    public String getPath() {
        return path;
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setPath(String path) {
        this.path = path;
    }
}
