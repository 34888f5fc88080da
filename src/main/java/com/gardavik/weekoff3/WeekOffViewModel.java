package com.gardavik.weekoff3;

import android.content.Context;

import androidx.lifecycle.t;

import com.gardavik.model.filter.FilterListModel;
import com.gardavik.model.weekoff.ApplyWeekOffDayModel;
import com.gardavik.model.weekoff.ApproverWeekOffModel;
import com.gardavik.model.weekoff.WeekOffDetail;
import com.gardavik.network.callback.ResponseListener;
import com.gardavik.parse.ResponseParser;
import com.gardavik.util.SessionManager;
import com.gardavik.util.StringUtils;
import com.gardavik.attendance2.BaseViewModel;

import d.a.a.u;

import h.c0.e_2;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.json.JSONArray;
import org.json.JSONObject;

public final class WeekOffViewModel extends BaseViewModel {
    private t<ArrayList<WeekOffDetail>> weekOffsData;
    private t<ArrayList<ApplyWeekOffDayModel>> weekOffItemsData;
    private t<String> messageData;
    private t<ArrayList<FilterListModel>> departmentsData;
    private t<Boolean> approvedData;
    private t<ArrayList<ApproverWeekOffModel>> searchResultsData;

    @NotNull
    public final t<Boolean> getApprovedData() {
        return this.approvedData;
    }

    @NotNull
    public final t<ArrayList<ApplyWeekOffDayModel>> getWeekOffItemsData() {
        return this.weekOffItemsData;
    }

    @NotNull
    public final t<ArrayList<ApproverWeekOffModel>> getSearchResultsData() {
        return this.searchResultsData;
    }

    @NotNull
    public final t<ArrayList<FilterListModel>> getDepartmentsData() {
        return this.departmentsData;
    }

    @NotNull
    public final t<String> getMessageData() {
        return this.messageData;
    }

    @NotNull
    public final t<ArrayList<WeekOffDetail>> getWeekOffsData() {
        return this.weekOffsData;
    }

    public final void fetchWeekOffsByEmployee(@NotNull Context context,
                                              @NotNull String month,
                                              @NotNull String year) {

        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("companyId", SessionManager.getCompanyId());
            jsonObject.put("siteId", SessionManager.getSiteId());
            jsonObject.put("userId", SessionManager.getUserId());
            jsonObject.put("employeeId", SessionManager.getUserId());
            jsonObject.put("month"
                    , month);
            jsonObject.put("year"
                    , year);

        } catch (Exception e) {
            e.printStackTrace();
        }

        String v400_week_off_get_by_employee = "http://services.example:81/api/payroll/week_off/v1/get_by_employee";

