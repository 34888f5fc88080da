package com.gardavik.models.inventory.stock;

/** A gatepass for goods leaving a store; its scope is the department it belongs to. */
public class Gatepass {
    private int id;
    private String gatepassNo;
    private String vehicleNo;
    private String fromStore;
    private String toStore;
    private String itemName;
    private String status;
    private String createdOn;
    private int scopeId;

    public int getId() {
        return id;
    }

    public String getGatepassNo() {
        return gatepassNo;
    }

    public String getVehicleNo() {
        return vehicleNo;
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
}
