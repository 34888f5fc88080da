package com.gardavik.model.common;

/**
 * A dashboard tile or menu row: its module id (a NavItem id), title and icon.
 */
public class ListItem {
    private String id;
    private String title;
    private String version;
    private int iconRes;

    public void setId(String id) {
        this.id = id;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setVersion(String version) {
        this.version = version;
    }

    public void setIconRes(int iconRes) {
        this.iconRes = iconRes;
    }

    public String getModuleId() {
        return id;
    }

    public String getTitle() {
        return title;
    }

    public int getIconRes() {
        return iconRes;
    }
}
