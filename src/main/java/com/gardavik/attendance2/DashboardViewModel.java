/*
 * Loads the dashboard for the signed-in company, site and employee and publishes it as a list of
 * DashboardItem objects through one LiveData. loadDashboard builds the request body from
 * SessionManager and posts it with the API token through the shared ApiClient. The response
 * callback walks data.mainTable and turns each row into a DashboardItem, using parseItems for the
 * row's nested key/value array. The LiveData is set only for a 200 response with at least one
 * mainTable row, so on errors or empty results observers keep whatever value they already had.
 */
package com.gardavik.attendance2;

import android.content.Context;

import androidx.lifecycle.MutableLiveData;

import com.gardavik.models.DashboardItem;
import com.gardavik.network.ApiClient;
import com.gardavik.util.SessionManager;
import com.gardavik.util.StringUtils;

import com.android.volley.VolleyError;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public final class DashboardViewModel extends BaseViewModel {
    /**
     * Holds the last dashboard that was parsed successfully; it is filled with setValue, not
     * postValue, so the response callback must run on the main thread.
     */
    private final MutableLiveData<ArrayList<DashboardItem>> dashboardLiveData = new MutableLiveData<>();

    /**
     * Turns an array of {"key", "value"} objects into DataItems in array order. A null or empty
     * array gives an empty list, never null. For example, [{"key":"Present","value":"12"}] gives
     * one DataItem with key "Present" and value "12".
     */
    private final ArrayList<DashboardItem.DataItem> parseItems(JSONArray dataArray) {
        ArrayList<DashboardItem.DataItem> dataItemList = new ArrayList<>();
        if((dataArray !=null) && (dataArray.length() > 0)) {
            int size = dataArray.length();
            for(int i=0; i<size; i++) {
                JSONObject dataObject = dataArray.optJSONObject(i);
                DashboardItem.DataItem dataItem = new DashboardItem.DataItem();
                // optString does not throw when the key is absent; it returns its default instead.
                String key = dataObject.optString("key");
                dataItem.setKey(key);
                String value = dataObject.optString("value");
                dataItem.setValue(value);
                dataItemList.add(dataItem);
            }
        }
        return dataItemList;
    }

    public final MutableLiveData<ArrayList<DashboardItem>> getDashboardLiveData() {
        return dashboardLiveData;
    }

    public final void loadDashboard(Context context) {
        JSONObject jsonObject = new JSONObject();
        try {
            // The body identifies the current session, so SessionManager must already hold the
            // company, site and employee ids.
            jsonObject.put("companyId", SessionManager.getCompanyId());
            jsonObject.put("siteId", SessionManager.getSiteId());
            jsonObject.put("userId", SessionManager.getEmpId());
        } catch (Exception e) {
            // The exception is only printed, and the request is still sent with whatever fields
            // were added before the failure.
            e.printStackTrace();
        }

        getApiClient().postAuthorized(context, "http://servicesv1.example:81/api/payroll/v1/dashboard", StringUtils.apiToken, jsonObject, new ApiClient.ResponseListener() {
            @Override
            public void onError(VolleyError error) {
                // Failures are only printed; the LiveData is not touched.
                System.out.println("dashboard api error" + error);
            }

            @Override
            public void onResponse(JSONObject response) {
                // optInt returns 0 when "responseCode" is missing, so a response without it is
                // treated as unsuccessful.
                if(response != null && response.optInt("responseCode") == 200) {
                    JSONObject data = response.optJSONObject("data");
                    if(data != null) {
                        JSONArray mainJSONArray = data.optJSONArray("mainTable");
                        // A missing or empty mainTable publishes nothing, rather than an empty
                        // list.
                        if((mainJSONArray !=null) && (mainJSONArray.length() > 0)) {
                            ArrayList<DashboardItem> dashboardItemList = new ArrayList<>();
                            int size = mainJSONArray.length();
                            for(int i=0; i<size; i++) {
                                JSONObject mainTableJSONObject = mainJSONArray.optJSONObject(i);
                                DashboardItem dashboardItem = new DashboardItem();
                                String id = mainTableJSONObject.optString("id");
                                dashboardItem.setId(id);
                                String icon = mainTableJSONObject.optString("icon");
                                dashboardItem.setIcon(icon);
                                String pageUrl = mainTableJSONObject.optString("pageUrl");
                                dashboardItem.setPageUrl(pageUrl);
                                String urlText = mainTableJSONObject.optString("urlText");
                                dashboardItem.setUrlText(urlText);
                                String title = mainTableJSONObject.optString("title");
                                dashboardItem.setTitle(title);
                                String count = mainTableJSONObject.optString("count");
                                dashboardItem.setCount(count);
                                String timeText = mainTableJSONObject.optString("timeText");
                                dashboardItem.setTimeText(timeText);
                                JSONArray dataArray = mainTableJSONObject.optJSONArray("data");
                                // setDataArray is called only when the row has a non-empty "data"
                                // array, so rows without one keep the DashboardItem's own default.
                                if((dataArray != null) && (dataArray.length() > 0)) {
                                    dashboardItem.setDataArray(parseItems(dataArray));
                                }
                                dashboardItemList.add(dashboardItem);
                            }
                            // The complete list is published once, after every row has been
                            // parsed, so observers never see a partial dashboard.
                            getDashboardLiveData().setValue(dashboardItemList);
                        }
                    }
                }
            }
        },false);
    }
}
