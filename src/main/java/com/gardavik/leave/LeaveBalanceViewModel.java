/*
 * Loads the signed-in user's leave records and per-type balances, and the company's leave types,
 * using two POST calls on BaseViewModel's ApiClient. loadLeaveDetails sends a month, year and
 * leave-type filter for the first page and fills leaveList from the reply. It then builds one
 * LeaveType per remaining-leave entry, publishes that list to remainingBalances, writes the
 * applied counts into the same objects by type id, and publishes the same list to appliedLeaves.
 * loadLeaveTypes fetches every leave type, filters it by the stored employee type, and posts it to
 * leaveTypes. Request failures go to errorMessage and to BaseViewModel.handleError.
 */
package com.gardavik.leave;

import android.content.Context;
import android.util.Log;

import androidx.lifecycle.MutableLiveData;

import com.gardavik.attendance2.BaseViewModel;
import com.gardavik.models.leave.LeaveRecord;
import com.gardavik.models.leave.LeaveType;
import com.gardavik.network.ApiClient;
import com.gardavik.util.DialogUtils;
import com.gardavik.util.PrefUtils;
import com.gardavik.util.SessionManager;
import com.gardavik.util.StringUtils;

import com.android.volley.VolleyError;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class LeaveBalanceViewModel extends BaseViewModel {

    /**
     * Reused across calls: it is cleared and refilled on each successful response, and the same
     * instance is set on leaveList every time.
     */
    private ArrayList<LeaveRecord> leaves;
    public MutableLiveData<List<LeaveRecord>> leaveList;
    public MutableLiveData<List<LeaveType>> appliedLeaves;
    /**
     * Holds the same list object later set on appliedLeaves, so once the merge runs, reads from
     * here also show the applied counts.
     */
    public MutableLiveData<ArrayList<LeaveType>> remainingBalances;
    public MutableLiveData<String> errorMessage;
    public MutableLiveData<ArrayList<LeaveType>> leaveTypes;

    /**
     * initialize() comes from BaseViewModel and runs before any LiveData is created.
     */
    public LeaveBalanceViewModel(Context nContext) {
        initialize();
        leaves = new ArrayList<>();
        leaveList = new MutableLiveData<>();
        new MutableLiveData<>();
        appliedLeaves = new MutableLiveData<>();
        remainingBalances = new MutableLiveData<>();
        errorMessage = new MutableLiveData<>();
        leaveTypes = new MutableLiveData<>();
    }

    public MutableLiveData<List<LeaveType>> getAppliedLeaves() {
        return appliedLeaves;
    }

    /**
     * pageNo and pageSize are sent as the strings "1" and "50", so only the first 50 records are
     * requested. leaveStatus is sent in the filter as leaveTypeId. context is used only to show
     * the update dialog on HTTP 426.
     */
    public void loadLeaveDetails(Context context, int month, int year, String leaveStatus) {
        JSONObject jobReq = new JSONObject();
        try {
            jobReq.put("userId", SessionManager.getUserId());
            jobReq.put("siteId", SessionManager.getSiteId());
            jobReq.put("companyId", SessionManager.getCompanyId());
            jobReq.put("pageNo", "1");
            jobReq.put("pageSize", "50");
            JSONObject filterObj = new JSONObject();
            filterObj.put("month", month);
            filterObj.put("year", year);
            filterObj.put("leaveTypeId", leaveStatus);
            jobReq.put("filter", filterObj);
        } catch (Exception e) {
            e.printStackTrace();
        }


        ApiClient apiClient = getApiClient();
        apiClient.post(SessionManager.getAppContext(), "http://hrm-api.example:81/api/payroll/v1/leave/emp/details", StringUtils.AUTH_HEADER, jobReq, new ApiClient.ResponseListener() {
            @Override
            public void onError(VolleyError error) {
                // 401 sets "Unauthorized". 426 shows the update dialog without setting
                // errorMessage. Every other failure sets the generic text. handleError runs in
                // every case.
                if (error.networkResponse != null && error.networkResponse.statusCode == 401) {
                    errorMessage.setValue("Unauthorized");
                } else if (error.networkResponse != null && error.networkResponse.statusCode == 426) {
                    // 426 (Upgrade Required)
                    DialogUtils.showUpdateDialog(context);
                } else {
                    errorMessage.setValue("Something went wrong!");
                }

                handleError(error);

            }

            @Override
            public void onResponse(JSONObject json) {
                Log.d("Response", json.toString());

                // A reply without "success", or with a false value, goes to the error branch and
                // leaves all lists untouched.
                if (json.has("success") && json.optBoolean("success")) {


                    // Clearing before refilling means each successful call replaces the earlier
                    // records instead of appending; null array entries are skipped.
                    leaves.clear();
                    JSONArray dtoArray = json.optJSONArray("paginationDTOList");

                    if (dtoArray != null) {
                        for (int i = 0; i < dtoArray.length(); i++) {

                            JSONObject jObjLeave = dtoArray.optJSONObject(i);


                            if (jObjLeave != null) {
                                LeaveRecord obModel = new LeaveRecord();

                                // optInt gives 0 for a missing or non-numeric id.
                                obModel.setId(jObjLeave.optInt("id"));
                                obModel.setLeaveType(jObjLeave.optString("leaveType"));
                                obModel.setCreatedOn(jObjLeave.optString("createdOn"));
                                obModel.setLeaveStatus(jObjLeave.optString("leaveStatus"));
                                obModel.setLeaveReason(jObjLeave.optString("leaveReason"));
                                obModel.setAppliedFromDate(jObjLeave.optString("appliedFromDate"));
                                obModel.setAppliedToDate(jObjLeave.optString("appliedToDate"));

                                leaves.add(obModel);
                            }

                        }

                    }

                    // Set even when paginationDTOList is absent, so observers then receive an
                    // empty list.
                    leaveList.setValue(leaves);


                    ArrayList<LeaveType> leaveTypeList = new ArrayList<>();
                    JSONObject jobAppliedObj = json.optJSONObject("remainingLeaves");
                    if (jobAppliedObj != null) {

                        JSONArray jarrAppliedArray = jobAppliedObj.optJSONArray("leave");
                        if (jarrAppliedArray != null) {

                            for (int i = 0; i < jarrAppliedArray.length(); i++) {

                                JSONObject jobLeave = jarrAppliedArray.optJSONObject(i);

                                if (jobLeave != null) {

                                    LeaveType leave = new LeaveType();
                                    // optDouble gives NaN when leaveCount is missing. An entry
                                    // without "type" keeps LeaveType's default id, name and code.
                                    leave.setLeaveCount(jobLeave.optDouble("leaveCount"));
                                    JSONObject jobTypeObj = jobLeave.optJSONObject("type");
                                    if (jobTypeObj != null) {
                                        leave.setId(jobTypeObj.optInt("id"));
                                        leave.setName(jobTypeObj.optString("name"));
                                        leave.setCode(jobTypeObj.optString("code"));
                                    }

                                    leaveTypeList.add(leave);

                                }

                            }

                        }
                    }


                    remainingBalances.setValue(leaveTypeList);


                    // Applied counts are merged into the remaining list by type id
                    jobAppliedObj = json.optJSONObject("appliedLeaves");
                    if (jobAppliedObj != null) {

                        JSONArray jarrAppliedArray = jobAppliedObj.optJSONArray("leave");
                        if (jarrAppliedArray != null) {

                            for (int i = 0; i < jarrAppliedArray.length(); i++) {

                                JSONObject jobLeave = jarrAppliedArray.optJSONObject(i);

                                if (jobLeave != null) {

                                    double leaveCount = jobLeave.optDouble("leaveCount");
                                    JSONObject jobTypeObj = jobLeave.optJSONObject("type");

                                    // Each applied entry sets appliedCount on every remaining
                                    // entry with the same id. For example, remaining [{id 3, count
                                    // 10}] and applied [{id 3, leaveCount 2}] give entry 3 an
                                    // appliedCount of 2. Applied types with no matching remaining
                                    // entry are dropped, and if a type appears twice in
                                    // appliedLeaves, the last value wins.
                                    int typeId = jobTypeObj.optInt("id");
                                    for (int j = 0; j < leaveTypeList.size(); j++) {
                                        if (leaveTypeList.get(j).getId() == typeId) {
                                            leaveTypeList.get(j).setAppliedCount(leaveCount);
                                        }
                                    }

                                }

                            }

                        }
                    }

                    // The same list set on remainingBalances above, now carrying the applied
                    // counts.
                    appliedLeaves.setValue(leaveTypeList);

                } else {

                    // A server failure message goes both to errorMessage and to
                    // BaseViewModel.showMessage.
                    errorMessage.setValue(json.optString("message"));
                    showMessage(json.optString("message"));


                }


            }
        }, false);

    }


    public MutableLiveData<List<LeaveRecord>> getLeaveList() {
        return leaveList;
    }

    public MutableLiveData<ArrayList<LeaveType>> getLeaveTypes() {
        return leaveTypes;
    }

    public MutableLiveData<String> getErrorMessage() {
        return errorMessage;
    }


    /**
     * Sends only companyId. The reply counts only when "responseCode" is 200 and
     * data.dtoObjectList exists; any other reply posts nothing and sets no error.
     */
    public void loadLeaveTypes() {

        JSONObject jobReq = new JSONObject();
        try {

            jobReq.put("companyId", SessionManager.getCompanyId());

        } catch (Exception e) {
            e.printStackTrace();
        }


        ApiClient apiClient = getApiClient();
        apiClient.post(SessionManager.getAppContext(), "http://hrm-api.example:81/api/payroll/hrm/api/leave_type/v1/all_leave_types", StringUtils.AUTH_HEADER, jobReq, new ApiClient.ResponseListener() {
            @Override
            public void onError(VolleyError error) {
                errorMessage.setValue("Something went wrong!");
                handleError(error);
            }

            @Override
            public void onResponse(JSONObject json) {
                Log.d("Response", json.toString());

                if (json.optInt("responseCode") == 200) {


                    JSONObject jobRes = json.optJSONObject("data");
                    if (jobRes != null) {
                        JSONArray dtoArray = jobRes.optJSONArray("dtoObjectList");
                        if (dtoArray != null) {

                            ArrayList<LeaveType> leaveTypeList = new ArrayList<>();
                            for (int i = 0; i < dtoArray.length(); i++) {
                                JSONObject job = dtoArray.optJSONObject(i);
                                LeaveType leaveType = new LeaveType();
                                leaveType.setId(job.optInt("id"));
                                leaveType.setName(job.optString("name"));
                                // The server's "abbreviation" field is stored as the leave type's
                                // code.
                                leaveType.setCode(job.optString("abbreviation"));
                                // The employee type is read from preferences for each element. It
                                // is compared without regard to case, and a missing value keeps
                                // every type.
                                String employeeTypeId = PrefUtils.getString(SessionManager.getAppContext(), PrefUtils.KEY_EMPLOYEE_TYPE_ID);
                                // Employee type 14 only gets leave types 40 and 98
                                if (employeeTypeId != null && employeeTypeId.equalsIgnoreCase("14")) {
                                    if (leaveType.getId() == 40 || leaveType.getId() == 98) {
                                        leaveTypeList.add(leaveType);
                                    }

                                } else {
                                    leaveTypeList.add(leaveType);
                                }
                            }
                            // Uses postValue, unlike loadLeaveDetails, which uses setValue.
                            leaveTypes.postValue(leaveTypeList);


                        }
                    }

                }
            }

        }, false);

    }


}
