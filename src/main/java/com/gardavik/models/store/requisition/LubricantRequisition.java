package com.gardavik.models.store.requisition;

import com.gardavik.models.store.requisition.items.CategoryItem;
import com.gardavik.models.store.requisition.items.EquipmentItem;
import com.gardavik.models.store.requisition.items.LubricantItem;
import com.gardavik.models.store.requisition.items.PartItem;

public class LubricantRequisition extends RequisitionForm {
    private CategoryItem category;
    private EquipmentItem equipment;
    private PartItem part;
    private LubricantItem lubricant;

    public void setCategory(CategoryItem category) {
        this.category = category;
    }

    public void setEquipment(EquipmentItem equipment) {
        this.equipment = equipment;
    }

    public void setPart(PartItem part) {
        this.part = part;
    }

    public void setLubricant(LubricantItem lubricant) {
        this.lubricant = lubricant;
    }
}
