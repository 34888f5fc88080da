package com.gardavik.models.store.requisition;

import com.gardavik.models.store.requisition.items.CategoryItem;
import com.gardavik.models.store.requisition.items.EquipmentItem;
import com.gardavik.models.store.requisition.items.ItemSelection;
import com.gardavik.models.store.requisition.items.PartItem;
import com.gardavik.models.store.requisition.items.ValidationError;

/** A mechanical (part) requisition; the mechanical form names the common members its own way. */
public class RequisitionEntry extends RequisitionForm {
    private CategoryItem category;
    private EquipmentItem equipment;
    private PartItem part;

    public boolean hasOwner() {
        return hasValidationError();
    }

    public void setOwner(ValidationError priority) {
        setValidationError(priority);
    }

    public void setDescription(String description) {
        setRemarks(description);
    }

    public void putItem(int key, ItemSelection purpose) {
        setSelection(key, purpose);
    }

    public void setCategory(CategoryItem category) {
        this.category = category;
    }

    public void setEquipment(EquipmentItem equipment) {
        this.equipment = equipment;
    }

    public void setPart(PartItem part) {
        this.part = part;
    }
}
