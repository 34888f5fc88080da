/*
 * Submits an employee request of a given type and loads earlier requests of that type page by
 * page. submitRequest sends a multipart upload when a file is attached and a JSON post otherwise.
 * It returns a RequestItem built locally for immediate display and later reports the server
 * outcome on uploadStatusLiveData as ApiResponse 161 with a success message or 162 with a failure
 * message. fetchRequests adds each parsed page to requestList, which a refresh clears first, and
 * posts the accumulated list.
 */
package com.gardavik.attendance2;

import android.content.Context;

import androidx.lifecycle.MutableLiveData;

import com.gardavik.models.ApiResponse;
import com.gardavik.models.AttachedFile;
import com.gardavik.model.RequestItem;
import com.gardavik.network.ApiClient;
import com.gardavik.network.FileUploader.ImageUploadRequest;
import com.gardavik.tasks.RequestParseTask;
import com.gardavik.util.DateUtils;
import com.gardavik.util.FileUtils;
import com.gardavik.util.SessionManager;
import com.gardavik.util.StringUtils;

import com.android.volley.VolleyError;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class RequestViewModel extends BaseViewModel {
    /**
     * Accumulates pages across fetchRequests calls; the same list instance is posted every time,
     * so observers receive one object that keeps growing.
     */
    private List<RequestItem> requestList;
    private MutableLiveData<List<RequestItem>> requestsLiveData;
    private MutableLiveData<ApiResponse> uploadStatusLiveData;

    public RequestViewModel(Context context) {
        initialize();

        requestList = new ArrayList<>();
        requestsLiveData = new MutableLiveData<>();
        uploadStatusLiveData = new MutableLiveData<>();
    }


    /**
     * requestType chooses both the request name and the body key that carries the duration,
     * through DateUtils. The returned item is built before the server answers, so it does not
     * reflect whether the submission succeeded.
     */
    public RequestItem submitRequest(int requestType, int duration, String comment, AttachedFile file) {
        if (file != null) {
            // With an attachment the request is sent as a multipart upload
            HashMap<String, String> paramMap = new HashMap<>();
            // false selects the submit form of the request name; fetchRequests passes true for the
            // listing form.
            paramMap.put("REQUEST_TYPE_SENT", DateUtils.getRequestType(requestType, false));
            paramMap.put(DateUtils.getRequestKey(requestType), StringUtils.formatValue(duration));
            paramMap.put("comment", comment);
            paramMap.put("emp_id", String.valueOf(SessionManager.getEmpId()));

            // The upload carries exactly one file, read from the attachment's path.
            List files = new ArrayList<>();
            files.add(FileUtils.getUploadFile(SessionManager.getAppContext(), file.getPath()));

            // The upload's outcome is sent to onUploadError or onUploadSuccess, which publish the
            // same codes the JSON branch uses.
            ImageUploadRequest uploadRequest = new ImageUploadRequest(requestType,
                    error -> onUploadError(error),
                    response -> onUploadSuccess(response),
                    files, "http://store.example/Services/V1", 149, paramMap);
            getApiClient().addRequest(uploadRequest);

            // The attachment's path and file name are included so the item can show the attachment
            // before the server responds.
            return new RequestItem(SessionManager.getEmpName(), SessionManager.getEmpId(), comment, file.getPath(), file.getFileName());
        } else {
            JSONObject jsonObject = new JSONObject();
            try {
                jsonObject.put("REQUEST_TYPE_SENT", DateUtils.getRequestType(requestType, false));
                jsonObject.put(DateUtils.getRequestKey(requestType), StringUtils.formatValue(duration));
                jsonObject.put("comment", comment);
                // emp_id is sent as a string here, whereas fetchRequests sends it as a number.
                jsonObject.put("emp_id", String.valueOf(SessionManager.getEmpId()));
            } catch (JSONException e) {
                e.printStackTrace();
            }

            getApiClient().postRequest("http://store.example/Services/V1", jsonObject, new ApiClient.ResponseListener() {
                @Override
                public void onError(VolleyError error) {
                    uploadStatusLiveData.postValue(new ApiResponse(162, "Couldn't update to server!"));
                }

                @Override
                public void onResponse(JSONObject response) {
                    // Any response counts as success; its body is not read.
                    uploadStatusLiveData.postValue(new ApiResponse(161, "Upload to server was successful!"));
                }
            }, false);

            return new RequestItem(SessionManager.getEmpName(), SessionManager.getEmpId(), comment);
        }
    }

    /**
     * The response text is ignored; reaching this callback is treated as success.
     */
    private void onUploadSuccess(String response) {
        uploadStatusLiveData.postValue(new ApiResponse(161, "Upload to server was successful!"));
    }

    private void onUploadError(VolleyError error) {
        uploadStatusLiveData.postValue(new ApiResponse(162, "Couldn't update to server!"));
    }


    /**
     * Fetches one page of requests of the given type. pageNo goes under the same type-specific key
     * that submitRequest uses for the duration, and isRefresh clears the accumulated list before
     * the request is sent.
     */
    public void fetchRequests(int requestType, int pageNo, boolean isRefresh) {
        if (isRefresh) {
            requestList.clear();
        }

        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("REQUEST_TYPE_SENT", DateUtils.getRequestType(requestType, true));
            jsonObject.put(DateUtils.getRequestKey(requestType), pageNo);
            jsonObject.put("emp_id", SessionManager.getEmpId());
        } catch (Exception e) {
            e.printStackTrace();
        }

        getApiClient().postDefault(jsonObject, new ApiClient.ResponseListener() {
            @Override
            public void onError(VolleyError error) {
                requestsLiveData.postValue(null);
            }

            @Override
            public void onResponse(JSONObject response) {
                // baseUrl is read from the same response and passed to the parse task together
                // with the request type and employee id.
                if (response.optJSONArray("result_data") != null) {
                    JSONArray jsonArray = response.optJSONArray("result_data");
                    String baseUrl = response.optString("baseUrl");

                    new RequestParseTask(requestType, SessionManager.getEmpId(), baseUrl, (success, data) -> {
                        // Pages are appended, not replaced; for example, two pages of 10 give a
                        // posted list of 20 unless a refresh cleared it in between.
                        requestList.addAll(data);
                        requestsLiveData.postValue(requestList);
                    }).execute(jsonArray.toString());
                } else {
                    // null signals a missing "result_data"; requestList keeps the pages already
                    // loaded.
                    requestsLiveData.postValue(null);
                }
            }
        }, false);
    }

    public MutableLiveData<List<RequestItem>> getRequestsLiveData() {
        return requestsLiveData;
    }

    public MutableLiveData<ApiResponse> getUploadStatusLiveData() {
        return uploadStatusLiveData;
    }
}
