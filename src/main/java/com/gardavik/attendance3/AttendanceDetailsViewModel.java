/*
 * Loads one day's attendance details from the payroll API and publishes the outcome through two
 * LiveData fields. fetchDetails builds a JSON request from session ids, the date, the role and a
 * face-file version, then sends it through the shared ApiClient. A response with code 200 and a
 * data object is stored in three places: preferences, static AppConstants fields and an
 * AttendanceRecord. The record is then posted, along with status FALSE. Any other outcome posts
 * null details, and it posts status TRUE only when attempt is 2.
 */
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
    /**
     * Receives the parsed record on success and null on a non-200 response.
     */
    private MutableLiveData<AttendanceRecord> detailsLiveData = new MutableLiveData<>();
    /**
     * TRUE reports a failure on the second attempt and FALSE reports a successful load; nothing is
     * posted for earlier failed attempts.
     */
    private final MutableLiveData<Boolean> statusLiveData = new MutableLiveData<>();

    public AttendanceDetailsViewModel(Context context) {
    }

    /**
     * The attempt number only matters when it equals 2. For example, a failed call with attempt 1
     * posts null details and no status, so the caller can retry without showing an error.
     */
    public final void fetchDetails(Context context, String date, File imagesFile, int attempt) {
        JSONObject request = new JSONObject();
        try {
            request.put("userId", SessionManager.getUserId());
            request.put("companyId", SessionManager.getCompanyId());
            request.put("siteId", SessionManager.getSiteId());
            request.put("attendanceDate", date);
            request.put("deviceType", 2);
            // The stored face-file version is sent only when the file exists on disk. A missing
            // file sends 0, whatever version is stored.
            if (imagesFile.exists()) {
                request.put("version", PrefUtils.getInt(context, AppConstants.faceFileVersionKey));
            } else {
                request.put("version", 0);
            }
            // Role lookup has its own catch, so a failing role lookup leaves roleId out but keeps
            // every field already put. The outer catch likewise keeps the fields put before any
            // earlier failure, and the request is still sent.
            try {
                // A selected role takes precedence, and the default role is the fallback when none
                // is selected.
                request.put("roleId", PrefUtils.getSelectedRole(context) != null ? StringUtils.toSafeString(PrefUtils.getSelectedRole(context).getId()) : StringUtils.toSafeString(PrefUtils.getDefaultRole(context).getId()));
            } catch (Exception e) {
                e.printStackTrace();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        ApiClient.ResponseListener responseListener = new ApiClient.ResponseListener() {
            @Override
            public void onError(VolleyError networkError) {
                // Only a connected device on the second attempt reports the failure
                if (!NetworkUtils.isConnected(context)) {
                    return;
                }
                if (attempt == 2) {
                    getStatusLiveData().postValue(Boolean.TRUE);
                }
            }

            @Override
            public void onResponse(JSONObject response) {
                Log.d("Response", response.toString());
                // optInt yields 0 when responseCode is absent, so a missing code falls through to
                // the failure branch.
                if (response.optInt("responseCode") == 200) {
                    JSONObject data = response.optJSONObject("data");
                    // A 200 response without a data object returns here without posting details or
                    // status.
                    if (data == null) {
                        return;
                    }
                    // The loaded flag is set before any field is parsed.
                    PrefUtils.putBoolean(context, PrefUtils.ATTENDANCE_DETAILS_LOADED_KEY, true);
                    String apiTimeDelay = data.optString("apiTimeDelay");
                    String minDistanceCheck = data.optString("minDistanceCheck");
                    Log.d("apitimeDelay", apiTimeDelay);
                    Log.d("minDistanceCheck", minDistanceCheck);
                    // optString returns an empty string for a missing key, so only non-empty
                    // values overwrite the stored delay and distance settings.
                    if (!StringsKt.equals(StringUtils.toSafeString(apiTimeDelay), "", true)) {
                        PrefUtils.putString(context, PrefUtils.API_TIME_DELAY_KEY, apiTimeDelay);
                    }
                    if (!StringsKt.equals(StringUtils.toSafeString(minDistanceCheck), "", true)) {
                        PrefUtils.putString(context, PrefUtils.MIN_DISTANCE_CHECK_KEY, minDistanceCheck);
                    }
                    AttendanceRecord attendanceRecord = new AttendanceRecord();
                    attendanceRecord.setFirstCheckInTime(data.optString("firstCheckInTime"));
                    attendanceRecord.setLastCheckoutTime(data.optString("lastCheckoutTime"));
                    attendanceRecord.setOdAllowed(data.optBoolean("odallowed"));
                    attendanceRecord.setOfficeAttendanceAllowed(data.optBoolean("isOfficeAttendanceAllowed"));
                    attendanceRecord.setCheckedIn(data.optBoolean("checkedIn"));
                    attendanceRecord.setAutoAttendanceAllowed(data.optBoolean("autoAttendanceAllowed"));
                    attendanceRecord.setWfhAllowed(data.optBoolean("isWfhAllowed"));
                    // optDouble yields NaN when a coordinate is missing.
                    attendanceRecord.setFirstCheckInLatitude(data.optDouble("firstCheckInLatitude"));
                    attendanceRecord.setFirstCheckInLongitude(data.optDouble("firstCheckInLongitude"));
                    // These static fields are process-wide and are overwritten by every successful
                    // response.
                    AppConstants.lastCheckInTime = data.optString("lastCheckInTime");
                    AppConstants.minHDDuration = data.optString("minHDDuration");
                    AppConstants.minPDuration = data.optString("minPDuration");
                    AppConstants.attendanceDuration = data.optString("duration");
                    attendanceRecord.setLastCheckInTime(data.optString("lastCheckInTime"));
                    // A value of 0, or a missing key, keeps the stored version. Any other value
                    // replaces it, and the next call sends that value whenever the face file
                    // exists.
                    int bulkVersion = data.optInt("isBulkVersion");
                    if (bulkVersion != 0) {
                        PrefUtils.putInt(context, AppConstants.faceFileVersionKey, bulkVersion);
                    }
                    attendanceRecord.setLastWorkTypeId(data.optInt("lastWorkTypeId"));
                    // statusId stays unset when the response has no last-status object.
                    JSONObject lastStatus = data.optJSONObject("lastCheckedInAttendanceStatus");
                    if (lastStatus != null) {
                        attendanceRecord.setStatusId(lastStatus.optString("id"));
                    }
                    attendanceRecord.setBiometricFileUrl(data.optString("biometricFileUrl"));
                    // The record is persisted before it is posted. The FALSE status that follows
                    // marks a successful load.
                    PrefUtils.saveAttendanceRecord(context, attendanceRecord);
                    getDetailsLiveData().postValue(attendanceRecord);
                    getStatusLiveData().postValue(Boolean.FALSE);
                    return;
                }
                // Non-200 path: details always become null, and status TRUE is posted only on
                // attempt 2.
                getDetailsLiveData().postValue(null);
                if (attempt != 2) {
                    return;
                }
                getStatusLiveData().postValue(Boolean.TRUE);
            }
        };

        SessionManager.getApiClient().sendRequest(SessionManager.getContext(), "http://api.example:81/api/payroll/v1/user/attendance/details", StringUtils.REQUEST_METHOD, request, responseListener, false);
    }

    public final MutableLiveData<AttendanceRecord> getDetailsLiveData() {
        return this.detailsLiveData;
    }

    /**
     * postValue is used throughout the listener, so the network callback may run on any thread.
     */
    public final MutableLiveData<Boolean> getStatusLiveData() {
        return this.statusLiveData;
    }
}
