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

    private final MutableLiveData<ArrayList<Holiday>> holidayList;
    private final MutableLiveData<String> errorMessage;
    private final MutableLiveData<CompanyProfile> companyProfile;

    public CompanyRepository(Context context) {
        holidayList = new MutableLiveData<>();
        errorMessage = new MutableLiveData<>();
        companyProfile = new MutableLiveData<>();
    }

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

    private final IdNamePathModel parseProfileItem(JSONObject jsonObject) {
        IdNamePathModel item = new IdNamePathModel();
        if (jsonObject != null) {
            String optString = jsonObject.optString("id");
            item.setId(optString);

            String optString2 = jsonObject.optString("name");
            item.setName(optString2);

            String optString3 = jsonObject.optString("path");
            item.setPath(optString3);

        }
        return item;
    }

    private final ArrayList<Holiday> parseHolidays(JSONArray jsonArray) {
        ArrayList<Holiday> list = new ArrayList<>();
        if (jsonArray.length() > 0) {
            int length = jsonArray.length();
            int length2 = length;
            for (int i = 0; i < length2; i++) {
                Holiday holiday = new Holiday();
                JSONObject optJSONObject = jsonArray.optJSONObject(i);

                String optString = optJSONObject.optString("id");
                holiday.setId(optString);

                String optString2 = optJSONObject.optString("employeeTypeId");
                holiday.setEmployeeTypeId(optString2);


                String optString3 = optJSONObject.optString("employeeTypeName");
                holiday.setEmployeeTypeName(optString3);


                String optString4 = optJSONObject.optString("name");
                holiday.setName(optString4);


                String optString5 = optJSONObject.optString("hours");
                holiday.setHours(optString5);


                String optString6 = optJSONObject.optString("minutes");
                holiday.setMinutes(optString6);

                JSONObject optJSONObject2 = optJSONObject.optJSONObject("holidayType");
                if (optJSONObject2 != null) {

                    String optString7 = optJSONObject2.optString("code");
                    holiday.setHolidayTypeCode(optString7);


                    String optString8 = optJSONObject2.optString("type");
                    holiday.setHolidayType(optString8);

                    String optString9 = optJSONObject2.optString("id");
                    holiday.setHolidayTypeId(optString9);


                    holiday.setForConfig(optJSONObject2.optBoolean("forConfig"));
                }

                String optString10 = optJSONObject.optString("applicableFrom");
                holiday.setApplicableFrom(optString10);

                String optString11 = optJSONObject.optString("date");
                holiday.setDate(optString11);

                String optString12 = optJSONObject.optString("isWeeklyOff");
                holiday.setIsWeeklyOff(optString12);

                String optString13 = optJSONObject.optString("isAlternate");
                holiday.setIsAlternate(optString13);

                JSONObject optJSONObject3 = optJSONObject.optJSONObject("week");
                if (optJSONObject3 != null) {

                    String optString14 = optJSONObject3.optString("id");
                    holiday.setWeekId(optString14);


                    String optString15 = optJSONObject3.optString("enumName");
                    holiday.setWeekEnumName(optString15);

                    String optString16 = optJSONObject3.optString("description");
                    holiday.setWeekDescription(optString16);
                }

                JSONObject optJSONObject4 = optJSONObject.optJSONObject("day");
                if (optJSONObject4 != null) {

                    String optString17 = optJSONObject4.optString("id");
                    holiday.setDayId(optString17);


                    String optString18 = optJSONObject4.optString("enumName");
                    holiday.setDayEnumName(optString18);


                    String optString19 = optJSONObject4.optString("description");
                    holiday.setDayDescription(optString19);
                }

                list.add(holiday);
            }
        }

        return list;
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

    public final void loadHolidayConfig(final Context context, boolean isActive) {
        JSONObject jSONObject = new JSONObject();
        try {
            jSONObject.put("companyId", SessionManager.getCompanyId());
            jSONObject.put("siteId", SessionManager.getSiteId());
            jSONObject.put("isActive", isActive);
        } catch (Exception e) {
            e.printStackTrace();
        }
        SessionManager.getApiClient().post(context, "http://hrm-api.example:81/api/hrm_master/holiday_config/", StringUtils.AUTH_HEADER, jSONObject, new ApiClient.ResponseListener() {
            @Override
            public void onError(VolleyError networkError) {
                getErrorMessage().postValue(networkError != null ? networkError.getMessage() : null);
            }

            @Override
            public void onResponse(JSONObject jSONObject2) {
                if (jSONObject2 != null) {
                    if (jSONObject2.optInt("status") == 200) {
                        JSONObject optJSONObject = jSONObject2.optJSONObject("data");
                        if (optJSONObject != null) {
                            JSONArray optJSONArray = optJSONObject.optJSONArray("dataList");
                            if (optJSONArray != null) {
                                ArrayList<Holiday> arrayList = null;

                                // An empty list is posted as null
                                if (optJSONArray.length() > 0) {
                                    arrayList = new ArrayList<>();
                                    arrayList.addAll(parseHolidays(optJSONArray));
                                    getHolidays().postValue(arrayList);
                                } else{
                                    getHolidays().postValue(arrayList);
                                }

                            }
                        }
                    } else {
                        getErrorMessage().postValue(jSONObject2.optString("message"));
                    }
                }

            }
        }, false);
    }

    public final void loadCompanyProfile(final Context context) {
        String str = "http://hrm-api.example:81/api/company/profile/v1/get/company_profile/id?companyId=" + SessionManager.getCompanyId() + "&isMobileType=true";
        SessionManager.getApiClient().get(context, str, new ApiClient.ResponseListener() {
            @Override
            public void onError(VolleyError networkError) {
                getCompanyProfile().postValue(null);
            }

            @Override
            public void onResponse(JSONObject jSONObject) {
                System.out.println("loginBanner" + jSONObject);
                if ((jSONObject == null || jSONObject.optInt("status") != 200) ||
                        (jSONObject == null || jSONObject.optJSONObject("data") == null)) {
                    getCompanyProfile().postValue(null);
                    return;
                }

                CompanyProfile companyProfile = new CompanyProfile();

                JSONObject optJSONObject = jSONObject.optJSONObject("data");
                if (optJSONObject != null) {
                    companyProfile.setCompany(parseProfileItem(optJSONObject.optJSONObject("company")));

                    companyProfile.setPolicy(parseProfileItem(optJSONObject.optJSONObject("policy")));

                    companyProfile.setVision(parseProfileItem(optJSONObject.optJSONObject("vision")));

                    companyProfile.setMission(parseProfileItem(optJSONObject.optJSONObject("mission")));

                    companyProfile.setLoginBanners(parseBanners(optJSONObject.optJSONArray("logInBanners")));

                    companyProfile.setSiteBanners(parseBanners(optJSONObject.optJSONArray("siteBanners")));
                }
                getCompanyProfile().postValue(companyProfile);

                PrefUtils.saveCompanyProfile(context, companyProfile);
            }
        }, false, false, StringUtils.AUTH_HEADER);
    }
}
