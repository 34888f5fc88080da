package com.gardavik.models;

/**
 * A titled message a list screen shows in a dialog (a failed load, a slip's details).
 */
public class DieselSlip {
    private final String title;
    private final String message;

    public DieselSlip(String title, String message) {
        this.title = title;
        this.message = message;
    }

    public String getTitle() {
        return title;
    }

    public String getMessage() {
        return message;
    }
}
