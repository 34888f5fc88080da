package com.gardavik.network;

/**
 * A failed load that a view model reports to a tabbed screen: the tab it belongs to and the
 * message to show.
 */
public class ApiError {
    private final int tab;
    private final String message;

    public ApiError(int tab, String message) {
        this.tab = tab;
        this.message = message;
    }

    public int getTab() {
        return tab;
    }

    public int getTabIndex() {
        return getTab();
    }

    public String getMessage() {
        return message;
    }
}
