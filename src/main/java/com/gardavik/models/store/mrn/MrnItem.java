package com.gardavik.models.store.mrn;

/**
 * A material of a purchase order: its rate terms, the quantity ordered and, on a trip, the
 * quantity sent.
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

    @Override
    public String toString() {
        return name;
    }
}
