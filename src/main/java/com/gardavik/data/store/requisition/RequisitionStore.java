package com.gardavik.data.store.requisition;

import android.content.Context;

import com.android.volley.VolleyError;
import com.gardavik.models.ApiResponse;
import com.gardavik.models.store.requisition.ValidationResult;
import com.gardavik.network.ApiClient;
import com.gardavik.util.JsonParser;
import com.google.gson.Gson;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The requisition the details screen shows. A list puts the one it loaded here; a notification
 * has it fetched by id first.
 */
public final class RequisitionStore {
    private static final RequisitionStore INSTANCE = new RequisitionStore();
    private ValidationResult requisition;

    public interface Callback {
        void onResult(boolean success, String message);
    }

    public static RequisitionStore getInstance() {
        return INSTANCE;
    }

    public ValidationResult getRequisition() {
        return requisition;
    }

    public void setRequisition(ValidationResult requisition) {
        this.requisition = requisition;
    }

    /** Fetches the requisition into the store; the callback runs on the main thread. */
    public static void fetchDetails(Context context, int requisitionId, int departmentId, int empId, Callback callback) {
        JSONObject body = new JSONObject();
        try {
            body.put("REQUEST_TYPE_SENT", "GET_REQUISITION_DETAILS")
                    .put("requisition_id", requisitionId)
                    .put("department_id", departmentId)
                    .put("emp_id", empId);
        } catch (JSONException ignored) {
        }
        ApiClient.getInstance(context).postRequest(context, ApiClient.DEFAULT_URL, body, new ApiClient.ResponseListener() {
            @Override
            public void onResponse(JSONObject response) {
                ApiResponse answer = JsonParser.parseApiResponse(response);
                if (answer.getStatusCode() == 200)
                    INSTANCE.setRequisition(new Gson().fromJson(response.optJSONObject("data").toString(), ValidationResult.class));
                callback.onResult(answer.getStatusCode() == 200, answer.getMessage());
            }

            @Override
            public void onError(VolleyError error) {
                callback.onResult(false, "Could not load the requisition. Please try again.");
            }
        }, false);
    }
}
