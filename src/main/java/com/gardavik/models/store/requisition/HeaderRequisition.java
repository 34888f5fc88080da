package com.gardavik.models.store.requisition;

import com.gardavik.models.store.requisition.items.MaterialItem;

/** A material requisition. */
public class HeaderRequisition extends RequisitionForm {
    private MaterialItem material;

    public void setMaterial(MaterialItem material) {
        this.material = material;
    }
}
