package com.gardavik.models.store.requisition;

import com.gardavik.models.store.requisition.items.CategoryItem;

public class EquipmentRequisition extends RequisitionForm {
    private CategoryItem category;

    public void setCategory(CategoryItem category) {
        this.category = category;
    }
}
