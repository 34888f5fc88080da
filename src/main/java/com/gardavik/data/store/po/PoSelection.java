package com.gardavik.data.store.po;

import android.content.Context;

import com.gardavik.models.store.po.Po;

/**
 * The purchase order the details screen shows: set by the lists, or loaded by fetchDetails when a
 * notification opens an order.
 */
public class PoSelection {
    private static final PoSelection INSTANCE = new PoSelection();
    private Po po;

    public interface DetailsCallback {
        void onResult(boolean success, String message);
    }

    public static PoSelection getInstance() {
        return INSTANCE;
    }

    public static void clearSelection() {
        INSTANCE.po = null;
    }

    /**
     * Loads the order and selects it; the callback runs on the main thread. The server knows the
     * employee from the session.
     */
    public static void fetchDetails(Context context, int poId, int code, int type, int empId, DetailsCallback callback) {
        new PoRepository().loadPo(poId, code, type, (po, message) -> {
            if (po != null)
                INSTANCE.po = po;
            callback.onResult(po != null, message);
        });
    }

    public Po getPo() {
        return po;
    }

    public void setPo(Po po) {
        this.po = po;
    }
}
