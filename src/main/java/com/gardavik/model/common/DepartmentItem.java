package com.gardavik.model.common;

public class DepartmentItem {
    private int id;
    private String name;
    private int iconRes;
    private int colorRes;
    private boolean enabled;

    public void setId(int id) {
        this.id = id;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setIconRes(int iconRes) {
        this.iconRes = iconRes;
    }

    public void setColorRes(int colorRes) {
        this.colorRes = colorRes;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }
}
