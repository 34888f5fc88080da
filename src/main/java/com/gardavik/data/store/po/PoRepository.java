package com.gardavik.data.store.po;

import com.gardavik.data.store.StoreRequest;
import com.gardavik.models.store.po.Po;

import org.json.JSONObject;

/**
 * The purchase order operations of the services endpoint: an order's details, its approval,
 * closing (reject), force closing and editing.
 */
public class PoRepository {

    public interface PoCallback {
        /** po is null when the order could not be loaded. */
        void onLoaded(Po po, String message);
    }

    /** code is the order's department, type the list it was opened from. */
    public void loadPo(int id, int code, int type, PoCallback callback) {
        StoreRequest.send("GET_PO_DETAILS", StoreRequest.params("po_id", id, "department_id", code, "type", type),
                (success, message, answer) ->
                        callback.onLoaded(success ? StoreRequest.parse(answer.optJSONObject("data"), Po.class) : null, message));
    }

    /** requestType is APPROVE_PO, CLOSE_PO or FORCE_CLOSE_PO; the remark may be null. */
    public void changeStatus(String requestType, int poId, String remark, StoreRequest.Callback callback) {
        StoreRequest.send(requestType, StoreRequest.params("po_id", poId, "remark", remark), callback);
    }

    public void updatePo(JSONObject changes, StoreRequest.Callback callback) {
        StoreRequest.send("UPDATE_PO", changes, callback);
    }

    public void loadFreightTypes(StoreRequest.Callback callback) {
        StoreRequest.send("GET_FREIGHT_TYPES", new JSONObject(), callback);
    }
}
