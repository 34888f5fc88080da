package com.gardavik.models.store.mrn;

import java.util.List;

/**
 * A supplier with the approved purchase orders it can send material against.
 */
public class MrnSupplier {
    private int id;
    private String name;
    private List<MrnPo> pos;

    public int getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public List<MrnPo> getPos() {
        return pos;
    }
}
