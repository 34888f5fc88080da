package com.gardavik.models.store.requisition.items;

/** A requisition's priority; the default is Normal. */
public class ValidationError {
    private final int level;
    private final String name;

    public ValidationError(int level, String name) {
        this.level = level;
        this.name = name;
    }

    public static ValidationError getDefault() {
        return new ValidationError(1, "Normal");
    }
}
