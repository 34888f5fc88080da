package com.gardavik.data.store.po;

import com.gardavik.models.store.po.Po;

/**
 * The purchase order being edited, and whether it is a local purchase (1) as its list said.
 */
public class PoSessionStore {
    private static PoSessionStore instance = new PoSessionStore();
    private Po po;
    private int poType;

    public static PoSessionStore getInstance() {
        return instance;
    }

    public static void reset() {
        instance = new PoSessionStore();
    }

    public Po getPo() {
        return po;
    }

    public void setPo(Po po) {
        this.po = po;
    }

    public int getPoType() {
        return poType;
    }

    public void setPoType(int poType) {
        this.poType = poType;
    }

    public String getTitle() {
        return po.getPoNumber();
    }

    public Po.Amounts getPurchaseOrder() {
        return po.getAmounts();
    }
}
