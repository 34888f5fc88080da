package com.gardavik.models.store.indent;

import com.gardavik.models.JsonParcelable;

/**
 * A material an indent asks for.
 */
public class IndentMaterial extends JsonParcelable {
    public static final Creator<IndentMaterial> CREATOR = creator(IndentMaterial.class);

    private int id;
    private String name;
    private String specification;
    private String unit;
    private double quantity;
    private String status;

    public int getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getSpecification() {
        return specification;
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

    public String getStatus() {
        return status;
    }
}
