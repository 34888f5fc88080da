package com.gardavik.models.inventory.stock;

/** A stock transfer between two stores; its scope is the department it belongs to. */
public class Transfer {
    private int id;
    private String transferNo;
    private String fromStore;
    private String toStore;
    private String itemName;
    private String status;
    private String createdOn;
    private int scopeId;

    public int getId() {
        return id;
    }

    public String getTransferNo() {
        return transferNo;
    }

    public String getFromStore() {
        return fromStore;
    }

    public String getToStore() {
        return toStore;
    }

    public String getItemName() {
        return itemName;
    }

    public String getStatus() {
        return status;
    }

    public String getCreatedOn() {
        return createdOn;
    }

    public int getScopeId() {
        return scopeId;
    }

    public int getOwnerId() {
        return getScopeId();
    }
}
