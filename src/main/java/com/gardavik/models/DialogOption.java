package com.gardavik.models;

/**
 * A choice of an options dialog: its label and what choosing it does.
 */
public class DialogOption {
    private final String label;
    private final Runnable action;

    public DialogOption(String label, Runnable action) {
        this.label = label;
        this.action = action;
    }

    public String getLabel() {
        return label;
    }

    public Runnable getAction() {
        return action;
    }
}
