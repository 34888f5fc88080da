package com.gardavik.attendance2.sync.slips;

import com.gardavik.data.store.StoreRequest;
import com.gardavik.venue.Diesel;

import org.json.JSONObject;

import java.util.Arrays;

/**
 * The DAILY_ISSUE_SLIP form of a slip: issued or rejected (then the stock fields hold the
 * reason), to a person (contractual, employee) or to equipment with its readings.
 */
public class DieselJsonBuilder {
    private static final DieselJsonBuilder INSTANCE = new DieselJsonBuilder();

    public static DieselJsonBuilder getInstance() {
        return INSTANCE;
    }

    public JSONObject buildContractJson(Diesel slip) {
        return build(slip, "issue_to", slip.issueTo,
                "is_diesel_requisition_for_contractor", slip.issueType == 1 ? 1 : 0,
                "is_diesel_requisition_for_employee", slip.issueType == 2 ? 1 : 0);
    }

    public JSONObject buildVehicleJson(Diesel slip) {
        return build(slip, "equipment_id", slip.equipmentId, "current_odometer", slip.currentOdometer,
                "distance", slip.distance, "odo_defective", slip.odoDefective ? 1 : 0,
                "running_status", slip.runningStatus, "gps_distance", slip.gpsDistance);
    }

    private JSONObject build(Diesel slip, Object... pairs) {
        Object[] common = {"requisition_id", slip.id, "issue_quantity", slip.issueQuantity,
                "current_fuel", slip.currentFuel, "stock_id", slip.stockId, "stock_name", slip.stockName,
                "issued_by", slip.issuedBy, "issued_name", slip.issuedName, "issued_date", slip.issuedDate,
                "latitude", slip.latitude, "longitude", slip.longitude, "is_rejected", slip.rejected ? 1 : 0,
                "rejected_by", slip.rejectedBy, "rejected_at", slip.rejectedAt, "amount", slip.amount};
        Object[] all = Arrays.copyOf(common, common.length + pairs.length);
        System.arraycopy(pairs, 0, all, common.length, pairs.length);
        return StoreRequest.params(all);
    }
}
