package com.gardavik.repository.profile;

import android.content.Context;

import androidx.lifecycle.MutableLiveData;

import com.android.volley.VolleyError;
import com.gardavik.models.document.DocumentType;
import com.gardavik.models.loan.FileModel;
import com.gardavik.network.ApiClient;
import com.gardavik.util.SessionManager;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * The employee's profile documents: the document types the company keeps, and saving the
 * uploaded files as the employee's documents.
 */
public class ProfileRepository {
    private static final String BASE = "http://api.example:81/api/";
    private final Context context;
    private final MutableLiveData<ArrayList<DocumentType>> documentTypes = new MutableLiveData<>();

    public ProfileRepository(Context context) {
        this.context = context.getApplicationContext();
    }

    public MutableLiveData<ArrayList<DocumentType>> getDocumentTypes() {
        return documentTypes;
    }

    public void loadDocumentTypes() {
        SessionManager.getApiClient().getRequest(context, BASE + "hrm_master/v1/document_types?companyId=" + SessionManager.getCompanyId(),
                new ApiClient.ResponseListener() {
                    @Override
                    public void onResponse(JSONObject response) {
                        ArrayList<DocumentType> types = new Gson().fromJson(String.valueOf(response.optJSONArray("data")),
                                new TypeToken<ArrayList<DocumentType>>() {
                                }.getType());
                        documentTypes.setValue(types != null ? types : new ArrayList<>());
                    }

                    @Override
                    public void onError(VolleyError error) {
                        documentTypes.setValue(new ArrayList<>());
                    }
                }, false, false, null);
    }

    /** Saves the files (uploaded, so with their file ids) as the employee's documents. */
    public void saveDocuments(List<FileModel> files) {
        JSONObject body = new JSONObject();
        try {
            JSONArray documents = new JSONArray();
            for (FileModel file : files)
                documents.put(new JSONObject().put("documentTypeId", file.getDocumentTypeId())
                        .put("fileId", file.getFileId()).put("name", file.getFileName()));
            body.put("empId", SessionManager.getEmpId()).put("documents", documents);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        SessionManager.getApiClient().postRequest(context, BASE + "employee/v1/employee/documents", body,
                new ApiClient.ResponseListener() {
                    @Override
                    public void onError(VolleyError error) {
                    }
                }, false);
    }
}
