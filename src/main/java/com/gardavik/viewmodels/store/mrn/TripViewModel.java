package com.gardavik.viewmodels.store.mrn;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModel;

import com.gardavik.data.store.StoreRequest;
import com.gardavik.data.store.mrn.MrnSupplierRepository;
import com.gardavik.data.store.mrn.TripStore;
import com.gardavik.models.DieselSlip;
import com.gardavik.models.store.mrn.Chainage;
import com.gardavik.models.store.mrn.MrnItem;
import com.gardavik.models.store.mrn.MrnPo;
import com.gardavik.models.store.mrn.Trip;

import org.json.JSONObject;

/**
 * Creates a supplier trip for the order and chainage picked, and finds a trip by the code its QR
 * holds. A failure comes as a message.
 */
public class TripViewModel extends ViewModel {
    private final MrnSupplierRepository repository = new MrnSupplierRepository();
    private final MutableLiveData<Trip> trip = new MutableLiveData<>();
    private final MutableLiveData<DieselSlip> message = new MutableLiveData<>();

    public void createTrip(MrnItem item, double quantity, String vehicleNo, String driverName) {
        TripStore store = TripStore.getInstance();
        MrnPo po = store.getPo();
        Chainage chainage = store.getChainage();
        repository.createTrip(StoreRequest.params("supplier_id", store.getSupplier().getId(), "po_id", po.getPoId(),
                "chainage_id", chainage.getId(), "material_id", item.getMaterialId(), "quantity", quantity,
                "vehicle_no", vehicleNo, "driver_name", driverName), this::onTrip);
    }

    public void loadTrip(String code) {
        repository.loadTrip(code, this::onTrip);
    }

    private void onTrip(boolean success, String text, JSONObject answer) {
        if (success)
            trip.setValue(StoreRequest.parse(answer.optJSONObject("data"), Trip.class));
        else
            message.setValue(new DieselSlip("Trip", text));
    }

    public LiveData<Trip> getTrip() {
        return trip;
    }

    public LiveData<DieselSlip> getMessage() {
        return message;
    }
}
