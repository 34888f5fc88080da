package com.gardavik.models.store.mrn;

/**
 * A material of a purchase order: its rate terms, the quantity ordered and, on a trip, the
 * quantity sent, then what the receipt's item dialog records of it.
 */
public class MrnItem {
    private int materialId;
    private int indentId;
    private String name;
    private double price;
    private double discount;
    private double gst;
    private double quantity;
    private double receivedQuantity;
    private double acceptedQuantity;
    private double value;
    private String remark;
    private String batchNo;
    private String rackNo;
    private String expiryDate;

    public int getMaterialId() {
        return materialId;
    }

    public int getIndentId() {
        return indentId;
    }

    public String getName() {
        return name;
    }

    public double getPrice() {
        return price;
    }

    public double getDiscount() {
        return discount;
    }

    public double getGst() {
        return gst;
    }

    public double getQuantity() {
        return quantity;
    }

    public double getReceivedQuantity() {
        return receivedQuantity;
    }

    public void setReceivedQuantity(double receivedQuantity) {
        this.receivedQuantity = receivedQuantity;
    }

    public double getAcceptedQuantity() {
        return acceptedQuantity;
    }

    public void setAcceptedQuantity(double acceptedQuantity) {
        this.acceptedQuantity = acceptedQuantity;
    }

    public double getValue() {
        return value;
    }

    public void setValue(double value) {
        this.value = value;
    }

    public String getRemark() {
        return remark;
    }

    public void setRemark(String remark) {
        this.remark = remark;
    }

    public String getBatchNo() {
        return batchNo;
    }

    public void setBatchNo(String batchNo) {
        this.batchNo = batchNo;
    }

    public String getRackNo() {
        return rackNo;
    }

    public void setRackNo(String rackNo) {
        this.rackNo = rackNo;
    }

    public String getExpiryDate() {
        return expiryDate;
    }

    public void setExpiryDate(String expiryDate) {
        this.expiryDate = expiryDate;
    }

    @Override
    public String toString() {
        return name;
    }
}
