package com.gardavik.models.store.mrn;

import java.util.List;

/**
 * An approved purchase order as material is sent and received against it: its header and the
 * materials still to come, and the chainages of its site.
 */
public class MrnPo {
    private int poId;
    private String poNo;
    private String poDate;
    private double poFreight;
    private int departmentId;
    private double poValue;
    private double poTax;
    private int supplierId;
    private String supplierName;
    private String supplierAddress;
    private String storeKeeper;
    private String storeIncharge;
    private String storeName;
    private List<MrnItem> items;
    private List<Chainage> chainages;

    public int getPoId() {
        return poId;
    }

    public String getPoNo() {
        return poNo;
    }

    public String getPoNumber() {
        return getPoNo();
    }

    public String getPoDate() {
        return poDate;
    }

    public double getPoFreight() {
        return poFreight;
    }

    public int getDepartmentId() {
        return departmentId;
    }

    public double getPoValue() {
        return poValue;
    }

    public double getPoTax() {
        return poTax;
    }

    public int getSupplierId() {
        return supplierId;
    }

    public String getSupplierName() {
        return supplierName;
    }

    public String getSupplierAddress() {
        return supplierAddress;
    }

    public String getStoreKeeper() {
        return storeKeeper;
    }

    public String getStoreIncharge() {
        return storeIncharge;
    }

    public String getStoreName() {
        return storeName;
    }

    public List<MrnItem> getItems() {
        return items;
    }

    /** The chainages of the site the order delivers to. */
    public List<Chainage> getChainages() {
        return chainages;
    }
}
