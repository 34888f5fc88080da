package com.gardavik.attendance3;

import android.content.Context;
import android.util.Log;

import androidx.lifecycle.MutableLiveData;

import com.gardavik.attendance2.BaseViewModel;
import com.gardavik.constants.AppConstants;
import com.gardavik.models.attendance.AttendanceRecord;
import com.gardavik.network.ApiClient;
import com.gardavik.util.NetworkUtils;
import com.gardavik.util.PrefUtils;
import com.gardavik.util.SessionManager;
import com.gardavik.util.StringUtils;

import com.android.volley.VolleyError;

import kotlin.text.StringsKt;

import java.io.File;

import org.json.JSONObject;

public final class AttendanceDetailsViewModel extends BaseViewModel {
    private MutableLiveData<AttendanceRecord> detailsLiveData = new MutableLiveData<>();
    private final MutableLiveData<Boolean> statusLiveData = new MutableLiveData<>();

    public AttendanceDetailsViewModel(Context context) {
    }

    public final void fetchDetails(Context context, String str, File file, int i2) {
        JSONObject jSONObject = new JSONObject();
        try {
            jSONObject.put("userId", SessionManager.getUserId());
            jSONObject.put("companyId", SessionManager.getCompanyId());
            jSONObject.put("siteId", SessionManager.getSiteId());
            jSONObject.put("attendanceDate", str);
            jSONObject.put("deviceType", 2);
            if (file.exists()) {
                jSONObject.put("version", PrefUtils.getInt(context, AppConstants.faceFileVersionKey));
            } else {
                jSONObject.put("version", 0);
            }
            try {
                jSONObject.put("roleId", PrefUtils.getSelectedRole(context) != null ? StringUtils.toSafeString(PrefUtils.getSelectedRole(context).getId()) : StringUtils.toSafeString(PrefUtils.getDefaultRole(context).getId()));
            } catch (Exception e2) {
                e2.printStackTrace();
            }
        } catch (Exception e3) {
            e3.printStackTrace();
        }

        ApiClient.ResponseListener responseListener = new ApiClient.ResponseListener() {
            @Override
            public void onError(VolleyError networkError) {
                // Only a connected device on the second attempt reports the failure
                if (!NetworkUtils.isConnected(context)) {
                    return;
                }
                if (i2 == 2) {
                    getStatusLiveData().postValue(Boolean.TRUE);
                }
            }

            @Override
            public void onResponse(JSONObject jSONObject) {
                Log.d("Response", jSONObject.toString());
                if (jSONObject.optInt("responseCode") == 200) {
                    JSONObject optJSONObject = jSONObject.optJSONObject("data");
                    if (optJSONObject == null) {
                        return;
                    }
                    PrefUtils.putBoolean(context, PrefUtils.ATTENDANCE_DETAILS_LOADED_KEY, true);
                    String optString = optJSONObject.optString("apiTimeDelay");
                    String optString2 = optJSONObject.optString("minDistanceCheck");
                    Log.d("apitimeDelay", optString);
                    Log.d("minDistanceCheck", optString2);
                    if (!StringsKt.equals(StringUtils.toSafeString(optString), "", true)) {
                        PrefUtils.putString(context, PrefUtils.API_TIME_DELAY_KEY, optString);
                    }
                    if (!StringsKt.equals(StringUtils.toSafeString(optString2), "", true)) {
                        PrefUtils.putString(context, PrefUtils.MIN_DISTANCE_CHECK_KEY, optString2);
                    }
                    AttendanceRecord attendanceRecord = new AttendanceRecord();
                    String optString3 = optJSONObject.optString("firstCheckInTime");
                    attendanceRecord.setFirstCheckInTime(optString3);
                    String optString4 = optJSONObject.optString("lastCheckoutTime");
                    attendanceRecord.setLastCheckoutTime(optString4);
                    attendanceRecord.setOdAllowed(optJSONObject.optBoolean("odallowed"));
                    attendanceRecord.setOfficeAttendanceAllowed(optJSONObject.optBoolean("isOfficeAttendanceAllowed"));
                    attendanceRecord.setCheckedIn(optJSONObject.optBoolean("checkedIn"));
                    attendanceRecord.setAutoAttendanceAllowed(optJSONObject.optBoolean("autoAttendanceAllowed"));
                    attendanceRecord.setWfhAllowed(optJSONObject.optBoolean("isWfhAllowed"));
                    attendanceRecord.setFirstCheckInLatitude(optJSONObject.optDouble("firstCheckInLatitude"));
                    attendanceRecord.setFirstCheckInLongitude(optJSONObject.optDouble("firstCheckInLongitude"));
                    AppConstants.sessionToken = optJSONObject.optString("lastCheckInTime");
                    AppConstants.deviceId = optJSONObject.optString("minHDDuration");
                    AppConstants.lastSyncTime = optJSONObject.optString("minPDuration");
                    AppConstants.lastLoginTime = optJSONObject.optString("duration");
                    String optString5 = optJSONObject.optString("lastCheckInTime");
                    attendanceRecord.setLastCheckInTime(optString5);
                    int optInt = optJSONObject.optInt("isBulkVersion");
                    if (optInt != 0) {
                        PrefUtils.putInt(context, AppConstants.faceFileVersionKey, optInt);
                    }
                    attendanceRecord.setLastWorkTypeId(optJSONObject.optInt("lastWorkTypeId"));
                    JSONObject optJSONObject2 = optJSONObject.optJSONObject("lastCheckedInAttendanceStatus");
                    if (optJSONObject2 != null) {
                        String optString6 = optJSONObject2.optString("id");
                        attendanceRecord.setStatusId(optString6);
                    }
                    String optString7 = optJSONObject.optString("biometricFileUrl");
                    attendanceRecord.setBiometricFileUrl(optString7);
                    PrefUtils.saveAttendanceRecord(context, attendanceRecord);
                    getDetailsLiveData().postValue(attendanceRecord);
                    getStatusLiveData().postValue(Boolean.FALSE);
                    return;
                }
                getDetailsLiveData().postValue(null);
                if (i2 != 2) {
                    return;
                }
                getStatusLiveData().postValue(Boolean.TRUE);
            }
        };

        SessionManager.getApiClient().sendRequest(SessionManager.getContext(), "http://api.example:81/api/payroll/v1/user/attendance/details", StringUtils.REQUEST_METHOD, jSONObject, responseListener, false);
    }

    public final MutableLiveData<AttendanceRecord> getDetailsLiveData() {
        return this.detailsLiveData;
    }

    public final MutableLiveData<Boolean> getStatusLiveData() {
        return this.statusLiveData;
    }
}
