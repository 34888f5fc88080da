package com.gardavik.listeners;

import com.android.volley.VolleyError;
import com.gardavik.models.AttendanceResponseModel;

/** The answer to an attendance upload. */
public interface AttendanceResponseListener {
    void onFailure(String errorMessage);

    void onSuccess(AttendanceResponseModel response);

    void onError(VolleyError error);
}
