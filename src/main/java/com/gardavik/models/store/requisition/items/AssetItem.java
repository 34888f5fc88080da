package com.gardavik.models.store.requisition.items;

/** A vehicle or machine that takes diesel. */
public class AssetItem extends SearchResult {
    private String regNumber;
    private String assetCode;
    private double lastReading;

    public String getRegNumber() {
        return regNumber;
    }

    public String getAssetCode() {
        return assetCode;
    }

    public double getLastReading() {
        return lastReading;
    }
}
