/*
 * Fetches holiday settings and the company profile from the HRM backend and publishes the results
 * through LiveData held by the repository. Each load method builds its request from the company
 * and site ids in SessionManager and sends it through the shared ApiClient. Private helpers turn
 * the JSON reply into Holiday, IdNamePathModel and CompanyProfile objects. Results are published
 * with postValue, so the listener thread does not matter. Callers observe the getters' LiveData
 * and then trigger loadHolidayConfig or loadCompanyProfile; a loaded profile is also saved to
 * preferences.
 */
package com.gardavik.leave;

import android.content.Context;

import androidx.lifecycle.MutableLiveData;

import com.gardavik.models.Holiday;
import com.gardavik.models.company.CompanyProfile;
import com.gardavik.model.ItemModels.IdNamePathModel;
import com.gardavik.network.ApiClient;
import com.gardavik.util.PrefUtils;
import com.gardavik.util.SessionManager;
import com.gardavik.util.StringUtils;

import com.android.volley.VolleyError;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public final class CompanyRepository {

    /**
     * Gets the parsed holiday list, or null when the server returns an empty dataList; only
     * loadHolidayConfig writes it.
     */
    private final MutableLiveData<ArrayList<Holiday>> holidayList;
    /**
     * Gets network error messages and server "message" texts from loadHolidayConfig only; profile
     * failures go to companyProfile as null instead.
     */
    private final MutableLiveData<String> errorMessage;
    /**
     * Gets a parsed profile on success and null on any failure, so observers treat null as "no
     * profile".
     */
    private final MutableLiveData<CompanyProfile> companyProfile;

    /**
     * All three LiveData start with no value, so observers receive nothing until a load method
     * posts.
     */
    public CompanyRepository(Context context) {
        holidayList = new MutableLiveData<>();
        errorMessage = new MutableLiveData<>();
        companyProfile = new MutableLiveData<>();
    }

    /**
     * A null array gives an empty list. Each element is mapped in order through parseProfileItem,
     * so an entry that is not an object becomes a blank item instead of being skipped.
     */
    private final ArrayList<IdNamePathModel> parseBanners(JSONArray jsonArray) {
        ArrayList<IdNamePathModel> banners = new ArrayList<>();
        if (jsonArray != null) {
            int length = jsonArray.length();
            for (int i = 0; i < length; i++) {
                banners.add(parseProfileItem(jsonArray.optJSONObject(i)));
            }
        }
        return banners;
    }

    /**
     * A null object gives an IdNamePathModel whose setters were never called. Missing keys become
     * "" because optString defaults to an empty string.
     */
    private final IdNamePathModel parseProfileItem(JSONObject jsonObject) {
        IdNamePathModel item = new IdNamePathModel();
        if (jsonObject != null) {
            item.setId(jsonObject.optString("id"));

            item.setName(jsonObject.optString("name"));

            item.setPath(jsonObject.optString("path"));

        }
        return item;
    }

    /**
     * Expects a non-null array whose elements are objects; the only caller checks for null and
     * length first. The nested holidayType, week and day objects are optional, and when one is
     * absent its fields keep Holiday's defaults. For example, {"id":"7","name":"Eid"} yields id
     * "7", name "Eid", and "" for the other flat string keys.
     */
    private final ArrayList<Holiday> parseHolidays(JSONArray jsonArray) {
        ArrayList<Holiday> holidays = new ArrayList<>();
        if (jsonArray.length() > 0) {
            int length = jsonArray.length();
            for (int i = 0; i < length; i++) {
                Holiday holiday = new Holiday();
                JSONObject holidayJson = jsonArray.optJSONObject(i);

                holiday.setId(holidayJson.optString("id"));

                holiday.setEmployeeTypeId(holidayJson.optString("employeeTypeId"));


                holiday.setEmployeeTypeName(holidayJson.optString("employeeTypeName"));


                holiday.setName(holidayJson.optString("name"));


                holiday.setHours(holidayJson.optString("hours"));


                holiday.setMinutes(holidayJson.optString("minutes"));

                JSONObject holidayType = holidayJson.optJSONObject("holidayType");
                if (holidayType != null) {

                    holiday.setHolidayTypeCode(holidayType.optString("code"));


                    holiday.setHolidayType(holidayType.optString("type"));

                    holiday.setHolidayTypeId(holidayType.optString("id"));


                    // Reads false when "forConfig" is missing or not a boolean.
                    holiday.setForConfig(holidayType.optBoolean("forConfig"));
                }

                holiday.setApplicableFrom(holidayJson.optString("applicableFrom"));

                holiday.setDate(holidayJson.optString("date"));

                holiday.setIsWeeklyOff(holidayJson.optString("isWeeklyOff"));

                holiday.setIsAlternate(holidayJson.optString("isAlternate"));

                JSONObject week = holidayJson.optJSONObject("week");
                if (week != null) {

                    holiday.setWeekId(week.optString("id"));


                    holiday.setWeekEnumName(week.optString("enumName"));

                    holiday.setWeekDescription(week.optString("description"));
                }

                JSONObject day = holidayJson.optJSONObject("day");
                if (day != null) {

                    holiday.setDayId(day.optString("id"));


                    holiday.setDayEnumName(day.optString("enumName"));


                    holiday.setDayDescription(day.optString("description"));
                }

                holidays.add(holiday);
            }
        }

        return holidays;
    }

    public final MutableLiveData<ArrayList<Holiday>> getHolidays() {
        return holidayList;
    }

    public final MutableLiveData<String> getErrorMessage() {
        return errorMessage;
    }

    public final MutableLiveData<CompanyProfile> getCompanyProfile() {
        return companyProfile;
    }

    /**
     * Sends companyId, siteId and the isActive flag. If building the JSON throws, the request
     * still goes out with whatever keys were already added. A null response, a missing data or a
     * missing dataList posts nothing at all.
     */
    public final void loadHolidayConfig(final Context context, boolean isActive) {
        JSONObject request = new JSONObject();
        try {
            request.put("companyId", SessionManager.getCompanyId());
            request.put("siteId", SessionManager.getSiteId());
            request.put("isActive", isActive);
        } catch (Exception e) {
            e.printStackTrace();
        }
        SessionManager.getApiClient().post(context, "http://hrm-api.example:81/api/hrm_master/holiday_config/", StringUtils.AUTH_HEADER, request, new ApiClient.ResponseListener() {
            @Override
            public void onError(VolleyError networkError) {
                // Posts null when no VolleyError object is given.
                getErrorMessage().postValue(networkError != null ? networkError.getMessage() : null);
            }

            @Override
            public void onResponse(JSONObject response) {
                if (response != null) {
                    // The status checked here is the "status" field in the body, not the HTTP
                    // code; a missing field reads as 0 and is treated as an error.
                    if (response.optInt("status") == 200) {
                        JSONObject data = response.optJSONObject("data");
                        if (data != null) {
                            JSONArray dataList = data.optJSONArray("dataList");
                            if (dataList != null) {
                                ArrayList<Holiday> holidays = null;

                                // An empty list is posted as null
                                if (dataList.length() > 0) {
                                    holidays = new ArrayList<>();
                                    // parseHolidays builds its own list; its entries are copied
                                    // into this one before posting.
                                    holidays.addAll(parseHolidays(dataList));
                                    getHolidays().postValue(holidays);
                                } else{
                                    getHolidays().postValue(holidays);
                                }

                            }
                        }
                    } else {
                        // Posts "" when the body has no "message".
                        getErrorMessage().postValue(response.optString("message"));
                    }
                }

            }
        }, false);
    }

    /**
     * Sends companyId and isMobileType=true as query parameters. A network error, a non-200 body
     * status or a missing data object each post null and return without touching saved
     * preferences.
     */
    public final void loadCompanyProfile(final Context context) {
        String url = "http://hrm-api.example:81/api/company/profile/v1/get/company_profile/id?companyId=" + SessionManager.getCompanyId() + "&isMobileType=true";
        SessionManager.getApiClient().get(context, url, new ApiClient.ResponseListener() {
            @Override
            public void onError(VolleyError networkError) {
                getCompanyProfile().postValue(null);
            }

            @Override
            public void onResponse(JSONObject response) {
                System.out.println("loginBanner" + response);
                // Both halves require a non-null response, so a null response or a missing "data"
                // object ends here with null posted.
                if ((response == null || response.optInt("status") != 200) ||
                        (response == null || response.optJSONObject("data") == null)) {
                    getCompanyProfile().postValue(null);
                    return;
                }

                CompanyProfile companyProfile = new CompanyProfile();

                JSONObject data = response.optJSONObject("data");
                if (data != null) {
                    // Each of the four sections is optional; a missing one becomes a blank item
                    // instead of null.
                    companyProfile.setCompany(parseProfileItem(data.optJSONObject("company")));

                    companyProfile.setPolicy(parseProfileItem(data.optJSONObject("policy")));

                    companyProfile.setVision(parseProfileItem(data.optJSONObject("vision")));

                    companyProfile.setMission(parseProfileItem(data.optJSONObject("mission")));

                    // The login banner key is spelled "logInBanners" in the JSON, unlike
                    // "siteBanners".
                    companyProfile.setLoginBanners(parseBanners(data.optJSONArray("logInBanners")));

                    companyProfile.setSiteBanners(parseBanners(data.optJSONArray("siteBanners")));
                }
                getCompanyProfile().postValue(companyProfile);

                // The profile is saved only after a successful parse, and after observers have
                // been notified.
                PrefUtils.saveCompanyProfile(context, companyProfile);
            }
        }, false, false, StringUtils.AUTH_HEADER);
    }
}
