package com.gardavik.models.planning.dpr;

import java.util.ArrayList;
import java.util.List;

/** The work of a BoQ item at a chainage (total, done, approved) and the resources it may use. */
public class ChainageBoqDetails {
    private String boqName;
    private String unit;
    private double totalWork;
    private double totalWorkDone;
    private double totalWorkApproved;
    private List<ChainageBoqResource> chainageBoqs;
    private List<MixedDesignResource> resources = new ArrayList<>();

    public String getBoqName() {
        return boqName;
    }

    public String getUnit() {
        return unit;
    }

    public double getTotalWork() {
        return totalWork;
    }

    public double getTotalWorkDone() {
        return totalWorkDone;
    }

    public double getTotalWorkApproved() {
        return totalWorkApproved;
    }

    public List<ChainageBoqResource> getChainageBoqs() {
        return chainageBoqs;
    }

    public List<MixedDesignResource> getResources() {
        return resources;
    }
}
