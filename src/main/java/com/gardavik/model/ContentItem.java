package com.gardavik.model;

public class ContentItem {
    private int type;
    private boolean active;

    public int getType() {
        return type;
    }

    public boolean isActive() {
        return active;
    }
}
