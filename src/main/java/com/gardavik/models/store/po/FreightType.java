package com.gardavik.models.store.po;

/**
 * How freight is charged on a purchase order; only the "Value" type carries an amount.
 */
public class FreightType {
    private int id;
    private String name;

    public int getId() {
        return id;
    }

    public String getName() {
        return name;
    }
}
