package com.gardavik.ui.attendance;

import android.content.Context;
import android.widget.Toast;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModel;
import androidx.lifecycle.ViewModelProvider;

import com.android.volley.VolleyError;
import com.gardavik.facerecognition.model.RemovedEmployee;
import com.gardavik.facerecognition.model.SyncState;
import com.gardavik.models.ApiResponse;
import com.gardavik.models.AttachedFile;
import com.gardavik.network.ApiClient;
import com.gardavik.network.FileUploader;
import com.gardavik.repository.AttendanceRepository;
import com.gardavik.util.PrefUtils;
import com.gardavik.util.SessionManager;
import com.gardavik.venue.Venue;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Face attendance: the employee's last entry, marking attendance (kept on the device and sent
 * later when the server cannot be reached), and uploading the face file.
 */
public class AttendanceViewModel extends ViewModel {
    /** The preference holding the entries marked on this device (JSON list of Venue). */
    public static final String ENTRIES_KEY = "face_attendance";
    private static final String URL = "http://attendance-api.example:81/api/employee/";
    private static final int MAX_UPLOAD_ATTEMPTS = 3;

    private final AttendanceRepository repository;
    private final Context context = SessionManager.getAppContext();
    private final MutableLiveData<ApiResponse> apiResponse = new MutableLiveData<>();
    private final MutableLiveData<Venue> attendanceResult = new MutableLiveData<>();
    private final MutableLiveData<Venue> lastAttendance = new MutableLiveData<>();
    private final MutableLiveData<List<Venue>> attendanceRecords = new MutableLiveData<>();
    private final MutableLiveData<Venue> pendingAttendance = new MutableLiveData<>();
    private final MutableLiveData<SyncState> syncResult = new MutableLiveData<>();

    public AttendanceViewModel(AttendanceRepository repository) {
        this.repository = repository;
    }

    public LiveData<ApiResponse> apiResponse() {
        return apiResponse;
    }

    public LiveData<Venue> attendanceResult() {
        return attendanceResult;
    }

    public LiveData<Venue> lastAttendance() {
        return lastAttendance;
    }

    public LiveData<List<Venue>> getAttendanceRecords() {
        return attendanceRecords;
    }

    public LiveData<Venue> getPendingAttendance() {
        return pendingAttendance;
    }

    public LiveData<SyncState> getSyncResult() {
        return syncResult;
    }

    private List<Venue> entries() {
        List<Venue> entries = new Gson().fromJson(PrefUtils.getString(context, ENTRIES_KEY), new TypeToken<List<Venue>>() {
        }.getType());
        return entries != null ? entries : new ArrayList<>();
    }

    private void saveEntries(List<Venue> entries) {
        PrefUtils.putString(context, ENTRIES_KEY, new Gson().toJson(entries));
    }

    private void store(Venue venue) {
        List<Venue> entries = entries();
        entries.removeIf(entry -> entry.getTimestamp() == venue.getTimestamp());
        entries.add(venue);
        saveEntries(entries);
    }

    public void loadAttendanceRecords() {
        attendanceRecords.setValue(entries());
    }

    /** The oldest entry not yet on the server, or null. */
    public void loadPendingAttendance() {
        Venue pending = null;
        for (Venue entry : entries()) {
            if (entry.getLevel() == 0) {
                pending = entry;
                break;
            }
        }
        pendingAttendance.setValue(pending);
    }

