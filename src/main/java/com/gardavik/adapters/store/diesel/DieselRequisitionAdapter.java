package com.gardavik.adapters.store.diesel;

import com.gardavik.adapters.ListRowAdapter;
import com.gardavik.util.StringUtils;
import com.gardavik.venue.Diesel;

/**
 * The rows of the open diesel requisitions: number, what or whom the diesel is for, and the
 * quantity asked.
 */
public class DieselRequisitionAdapter extends ListRowAdapter<Diesel> {

    public DieselRequisitionAdapter(OnRowClickListener listener) {
        super(listener);
    }

    @Override
    protected int getId(Diesel item) {
        return item.id;
    }

    @Override
    protected void bind(Holder holder, Diesel item) {
        holder.title.setText(StringUtils.formatTitle("Requisition", item.getRequisitionNo()));
        holder.subtitle.setText(item.isContract() ? item.getIssueToName()
                : StringUtils.isBlank(item.getVehicleNumber()) ? item.getAssetCode() : item.getVehicleNumber());
        holder.status.setText(StringUtils.formatDouble(item.getRequestedQty()) + " Ltrs");
    }
}
