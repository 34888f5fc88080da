package com.gardavik.viewmodels.store.mrn;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModel;

import com.gardavik.data.store.mrn.MrnSupplierRepository;
import com.gardavik.data.store.mrn.TripStore;
import com.gardavik.models.ApiResponse;
import com.gardavik.models.AttachedFile;
import com.gardavik.models.store.mrn.MrnItem;
import com.gardavik.models.store.mrn.MrnPo;
import com.gardavik.models.store.mrn.Trip;

import org.json.JSONObject;

import java.util.List;

/**
 * Records the material receipt of the scanned trip: the MRN, then its files. Answers: 161 done,
 * 162 the MRN stands but its files did not go up, 164 the server out of reach, 165 refused.
 */
public class MrnViewModel extends ViewModel {
    private final MrnSupplierRepository repository = new MrnSupplierRepository();
    private final Trip trip = TripStore.getInstance().getTrip();
    private final MutableLiveData<ApiResponse> mrnResponse = new MutableLiveData<>();

    public MrnPo getPo() {
        return trip.getPo();
    }

    /** The trip's material. */
    public MrnItem getSelectedItem() {
        return trip.getItem();
    }

    /** The receipt is tied to the trip it records. */
    public void submitMrn(JSONObject mrn, List<AttachedFile> attachments) {
        JSONObject data = mrn.optJSONObject("data");
        try {
            data.put("trip_id", trip.getId());
        } catch (Exception e) {
            throw new IllegalArgumentException(e);
        }
        repository.submitMrn(mrn, (success, message, answer) -> {
            if (!success) {
                mrnResponse.setValue(new ApiResponse(answer == null ? 164 : 165, message));
                return;
            }
            repository.uploadMrnFiles(answer.optJSONObject("data").optInt("mrn_id"), attachments,
                    uploaded -> mrnResponse.setValue(new ApiResponse(161, message)),
                    error -> mrnResponse.setValue(new ApiResponse(162, "The MRN is recorded, but its files could not be uploaded.")));
        });
    }

    public LiveData<ApiResponse> getMrnResponse() {
        return mrnResponse;
    }
}