    private void post(String path, JSONObject body, ApiClient.ResponseListener listener) {
        try {
            body.put("companyId", SessionManager.getCompanyId());
            body.put("markedBy", SessionManager.getUserId());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        repository.getApiClient().postRequest(context, URL + path, body, listener, false);
    }

    private void toast(String message) {
        Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
    }

    /** The employee's last face attendance, or null when there is none. */
    public void fetchEmployeeStatus(String employeeCode) {
        JSONObject body = new JSONObject();
        try {
            body.put("employeeCode", employeeCode);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        post("getEmpLastAttendance", body, new ApiClient.ResponseListener() {
            @Override
            public void onResponse(JSONObject response) {
                if (response.optInt("status") != 200) {
                    toast(response.optString("message"));
                    return;
                }
                JSONObject last = response.optJSONObject("data") == null ? null
                        : response.optJSONObject("data").optJSONObject("lastAttendance");
                Venue venue = null;
                if (last != null) {
                    venue = new Venue();
                    venue.setCity(last.optString("employeeCode"));
                    venue.setDescription(last.optString("timestamp"));
                    venue.setRating(last.optInt("checkInState"));
                }
                lastAttendance.setValue(venue);
            }

            @Override
            public void onError(VolleyError error) {
                toast("Something went wrong!");
            }
        });
    }

    private JSONObject attendanceBody(Venue venue) {
        JSONObject body = new JSONObject();
        try {
            body.put("employeeCode", venue.getCity());
            body.put("latitude", venue.getLatitude());
            body.put("longitude", venue.getLongitude());
            body.put("timestamp", venue.getDescription());
            body.put("ipAddress", venue.getUrl());
            body.put("checkInState", venue.getRating());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return body;
    }

    /** Sends the entry; when the server cannot be reached it is kept to be sent later. */
    public void submitAttendance(Venue venue) {
        venue.setTimestamp(System.currentTimeMillis());
        post("markEmpAttendance", attendanceBody(venue), new ApiClient.ResponseListener() {
            @Override
            public void onResponse(JSONObject response) {
                if (response.optInt("status") == 200) {
                    venue.setLevel(1);
                    store(venue);
                    attendanceResult.setValue(venue);
                } else {
                    toast(response.optString("message"));
                }
            }

            @Override
            public void onError(VolleyError error) {
                if (error.networkResponse == null) {
                    venue.setLevel(0);
                    store(venue);
                    attendanceResult.setValue(venue);
                } else {
                    toast("Something went wrong!");
                }
            }
        });
    }

    /**
     * Sends the kept entry with this timestamp (its check-in state as stored). A refused entry is
     * dropped; an unreachable server leaves it waiting.
     */
    public void syncAttendance(long timestamp, String city, double latitude, double longitude, String description, String url) {
        Venue venue = null;
        for (Venue entry : entries()) {
            if (entry.getTimestamp() == timestamp) {
                venue = entry;
            }
        }
        if (venue == null) {
            return;
        }
        Venue pending = venue;
        post("markEmpAttendance", attendanceBody(pending), new ApiClient.ResponseListener() {
            @Override
            public void onResponse(JSONObject response) {
                List<Venue> entries = entries();
                entries.removeIf(entry -> entry.getTimestamp() == timestamp);
                if (response.optInt("status") == 200) {
                    pending.setLevel(1);
                    entries.add(pending);
                }
                saveEntries(entries);
                syncResult.setValue(new SyncState());
            }

            @Override
            public void onError(VolleyError error) {
            }
        });
    }

    /**
     * Uploads the face files; the answer (status and message) comes as apiResponse. A failed
     * upload is tried again, up to three tries in all.
     */
    public void uploadFaceImages(ArrayList<AttachedFile> files, String employeeCode, ArrayList<RemovedEmployee> removed, int attempt) {
        List<File> parts = new ArrayList<>();
        for (AttachedFile file : files) {
            parts.add(new File(file.getPath()));
        }
        JSONArray removedCodes = new JSONArray();
        for (RemovedEmployee employee : removed) {
            removedCodes.put(employee.getEmployeeCode());
        }
        Map<String, String> params = new HashMap<>();
        params.put("companyId", String.valueOf(SessionManager.getCompanyId()));
        params.put("employeeCode", employeeCode);
        params.put("removedEmp", removedCodes.toString());
        repository.getApiClient().addRequest(new FileUploader.ImageUploadRequest(error -> {
            if (attempt + 1 < MAX_UPLOAD_ATTEMPTS) {
                uploadFaceImages(files, employeeCode, removed, attempt + 1);
            } else {
                apiResponse.setValue(new ApiResponse(0, "Upload failed"));
            }
        }, response -> {
            try {
                JSONObject answer = new JSONObject(response);
                apiResponse.setValue(new ApiResponse(answer.optInt("status"), answer.optString("message")));
            } catch (JSONException e) {
                apiResponse.setValue(new ApiResponse(0, "Upload failed"));
            }
        }, parts, URL + "uploadEmpBioMetric", 0, params));
    }

    public void uploadFiles(ArrayList<AttachedFile> files, String employeeCode, ArrayList<RemovedEmployee> removed, int attempt) {
        uploadFaceImages(files, employeeCode, removed, attempt);
    }

    public static class Factory implements ViewModelProvider.Factory {
        private final AttendanceRepository repository;

        public Factory(AttendanceRepository repository) {
            this.repository = repository;
        }

        @Override
        @SuppressWarnings("unchecked")
        public <T extends ViewModel> T create(Class<T> modelClass) {
            return (T) new AttendanceViewModel(repository);
        }
    }
}
