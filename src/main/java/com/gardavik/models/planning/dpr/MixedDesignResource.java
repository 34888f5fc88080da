package com.gardavik.models.planning.dpr;

import java.util.List;

/**
 * A resource that work at a BoQ item uses: of resource type 0 manpower, 1 mechanical, 2
 * material, 3 other, 4 mixed design (made of composites) or 5 conveyance.
 */
public class MixedDesignResource {
    private int id;
    private int resourceType;
    private String name;
    private String unit;
    private List<Composite> composites;

    public static class Composite {
        private int materialId;
        private double quantity;

        public int getMaterialId() {
            return materialId;
        }

        public double getQuantity() {
            return quantity;
        }
    }

    public int getId() {
        return id;
    }

    public int getResourceType() {
        return resourceType;
    }

    public String getName() {
        return name;
    }

    public String getUnit() {
        return unit;
    }

    public List<Composite> getComposites() {
        return composites;
    }

    @Override
    public String toString() {
        return name;
    }
}
