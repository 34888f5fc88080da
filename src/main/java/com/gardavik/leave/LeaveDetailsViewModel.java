/*
 * Loads one page of leave records for many employees, filtered by month, year, search text and
 * leave type, and publishes them on leaveList, with failures on errorMessage. loadLeaveDetails
 * builds the request, falling back to the session's site, and posts it through BaseViewModel's
 * ApiClient. A successful reply is parsed into LeaveRecord objects that carry employee name, code,
 * designation and image fields. Each successful call replaces the previous page in the shared
 * list.
 */
package com.gardavik.leave;

import android.content.Context;
import android.util.Log;

import androidx.lifecycle.MutableLiveData;

import com.gardavik.attendance2.BaseViewModel;
import com.gardavik.models.leave.LeaveRecord;
import com.gardavik.network.ApiClient;
import com.gardavik.util.DialogUtils;
import com.gardavik.util.SessionManager;
import com.gardavik.util.StringUtils;

import com.android.volley.VolleyError;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class LeaveDetailsViewModel extends BaseViewModel {

    /**
     * The single list reused for every page: it is cleared and refilled on success and set on
     * leaveList each time, so pages are not accumulated here.
     */
    private ArrayList<LeaveRecord> leaves;
    private MutableLiveData<List<LeaveRecord>> leaveList;
    private MutableLiveData<String> errorMessage;


    public LeaveDetailsViewModel(Context context) {
        initialize();
        leaves = new ArrayList<>();
        leaveList = new MutableLiveData<>();
        errorMessage = new MutableLiveData<>();
    }

    /**
     * pageNo is sent as a number and pageSize as the string "20". A non-empty siteId is trimmed
     * before sending, and search and leaveId go into the filter object as given. context is used
     * only for the update dialog.
     */
    public void loadLeaveDetails(Context context, int pageNo, int month, int year, String leaveId, String search, String siteId) {
        JSONObject jobReq = new JSONObject();
        try {
            jobReq.put("userId", SessionManager.getUserId());
            // Fall back to the session's site when no site is given
            String sId = StringUtils.toSafeString(siteId);
            if (!sId.equals(""))
                jobReq.put("siteId", sId.trim());
            else
                jobReq.put("siteId", SessionManager.getSiteId());
            jobReq.put("companyId", SessionManager.getCompanyId());
            jobReq.put("pageNo", pageNo);
            jobReq.put("pageSize", "20");
            JSONObject filterObj = new JSONObject();
            filterObj.put("month", month);
            filterObj.put("year", year);
            filterObj.put("search", search);
            filterObj.put("leaveTypeId", leaveId);


            jobReq.put("filter", filterObj);


        } catch (Exception e) {
            e.printStackTrace();
        }


        ApiClient apiClient = getApiClient();
        apiClient.post(SessionManager.getAppContext(), "http://hrm-api.example:81/api/payroll/v1/leave/all-emp/details", StringUtils.AUTH_HEADER, jobReq, new ApiClient.ResponseListener() {
            @Override
            public void onError(VolleyError error) {
                // 401 sets "Unauthorized", 426 shows the update dialog without setting a message,
                // and other failures set the generic text; nothing else is notified.
                if (error.networkResponse != null && error.networkResponse.statusCode == 401) {
                    errorMessage.setValue("Unauthorized");
                } else if (error.networkResponse != null && error.networkResponse.statusCode == 426) {
                    // 426 (Upgrade Required)
                    DialogUtils.showUpdateDialog(context);
                } else {
                    errorMessage.setValue("Something went wrong!");
                }

            }

            @Override
            public void onResponse(JSONObject json) {
                Log.d("Response", json.toString());

                // A reply without "success", or with a false value, goes to the message branch and
                // keeps the previous page in leaveList.
                if (json.has("success") && json.optBoolean("success")) {


                    // Clearing here makes each reply replace the prior page; null entries in
                    // paginationDTOList are skipped.
                    leaves.clear();
                    JSONArray dtoArray = json.optJSONArray("paginationDTOList");

                    if (dtoArray != null) {
                        for (int i = 0; i < dtoArray.length(); i++) {

                            JSONObject jObjLeave = dtoArray.optJSONObject(i);


                            if (jObjLeave != null) {
                                LeaveRecord obModel = new LeaveRecord();

                                obModel.setId(jObjLeave.optInt("id"));
                                // optInt gives 0 when noOfLeave is missing.
                                obModel.setNoOfLeave(jObjLeave.optInt("noOfLeave"));
                                obModel.setEmpCode(jObjLeave.optString("empCode"));
                                obModel.setEmpName(jObjLeave.optString("empName"));
                                obModel.setDesignation(jObjLeave.optString("designation"));
                                obModel.setLeaveType(jObjLeave.optString("leaveType"));
                                obModel.setLeaveTypeName(jObjLeave.optString("leaveTypeName"));
                                obModel.setLeaveTypeCode(jObjLeave.optString("leaveTypeCode"));
                                obModel.setCreatedOn(jObjLeave.optString("createdOn"));
                                obModel.setLeaveStatus(jObjLeave.optString("leaveStatus"));
                                obModel.setLeaveReason(jObjLeave.optString("leaveReason"));
                                obModel.setAppliedFromDate(jObjLeave.optString("appliedFromDate"));
                                obModel.setAppliedToDate(jObjLeave.optString("appliedToDate"));
                                obModel.setEmpImageUrl(jObjLeave.optString("empImageUrl"));
                                // The JSON key is "isHalfdayLeave"; a missing value reads as
                                // false.
                                obModel.setHalfdayLeave(jObjLeave.optBoolean("isHalfdayLeave"));

                                leaves.add(obModel);



                            }

                        }
                    }

                    // Set even when paginationDTOList is absent, so observers then see an empty
                    // page.
                    leaveList.setValue(leaves);


                } else {

                    // Posts "" when the reply has no "message".
                    errorMessage.setValue(json.optString("message"));


                }


            }
        }, false);

    }

    public MutableLiveData<String> getErrorMessage() {
        return errorMessage;
    }

    public MutableLiveData<List<LeaveRecord>> getLeaveList() {
        return leaveList;
    }

}
