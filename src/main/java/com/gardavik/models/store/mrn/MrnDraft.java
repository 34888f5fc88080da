package com.gardavik.models.store.mrn;

/**
 * The header of a material receipt (MRN) as the form collects it before it is sent.
 */
public class MrnDraft {
    private int siteId;
    private int empId;
    private String supplierId;
    private String purchaseOrderId;
    private String mrnDate;
    private String date;
    private String billDate;
    private String billNo;
    private String truckNo;
    private String transportNo;
    private String poFreight;
    private String freightAfterGst;
    private String freightGst;
    private String poDepartmentId;
    private String inwardNo;
    private String inwardDate;
    private String poValue;
    private String poTax;
    private String amendedType;
    private String freight;
    private String storeKeeper;
    private String storeIncharge;

    public int getSiteId() {
        return siteId;
    }

    public void setSiteId(int siteId) {
        this.siteId = siteId;
    }

    public int getEmpId() {
        return empId;
    }

    public void setEmpId(int empId) {
        this.empId = empId;
    }

    public String getSupplierId() {
        return supplierId;
    }

    public void setSupplierId(String supplierId) {
        this.supplierId = supplierId;
    }

    public String getPurchaseOrderId() {
        return purchaseOrderId;
    }

    public void setPurchaseOrderId(String purchaseOrderId) {
        this.purchaseOrderId = purchaseOrderId;
    }

    public String getMrnDate() {
        return mrnDate;
    }

    public void setMrnDate(String mrnDate) {
        this.mrnDate = mrnDate;
    }

    public String getDate() {
        return date;
    }

    public void setDate(String date) {
        this.date = date;
    }

    public String getBillDate() {
        return billDate;
    }

    public void setBillDate(String billDate) {
        this.billDate = billDate;
    }

    public String getBillNo() {
        return billNo;
    }

    public void setBillNo(String billNo) {
        this.billNo = billNo;
    }

    public String getTruckNo() {
        return truckNo;
    }

    public void setTruckNo(String truckNo) {
        this.truckNo = truckNo;
    }

    public String getTransportNo() {
        return transportNo;
    }

    public void setTransportNo(String transportNo) {
        this.transportNo = transportNo;
    }

    public void setPoFreight(String poFreight) {
        this.poFreight = poFreight;
    }

    public String getFreightAfterGst() {
        return freightAfterGst;
    }

    public void setFreightAfterGst(String freightAfterGst) {
        this.freightAfterGst = freightAfterGst;
    }

    public String getFreightGst() {
        return freightGst;
    }

    public void setFreightGst(String freightGst) {
        this.freightGst = freightGst;
    }

    public String getPoDepartmentId() {
        return poDepartmentId;
    }

    public void setPoDepartmentId(String poDepartmentId) {
        this.poDepartmentId = poDepartmentId;
    }

    public String getInwardNo() {
        return inwardNo;
    }

    public void setInwardNo(String inwardNo) {
        this.inwardNo = inwardNo;
    }

    public String getInwardDate() {
        return inwardDate;
    }

    public void setInwardDate(String inwardDate) {
        this.inwardDate = inwardDate;
    }

    public void setPoValue(String poValue) {
        this.poValue = poValue;
    }

    public void setPoTax(String poTax) {
        this.poTax = poTax;
    }

    public void setAmendedType(String amendedType) {
        this.amendedType = amendedType;
    }

    public String getFreight() {
        return freight;
    }

    public void setFreight(String freight) {
        this.freight = freight;
    }

    public String getStoreKeeper() {
        return storeKeeper;
    }

    public void setStoreKeeper(String storeKeeper) {
        this.storeKeeper = storeKeeper;
    }

    public String getStoreIncharge() {
        return storeIncharge;
    }

    public void setStoreIncharge(String storeIncharge) {
        this.storeIncharge = storeIncharge;
    }
}
