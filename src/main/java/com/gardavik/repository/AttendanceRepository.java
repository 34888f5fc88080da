package com.gardavik.repository;

import android.content.Context;

import com.android.volley.VolleyError;
import com.gardavik.attendance2.BaseViewModel;
import com.gardavik.attendance3.AttendanceImageRepository;
import com.gardavik.constants.AppConstants;
import com.gardavik.listeners.AttendanceResponseListener;
import com.gardavik.models.AttachedFile;
import com.gardavik.model.AttendanceImageModel;
import com.gardavik.models.AttendanceResponseModel;
import com.gardavik.models.odexpense.ODDetails;
import com.gardavik.network.ApiClient;
import com.gardavik.network.FileUploader.FileUploadTask;
import com.gardavik.util.DateUtils;
import com.gardavik.util.FileUtils;
import com.gardavik.util.PrefUtils;
import com.gardavik.util.SessionManager;
import com.gardavik.util.StringUtils;
import com.google.gson.Gson;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Hashtable;

/**
 * The attendance server calls: marking a check-in or check-out, the office and geofence
 * locations, outdoor duty requests and attendance regularisations.
 */
public class AttendanceRepository extends BaseViewModel {
    private static final String PAYROLL_URL = "http://api.example:81/api/payroll/";
    private final Context context;

    public AttendanceRepository(Context context) {
        this.context = context;
    }

