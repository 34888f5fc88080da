package com.gardavik.models.store.po;

/**
 * A material line of a purchase order. Its amount is quantity × price, less the discount (%),
 * plus packing and forwarding, plus GST (%) on that.
 */
public class PoMaterial {
    private int id;
    private String name;
    private String unit;
    private double quantity;
    private double price;
    private double discount;
    private double pf;
    private double gst;

    public int getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getUnit() {
        return unit;
    }

    public double getQuantity() {
        return quantity;
    }

    public void setQuantity(double quantity) {
        this.quantity = quantity;
    }

    public double getPrice() {
        return price;
    }

    public void setPrice(double price) {
        this.price = price;
    }

    public double getDiscount() {
        return discount;
    }

    public void setDiscount(double discount) {
        this.discount = discount;
    }

    public double getPf() {
        return pf;
    }

    public void setPf(double pf) {
        this.pf = pf;
    }

    public double getGst() {
        return gst;
    }

    public void setGst(double gst) {
        this.gst = gst;
    }

    public double getAmount() {
        double value = quantity * price * (1 - discount / 100) + pf;
        return value * (1 + gst / 100);
    }
}
