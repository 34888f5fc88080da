package com.gardavik.data.repository;

import android.content.Context;

import androidx.lifecycle.MutableLiveData;

import com.android.volley.VolleyError;
import com.gardavik.attendance2.BaseViewModel;
import com.gardavik.models.AttachedFile;
import com.gardavik.models.expense.ExpenseType;
import com.gardavik.models.reimbursement.BillModel;
import com.gardavik.network.ApiClient;
import com.gardavik.network.FileUploader;
import com.gardavik.util.SessionManager;
import com.gardavik.util.StringUtils;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Hashtable;

/**
 * Expense claims on the payroll server: the expense types a bill may have, and saving a claim
 * (an OD's expense, or a claim of its own) with its bills, whose new photos are uploaded first.
 */
public class ExpenseRepository extends BaseViewModel {
    private static final String URL = "http://api.example:81/api/";
    private final Context context;

    public ExpenseRepository(Context context) {
        this.context = context;
    }

    public void loadExpenseTypes(String odId, int type, MutableLiveData<ArrayList<ExpenseType>> target) {
        try {
            post("payroll/getExpenseTypes", params().put("odId", odId).put("type", type), answer -> {
                if (answer.optInt("status") == 200) {
                    target.setValue(new Gson().fromJson(answer.optJSONArray("data").toString(),
                            new TypeToken<ArrayList<ExpenseType>>() {
                            }.getType()));
                } else {
                    showMessage(answer.optString("message"));
                }
            }, error -> handleError(error));
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    /** Posts "Success" or the server's reason to result. */
    public void saveExpense(boolean isUpdate, ArrayList<BillModel> bills, String fromDate, String toDate, String date,
                            String odId, String expenseId, MutableLiveData<String> result) {
        ArrayList<AttachedFile> newFiles = new ArrayList<>();
        for (BillModel bill : bills) {
            for (AttachedFile file : bill.getFiles()) {
                if (file.getFileId() == null) {
                    newFiles.add(file);
                }
            }
        }
        uploadNext(newFiles, 0, result, () -> {
            try {
                JSONArray items = new JSONArray();
                for (BillModel bill : bills) {
                    JSONArray files = new JSONArray();
                    for (AttachedFile file : bill.getFiles()) {
                        files.put(new JSONObject().put("fileId", file.getFileId()).put("fileName", file.getFileName()));
                    }
                    items.put(new JSONObject().put("itemId", bill.getItemId()).put("expenseType", bill.getExpenseType())
                            .put("expenseTypeName", bill.getExpenseTypeName()).put("billNumber", bill.getBillNumber())
                            .put("billDate", bill.getBillDate()).put("amount", bill.getAmount())
                            .put("reason", bill.getReason()).put("unit", bill.getUnit()).put("rate", bill.getRate())
                            .put("isBillable", bill.getIsBillable()).put("fileDto", files));
                }
                JSONObject body = params().put("id", expenseId).put("odId", odId).put("dateFrom", fromDate)
                        .put("dateTo", toDate).put("date", date).put("items", items);
                post(isUpdate ? "payroll/updateReimbursement" : "payroll/addReimbursement", body,
                        answer -> result.setValue(answer.optInt("status") == 200 ? "Success" : answer.optString("message")),
                        error -> result.setValue("Something went wrong!"));
            } catch (JSONException e) {
                throw new IllegalStateException(e);
            }
        });
    }

    private void uploadNext(ArrayList<AttachedFile> files, int index, MutableLiveData<String> result, Runnable then) {
        if (index == files.size()) {
            then.run();
            return;
        }
        AttachedFile file = files.get(index);
        Hashtable<String, String> params = new Hashtable<>();
        params.put("companyId", String.valueOf(SessionManager.getCompanyId()));
        params.put("createdBy", String.valueOf(SessionManager.getUserId()));
        params.put("name", file.getFileName());
        params.put("siteId", String.valueOf(SessionManager.getSiteId()));
        new FileUploader.FileUploadTask(context, URL + "hrm_master/files", file.getFilePath(), params, "file",
                StringUtils.authToken, false, response -> {
            JSONObject answer = null;
            try {
                answer = response == null ? null : new JSONObject(response);
            } catch (JSONException e) {
                // not an answer of the server
            }
            if (answer == null || answer.optInt("status") != 200) {
                result.setValue("File upload failed!");
                return;
            }
            file.setFileId(answer.optInt("data"));
            uploadNext(files, index + 1, result, then);
        }).execute();
    }

    private JSONObject params() throws JSONException {
        return new JSONObject().put("companyId", SessionManager.getCompanyId())
                .put("siteId", SessionManager.getSiteId()).put("userId", SessionManager.getUserId());
    }

    private interface Answer {
        void onData(JSONObject answer);
    }

    private interface Failure {
        void onError(VolleyError error);
    }

    private void post(String path, JSONObject body, Answer answer, Failure failure) {
        getApiClient().postRequest(context, URL + path, body, new ApiClient.ResponseListener() {
            @Override
            public void onResponse(JSONObject response) {
                answer.onData(response);
            }

            @Override
            public void onError(VolleyError error) {
                failure.onError(error);
            }
        }, false);
    }
}