    /**
     * Marks a check-in or check-out: the photo's path, [latitude, longitude], the address, the
     * attendance status "1" or "7", the reason, whether it is outside the office, whether visit
     * details were filed and which, the work type 1 office, 2 outdoor duty, 3 from home, the UTC
     * time and the location id. Filed visit details first have their files uploaded, then go with
     * the punch, their visit time as the server keeps it. The answer's "status" (200, 409 for a
     * punch already recorded) and "statusCode" (161 done, 162/165 refused, 164 notice, 166 done
     * and back home) reach the listener. A done punch's photo waits in the offline store for
     * AttendanceImageUploader; an outdoor duty check-in keeps its duty id.
     */
    public void uploadVisitingFiles(boolean isCheckIn, String photoPath, double[] location, String address,
                                    String statusId, String reason, boolean outsideGeofence,
                                    boolean useLastKnownLocation, int creationMode, boolean detailsShown, boolean detailsFiled,
                                    ODDetails odDetails, double distance, int outDoorStatus, int workType, String timestamp,
                                    String locationId, AttendanceResponseListener responseListener, String totalDistance,
                                    boolean isOdNeeded, String venueId, boolean autoSubmit) {
        if (detailsFiled && odDetails != null) {
            ArrayList<AttachedFile> files = new ArrayList<>();
            files.addAll(odDetails.getVisitingFiles() == null ? new ArrayList<>() : odDetails.getVisitingFiles());
            files.addAll(odDetails.getRequiredFiles() == null ? new ArrayList<>() : odDetails.getRequiredFiles());
            for (AttachedFile file : files) {
                if (file.getFileId() == null) {
                    Hashtable<String, String> params = new Hashtable<>();
                    params.put("companyId", String.valueOf(SessionManager.getCompanyId()));
                    params.put("createdBy", String.valueOf(SessionManager.getUserId()));
                    params.put("name", file.getFileName());
                    params.put("siteId", String.valueOf(SessionManager.getSiteId()));
                    new FileUploadTask(context, "http://services.example:81/api/hrm_master/files", file.getFilePath(), params, "file", StringUtils.REQUEST_KEY, false, response -> {
                        try {
                            file.setFileId(new JSONObject(response).optString("data"));
                        } catch (Exception e) {
                            file.setFileId("");
                        }
                        uploadVisitingFiles(isCheckIn, photoPath, location, address, statusId, reason, outsideGeofence, useLastKnownLocation,
                                creationMode, detailsShown, detailsFiled, odDetails, distance, outDoorStatus, workType, timestamp, locationId,
                                responseListener, totalDistance, isOdNeeded, venueId, autoSubmit);
                    }).execute();
                    return;
                }
            }
        }
        JSONObject body = new JSONObject();
        try {
            body.put("userId", SessionManager.getUserId());
            body.put("empId", SessionManager.getEmpId());
            body.put("companyId", SessionManager.getCompanyId());
            body.put("siteId", SessionManager.getSiteId());
            body.put("isCheckIn", isCheckIn);
            body.put("workType", workType);
            body.put("attendanceStatusId", statusId);
            body.put("latitude", location[0]);
            body.put("longitude", location[1]);
            body.put("address", address);
            body.put("reason", reason);
            body.put("outsideGeofence", outsideGeofence);
            body.put("locationId", locationId);
            body.put("timestamp", timestamp);
            body.put("imageName", StringUtils.isNullOrEmpty(photoPath) ? "" : FileUtils.getFileRealName(photoPath));
            body.put("outdoorDutyId", PrefUtils.getString(context, "od_id"));
            body.put("totalDistance", totalDistance);
            body.put("isOdNeeded", isOdNeeded);
            body.put("autoSubmit", autoSubmit);
            body.put("deviceType", AppConstants.platform);
            if (detailsFiled && odDetails != null) {
                JSONObject details = new JSONObject(new Gson().toJson(odDetails));
                details.put("visitTimestamp", DateUtils.convertFormat(odDetails.getVisitTimestamp(), "dd/MM/yyyy HH:mm", "yyyy-MM-dd'T'HH:mm:ss.SSSZ"));
                body.put("odDetails", details);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        getApiClient().postRequest(context, PAYROLL_URL + "v1/user/attendance/mark", body, new ApiClient.ResponseListener() {
            @Override
            public void onResponse(JSONObject response) {
                JSONObject data = response.optJSONObject("data");
                if (response.optInt("status") == 200 && data != null) {
                    if (!StringUtils.isNullOrEmpty(photoPath)) {
                        AttendanceImageModel image = new AttendanceImageModel();
                        image.setCheckIn(isCheckIn);
                        image.setRecordId(data.optInt("id"));
                        image.setFilePath(photoPath);
                        image.setEmployeeId(SessionManager.getEmpId());
                        new AttendanceImageRepository(context).insertImage(image);
                    }
                    if (isCheckIn && workType == 2)
                        PrefUtils.putString(context, "od_id", data.optString("outdoorDutyId"));
                }
                responseListener.onSuccess(new AttendanceResponseModel(String.valueOf(response.optInt("status")),
                        response.optInt("statusCode"), response.optString("message")));
            }

            @Override
            public void onError(VolleyError error) {
                responseListener.onError(error);
            }
        }, false);
    }

    /** The offices of the employee's company with their radius, and whether office check-ins must be inside one. */
    public void loadOfficeLocations(ApiClient.ResponseListener listener) {
        post("v1/user/attendance/office-locations", new JSONObject(), listener);
    }

    /** The places the employee may mark attendance at, each with its location id. */
    public void loadGeofenceLocations(ApiClient.ResponseListener listener) {
        post("v1/user/attendance/geofence-locations", new JSONObject(), listener);
    }

    /**
     * A page of outdoor duty requests in a date range: the user's own ("USER") or those the user
     * approves ("APPROVER"), by status order, name search, site and user.
     */
    public void fetchOdRequests(int page, String fromDate, String toDate, String userType, String status, String search,
                                String siteId, String userId, ApiClient.ResponseListener listener) {
        JSONObject body = new JSONObject();
        try {
            body.put("page", page);
            body.put("fromDate", fromDate);
            body.put("toDate", toDate);
            body.put("userType", userType);
            body.put("status", status);
            body.put("search", search);
            body.put("filterSiteId", siteId);
            body.put("filterUserId", userId);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        post("v1/user/od-attendance/list", body, listener);
    }

    /**
     * A page of attendance regularisation requests in a date range: the user's own ("USER") or
     * those the user approves ("ADMIN"), by name search, site and status.
     */
    public void fetchRegularisations(int page, int size, String fromDate, String toDate, String search, String siteId,
                                     String statusId, String userType, ApiClient.ResponseListener listener) {
        JSONObject body = new JSONObject();
        try {
            body.put("page", page);
            body.put("size", size);
            body.put("fromDate", fromDate);
            body.put("toDate", toDate);
            body.put("search", search);
            body.put("filterSiteId", siteId);
            body.put("statusId", statusId);
            body.put("userType", userType);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        post("missed_attendance/getMissAttList", body, listener);
    }

    /** The states a regularisation request can be in. */
    public void fetchRegularisationStatuses(ApiClient.ResponseListener listener) {
        JSONObject body = new JSONObject();
        try {
            body.put("userType", "ADMIN");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        post("missed_attendance/getAttendnaceStatus", body, listener);
    }

    /** The points tracked on an outdoor duty's trip, in the order they came. */
    public void fetchTrackPoints(String outdoorDutyId, ApiClient.ResponseListener listener) {
        JSONObject body = new JSONObject();
        try {
            body.put("outdoorDutyId", outdoorDutyId);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        post("od_location_track/v2/list", body, listener);
    }

    /** Posts with the signed-in user's ids added. */
    private void post(String path, JSONObject body, ApiClient.ResponseListener listener) {
        try {
            body.put("userId", SessionManager.getUserId());
            body.put("companyId", SessionManager.getCompanyId());
            body.put("siteId", SessionManager.getSiteId());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        getApiClient().postRequest(context, PAYROLL_URL + path, body, listener, false);
    }
}
