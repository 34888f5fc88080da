package com.gardavik.models.store.po;

/**
 * The approval step a purchase order waits for (e.g. "Approve") and whether it may be taken now.
 */
public class PoActionState {
    private String actionName;
    private boolean actionAllowed;

    public String getActionName() {
        return actionName;
    }

    public boolean isActionAllowed() {
        return actionAllowed;
    }
}
