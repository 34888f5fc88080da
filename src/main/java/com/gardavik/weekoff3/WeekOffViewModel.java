/*
 * A view model that builds JSON request bodies for week-off endpoints and sends them through the
 * base class's API client. The request bodies mix session ids from SessionManager with the
 * caller's arguments. Each public request method returns at once, and results arrive later in
 * listener callbacks that publish to one of six LiveData fields. Screens must observe those fields
 * through the getters instead of reading return values. Parsed lists go to data-specific fields,
 * server or network messages usually go to messageData, and the apply and approve calls report
 * success or failure on approvedData.
 */
package com.gardavik.weekoff3;

import android.content.Context;

import androidx.lifecycle.MutableLiveData;

import com.gardavik.models.filter.FilterListModel;
import com.gardavik.model.weekoff.ApplyWeekOffDayModel;
import com.gardavik.model.weekoff.ApproverWeekOffModel;
import com.gardavik.model.weekoff.WeekOffDetail;
import com.gardavik.network.ApiClient.ResponseListener;
import com.gardavik.parse.ResponseParser;
import com.gardavik.util.SessionManager;
import com.gardavik.util.StringUtils;
import com.gardavik.attendance2.BaseViewModel;

import com.android.volley.VolleyError;

import kotlin.text.StringsKt;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.json.JSONArray;
import org.json.JSONObject;

public final class WeekOffViewModel extends BaseViewModel {
    /**
     * Written only by fetchWeekOffsByEmployee, and only when the response carries a non-empty data
     * array. Otherwise it keeps its previous value.
     */
    private MutableLiveData<ArrayList<WeekOffDetail>> weekOffsData;
    /**
     * Shared by fetchWeekOffDates and fetchEmployeeWeekOffDates, which both post parseWeeks output
     * here. An observer cannot tell which request produced the current value, and the response
     * that arrives last wins.
     */
    private MutableLiveData<ArrayList<ApplyWeekOffDayModel>> weekOffItemsData;
    /**
     * Carries network error text and server "message" strings from the fetch and search calls.
     * applyWeekOffs and approveWeekOff never post here.
     */
    private MutableLiveData<String> messageData;
    /**
     * Written only by fetchDepartments, with one FilterListModel per element of the response's
     * data array.
     */
    private MutableLiveData<ArrayList<FilterListModel>> departmentsData;
    /**
     * Set by both applyWeekOffs and approveWeekOff. TRUE means the server replied with the message
     * "200 OK". FALSE covers any other message and network errors. A null response posts nothing.
     */
    private MutableLiveData<Boolean> approvedData;
    /**
     * Written by searchWeekOffs. It can receive null when the server returns an empty dataList, so
     * observers must handle a null list.
     */
    private MutableLiveData<ArrayList<ApproverWeekOffModel>> searchResultsData;

    /**
     * Each getter returns the instance created in the constructor, so observers can subscribe
     * before any request is made.
     */
    @NotNull
    public final MutableLiveData<Boolean> getApprovedData() {
        return this.approvedData;
    }

    @NotNull
    public final MutableLiveData<ArrayList<ApplyWeekOffDayModel>> getWeekOffItemsData() {
        return this.weekOffItemsData;
    }

    @NotNull
    public final MutableLiveData<ArrayList<ApproverWeekOffModel>> getSearchResultsData() {
        return this.searchResultsData;
    }

    @NotNull
    public final MutableLiveData<ArrayList<FilterListModel>> getDepartmentsData() {
        return this.departmentsData;
    }

    @NotNull
    public final MutableLiveData<String> getMessageData() {
        return this.messageData;
    }

    @NotNull
    public final MutableLiveData<ArrayList<WeekOffDetail>> getWeekOffsData() {
        return this.weekOffsData;
    }

