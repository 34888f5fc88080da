/*
 * Lists the reasons a diesel entry can be unavailable, each with a code, label and icon, and turns
 * them into selectable list items.
 */
package com.gardavik.constants;

import com.gardavik.cleardekho.R;
import com.gardavik.model.common.DieselStockItem;

import java.util.ArrayList;

public enum UnavailabilityReason {
    DRIVER_UNAVAILABLE(3, "Driver Unavailable", R.drawable.new_driver),
    DIESEL_STOCK_EXHAUSTED(2, "Diesel Stock Exhausted", R.drawable.new_gas_station),
    EQUIPMENT_UNAVAILABLE(1, "Equipment Unavailable", R.drawable.new_oil_drum);
    
    private int code;
    private int iconRes;
    private String label;

    private UnavailabilityReason(int code, String label, int iconRes) {
        this.code = code;
        this.label = label;
        this.iconRes = iconRes;
    }

    /**
     * Builds a fresh list on every call, one unselected item per constant in declaration order, so
     * codes come out as 3, 2, 1. Callers can toggle selection on the result without affecting
     * later calls.
     */
    public static ArrayList<DieselStockItem> createAll() {
        ArrayList<DieselStockItem> dieselStockItemList = new ArrayList<>();
        for (UnavailabilityReason unavailabilityReason : values()) {
            DieselStockItem dieselStockItem = new DieselStockItem();
            dieselStockItem.setCode(unavailabilityReason.code);
            dieselStockItem.setLabel(unavailabilityReason.label);
            dieselStockItem.setIconRes(unavailabilityReason.iconRes);
            dieselStockItem.setSelected(false);
            dieselStockItemList.add(dieselStockItem);
        }
        return dieselStockItemList;
    }
}