        getApiClient().postRequest(context, v400_week_off_get_by_employee, StringUtils.authToken, jsonObject, new ResponseListener() {
            @Override
            public void onError(@Nullable u networkError) {
                if (networkError != null)
                    getMessageData().l(networkError.getMessage());
            }

            @Override
            public void onResponse(@Nullable JSONObject response) {
                System.out.println((Object) ("weekOff " + response));
                if (response != null) {
                    if (response.optInt("status") == 200) {
                        JSONArray jsonArray = response.optJSONArray("data");
                        if (jsonArray != null && jsonArray.length() > 0) {
                            t<ArrayList<WeekOffDetail>> weekOffsList = getWeekOffsData();
                            ResponseParser responseParser = new ResponseParser();
                            ArrayList<WeekOffDetail> list = responseParser.parseWeekOffDetails(jsonArray);
                            weekOffsList.l(list);
                        } else {
                            getMessageData().l(response.optString("message"));
                        }
                    } else {
                        getMessageData().l(response.optString("message"));
                    }
                } else {
                    t<String> messageData = getMessageData();
                    String failed = "Failed";
                    messageData.l(failed);
                }
            }
        }, false);
    }

    public final void applyWeekOffs(@NotNull Context context,
                                    @NotNull String month,
                                    @NotNull String year,
                                    @NotNull Set<? extends HashMap<String, String>> set) {

        try {

            JSONObject jsonObject = new JSONObject();
            jsonObject.put("companyId", SessionManager.getCompanyId());
            jsonObject.put("employeeId", SessionManager.getUserId());
            jsonObject.put("siteId", SessionManager.getSiteId());
            jsonObject.put("userId", SessionManager.getUserId());
            jsonObject.put("month", month);
            jsonObject.put("year", year);
            JSONArray jsonArray = new JSONArray();
            for (HashMap<String, String> eachHashMap : set) {
                for (Map.Entry entrySet : eachHashMap.entrySet()) {

                    JSONObject weekEntryObject = new JSONObject();
                    weekEntryObject.put("appliedDate",
                            (month.length() > 1 ? year + "-" : year + "-0") + month + '-' + entrySet.getValue());
                    weekEntryObject.put("approvedDate", null);
                    weekEntryObject.put("week", entrySet.getKey());

                    jsonArray.put(weekEntryObject);
                }
            }
            jsonObject.put("weekOffData", jsonArray);

            String v400_week_off_apply = "http://services.example:81/api/payroll/week_off/v1/apply";

            getApiClient().postRequest(context, v400_week_off_apply, StringUtils.authToken, jsonObject, new ResponseListener() {
                @Override
                public void onError(@Nullable u error) {
                    getApprovedData().l(Boolean.FALSE);
                }

                @Override
                public void onResponse(@Nullable JSONObject jsonObject) {
                    try {
                        if (jsonObject != null) {
                            String message = jsonObject.getString("message");
                            if ("200 OK".equals(message)) {
                                approvedData.l(Boolean.TRUE);
                            } else {
                                approvedData.l(Boolean.FALSE);
                            }
                        }
                    } catch (Throwable th) {
                        throw sneakyThrow(th);
                    }
                }
            }, false);

        } catch (Throwable th) {
            throw sneakyThrow(th);
        }
    }


    public final void approveWeekOff(@NotNull Context context,
                                     @NotNull String employeeId,
                                     @NotNull String month,
                                     @NotNull String year,
                                     @NotNull String week,
                                     @NotNull String stateActionId,
                                     @NotNull String appliedDate,
                                     @Nullable String approvedDate) {

        try {

            JSONObject jsonObject = new JSONObject();
            jsonObject.put("companyId", SessionManager.getCompanyId());
            jsonObject.put("employeeId", employeeId);
            jsonObject.put("userId", SessionManager.getUserId());
            jsonObject.put("siteId", SessionManager.getSiteId());
            if (month.length() > 1) {
                jsonObject.put("month", month);
            } else {
                jsonObject.put("month", "0" + month);
            }
            jsonObject.put("year", year);
            jsonObject.put("week", week);
            jsonObject.put("stateActionId", stateActionId);
            JSONArray jsonArray = new JSONArray();
            JSONObject jsonObjectWeek = new JSONObject();
            jsonObjectWeek.put("appliedDate", appliedDate);
            jsonObjectWeek.put("approvedDate", approvedDate);
            jsonObjectWeek.put("week", week);
            jsonArray.put(jsonObjectWeek);
            jsonObject.put("weekOffData", jsonArray);
            String v400_week_off_approve = "http://services.example:81/api/payroll/week_off/v1/approve";
            getApiClient().submitRequest(context, v400_week_off_approve, StringUtils.authToken, jsonObject, new ResponseListener() {

                @Override
                public void onError(@Nullable u error) {
                    getApprovedData().l(Boolean.FALSE);
                }

                @Override
                public void onResponse(@Nullable JSONObject jsonObject) {
                    try {

                        if (jsonObject != null) {
                            String message = jsonObject.getString("message");
                            if ("200 OK".equals(message)) {
                                approvedData.l(Boolean.TRUE);
                            } else {
                                approvedData.l(Boolean.FALSE);
                            }

                        }

                    } catch (Throwable th) {
                        throw sneakyThrow(th);
                    }
                }
            }, false, false);

        } catch (Throwable th) {
            throw sneakyThrow(th);
        }
    }


    public final void fetchWeekOffDates(@NotNull Context context,
                                        @NotNull String month,
                                        @NotNull String year) {

        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("companyId", SessionManager.getCompanyId());
            jsonObject.put("siteId", SessionManager.getSiteId());
            jsonObject.put("userId", SessionManager.getUserId());
            jsonObject.put("employeeId", SessionManager.getUserId());
            jsonObject.put("month", month);
            jsonObject.put("year", year);

        } catch (Exception e) {
            e.printStackTrace();

        }

        String week_off_week_dates = "http://services.example:81/api/payroll/week_off/v1/weekwise_dates";

        getApiClient().postRequest(context, week_off_week_dates, StringUtils.authToken, jsonObject, new ResponseListener() {

            @Override
            public void onError(@Nullable u error) {
                if (error != null)
                    getMessageData().l(error.getMessage());
            }

            @Override
            public void onResponse(@Nullable JSONObject jsonObject) {
                System.out.println((Object) ("apply week of " + jsonObject));
                if (jsonObject != null) {
                    if (jsonObject.optInt("status") == 200) {

                        JSONArray jsonArray = jsonObject.optJSONArray("data");
                        if (jsonArray != null && jsonArray.length() > 0) {
                            t<ArrayList<ApplyWeekOffDayModel>> data = getWeekOffItemsData();
                            ResponseParser responseParser = new ResponseParser();
                            ArrayList<ApplyWeekOffDayModel> list = responseParser.parseWeekOffDays(jsonArray);
                            data.l(list);
                        } else {
                            getMessageData().l(jsonObject.optString("message"));
                        }

                    } else {
                        getMessageData().l(jsonObject.optString("message"));
                    }
                }
            }
        }, false);
    }

    public final void fetchEmployeeWeekOffDates(@NotNull Context context,
                                                @NotNull String employeeId,
                                                @NotNull String month,
                                                @NotNull String year,
                                                @NotNull String week) {

        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("companyId", SessionManager.getCompanyId());
            jsonObject.put("siteId", SessionManager.getSiteId());
            jsonObject.put("userId", SessionManager.getUserId());
            jsonObject.put("employeeId", employeeId);
            jsonObject.put("month", month);
            jsonObject.put("year", year);
            jsonObject.put("week", week);

        } catch (Exception e) {
            e.printStackTrace();

        }

        String week_off_week_dates = "http://services.example:81/api/payroll/week_off/v1/weekwise_dates";

        getApiClient().postRequest(context, week_off_week_dates, StringUtils.authToken, jsonObject, new ResponseListener() {

            @Override
            public void onError(@Nullable u error) {
                if (error != null)
                    getMessageData().l(error.getMessage());
            }

            @Override
            public void onResponse(@Nullable JSONObject jsonObject) {
                System.out.println((Object) ("apply week of " + jsonObject));
                if (jsonObject != null) {
                    if (jsonObject.optInt("status") == 200) {

                        JSONArray jsonArray = jsonObject.optJSONArray("data");
                        if (jsonArray != null && jsonArray.length() > 0) {
                            t<ArrayList<ApplyWeekOffDayModel>> data = getWeekOffItemsData();
                            ResponseParser responseParser = new ResponseParser();
                            ArrayList<ApplyWeekOffDayModel> list = responseParser.parseWeekOffDays(jsonArray);
                            data.l(list);
                        } else {
                            getMessageData().l(jsonObject.optString("message"));
                        }

                    } else {
                        getMessageData().l(jsonObject.optString("message"));
                    }
                }
            }
        }, false);
    }


    public final void fetchDepartments(@NotNull Context context) {

        String url = "http://services.example:81/api/hrm_master/v1/departments/" + SessionManager.getCompanyId();
        System.out.println((Object) url);

        getApiClient().getRequest(context, url, new ResponseListener() {

            @Override
            public void onError(@Nullable u error) {

            }

            @Override
            public void onResponse(@Nullable JSONObject jsonObject) {
                if (jsonObject != null) {
                    if (jsonObject.optInt("responseCode") == 200) {
                        JSONArray jsonArray = jsonObject.optJSONArray("data");
                        if (jsonArray != null && jsonArray.length() > 0) {
                            ArrayList list = new ArrayList();

                            int index = 0;
                            int length = jsonArray.length();

                            while (index < length) {
                                JSONObject dataObject = jsonArray.optJSONObject(index);
                                FilterListModel department = new FilterListModel();
                                String name = dataObject.optString("name");
                                department.setName(name);
                                String id = dataObject.optString("id");
                                department.setId(id);
                                list.add(department);
                                index++;
                            }
                            t<ArrayList<FilterListModel>> filterList = getDepartmentsData();
                            filterList.l(list);
                        }

                    }
                }

            }
        }, false, false, StringUtils.authToken);
    }

    public final void searchWeekOffs(@NotNull Context context,
                                     @NotNull String month,
                                     @NotNull String year,
                                     @NotNull String departmentId,
                                     int pageNo,
                                     int pageSize,
                                     @NotNull String search,
                                     @NotNull String week,
                                     @NotNull String siteId) {
        try {

            JSONObject jsonObject = new JSONObject();
            jsonObject.put("companyId", SessionManager.getCompanyId());
            jsonObject.put("employeeId", SessionManager.getUserId());
            jsonObject.put("userId", SessionManager.getUserId());

            if (!e_2.i(siteId, "", true))
                jsonObject.put("siteId", siteId);
            else
                jsonObject.put("siteId", SessionManager.getSiteId());

            jsonObject.put("departmentId", departmentId);
            jsonObject.put("pageNo", pageNo);
            jsonObject.put("pageSize", pageSize);
            jsonObject.put("week", week);
            jsonObject.put("search", search);
            jsonObject.put("month", month);
            jsonObject.put("year", year);

            String v400_week_off_search = "http://services.example:81/api/payroll/week_off/v1/all_by_search";

            getApiClient().postRequest(context, v400_week_off_search, StringUtils.authToken, jsonObject, new ResponseListener() {
                @Override
                public void onError(@Nullable u error) {
                    if (error != null) {
                        getMessageData().l(error.getMessage());
                    }
                }

                @Override
                public void onResponse(@Nullable JSONObject jsonObject) {
                    if (jsonObject != null) {
                        System.out.println((Object) jsonObject.toString());
                        if (jsonObject.optInt("status") != 200) {
                            getMessageData().l(jsonObject.optString("message"));
                        } else {
                            JSONObject dataObject = jsonObject.optJSONObject("data");
                            if (dataObject == null) {
                                return;
                            } else {
                                JSONArray jsonArray = dataObject.optJSONArray("dataList");
                                if (jsonArray == null) {
                                    getMessageData().l(jsonObject.optString("message"));
                                } else {
                                    t<ArrayList<ApproverWeekOffModel>> searchResultsData = getSearchResultsData();
                                    ArrayList<ApproverWeekOffModel> results = null;

                                    if (jsonArray.length() > 0) {
                                        ResponseParser response = new ResponseParser();
                                        String count = dataObject.optString("count");
                                        results = response.parseApproverWeekOffs(jsonArray, count);
                                    }
                                    searchResultsData.l(results);
                                }
                            }
                        }
                    } else {
                        getMessageData().l("Failed");
                    }
                }
            }, false);

        } catch (Throwable th) {
            throw sneakyThrow(th);
        }
    }

    public WeekOffViewModel() {
        new t<>();
        weekOffsData = new t<>();
        weekOffItemsData = new t<>();
        messageData = new t<>();
        departmentsData = new t<>();
        searchResultsData = new t<>();
        approvedData = new t<>();
    }

    // Rethrows checked exceptions (such as JSONException) without declaring them.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
