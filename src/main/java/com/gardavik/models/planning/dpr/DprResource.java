package com.gardavik.models.planning.dpr;

/** A resource used for the work of a DPR, with the quantity used. */
public class DprResource {
    private final MixedDesignResource resource;
    private final double quantity;

    public DprResource(MixedDesignResource resource, double quantity) {
        this.resource = resource;
        this.quantity = quantity;
    }

    public int getResourceType() {
        return resource.getResourceType();
    }

    public MixedDesignResource getManpower() {
        return resource;
    }

    public MixedDesignResource getMechanical() {
        return resource;
    }

    public MixedDesignResource getMaterial() {
        return resource;
    }

    public MixedDesignResource getOther() {
        return resource;
    }

    public MixedDesignResource getMixedDesign() {
        return resource;
    }

    public MixedDesignResource getConveyance() {
        return resource;
    }

    public double getQuantity() {
        return quantity;
    }
}
