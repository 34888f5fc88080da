package com.gardavik.models.store.requisition.items;

public class MaterialItem extends SearchResult {
    private String productCode;
    private String maker;
    private String specifications;
    private String unit;

    public MaterialItem() {
    }

    public MaterialItem(String name, String productCode, String maker, String specifications) {
        super(name);
        this.productCode = productCode;
        this.maker = maker;
        this.specifications = specifications;
    }

    public String getProductCode() {
        return productCode;
    }

    public String getMaker() {
        return maker;
    }

    public String getSpecifications() {
        return specifications;
    }

    public String getUnit() {
        return unit;
    }
}
