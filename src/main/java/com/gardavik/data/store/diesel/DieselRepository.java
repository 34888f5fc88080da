package com.gardavik.data.store.diesel;

import com.gardavik.data.store.StoreRequest;
import com.gardavik.venue.Diesel;

/**
 * The diesel operations of the services endpoint (the site's stock, its open requisitions, a
 * vehicle's last GPS report), and the requisition the issue screen works on.
 */
public class DieselRepository {
    private static final DieselRepository INSTANCE = new DieselRepository();
    private Diesel selected;

    public static DieselRepository getInstance() {
        return INSTANCE;
    }

    public Diesel getSelected() {
        return selected;
    }

    public void select(Diesel requisition) {
        selected = requisition;
    }

    /** data: the stock list and how many requisitions are open. */
    public void loadStock(StoreRequest.Callback callback) {
        StoreRequest.send("GET_DIESEL_STOCK", StoreRequest.params(), callback);
    }

    public void loadRequisitions(StoreRequest.Callback callback) {
        StoreRequest.send("GET_DIESEL_REQUISITIONS", StoreRequest.params(), callback);
    }

    /** The tracker's report since the requisition's last update. */
    public void loadGpsData(int equipmentId, long updatedAt, StoreRequest.Callback callback) {
        StoreRequest.send("GET_EQUIPMENT_GPS_DATA", StoreRequest.params("equipment_id", equipmentId, "updated_at", updatedAt), callback);
    }
}
