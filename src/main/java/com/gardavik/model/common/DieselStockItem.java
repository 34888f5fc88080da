package com.gardavik.model.common;

public class DieselStockItem {
    private int code;
    private String label;
    private int iconRes;
    private boolean selected;

    public void setCode(int code) {
        this.code = code;
    }

    public void setLabel(String label) {
        this.label = label;
    }

    public void setIconRes(int iconRes) {
        this.iconRes = iconRes;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }

    public int getId() {
        return code;
    }

    public String getName() {
        return label;
    }

    public int getIconRes() {
        return iconRes;
    }

    public boolean isSelected() {
        return selected;
    }
}
