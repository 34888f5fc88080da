package com.gardavik.repository;

import android.content.Context;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;

import com.android.volley.VolleyError;
import com.gardavik.models.hr.OfficeLocation;
import com.gardavik.network.ApiClient;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;

/**
 * The company's office sites (loaded as soon as the repository is made) and the other places the
 * employee may mark attendance at.
 */
public class OfficeLocationRepository {
    private final AttendanceRepository repository;
    private final MutableLiveData<ArrayList<OfficeLocation>> siteLocations = new MutableLiveData<>();
    private final MutableLiveData<Boolean> officeAvailability = new MutableLiveData<>();
    private final MutableLiveData<ArrayList<OfficeLocation>> employeeLocations = new MutableLiveData<>();

    public OfficeLocationRepository(Context context) {
        repository = new AttendanceRepository(context);
        repository.loadOfficeLocations(new ApiClient.ResponseListener() {
            @Override
            public void onResponse(JSONObject response) {
                JSONObject data = response.optJSONObject("data");
                if (response.optInt("responseCode") == 200 && data != null) {
                    ArrayList<OfficeLocation> sites = toLocations(data.optJSONArray("officeLocations"));
                    officeAvailability.setValue(!sites.isEmpty());
                    siteLocations.setValue(sites);
                }
            }

            @Override
            public void onError(VolleyError error) {
            }
        });
    }

    public static ArrayList<OfficeLocation> toLocations(JSONArray array) {
        ArrayList<OfficeLocation> list = new Gson().fromJson(String.valueOf(array), new TypeToken<ArrayList<OfficeLocation>>() {
        }.getType());
        return list != null ? list : new ArrayList<>();
    }

    public LiveData<ArrayList<OfficeLocation>> getSiteLocations() {
        return siteLocations;
    }

    public LiveData<Boolean> getOfficeAvailability() {
        return officeAvailability;
    }

    public LiveData<ArrayList<OfficeLocation>> getEmployeeLocations() {
        return employeeLocations;
    }

    public void loadEmployeeLocations() {
        repository.loadGeofenceLocations(new ApiClient.ResponseListener() {
            @Override
            public void onResponse(JSONObject response) {
                if (response.optInt("responseCode") == 200) {
                    employeeLocations.setValue(toLocations(response.optJSONArray("data")));
                }
            }

            @Override
            public void onError(VolleyError error) {
            }
        });
    }
}
