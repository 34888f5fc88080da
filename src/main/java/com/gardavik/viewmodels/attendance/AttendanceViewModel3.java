package com.gardavik.viewmodels.attendance;

import android.app.Activity;
import android.content.Context;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModel;
import androidx.lifecycle.ViewModelProvider;

import com.android.volley.VolleyError;
import com.gardavik.models.ProjectModels.FilterItem;
import com.gardavik.models.hr.ApprovalData;
import com.gardavik.network.ApiClient;
import com.gardavik.repository.AttendanceRepository;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * Pages of attendance regularisation requests and the states they can be filtered by; a failed
 * load posts its message.
 */
public class AttendanceViewModel3 extends ViewModel {
    private final AttendanceRepository repository;
    private final MutableLiveData<List<ApprovalData>> attendance = new MutableLiveData<>();
    private final MutableLiveData<ArrayList<FilterItem>> filters = new MutableLiveData<>();
    private final MutableLiveData<String> errors = new MutableLiveData<>();

    public AttendanceViewModel3(AttendanceRepository repository) {
        this.repository = repository;
    }

    public LiveData<List<ApprovalData>> getAttendanceLiveData() {
        return attendance;
    }

    public LiveData<ArrayList<FilterItem>> getFilterLiveData() {
        return filters;
    }

    public LiveData<String> getErrorLiveData() {
        return errors;
    }

    /** The requests the user approves. */
    public void loadAttendance(Context context, int page, int size, String fromDate, String toDate, String search,
                               String siteId, String filterId) {
        repository.fetchRegularisations(page, size, fromDate, toDate, search, siteId, filterId, "ADMIN", listener(attendance,
                new TypeToken<List<ApprovalData>>() {
                }));
    }

    /** The user's own requests. */
    public void loadMyRequests(int page, String fromDate, String toDate) {
        repository.fetchRegularisations(page, 50, fromDate, toDate, "", "", "", "USER", listener(attendance,
                new TypeToken<List<ApprovalData>>() {
                }));
    }

    /** Loads the request states for the filter menu. */
    public void subscribe(Activity activity) {
        repository.fetchRegularisationStatuses(listener(filters, new TypeToken<ArrayList<FilterItem>>() {
        }));
    }

    private <T> ApiClient.ResponseListener listener(MutableLiveData<T> target, TypeToken<T> type) {
        return new ApiClient.ResponseListener() {
            @Override
            public void onResponse(JSONObject response) {
                JSONArray data = response.optJSONArray("data");
                if (response.optInt("status") == 200 && data != null)
                    target.setValue(new Gson().fromJson(data.toString(), type.getType()));
                else
                    errors.setValue(response.optString("responseDescription"));
            }

            @Override
            public void onError(VolleyError error) {
                errors.setValue(error.networkResponse != null && error.networkResponse.statusCode == 401
                        ? "Unauthorized" : "Something went wrong!");
            }
        };
    }

    public static class ViewModelFactory implements ViewModelProvider.Factory {
        private final AttendanceRepository repository;

        public ViewModelFactory(AttendanceRepository repository) {
            this.repository = repository;
        }

        @Override
        @SuppressWarnings("unchecked")
        public <T extends ViewModel> T create(Class<T> modelClass) {
            return (T) new AttendanceViewModel3(repository);
        }
    }
}
