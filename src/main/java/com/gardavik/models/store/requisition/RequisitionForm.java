package com.gardavik.models.store.requisition;

import com.gardavik.models.store.requisition.items.ItemSelection;
import com.gardavik.models.store.requisition.items.ValidationError;

/**
 * What every requisition form fills: priority, what it is for, quantity and remarks; the
 * subclasses add the item picked.
 */
public abstract class RequisitionForm {
    private ValidationError priority;
    private int purposeIndex;
    private ItemSelection purpose;
    private double quantity;
    private String remarks;

    public boolean hasValidationError() {
        return priority != null;
    }

    public void setValidationError(ValidationError priority) {
        this.priority = priority;
    }

    public void setQuantity(double quantity) {
        this.quantity = quantity;
    }

    public void setRemarks(String remarks) {
        this.remarks = remarks;
    }

    public void setSelection(int index, ItemSelection purpose) {
        purposeIndex = index;
        this.purpose = purpose;
    }
}
