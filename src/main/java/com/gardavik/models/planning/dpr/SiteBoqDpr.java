package com.gardavik.models.planning.dpr;

/** A filed daily progress report. */
public class SiteBoqDpr {
    private int id;
    private String boqName;
    private String chainageName;
    private double quantity;
    private long dprFilingDate;
    private String description;

    public int getId() {
        return id;
    }

    public String getBoqName() {
        return boqName;
    }

    public String getChainageName() {
        return chainageName;
    }

    public double getQuantity() {
        return quantity;
    }

    public long getDprFilingDate() {
        return dprFilingDate;
    }

    public String getDescription() {
        return description;
    }
}