    /**
     * Asks for the logged-in user's week-offs for a month. The session user id is sent as both
     * userId and employeeId. Month and year go out exactly as passed, without the zero-padding
     * that approveWeekOff applies.
     */
    public final void fetchWeekOffsByEmployee(@NotNull Context context,
                                              @NotNull String month,
                                              @NotNull String year) {

        JSONObject jsonObject = new JSONObject();
        // If a put throws, the exception is only printed, and the request is still sent with
        // whatever keys were added before the failure.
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

        String url = "http://services.example:81/api/payroll/week_off/v1/get_by_employee";

        // The listener runs after the response arrives. postValue is used rather than setValue so
        // the update can be issued from whatever thread runs the callback.
        getApiClient().postRequest(context, url, StringUtils.authToken, jsonObject, new ResponseListener() {
            @Override
            public void onError(@Nullable VolleyError networkError) {
                // A null VolleyError posts nothing, so the screen gets no message in that case.
                if (networkError != null)
                    getMessageData().postValue(networkError.getMessage());
            }

            @Override
            public void onResponse(@Nullable JSONObject response) {
                System.out.println("weekOff " + response);
                if (response != null) {
                    // The status is read with optInt, so a missing or non-numeric status reads as
                    // 0 and takes the failure branch that posts the server message.
                    if (response.optInt("status") == 200) {
                        JSONArray jsonArray = response.optJSONArray("data");
                        // An empty or missing data array counts as "no results". The server
                        // message is posted and weekOffsData is left unchanged.
                        if (jsonArray != null && jsonArray.length() > 0) {
                            MutableLiveData<ArrayList<WeekOffDetail>> weekOffsList = getWeekOffsData();
                            ResponseParser responseParser = new ResponseParser();
                            ArrayList<WeekOffDetail> list = responseParser.parseEmployees(jsonArray);
                            weekOffsList.postValue(list);
                        } else {
                            getMessageData().postValue(response.optString("message"));
                        }
                    } else {
                        getMessageData().postValue(response.optString("message"));
                    }
                } else {
                    getMessageData().postValue("Failed");
                }
            }
        }, false);
    }

    /**
     * Sends the chosen week-off days for one month. Each map in selections holds week-to-day
     * pairs, and every pair becomes one element of the weekOffData array. An empty set still sends
     * the request with an empty array.
     */
    public final void applyWeekOffs(@NotNull Context context,
                                    @NotNull String month,
                                    @NotNull String year,
                                    @NotNull Set<? extends HashMap<String, String>> selections) {

        try {

            JSONObject jsonObject = new JSONObject();
            jsonObject.put("companyId", SessionManager.getCompanyId());
            jsonObject.put("employeeId", SessionManager.getUserId());
            jsonObject.put("siteId", SessionManager.getSiteId());
            jsonObject.put("userId", SessionManager.getUserId());
            jsonObject.put("month", month);
            jsonObject.put("year", year);
            JSONArray jsonArray = new JSONArray();
            for (HashMap<String, String> datesByWeek : selections) {
                // The raw Map.Entry yields Objects. Key and value are turned into text by string
                // concatenation and JSONObject.put, so they must already hold the week label and
                // the day number.
                for (Map.Entry entry : datesByWeek.entrySet()) {

                    JSONObject weekEntryObject = new JSONObject();
                    // Only the month is zero-padded, not the day. For example, month "3" and day
                    // "7" give year + "-03-7", while month "11" gives year + "-11-7".
                    weekEntryObject.put("appliedDate",
                            (month.length() > 1 ? year + "-" : year + "-0") + month + '-' + entry.getValue());
                    // With org.json, putting null removes the key. So applied entries carry no
                    // approvedDate field at all.
                    weekEntryObject.put("approvedDate", null);
                    weekEntryObject.put("week", entry.getKey());

                    jsonArray.put(weekEntryObject);
                }
            }
            jsonObject.put("weekOffData", jsonArray);

            String url = "http://services.example:81/api/payroll/week_off/v1/apply";

            getApiClient().postRequest(context, url, StringUtils.authToken, jsonObject, new ResponseListener() {
                @Override
                public void onError(@Nullable VolleyError error) {
                    getApprovedData().postValue(Boolean.FALSE);
                }

                @Override
                public void onResponse(@Nullable JSONObject jsonObject) {
                    try {
                        if (jsonObject != null) {
                            String message = jsonObject.optString("message");
                            // Success is judged by the exact message text "200 OK", not by a
                            // status code as in the fetch methods. A missing message reads as an
                            // empty string and posts FALSE.
                            if ("200 OK".equals(message)) {
                                approvedData.postValue(Boolean.TRUE);
                            } else {
                                approvedData.postValue(Boolean.FALSE);
                            }
                        }
                    } catch (Throwable th) {
                        // optString does not throw. Anything caught here is rethrown unchecked on
                        // the callback's thread.
                        throw sneakyThrow(th);
                    }
                }
            }, false);

        } catch (Throwable th) {
            // A JSONException while building the body is rethrown unchecked before any request is
            // made, so approvedData is not updated.
            throw sneakyThrow(th);
        }
    }


