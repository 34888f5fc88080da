package com.gardavik.models.planning.dpr;

/** A BoQ item at a chainage; approved once its work is approved. */
public class ChainageBoqResource {
    private int id;
    private boolean approved;

    public int getId() {
        return id;
    }

    public boolean isApproved() {
        return approved;
    }
}
