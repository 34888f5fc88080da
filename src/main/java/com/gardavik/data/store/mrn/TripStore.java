package com.gardavik.data.store.mrn;

import com.gardavik.models.store.mrn.Chainage;
import com.gardavik.models.store.mrn.MrnPo;
import com.gardavik.models.store.mrn.MrnSupplier;
import com.gardavik.models.store.mrn.Trip;

/**
 * The trip in hand: the supplier, order and chainage picked for a new trip, and the trip whose QR
 * was scanned for its material receipt.
 */
public class TripStore {
    private static final TripStore INSTANCE = new TripStore();
    private MrnSupplier supplier;
    private MrnPo po;
    private Chainage chainage;
    private Trip trip;

    public static TripStore getInstance() {
        return INSTANCE;
    }

    public void select(MrnSupplier supplier, MrnPo po, Chainage chainage) {
        this.supplier = supplier;
        this.po = po;
        this.chainage = chainage;
    }

    public MrnSupplier getSupplier() {
        return supplier;
    }

    public MrnPo getPo() {
        return po;
    }

    public Chainage getChainage() {
        return chainage;
    }

    public Trip getTrip() {
        return trip;
    }

    public void setTrip(Trip trip) {
        this.trip = trip;
    }
}
