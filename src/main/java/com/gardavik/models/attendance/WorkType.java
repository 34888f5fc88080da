package com.gardavik.models.attendance;

/**
 * A kind of work an attendance is marked for (office, site, ...).
 */
public class WorkType {
    private String id;
    private String name;
    private String code;
    private boolean active;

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

    public void setCode(String code) {
        this.code = code;
    }

    public void setActive(boolean active) {
        this.active = active;
    }
}