    /**
     * Approves one employee's week-off for a given week. Unlike the other requests, employeeId
     * comes from the caller, not the session. The request goes through submitRequest rather than
     * postRequest.
     */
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
            // Pads a one-character month to two digits, so "3" becomes "03" while "12" is sent
            // unchanged.
            if (month.length() > 1) {
                jsonObject.put("month", month);
            } else {
                jsonObject.put("month", "0" + month);
            }
            jsonObject.put("year", year);
            // The week is sent both at the top level and inside the single weekOffData element.
            jsonObject.put("week", week);
            jsonObject.put("stateActionId", stateActionId);
            JSONArray jsonArray = new JSONArray();
            JSONObject jsonObjectWeek = new JSONObject();
            jsonObjectWeek.put("appliedDate", appliedDate);
            // When approvedDate is null, org.json drops the key, so that entry carries only
            // appliedDate and week.
            jsonObjectWeek.put("approvedDate", approvedDate);
            jsonObjectWeek.put("week", week);
            jsonArray.put(jsonObjectWeek);
            jsonObject.put("weekOffData", jsonArray);
            String url = "http://services.example:81/api/payroll/week_off/v1/approve";
            getApiClient().submitRequest(context, url, StringUtils.authToken, jsonObject, new ResponseListener() {

                @Override
                public void onError(@Nullable VolleyError error) {
                    getApprovedData().postValue(Boolean.FALSE);
                }

                @Override
                public void onResponse(@Nullable JSONObject jsonObject) {
                    try {

                        if (jsonObject != null) {
                            String message = jsonObject.optString("message");
                            // Uses the same "200 OK" message rule as applyWeekOffs, so both calls
                            // report through the same approvedData field.
                            if ("200 OK".equals(message)) {
                                approvedData.postValue(Boolean.TRUE);
                            } else {
                                approvedData.postValue(Boolean.FALSE);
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


    /**
     * Loads the week-wise dates the logged-in user can pick from. No week is sent. The parsed rows
     * replace weekOffItemsData.
     */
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

        // Uses the same endpoint as fetchEmployeeWeekOffDates. The body here differs in using the
        // session user as employee and leaving out week.
        String url = "http://services.example:81/api/payroll/week_off/v1/weekwise_dates";

        getApiClient().postRequest(context, url, StringUtils.authToken, jsonObject, new ResponseListener() {

            @Override
            public void onError(@Nullable VolleyError error) {
                if (error != null)
                    getMessageData().postValue(error.getMessage());
            }

            @Override
            public void onResponse(@Nullable JSONObject jsonObject) {
                System.out.println("apply week of " + jsonObject);
                // A null response posts nothing here, unlike fetchWeekOffsByEmployee, which posts
                // "Failed".
                if (jsonObject != null) {
                    if (jsonObject.optInt("status") == 200) {

                        JSONArray jsonArray = jsonObject.optJSONArray("data");
                        // Empty or missing data posts the server message and keeps the previous
                        // weekOffItemsData value.
                        if (jsonArray != null && jsonArray.length() > 0) {
                            MutableLiveData<ArrayList<ApplyWeekOffDayModel>> data = getWeekOffItemsData();
                            ResponseParser responseParser = new ResponseParser();
                            ArrayList<ApplyWeekOffDayModel> list = responseParser.parseWeeks(jsonArray);
                            data.postValue(list);
                        } else {
                            getMessageData().postValue(jsonObject.optString("message"));
                        }

                    } else {
                        getMessageData().postValue(jsonObject.optString("message"));
                    }
                }
            }
        }, false);
    }

    /**
     * Same week-wise query as fetchWeekOffDates, but for a chosen employee and a single week. Its
     * output lands in the same weekOffItemsData field.
     */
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
            // A failed put is only printed, and the request still goes out with the keys added so
            // far.
            e.printStackTrace();

        }

        String url = "http://services.example:81/api/payroll/week_off/v1/weekwise_dates";

        getApiClient().postRequest(context, url, StringUtils.authToken, jsonObject, new ResponseListener() {

            @Override
            public void onError(@Nullable VolleyError error) {
                if (error != null)
                    getMessageData().postValue(error.getMessage());
            }

            @Override
            public void onResponse(@Nullable JSONObject jsonObject) {
                System.out.println("apply week of " + jsonObject);
                if (jsonObject != null) {
                    if (jsonObject.optInt("status") == 200) {

                        JSONArray jsonArray = jsonObject.optJSONArray("data");
                        if (jsonArray != null && jsonArray.length() > 0) {
                            MutableLiveData<ArrayList<ApplyWeekOffDayModel>> data = getWeekOffItemsData();
                            ResponseParser responseParser = new ResponseParser();
                            ArrayList<ApplyWeekOffDayModel> list = responseParser.parseWeeks(jsonArray);
                            data.postValue(list);
                        } else {
                            getMessageData().postValue(jsonObject.optString("message"));
                        }

                    } else {
                        getMessageData().postValue(jsonObject.optString("message"));
                    }
                }
            }
        }, false);
    }


    /**
     * Loads the department list for the session company with a GET request. The company id forms
     * the last path segment and no body is sent. The auth token is the final argument here rather
     * than the third.
     */
    public final void fetchDepartments(@NotNull Context context) {

        String url = "http://services.example:81/api/hrm_master/v1/departments/" + SessionManager.getCompanyId();
        System.out.println(url);

        getApiClient().getRequest(context, url, new ResponseListener() {

            // Network errors are ignored, so departmentsData keeps its previous value and no
            // message is posted.
            @Override
            public void onError(@Nullable VolleyError error) {

            }

            @Override
            public void onResponse(@Nullable JSONObject jsonObject) {
                if (jsonObject != null) {
                    // This endpoint is checked for "responseCode" rather than "status". Any other
                    // code posts nothing.
                    if (jsonObject.optInt("responseCode") == 200) {
                        JSONArray jsonArray = jsonObject.optJSONArray("data");
                        // An empty or missing data array posts nothing at all, not even an empty
                        // list.
                        if (jsonArray != null && jsonArray.length() > 0) {
                            ArrayList list = new ArrayList();

                            int index = 0;
                            int length = jsonArray.length();

                            while (index < length) {
                                JSONObject dataObject = jsonArray.optJSONObject(index);
                                FilterListModel department = new FilterListModel();
                                // optString turns a missing name or id into an empty string, so
                                // every element still yields a FilterListModel.
                                String name = dataObject.optString("name");
                                department.setName(name);
                                String id = dataObject.optString("id");
                                department.setId(id);
                                list.add(department);
                                index++;
                            }
                            MutableLiveData<ArrayList<FilterListModel>> filterList = getDepartmentsData();
                            filterList.postValue(list);
                        }

                    }
                }

            }
        }, false, false, StringUtils.authToken);
    }

    /**
     * Searches week-off records for approvers, with paging and text filters passed through
     * unchanged. The employee and user are always the session user.
     */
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

            // The case-insensitive comparison against "" only detects an empty string. An empty
            // siteId falls back to the session site, and any other value, even blank spaces, is
            // sent as given.
            if (!StringsKt.equals(siteId, "", true))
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

            String url = "http://services.example:81/api/payroll/week_off/v1/all_by_search";

            getApiClient().postRequest(context, url, StringUtils.authToken, jsonObject, new ResponseListener() {
                @Override
                public void onError(@Nullable VolleyError error) {
                    if (error != null) {
                        getMessageData().postValue(error.getMessage());
                    }
                }

                @Override
                public void onResponse(@Nullable JSONObject jsonObject) {
                    if (jsonObject != null) {
                        System.out.println(jsonObject.toString());
                        // Any status other than 200, including a missing one read as 0, posts the
                        // server message and stops.
                        if (jsonObject.optInt("status") != 200) {
                            getMessageData().postValue(jsonObject.optString("message"));
                        } else {
                            JSONObject dataObject = jsonObject.optJSONObject("data");
                            // A 200 response without a data object returns silently, so neither
                            // searchResultsData nor messageData changes.
                            if (dataObject == null) {
                                return;
                            } else {
                                JSONArray jsonArray = dataObject.optJSONArray("dataList");
                                // A missing dataList is reported through messageData. An empty
                                // dataList is not, and is handled below.
                                if (jsonArray == null) {
                                    getMessageData().postValue(jsonObject.optString("message"));
                                } else {
                                    MutableLiveData<ArrayList<ApproverWeekOffModel>> searchResultsData = getSearchResultsData();
                                    // results stays null when dataList is empty. In that case null
                                    // is posted, not an empty list, which observers can use to
                                    // clear the previous page.
                                    ArrayList<ApproverWeekOffModel> results = null;

                                    if (jsonArray.length() > 0) {
                                        ResponseParser parser = new ResponseParser();
                                        // The count is read as a string and handed to parseRecords
                                        // along with the array. A missing count becomes an empty
                                        // string.
                                        String count = dataObject.optString("count");
                                        results = parser.parseRecords(jsonArray, count);
                                    }
                                    searchResultsData.postValue(results);
                                }
                            }
                        }
                    } else {
                        // A null response is reported with the fixed text "Failed".
                        getMessageData().postValue("Failed");
                    }
                }
            }, false);

        } catch (Throwable th) {
            throw sneakyThrow(th);
        }
    }

    /**
     * Creates all six LiveData instances here, so the fields and getters are never null once
     * construction ends.
     */
    public WeekOffViewModel() {
        new MutableLiveData<>();
        weekOffsData = new MutableLiveData<>();
        weekOffItemsData = new MutableLiveData<>();
        messageData = new MutableLiveData<>();
        departmentsData = new MutableLiveData<>();
        searchResultsData = new MutableLiveData<>();
        approvedData = new MutableLiveData<>();
    }

    // Rethrows checked exceptions (such as JSONException) without declaring them.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // Generic type erasure makes this cast a no-op at run time, so the original checked
        // exception propagates unchanged. The method never returns. Its RuntimeException return
        // type lets callers write "throw sneakyThrow(th)" so the compiler treats that line as
        // ending the method.
        throw (T) thrown;
    }
}
