package com.gardavik.viewmodels.hr;

import android.app.Activity;
import android.content.Context;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModel;
import androidx.lifecycle.ViewModelProvider;

import com.android.volley.VolleyError;
import com.gardavik.model.TrackPoint;
import com.gardavik.models.hr.OdRequest;
import com.gardavik.network.ApiClient;
import com.gardavik.repository.AttendanceRepository;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * Pages of outdoor duty requests for the OD lists; a failed load posts its message. Also a trip's
 * tracked points (null when they cannot be had).
 */
public class AttendanceViewModel2 extends ViewModel {
    private final AttendanceRepository repository;
    private final MutableLiveData<List<OdRequest>> requests = new MutableLiveData<>();
    private final MutableLiveData<String> errors = new MutableLiveData<>();
    private final MutableLiveData<ArrayList<TrackPoint>> trackPoints = new MutableLiveData<>();

    public AttendanceViewModel2(AttendanceRepository repository) {
        this.repository = repository;
    }

    public LiveData<List<OdRequest>> getRequestsLiveData() {
        return requests;
    }

    public LiveData<List<OdRequest>> getOdRequests() {
        return getRequestsLiveData();
    }

    public LiveData<List<OdRequest>> getOdListLiveData() {
        return getRequestsLiveData();
    }

    public LiveData<String> getErrorLiveData() {
        return errors;
    }

    public LiveData<String> getErrorMessage() {
        return getErrorLiveData();
    }

    public void loadRequests(Context context, int page, String fromDate, String toDate, String userType, String status,
                             String search, String siteId) {
        load(page, fromDate, toDate, userType, status, search, siteId, "");
    }

    public void fetchOdRequests(Context context, int page, String fromDate, String toDate, String userType, String status,
                                String search, String siteId) {
        loadRequests(context, page, fromDate, toDate, userType, status, search, siteId);
    }

    /** One user's requests, whatever their status. */
    public void loadOdList(Context context, int page, String fromDate, String toDate, String userType, String userId,
                           String search) {
        load(page, fromDate, toDate, userType, "", search, "", userId);
    }

    private void load(int page, String fromDate, String toDate, String userType, String status, String search,
                      String siteId, String userId) {
        repository.fetchOdRequests(page, fromDate, toDate, userType, status, search, siteId, userId, new ApiClient.ResponseListener() {
            @Override
            public void onResponse(JSONObject response) {
                if (response.optInt("responseCode") == 200)
                    requests.setValue(new Gson().fromJson(String.valueOf(response.optJSONArray("data")),
                            new TypeToken<List<OdRequest>>() {
                            }.getType()));
                else
                    errors.setValue(response.optString("responseDescription"));
            }

            @Override
            public void onError(VolleyError error) {
                errors.setValue(error.networkResponse != null && error.networkResponse.statusCode == 401
                        ? "Unauthorized" : "Something went wrong!");
            }
        });
    }

    public LiveData<ArrayList<TrackPoint>> trackingData() {
        return trackPoints;
    }

    public void fetchTrackingData(Activity activity, String requestId) {
        repository.fetchTrackPoints(requestId, new ApiClient.ResponseListener() {
            @Override
            public void onResponse(JSONObject response) {
                trackPoints.setValue(response.optInt("status") != 200 ? null
                        : new Gson().fromJson(String.valueOf(response.optJSONArray("data")), new TypeToken<ArrayList<TrackPoint>>() {
                        }.getType()));
            }

            @Override
            public void onError(VolleyError error) {
                trackPoints.setValue(null);
            }
        });
    }

    public static class Factory implements ViewModelProvider.Factory {
        private final AttendanceRepository repository;

        public Factory(AttendanceRepository repository) {
            this.repository = repository;
        }

        @Override
        @SuppressWarnings("unchecked")
        public <T extends ViewModel> T create(Class<T> modelClass) {
            return (T) new AttendanceViewModel2(repository);
        }
    }
}
