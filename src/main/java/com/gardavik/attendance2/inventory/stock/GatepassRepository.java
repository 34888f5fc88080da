package com.gardavik.attendance2.inventory.stock;

import com.gardavik.models.inventory.stock.Gatepass;

/** The gatepass last opened from its list. */
public final class GatepassRepository {
    private static final GatepassRepository INSTANCE = new GatepassRepository();
    private Gatepass gatepass;

    public static GatepassRepository getInstance() {
        return INSTANCE;
    }

    public void update(Gatepass gatepass) {
        this.gatepass = gatepass;
    }
}
