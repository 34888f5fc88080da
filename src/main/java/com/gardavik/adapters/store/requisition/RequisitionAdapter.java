package com.gardavik.adapters.store.requisition;

import android.content.Context;

import com.gardavik.adapters.ListRowAdapter;
import com.gardavik.models.store.requisition.ValidationResult;
import com.gardavik.util.StringUtils;

public class RequisitionAdapter extends ListRowAdapter<ValidationResult> {

    public RequisitionAdapter(Context context, OnRowClickListener listener) {
        super(listener);
    }

    public void resetSelection() {
        clearSelection();
    }

    @Override
    protected int getId(ValidationResult item) {
        return item.getId();
    }

    @Override
    protected void bind(Holder holder, ValidationResult item) {
        holder.title.setText(item.getRequisitionNo());
        holder.subtitle.setText(item.getItemName() + " × " + StringUtils.formatDouble(item.getQuantity()));
        holder.details.setText(item.getDepartmentName() + " · " + item.getCreatedOn());
        holder.status.setText(item.getStatus());
    }
}
