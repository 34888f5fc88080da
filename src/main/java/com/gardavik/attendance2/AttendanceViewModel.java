package com.gardavik.attendance2;

import android.content.Context;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;

import com.android.volley.VolleyError;
import com.gardavik.listeners.AttendanceResponseListener;
import com.gardavik.models.ApiResponse;
import com.gardavik.models.AttendanceResponseModel;
import com.gardavik.models.hr.OfficeLocation;
import com.gardavik.models.odexpense.ODDetails;
import com.gardavik.network.ApiClient;
import com.gardavik.repository.AttendanceRepository;
import com.gardavik.repository.OfficeLocationRepository;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;

/**
 * The check-in screen's state: the office and geofence locations, whether office check-ins must
 * be inside one, and the answer to the punch (code 162 with the message when it could not be
 * sent).
 */
public class AttendanceViewModel {
    private final AttendanceRepository repository;
    private final MutableLiveData<ApiResponse> apiResponse = new MutableLiveData<>();
    private final MutableLiveData<ArrayList<OfficeLocation>> officeLocations = new MutableLiveData<>();
    private final MutableLiveData<ArrayList<OfficeLocation>> geofenceLocations = new MutableLiveData<>();
    private final MutableLiveData<Boolean> attendanceCheck = new MutableLiveData<>();

    public AttendanceViewModel(Context context) {
        repository = new AttendanceRepository(context);
    }

    public LiveData<ApiResponse> getApiResponse() {
        return apiResponse;
    }

    public LiveData<ArrayList<OfficeLocation>> getOfficeLocations() {
        return officeLocations;
    }

    public LiveData<ArrayList<OfficeLocation>> getGeofenceLocations() {
        return geofenceLocations;
    }

    public LiveData<Boolean> getAttendanceCheck() {
        return attendanceCheck;
    }

    /** Loads the offices and the office check rule. */
    public void authenticate() {
        repository.loadOfficeLocations(new ApiClient.ResponseListener() {
            @Override
            public void onResponse(JSONObject response) {
                JSONObject data = response.optJSONObject("data");
                if (response.optInt("responseCode") == 200 && data != null) {
                    attendanceCheck.setValue(data.optBoolean("attendanceCheck"));
                    officeLocations.setValue(OfficeLocationRepository.toLocations(data.optJSONArray("officeLocations")));
                }
            }

            @Override
            public void onError(VolleyError error) {
            }
        });
    }

    public void loadGeofenceLocations() {
        repository.loadGeofenceLocations(new ApiClient.ResponseListener() {
            @Override
            public void onResponse(JSONObject response) {
                if (response.optInt("responseCode") == 200)
                    geofenceLocations.setValue(OfficeLocationRepository.toLocations(response.optJSONArray("data")));
            }

            @Override
            public void onError(VolleyError error) {
            }
        });
    }

    /** Sends the punch (see AttendanceRepository.uploadVisitingFiles); the given listener, if any, also gets the answer. */
    public void uploadVisitingFiles(boolean isCheckIn, String photoPath, double[] location, String address,
                                    String statusId, String reason, boolean outsideGeofence,
                                    boolean useLastKnownLocation, int creationMode, boolean detailsShown, boolean detailsFiled,
                                    ODDetails odDetails, double distance, int outDoorStatus, int workType, String timestamp,
                                    String locationId, AttendanceResponseListener responseListener, String totalDistance,
                                    boolean isOdNeeded, String venueId, boolean autoSubmit) {
        repository.uploadVisitingFiles(isCheckIn, photoPath, location, address, statusId,
                reason, outsideGeofence, useLastKnownLocation, creationMode, detailsShown, detailsFiled,
                odDetails, distance, outDoorStatus, workType, timestamp, locationId, new AttendanceResponseListener() {
                    @Override
                    public void onFailure(String errorMessage) {
                    }

                    @Override
                    public void onSuccess(AttendanceResponseModel response) {
                        apiResponse.setValue(new ApiResponse(response.getCode(), response.getMessage()));
                        if (responseListener != null)
                            responseListener.onSuccess(response);
                    }

                    @Override
                    public void onError(VolleyError error) {
                        apiResponse.setValue(new ApiResponse(162, "Attendance could not be sent, please try again"));
                        if (responseListener != null)
                            responseListener.onError(error);
                    }
                }, totalDistance, isOdNeeded, venueId, autoSubmit);
    }
}
