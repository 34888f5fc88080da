package com.gardavik.data.store.mrn;

import com.android.volley.Response;
import com.gardavik.data.store.StoreRequest;
import com.gardavik.models.AttachedFile;
import com.gardavik.network.ApiClient;
import com.gardavik.network.FileUploader;
import com.gardavik.util.FileUtils;
import com.gardavik.util.SessionManager;

import org.json.JSONObject;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The supplier trip and material receipt operations of the services endpoint: suppliers with
 * their approved orders and the site's chainages, a new trip, a trip by its QR code, and an MRN
 * with its files.
 */
public class MrnSupplierRepository {

    /** query holds the search text. */
    public void loadSuppliers(JSONObject query, StoreRequest.Callback callback) {
        StoreRequest.send("GET_MRN_SUPPLIERS", query, callback);
    }

    public void createTrip(JSONObject trip, StoreRequest.Callback callback) {
        StoreRequest.send("ADD_SUPPLIER_TRIP", trip, callback);
    }

    public void loadTrip(String code, StoreRequest.Callback callback) {
        StoreRequest.send("GET_TRIP", StoreRequest.params("code", code), callback);
    }

    public void submitMrn(JSONObject mrn, StoreRequest.Callback callback) {
        StoreRequest.send("ADD_MATERIAL_RECEIPT", mrn, callback);
    }

    public void uploadMrnFiles(int mrnId, List<AttachedFile> attachments, Response.Listener<String> listener,
                               Response.ErrorListener errorListener) {
        List<File> files = new ArrayList<>();
        for (AttachedFile attachment : attachments)
            files.add(FileUtils.getFile(SessionManager.getAppContext(), attachment.getPath()));
        Map<String, String> params = new HashMap<>();
        params.put("REQUEST_TYPE_SENT", "MRN_FILES");
        params.put("mrn_id", String.valueOf(mrnId));
        SessionManager.getApiClient().add(new FileUploader.ImageUploadRequest(errorListener, listener, files,
                ApiClient.DEFAULT_URL, 0, params));
    }
}
