package com.gardavik.models.store.po;

/**
 * A row of a purchase order list. The code is the department the order belongs to, and count is
 * how many orders the list holds in all (not only the pages loaded).
 */
public class PoItem {
    private int id;
    private int code;
    private int count;
    private String poNumber;
    private String supplier;
    private String statusInfo;

    public int getId() {
        return id;
    }

    public int getCode() {
        return code;
    }

    public int getCount() {
        return count;
    }

    public String getPoNumber() {
        return poNumber;
    }

    public String getSupplier() {
        return supplier;
    }

    public String getStatusInfo() {
        return statusInfo;
    }
}
