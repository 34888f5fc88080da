package com.gardavik.repository.reimbursement;

import android.content.Context;

import androidx.lifecycle.MutableLiveData;

import com.android.volley.VolleyError;
import com.gardavik.attendance2.BaseViewModel;
import com.gardavik.models.ProjectModels.TaskTrail;
import com.gardavik.models.reimbursement.ExpenseModel;
import com.gardavik.network.ApiClient;
import com.gardavik.util.SessionManager;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import org.json.JSONException;
import org.json.JSONObject;

import java.lang.reflect.Type;
import java.util.ArrayList;

/**
 * Reads reimbursement claims from the payroll server: a month's claims (or the pending ones) for
 * a role and site, one claim with its bills, and a claim's trail. Answers go into the given live
 * data; a failed read only shows a message.
 */
public class ReimbursementRepository extends BaseViewModel {
    private static final String URL = "http://api.example:81/api/payroll/";
    private static final Gson GSON = new Gson();
    private final Context context;

    public ReimbursementRepository(Context context) {
        this.context = context;
    }

    public void loadReimbursements(String month, String role, boolean pending, String siteId,
                                   MutableLiveData<ArrayList<ExpenseModel>> target) {
        post("getReimbursements", params("month", month, "role", role, "isPending", pending,
                "filterSiteId", siteId), data -> target.setValue(
                GSON.fromJson(data.optJSONArray("data").toString(), new TypeToken<ArrayList<ExpenseModel>>() {
                }.getType())));
    }

    public void loadReimbursement(String id, String role, MutableLiveData<ExpenseModel> target) {
        post("getReimbursementDetails", params("id", id, "role", role),
                data -> target.setValue(GSON.fromJson(data.optJSONObject("data").toString(), ExpenseModel.class)));
    }

    public void loadTrail(String id, String role, String siteId, MutableLiveData<ArrayList<TaskTrail>> target) {
        Type type = new TypeToken<ArrayList<TaskTrail>>() {
        }.getType();
        post("getReimbursementTrail", params("id", id, "role", role, "filterSiteId", siteId),
                data -> target.setValue(GSON.fromJson(data.optJSONArray("data").toString(), type)));
    }

    /** The caller's company, site and user, and the given key/value pairs. */
    private static JSONObject params(Object... pairs) {
        try {
            JSONObject body = new JSONObject().put("companyId", SessionManager.getCompanyId())
                    .put("siteId", SessionManager.getSiteId()).put("userId", SessionManager.getUserId());
            for (int i = 0; i < pairs.length; i += 2) {
                body.put((String) pairs[i], pairs[i + 1]);
            }
            return body;
        } catch (JSONException e) {
            throw new IllegalArgumentException(e);
        }
    }

    private interface Answer {
        void onData(JSONObject answer);
    }

    private void post(String path, JSONObject body, Answer answer) {
        getApiClient().postRequest(context, URL + path, body, new ApiClient.ResponseListener() {
            @Override
            public void onResponse(JSONObject response) {
                if (response.optInt("status") == 200) {
                    answer.onData(response);
                } else {
                    showMessage(response.optString("message", "Something went wrong!"));
                }
            }

            @Override
            public void onError(VolleyError error) {
                handleError(error);
            }
        }, false);
    }
}
