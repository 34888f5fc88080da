/*
 * Wraps a set of loan and advance HTTP endpoints and turns each JSON reply into model objects
 * published through LiveData fields that screens observe. Each request method builds its body or
 * URL from its arguments plus the site, company and user ids read from SessionManager, then sends
 * the request through the helper from BaseViewModel with an anonymous ResponseListener. A reply
 * whose status field equals 200 is parsed and posted to the LiveData for that request; any other
 * status sends the reply's message to the shared errorMessage LiveData. Callers observe a LiveData
 * first, then call the matching fetch, calculate, save or deactivate method; results arrive later,
 * when the listener is called.
 */
package com.gardavik.loan;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.Log;

import androidx.lifecycle.MutableLiveData;

import com.gardavik.constants.AppConstants;
import com.gardavik.models.ApiResponse;
import com.gardavik.models.loan.AdvanceInterest;
import com.gardavik.models.loan.ButtonConfig;
import com.gardavik.models.loan.FileModel;
import com.gardavik.models.filter.FilterListModel;
import com.gardavik.models.loan.InstallmentDetail;
import com.gardavik.models.loan.LoanDetails;
import com.gardavik.models.loan.LoanTableModel;
import com.gardavik.models.loan.RepaymentModeItem;
import com.gardavik.network.ApiClient.ResponseListener;
import com.gardavik.util.DateUtils;
import com.gardavik.util.SessionManager;
import com.gardavik.util.StringUtils;
import com.gardavik.attendance2.BaseViewModel;

import com.android.volley.NetworkResponse;
import com.android.volley.VolleyError;

import kotlin.text.StringsKt;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public final class LoanViewModel extends BaseViewModel {
    /**
     * Holds the interest bands last parsed by fetchAdvanceInterests. It is left unchanged when
     * that request fails.
     */
    private final MutableLiveData<ArrayList<AdvanceInterest>> advanceInterests = new MutableLiveData<>();
    private final MutableLiveData<ArrayList<FilterListModel>> loanDocumentTypes = new MutableLiveData<>();
    private final MutableLiveData<ArrayList<LoanDetails>> loanRequests = new MutableLiveData<>();
    private final MutableLiveData<ArrayList<InstallmentDetail>> installmentDetails = new MutableLiveData<>();
    /**
     * Receives the outcome of saveLoan for both add and update. Success posts the server status
     * and message; a transport failure posts a status code with a fixed text.
     */
    private final MutableLiveData<ApiResponse> saveResult = new MutableLiveData<>();
    /**
     * Receives the outcome of deactivateDocument, built the same way as saveResult: the server
     * message on success, or "Unauthorized" / "Something Went Wrong" on failure.
     */
    private final MutableLiveData<ApiResponse> deactivateResult = new MutableLiveData<>();
    /**
     * Holds the states that a new request can start in, as returned by fetchInitialStates. Null is
     * posted when that request fails.
     */
    private final MutableLiveData<ArrayList<ButtonConfig>> initialStates = new MutableLiveData<>();
    private final MutableLiveData<ArrayList<FilterListModel>> paymentModes = new MutableLiveData<>();
    /**
     * Holds the single loan built by fetchLoanDetails. Unlike the list fields, it carries people,
     * files and next-state buttons, and null is posted when the request fails.
     */
    private final MutableLiveData<LoanDetails> loanDetails = new MutableLiveData<>();
    /**
     * Holds the installment rows from fetchRepaymentInstallments. A failed request leaves the
     * previous value in place.
     */
    private final MutableLiveData<ArrayList<LoanTableModel>> repaymentInstallments = new MutableLiveData<>();
    /**
     * Shared by every request method. Any reply whose status is not 200 writes its message here,
     * so one observer sees failures from all endpoints; the text is empty when the reply has no
     * message key.
     */
    private final MutableLiveData<String> errorMessage = new MutableLiveData<>();
    private final MutableLiveData<ArrayList<RepaymentModeItem>> repaymentTypes = new MutableLiveData<>();


    /**
     * The Context argument is not stored. Each request method takes its own Context and passes it
     * on to the helper.
     */
    public LoanViewModel(Context context) {
        super();
    }

    public MutableLiveData<ArrayList<FilterListModel>> getLoanDocumentTypes() {
        return this.loanDocumentTypes;
    }

    public MutableLiveData<ArrayList<AdvanceInterest>> getAdvanceInterests() {
        return this.advanceInterests;
    }

    public MutableLiveData<ArrayList<InstallmentDetail>> getInstallmentDetails() {
        return this.installmentDetails;
    }

    public MutableLiveData<ArrayList<FilterListModel>> getPaymentModes() {
        return this.paymentModes;
    }

    public MutableLiveData<ArrayList<RepaymentModeItem>> getRepaymentTypes() {
        return this.repaymentTypes;
    }

    public MutableLiveData<ArrayList<LoanDetails>> getLoanRequests() {
        return this.loanRequests;
    }

    /**
     * Observers must tell errors apart by timing, because every endpoint writes its failures to
     * this one LiveData.
     */
    public MutableLiveData<String> getErrorMessage() {
        return this.errorMessage;
    }

    /**
     * Posts a paged search for loan requests and publishes one LoanDetails per row to
     * loanRequests. pageNo and pageSize go into the body unchanged, and the search key is sent
     * only when the cleaned text is non-empty.
     */
    public void fetchLoans(Context context, int pageNo, int pageSize, String userType, String searchStr, String engineEntityId) {
        String url = "http://api.backend.example:81/api/financing/loan/v1/get/all";
        JSONObject requestBody = new JSONObject();
        try {
            requestBody.put("engineEntityId", engineEntityId);
            requestBody.put("pageNo", pageNo);
            requestBody.put("pageSize", pageSize);
            // The raw text is trimmed first and then passed through cleanSearchText. If the result
            // is empty, for example when the input is only spaces, the search key is left out and
            // the server applies no text filter.
            String search = StringUtils.cleanSearchText(StringsKt.trim(searchStr).toString());
            if (!"".equals(search)) {
                requestBody.put("search", search);
            }
            // The site id sits at the top level, while company and user ids go inside tokenData.
            // The same split is used by the other POST bodies in this class.
            requestBody.put("siteId", SessionManager.getSiteId());
            requestBody.put("userType", StringsKt.trim(userType).toString());
            JSONObject tokenData = new JSONObject();
            tokenData.put("companyId", SessionManager.getCompanyId());
            tokenData.put("userId", SessionManager.getUserId());
            requestBody.put("tokenData", tokenData);
        } catch (Exception e) {
            e.printStackTrace();
        }
        // The listener is the only place results are published. onError posts null so that
        // observers can stop a loading state, while a non-200 reply goes to errorMessage instead.
        ResponseListener listener = new ResponseListener() {
            @Override
            public void onError(VolleyError error) {
                if (error != null) {
                    error.printStackTrace();
                }
                // postValue is safe from any thread. If it is called several times before the main
                // thread runs, observers see only the last value.
                LoanViewModel.this.getLoanRequests().postValue(null);
            }

            @Override
            public void onResponse(JSONObject response) {
                // Prints the whole reply to standard output before any parsing.
                System.out.println(String.valueOf(response));
                if (response != null) {
                    boolean success = false;
                    // optInt returns 0 when status is missing or not numeric, so such a reply
                    // takes the error branch below.
                    if (response.optInt("status") == 200) {
                        success = true;
                    }
                    if (success) {
                        // A 200 reply with no data object, or with no dataList array, posts
                        // nothing. loanRequests then keeps its old value, and errorMessage is not
                        // touched either.
                        JSONObject data = response.optJSONObject("data");
                        if (data != null) {
                            JSONArray dataList = data.optJSONArray("dataList");
                            if (dataList != null) {
                                // A fresh list is built on each reply, so a later page replaces
                                // the earlier one rather than being added to it. Callers that page
                                // must merge the lists themselves.
                                ArrayList<LoanDetails> loans = new ArrayList<>();
                                int length = dataList.length();
                                for (int i = 0; i < length; i++) {
                                    // optString returns an empty string for a missing key. Every
                                    // text field of the model therefore ends up non-null, but
                                    // possibly empty, rather than absent.
                                    JSONObject dataObject = dataList.optJSONObject(i);
                                    LoanDetails loanDetails = new LoanDetails();
                                    String id = dataObject.optString("id");
                                    loanDetails.setId(id);
                                    String requestNumber = dataObject.optString("requestNumber");
                                    loanDetails.setRequestNumber(requestNumber);
                                    String amountRequiredOn = dataObject.optString("amountRequiredOn");
                                    loanDetails.setAmountRequiredOn(amountRequiredOn);
                                    String requestAmount = dataObject.optString("requestAmount");
                                    loanDetails.setRequestAmount(requestAmount);
                                    String approveAmount = dataObject.optString("approveAmount");
                                    loanDetails.setApproveAmount(approveAmount);
                                    String interestRate = dataObject.optString("interestRate");
                                    loanDetails.setInterestRate(interestRate);
                                    String purpose = dataObject.optString("purpose");
                                    loanDetails.setPurpose(purpose);
                                    String repaymentStartDate = dataObject.optString("repaymentStartDate");
                                    loanDetails.setRepaymentStartDate(repaymentStartDate);
                                    String repaymentEndDate = dataObject.optString("repaymentEndDate");
                                    loanDetails.setRepaymentEndDate(repaymentEndDate);
                                    // The purpose value is read a second time and set again. The
                                    // result is the same value that was set a few lines above.
                                    String purposeValue = dataObject.optString("purpose");
                                    loanDetails.setPurpose(purposeValue);
                                    String noOfInstallment = dataObject.optString("noOfInstallment");
                                    loanDetails.setNoOfInstallment(noOfInstallment);
                                    String createdOn = dataObject.optString("createdOn");
                                    loanDetails.setCreatedOn(createdOn);
                                    // optBoolean gives false when isEditable is missing, so a row
                                    // without the flag is treated as not editable.
                                    loanDetails.setEditable(dataObject.optBoolean("isEditable"));
                                    // The state name and colour are set only when a state object
                                    // is present. Otherwise the model keeps its default values for
                                    // these fields.
                                    JSONObject stateObject = dataObject.optJSONObject("state");
                                    if (stateObject != null) {
                                        String stateName = stateObject.optString("name");
                                        loanDetails.setStateName(stateName);
                                        String stateColor = stateObject.optString("rgbColorCode");
                                        loanDetails.setStateColorCode(stateColor);
                                    }
                                    // In this list reply, each nextStates entry is itself the
                                    // state object. fetchLoanDetails, by contrast, reads the state
                                    // from a nested nextState key.
                                    JSONArray nextStatesArray = dataObject.optJSONArray("nextStates");
                                    if (nextStatesArray != null) {
                                        ArrayList<ButtonConfig> buttons = new ArrayList<>();
                                        int nextStatesLength = nextStatesArray.length();
                                        // Each entry becomes one ButtonConfig, in server order.
                                        // isActive defaults to false when it is missing.
                                        for (int j = 0; j < nextStatesLength; j++) {
                                            JSONObject nextStateObject = nextStatesArray.optJSONObject(j);
                                            ButtonConfig buttonConfig = new ButtonConfig();
                                            String nextStateId = nextStateObject.optString("id");
                                            buttonConfig.setId(nextStateId);
                                            String nextStateName = nextStateObject.optString("name");
                                            buttonConfig.setName(nextStateName);
                                            String nextStateColor = nextStateObject.optString("rgbColorCode");
                                            buttonConfig.setRgbColorCode(nextStateColor);
                                            String buttonText = nextStateObject.optString("buttonText");
                                            buttonConfig.setButtonText(buttonText);
                                            String alias = nextStateObject.optString("alias");
                                            buttonConfig.setAlias(alias);
                                            buttonConfig.setActive(nextStateObject.optBoolean("isActive"));
                                            buttons.add(buttonConfig);
                                        }
                                        loanDetails.setNextStates(buttons);
                                    }
                                    // The interest type name is set from interestType first. If
                                    // loanInterestRate is also present, its typeName overwrites
                                    // it; when both objects exist, loanInterestRate wins.
                                    JSONObject interestObject = dataObject.optJSONObject("interestType");
                                    if (interestObject != null) {
                                        String interestTypeName = interestObject.optString("name");
                                        loanDetails.setInterestTypeName(interestTypeName);
                                    }
                                    if (dataObject.optJSONObject("loanInterestRate") != null) {
                                        String typeName = dataObject.optJSONObject("loanInterestRate").optString("typeName");
                                        loanDetails.setInterestTypeName(typeName);
                                    }
                                    // The payment mode and repayment type names are copied only
                                    // when their objects exist, so the model can hold just one of
                                    // the two.
                                    JSONObject paymentModeObject = dataObject.optJSONObject("paymentMode");
                                    if (paymentModeObject != null) {
                                        String paymentModeName = paymentModeObject.optString("name");
                                        loanDetails.setPaymentModeName(paymentModeName);
                                    }
                                    JSONObject repaymentTypeObject = dataObject.optJSONObject("repaymentType");
                                    if (repaymentTypeObject != null) {
                                        String repaymentTypeName = repaymentTypeObject.optString("name");
                                        loanDetails.setRepaymentTypeName(repaymentTypeName);
                                    }
                                    loans.add(loanDetails);
                                }
                                // An empty dataList posts an empty list, not null, so observers
                                // can tell "no loans" apart from a failed request.
                                LoanViewModel.this.getLoanRequests().postValue(loans);
                            }
                        }
                    } else {
                        // setValue, unlike postValue, updates at once and must be called on the
                        // main thread. The listener is therefore expected to run there.
                        LoanViewModel.this.getErrorMessage().setValue(response.optString("message"));
                    }
                }
            }
        };
        // The request goes out as a POST with the body built above. The reply comes back only
        // through the listener.
        getApiHelper().postRequest(context, url, StringUtils.RequestContentType, requestBody, listener, false);
    }

    @SuppressLint({"LongLogTag"})
    public void fetchLoanDetails(Context context, String engineEntityId, String loanId, String userType) {
        String url = "http://api.backend.example:81/api/financing/loan/v2/getById";
        JSONObject requestBody = new JSONObject();
        try {
            requestBody.put("engineEntityId", engineEntityId);
            requestBody.put("loanId", loanId);
            requestBody.put("siteId", SessionManager.getSiteId());
            // The userType is sent as given here, whereas fetchLoans trims it first.
            requestBody.put("userType", userType);
            JSONObject tokenData = new JSONObject();
            tokenData.put("companyId", SessionManager.getCompanyId());
            tokenData.put("userId", SessionManager.getUserId());
            requestBody.put("tokenData", tokenData);
        } catch (Exception e) {
            e.printStackTrace();
            Log.d("hitAppliedLoanDetailsApi", requestBody.toString());
        }
        ResponseListener listener = new ResponseListener() {
            @Override
            public void onError(VolleyError error) {
                if (error != null) {
                    error.printStackTrace();
                }
                // A transport failure posts null, so observers must null-check loanDetails.
                LoanViewModel.this.getLoanDetails().postValue(null);
            }

            @Override
            public void onResponse(JSONObject response) {
                if (response != null) {
                    // As in the other readers, a missing or non-200 status goes to errorMessage,
                    // and a 200 reply without data posts nothing.
                    if (response.optInt("status") == 200) {
                        JSONObject dataObject = response.optJSONObject("data");
                        if (dataObject != null) {
                            LoanDetails loanDetails = new LoanDetails();
                            // The three people objects are read from the top level of the reply,
                            // not from data. Each is copied only if present, and they are copied
                            // in this order because the later ones can overwrite shared fields.
                            JSONObject requestedForObject = response.optJSONObject("requestedFor");
                            if (requestedForObject != null) {
                                LoanViewModel.fillUserInfo(LoanViewModel.this, loanDetails, requestedForObject, 1);
                            }
                            // The created-by person fills the createdBy fields and also the shared
                            // designation and department fields.
                            JSONObject createdByObject = response.optJSONObject("createdBy");
                            if (createdByObject != null) {
                                LoanViewModel.fillUserInfo(LoanViewModel.this, loanDetails, createdByObject, 2);
                            }
                            // The modified-by person runs last. When it carries a designation or a
                            // department, it overwrites the shared fields that the created-by
                            // person set. Example: if both people have a department,
                            // getDepartmentId ends with the modifier's id.
                            JSONObject modifiedByObject = response.optJSONObject("modifiedBy");
                            if (modifiedByObject != null) {
                                LoanViewModel.fillUserInfo(LoanViewModel.this, loanDetails, modifiedByObject, 3);
                            }
                            // Only the id of the interest-rate object is kept here. The list call
                            // takes its typeName instead.
                            if (dataObject.optJSONObject("loanInterestRate") != null) {
                                String loanInterestRateId = dataObject.optJSONObject("loanInterestRate").optString("id");
                                loanDetails.setLoanInterestRateId(loanInterestRateId);
                            }
                            String createdOn = dataObject.optString("createdOn");
                            loanDetails.setCreatedOn(createdOn);
                            String requestNumber = dataObject.optString("requestNumber");
                            loanDetails.setRequestNumber(requestNumber);
                            String id = dataObject.optString("id");
                            loanDetails.setId(id);
                            String amountRequiredOn = dataObject.optString("amountRequiredOn");
                            loanDetails.setAmountRequiredOn(amountRequiredOn);
                            // The flag defaults to false when the key is absent.
                            loanDetails.setNextStateIsInitial(dataObject.optBoolean("isNextStateIsInitial"));
                            String requestAmount = dataObject.optString("requestAmount");
                            loanDetails.setRequestAmount(requestAmount);
                            String approveAmount = dataObject.optString("approveAmount");
                            loanDetails.setApproveAmount(approveAmount);
                            String interestRate = dataObject.optString("interestRate");
                            loanDetails.setInterestRate(interestRate);
                            String purpose = dataObject.optString("purpose");
                            loanDetails.setPurpose(purpose);
                            String repaymentStartDate = dataObject.optString("repaymentStartDate");
                            loanDetails.setRepaymentStartDate(repaymentStartDate);
                            String repaymentEndDate = dataObject.optString("repaymentEndDate");
                            loanDetails.setRepaymentEndDate(repaymentEndDate);
                            String noOfInstallment = dataObject.optString("noOfInstallment");
                            loanDetails.setNoOfInstallment(noOfInstallment);
                            loanDetails.setEditable(dataObject.optBoolean("isEditable"));
                            String installmentAmount = dataObject.optString("installmentAmount");
                            loanDetails.setInstallmentAmount(installmentAmount);
                            String principalAmount = dataObject.optString("principalAmount");
                            loanDetails.setPrincipalAmount(principalAmount);
                            String interestOnPrincipleAmount = dataObject.optString("interestOnPrincipleAmount");
                            loanDetails.setInterestOnPrincipleAmount(interestOnPrincipleAmount);
                            // The repaid total is read from totalAmountRepaidByRequester and kept
                            // as a string, like the other amounts. No number is computed on the
                            // client.
                            String totalAmountRepaid = dataObject.optString("totalAmountRepaidByRequester");
                            loanDetails.setTotalAmountRepaidByRequester(totalAmountRepaid);
                            // Besides the name and colour used by the list call, this reply also
                            // supplies the state id, which callers can pass back when saving.
                            JSONObject statusObject = dataObject.optJSONObject("state");
                            if (statusObject != null) {
                                String stateName = statusObject.optString("name");
                                loanDetails.setStateName(stateName);
                                String stateColor = statusObject.optString("rgbColorCode");
                                loanDetails.setStateColorCode(stateColor);
                                String stateId = statusObject.optString("id");
                                loanDetails.setStateId(stateId);
                            }
                            JSONObject interestTypeObject = dataObject.optJSONObject("interestType");
                            if (interestTypeObject != null) {
                                String interestTypeName = interestTypeObject.optString("name");
                                loanDetails.setInterestTypeName(interestTypeName);
                                String interestTypeId = interestTypeObject.optString("id");
                                loanDetails.setInterestTypeId(interestTypeId);
                            }
                            JSONObject paymentModeObject = dataObject.optJSONObject("paymentMode");
                            if (paymentModeObject != null) {
                                String paymentModeName = paymentModeObject.optString("name");
                                loanDetails.setPaymentModeName(paymentModeName);
                                String paymentModeId = paymentModeObject.optString("id");
                                loanDetails.setPaymentModeId(paymentModeId);
                            }
                            JSONObject repaymentTypeObject = dataObject.optJSONObject("repaymentType");
                            if (repaymentTypeObject != null) {
                                String repaymentTypeName = repaymentTypeObject.optString("name");
                                loanDetails.setRepaymentTypeName(repaymentTypeName);
                                String repaymentTypeId = repaymentTypeObject.optString("id");
                                loanDetails.setRepaymentTypeId(repaymentTypeId);
                            }
                            // Files are copied only when the array exists. An empty array gives an
                            // empty list, while a missing array leaves the model's files at their
                            // default.
                            JSONArray filesArray = dataObject.optJSONArray("files");
                            if (filesArray != null) {
                                ArrayList<FileModel> files = new ArrayList<>();
                                int length = filesArray.length();
                                for (int i = 0; i < length; i++) {
                                    JSONObject fileObject = filesArray.optJSONObject(i);
                                    FileModel fileModel = new FileModel();
                                    // A file whose document-type object is missing keeps its
                                    // default type name but is still added.
                                    JSONObject fileDocTypeObject = fileObject.optJSONObject("loanDocumentType");
                                    if (fileDocTypeObject != null) {
                                        String documentTypeName = fileDocTypeObject.optString("name");
                                        fileModel.setDocumentTypeName(documentTypeName);
                                    }
                                    // Both setId and setFileId receive the same value read from
                                    // the id key of the inner file object.
                                    JSONObject fileInfoObject = fileObject.optJSONObject("file");
                                    if (fileInfoObject != null) {
                                        String fileId = fileInfoObject.optString("id");
                                        fileModel.setFileId(fileId);
                                        String fileName = fileInfoObject.optString("name");
                                        fileModel.setFileName(fileName);
                                        String filePath = fileInfoObject.optString("path");
                                        fileModel.setFilePath(filePath);
                                        String fileRefId = fileInfoObject.optString("id");
                                        fileModel.setId(fileRefId);
                                    }
                                    files.add(fileModel);
                                }
                                loanDetails.setFiles(files);
                                // Both logs print the same count, first from the local list and
                                // then through the model.
                                Log.d("fileModel", String.valueOf(files.size()));
                                Log.d("loanDetailsModel", String.valueOf(loanDetails.getFiles().size()));
                            }
                            // Each entry here wraps the state under a nextState key. Entries that
                            // are not objects, or that lack the wrapper, are skipped, so the
                            // button list can be shorter than the array.
                            JSONArray nextStatesArray = dataObject.optJSONArray("nextStates");
                            if (nextStatesArray != null) {
                                ArrayList<ButtonConfig> buttons = new ArrayList<>();
                                int nextStatesLength = nextStatesArray.length();
                                for (int j = 0; j < nextStatesLength; j++) {
                                    JSONObject nextStateItem = nextStatesArray.optJSONObject(j);
                                    if (nextStateItem != null) {
                                        JSONObject nextStatesInner = nextStateItem.optJSONObject("nextState");
                                        if (nextStatesInner != null) {
                                            ButtonConfig buttonConfig = new ButtonConfig();
                                            String buttonText = nextStatesInner.optString("buttonText");
                                            buttonConfig.setButtonText(buttonText);
                                            // Only this reply carries isButtonRequired, which
                                            // defaults to false when it is missing. The list call
                                            // never sets it.
                                            buttonConfig.setButtonRequired(nextStatesInner.optBoolean("isButtonRequired"));
                                            String nextStateId = nextStatesInner.optString("id");
                                            buttonConfig.setId(nextStateId);
                                            String nextStateName = nextStatesInner.optString("name");
                                            buttonConfig.setName(nextStateName);
                                            String nextStateColor = nextStatesInner.optString("rgbColorCode");
                                            buttonConfig.setRgbColorCode(nextStateColor);
                                            buttonConfig.setActive(nextStatesInner.optBoolean("isActive"));
                                            buttons.add(buttonConfig);
                                        }
                                    }
                                }
                                loanDetails.setNextStates(buttons);
                            }
                            // The model is posted only after all sections are parsed, so observers
                            // never see a partly filled loan.
                            LoanViewModel.this.getLoanDetails().postValue(loanDetails);
                        }
                    } else {
                        // The failure message goes to the shared errorMessage LiveData, not to
                        // loanDetails.
                        LoanViewModel.this.getErrorMessage().setValue(response.optString("message"));
                    }
                }
            }
        };
        // This is a POST even though it only reads; the loan id travels in the body.
        getApiHelper().postRequest(context, url, StringUtils.RequestContentType, requestBody, listener, false);
    }

    // type: 1 = requested for, 2 = created by, any other value = modified by
    private void fillUserFields(LoanDetails loanDetails, JSONObject jsonObject, int type) {
        // Holds whichever department object the branch found. The shared department-name line at
        // the end reads it only on the paths that have not returned.
        JSONObject departmentObject;
        if (jsonObject != null) {
            // Type 1 fills only the requestedFor fields, including its own designation and
            // department, and returns. It never touches the shared fields written by types 2 and
            // 3.
            if (type == 1) {
                String id = jsonObject.optString("id");
                loanDetails.setRequestedForId(id);
                String name = jsonObject.optString("name");
                loanDetails.setRequestedForName(name);
                String code = jsonObject.optString("code");
                loanDetails.setRequestedForCode(code);
                JSONObject designationObject = jsonObject.optJSONObject("designation");
                if (designationObject != null) {
                    String designationId = designationObject.optString("id");
                    loanDetails.setRequestedForDesignationId(designationId);
                    String designationName = designationObject.optString("name");
                    loanDetails.setRequestedForDesignationName(designationName);
                }
                departmentObject = jsonObject.optJSONObject("department");
                if (departmentObject != null) {
                    String departmentId = departmentObject.optString("id");
                    loanDetails.setRequestedForDepartmentId(departmentId);
                    String departmentName = departmentObject.optString("name");
                    loanDetails.setRequestedForDepartmentName(departmentName);
                }
                // This early return keeps the requested-for department name out of the shared
                // department name that the lines after the branches set.
                return;
            } else if (type != 2) {
                String id = jsonObject.optString("id");
                loanDetails.setModifiedById(id);
                String name = jsonObject.optString("name");
                loanDetails.setModifiedByName(name);
                String code = jsonObject.optString("code");
                loanDetails.setModifiedByCode(code);
                // Modified-by writes its designation into the same shared fields that created-by
                // uses, so the later call to this method wins.
                JSONObject designationObject = jsonObject.optJSONObject("designation");
                if (designationObject != null) {
                    String designationId = designationObject.optString("id");
                    loanDetails.setDesignationId(designationId);
                    String designationName = designationObject.optString("name");
                    loanDetails.setDesignationName(designationName);
                }
                // If the modified-by person has no department, the method returns here. The
                // department id and name then keep whatever created-by set, or their defaults.
                departmentObject = jsonObject.optJSONObject("department");
                if (departmentObject != null) {
                    String departmentId = departmentObject.optString("id");
                    loanDetails.setDepartmentId(departmentId);
                } else {
                    return;
                }
            } else {
                String id = jsonObject.optString("id");
                loanDetails.setCreatedById(id);
                String name = jsonObject.optString("name");
                loanDetails.setCreatedByName(name);
                String code = jsonObject.optString("code");
                loanDetails.setCreatedByCode(code);
                JSONObject designationObject = jsonObject.optJSONObject("designation");
                // These shared designation fields are overwritten again if a modified-by object
                // with a designation follows.
                if (designationObject != null) {
                    String designationId = designationObject.optString("id");
                    loanDetails.setDesignationId(designationId);
                    String designationName = designationObject.optString("name");
                    loanDetails.setDesignationName(designationName);
                }
                departmentObject = jsonObject.optJSONObject("department");
                if (departmentObject != null) {
                    String departmentId = departmentObject.optString("id");
                    loanDetails.setDepartmentId(departmentId);
                } else {
                    return;
                }
            }
            // Reached only from the type 2 and modified-by branches after a department was found,
            // so departmentObject is non-null here.
            String departmentName = departmentObject.optString("name");
            loanDetails.setDepartmentName(departmentName);
        }
    }

    /**
     * A static entry point that forwards to the private instance method. The anonymous listener
     * above calls it with the enclosing view model.
     */
    public static void fillUserInfo(LoanViewModel viewModel, LoanDetails loanDetails, JSONObject jsonObject, int type) {
        viewModel.fillUserFields(loanDetails, jsonObject, type);
    }

    /**
     * Sends amount, installment count, rate and interest type to the server, which computes the
     * schedule. It posts one InstallmentDetail per month to installmentDetails and does no
     * arithmetic on the client.
     */
    public void calculateInterest(Context context, double amount, int noOfInstallments, String rateOfInterest, int interestType) {
        String url = "http://api.backend.example:81/api/financing/loan/v1/interest/calculateInterest";
        JSONObject requestBody = new JSONObject();
        try {
            requestBody.put("amount", amount);
            requestBody.put("noOfInstallments", noOfInstallments);
            // The rate is sent as the string given, and interestType as an int. The server decides
            // how to read both.
            requestBody.put("rateOfInterest", rateOfInterest);
            requestBody.put("interestType", interestType);

            JSONObject tokenData = new JSONObject();
            tokenData.put("companyId", SessionManager.getCompanyId());
            tokenData.put("userId", SessionManager.getUserId());
        } catch (Exception e) {
            e.printStackTrace();
        }
        // On transport failure, null is posted to installmentDetails so that a schedule view can
        // clear itself.
        ResponseListener listener = new ResponseListener() {
            @Override
            public void onError(VolleyError error) {
                if (error != null) {
                    error.printStackTrace();
                }
                LoanViewModel.this.getInstallmentDetails().postValue(null);
            }

            @Override
            public void onResponse(JSONObject response) {
                if (response != null) {
                    boolean success = false;
                    if (response.optInt("status") == 200) {
                        success = true;
                    }
                    if (success) {
                        JSONObject data = response.optJSONObject("data");
                        if (data != null) {
                            // The schedule array lives under data.installmentDetails. If either
                            // level is missing, nothing is posted and no error is reported.
                            JSONArray installmentArray = data.optJSONArray("installmentDetails");
                            if (installmentArray != null) {
                                ArrayList<InstallmentDetail> installments = new ArrayList<>();
                                int length = installmentArray.length();
                                // Each row keeps the server's month, balance, installment, and
                                // interest and principal split as strings, in server order.
                                for (int i = 0; i < length; i++) {
                                    JSONObject installmentDetailsObject = installmentArray.optJSONObject(i);
                                    InstallmentDetail installmentDetail = new InstallmentDetail();
                                    String month = installmentDetailsObject.optString("month");
                                    installmentDetail.setMonth(month);
                                    String interestRate = installmentDetailsObject.optString("interestRate");
                                    installmentDetail.setInterestRate(interestRate);
                                    String loanBalance = installmentDetailsObject.optString("loanBalance");
                                    installmentDetail.setLoanBalance(loanBalance);
                                    String monthlyInstallment = installmentDetailsObject.optString("monthlyInstallment");
                                    installmentDetail.setMonthlyInstallment(monthlyInstallment);
                                    String paidToInterest = installmentDetailsObject.optString("paidToInterest");
                                    installmentDetail.setPaidToInterest(paidToInterest);
                                    String paidToPrinciple = installmentDetailsObject.optString("paidToPrinciple");
                                    installmentDetail.setPaidToPrinciple(paidToPrinciple);
                                    installments.add(installmentDetail);
                                }
                                // The list replaces any earlier schedule; an empty array posts an
                                // empty list.
                                LoanViewModel.this.getInstallmentDetails().postValue(installments);
                            }
                        }
                    } else {
                        LoanViewModel.this.getErrorMessage().setValue(response.optString("message"));
                    }
                }
            }
        };
        getApiHelper().postRequest(context, url, StringUtils.RequestContentType, requestBody, listener, false);
    }

    /**
     * Builds one body for both creating and updating a loan or advance. With isUpdate it also
     * sends the loan id and uses a PUT to the update endpoint; otherwise it POSTs to the add
     * endpoint. Either path reports success through saveResult, server errors through errorMessage
     * and transport errors through saveResult.
     */
    public void saveLoan(Context context, String amountRequiredOn, String interestRate, String installmentAmount, String requestAmount, String repaymentStartDate, String repaymentEndDate, String purpose, ArrayList<FileModel> fileList, String engineEntityId, String noOfInstallment, String docId, String paymentModeId, String buttonId, String repaymentTypeId, String loanId, boolean isUpdate, String interestTypeId, String loanInterestRateId, String requestedForId, String userType, String userRequestAmount, boolean isUserRequest) {
        String url = "http://api.backend.example:81/api/financing/loan/v1/add";
        JSONObject requestBody = new JSONObject();
        try {
            // The id key is sent only for updates, so the server can tell an edit from a new
            // request.
            if (isUpdate) {
                requestBody.put("id", loanId);
            }
            // Dates come in as day/month/year text from the form and are rewritten by DateUtils
            // into the ISO pattern with milliseconds and a Z suffix. The repayment dates below use
            // the same conversion.
            requestBody.put("amountRequiredOn", DateUtils.convertDateFormat("dd/MM/yyyy", "yyyy-MM-dd'T'HH:mm:ss.SSS'Z'", amountRequiredOn));
            requestBody.put("isActive", true);
            requestBody.put("createdBy", SessionManager.getUserId());
            requestBody.put("companyId", SessionManager.getCompanyId());
            requestBody.put("engineEntityId", engineEntityId);
            // engineEntityId is compared without regard to case with the loan entity id as text.
            // Only then are the interest rate, interest type and rate id sent.
            if (StringsKt.equals(engineEntityId, String.valueOf(AppConstants.loanEntityId), true)) {
                requestBody.put("interestRate", interestRate);
                requestBody.put("interestTypeId", interestTypeId);
                requestBody.put("loanInterestRateId", loanInterestRateId);
            }
            // The installment amount is sent only for the advance entity. An id matching neither
            // constant gets neither set of extra fields.
            if (StringsKt.equals(engineEntityId, String.valueOf(AppConstants.advanceEntityId), true)) {
                requestBody.put("installmentAmount", installmentAmount);
            }
            requestBody.put("purpose", purpose);
            requestBody.put("noOfInstallment", noOfInstallment);
            // Who is saving decides which amount key each value fills. For a user request,
            // requestAmount is the request amount. Otherwise the requestAmount argument is sent as
            // approveAmount and userRequestAmount as requestAmount. Example: approving 5000
            // against a request of 6000 sends approveAmount 5000 and requestAmount 6000.
            if (!isUserRequest) {
                requestBody.put("approveAmount", requestAmount);
                requestBody.put("requestAmount", userRequestAmount);
            } else {
                requestBody.put("requestAmount", requestAmount);
            }
            // The id of the chosen state button is sent as stateId.
            requestBody.put("stateId", buttonId);
            requestBody.put("repaymentTypeId", repaymentTypeId);
            requestBody.put("siteId", SessionManager.getSiteId());
            requestBody.put("paymentModeId", paymentModeId);
            requestBody.put("requestedForId", requestedForId);
            requestBody.put("repaymentEndDate", DateUtils.convertDateFormat("dd/MM/yyyy", "yyyy-MM-dd'T'HH:mm:ss.SSS'Z'", repaymentEndDate));
            requestBody.put("repaymentStartDate", DateUtils.convertDateFormat("dd/MM/yyyy", "yyyy-MM-dd'T'HH:mm:ss.SSS'Z'", repaymentStartDate));


            // Every save sends a files array, empty when fileList is empty. A null fileList throws
            // here; the catch below prints it, and the request is sent without the files key.
            JSONArray filesArray = new JSONArray();
            // Each file entry gets the current user as creator and the active flag set to true.
            if (fileList.size() > 0) {
                int size = fileList.size();
                for (int i = 0; i < size; i++) {
                    FileModel fileModel = fileList.get(i);

                    JSONObject fileObject = new JSONObject();
                    fileObject.put("createdBy", SessionManager.getUserId());
                    fileObject.put("fileId", fileModel.getFileId());
                    fileObject.put("isActive", true);
                    fileObject.put("loanDocumentTypeId", fileModel.getDocumentTypeId());
                    // The current time is formatted at second precision and then converted into
                    // the millisecond ISO pattern, so every file in one save gets the same kind of
                    // timestamp.
                    fileObject.put("createdOn", DateUtils.convertDateFormat("yyyy-MM-dd'T'HH:mm:ss'Z'", "yyyy-MM-dd'T'HH:mm:ss.SSS'Z'", DateUtils.formatMillis(System.currentTimeMillis(), "yyyy-MM-dd'T'HH:mm:ss'Z'")));
                    filesArray.put(fileObject);
                    Log.d("applied loan object", fileObject.toString());
                }
            }

            // The files key is added last, so a failure in any step above also leaves it out.
            requestBody.put("files", filesArray);
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Logs the finished body whether or not building it threw.
        Log.d("requestObject", requestBody.toString());
        // Updates return right after the PUT is queued, so the add listener below is built only
        // for new loans.
        if (isUpdate) {
            String updateUrl = "http://api.backend.example:81/api/financing/loan/v1/update";
            ResponseListener updateListener = new ResponseListener() {
                @Override
                public void onError(VolleyError error) {
                    // statusCode falls back to 0 when the error has no network response, for
                    // example a timeout or a missing connection.
                    NetworkResponse networkResponse = error.networkResponse;
                    int statusCode = networkResponse != null ? networkResponse.statusCode : 0;
                    // A 401 is labelled "Unauthorized"; every other case is labelled "Something
                    // Went Wrong". Example: no connection gives ApiResponse(0, "Something Went
                    // Wrong").
                    ApiResponse result = (networkResponse != null && networkResponse.statusCode == 401) ? new ApiResponse(statusCode, "Unauthorized") : new ApiResponse(statusCode, "Something Went Wrong");
                    LoanViewModel.this.getSaveResult().postValue(result);
                }

                @Override
                public void onResponse(JSONObject response) {
                    if (response != null) {
                        int status = response.optInt("status");
                        // Only status 200 reaches saveResult. Other statuses go to the shared
                        // errorMessage, so a screen waiting on saveResult must also observe
                        // errorMessage.
                        if (status == 200) {
                            ApiResponse result = new ApiResponse(status, response.optString("message"));
                            LoanViewModel.this.getSaveResult().postValue(result);
                        } else {
                            LoanViewModel.this.getErrorMessage().setValue(response.optString("message"));
                        }
                    }
                }
            };
            // The update is sent as a PUT with the same body and content type as the add request.
            getApiHelper().putRequest(context, updateUrl, StringUtils.RequestContentType, requestBody, updateListener, false, false);
            return;
        }
        // This listener behaves the same as the update listener, so both save paths report through
        // saveResult and errorMessage alike.
        ResponseListener addListener = new ResponseListener() {
            @Override
            public void onError(VolleyError error) {
                NetworkResponse networkResponse = error.networkResponse;
                int statusCode = networkResponse != null ? networkResponse.statusCode : 0;
                ApiResponse result = (networkResponse != null && networkResponse.statusCode == 401) ? new ApiResponse(statusCode, "Unauthorized") : new ApiResponse(statusCode, "Something Went Wrong");
                LoanViewModel.this.getSaveResult().postValue(result);
            }

            @Override
            public void onResponse(JSONObject response) {
                if (response != null) {
                    int status = response.optInt("status");
                    if (status == 200) {
                        ApiResponse result = new ApiResponse(status, response.optString("message"));
                        LoanViewModel.this.getSaveResult().postValue(result);
                    } else {
                        LoanViewModel.this.getErrorMessage().setValue(response.optString("message"));
                    }
                }
            }
        };
        // A new loan is POSTed to the add endpoint.
        getApiHelper().postRequest(context, url, StringUtils.RequestContentType, requestBody, addListener, false);
    }

    public MutableLiveData<ApiResponse> getSaveResult() {
        return this.saveResult;
    }

    /**
     * Asks the server to deactivate one attached document and reports the outcome through
     * deactivateResult. Only the file id of the given model is sent.
     */
    public void deactivateDocument(Context context, String userType, FileModel fileLoanModel) {
        JSONObject requestBody = new JSONObject();
        try {
            JSONArray ids = new JSONArray();
            // The server expects a list of ids, so the single file id is wrapped in a one-element
            // array.
            ids.put(fileLoanModel.getFileId());
            requestBody.put("id", ids);

            JSONObject tokenData = new JSONObject();
            tokenData.put("companyId", SessionManager.getCompanyId());
            tokenData.put("userId", SessionManager.getUserId());
            // "USER" in any letter case maps to userRoleId 2; any other value, including null,
            // maps to 1.
            if (StringsKt.equals(userType, "USER", true)) {
                tokenData.put("userRoleId", 2);
            } else {
                tokenData.put("userRoleId", 1);
            }
            requestBody.put("tokenData", tokenData);
        } catch (Exception e) {
            e.printStackTrace();
        }
        // The URL is fixed; the document to deactivate travels only in the body.
        String url = "http://api.backend.example:81/api/financing/loan/v1/document/deactivate";
        ResponseListener listener = new ResponseListener() {
            @Override
            public void onError(VolleyError error) {
                NetworkResponse networkResponse = error.networkResponse;
                int statusCode = networkResponse != null ? networkResponse.statusCode : 0;
                ApiResponse result = (networkResponse != null && networkResponse.statusCode == 401) ? new ApiResponse(statusCode, "Unauthorized") : new ApiResponse(statusCode, "Something Went Wrong");
                // Transport failures post a status code and a fixed text, as in saveLoan: 401
                // gives "Unauthorized", and a missing network response gives status 0.
                LoanViewModel.this.getDeactivateResult().postValue(result);
            }

            @Override
            public void onResponse(JSONObject response) {
                if (response != null) {
                    int status = response.optInt("status");
                    if (status == 200) {
                        ApiResponse result = new ApiResponse(status, response.optString("message"));
                        LoanViewModel.this.getDeactivateResult().postValue(result);
                    } else {
                        LoanViewModel.this.getErrorMessage().setValue(response.optString("message"));
                    }
                }
            }
        };
        // Deactivation is sent as a PUT.
        getApiHelper().putRequest(context, url, StringUtils.RequestContentType, requestBody, listener, false, false);
    }

    public MutableLiveData<ApiResponse> getDeactivateResult() {
        return this.deactivateResult;
    }

    /**
     * Loads the document type choices for the current company and posts them as id/name pairs. The
     * engineEntityId argument does not take part in the request.
     */
    public void fetchLoanDocumentTypes(Context context, String engineEntityId) {
        String baseUrl = "http://api.backend.example:81/api/financing/loan_document_master/v1/getAll/";
        // The company id from the session is appended straight to the path.
        String url = baseUrl + SessionManager.getCompanyId();
        ResponseListener listener = new ResponseListener() {
            @Override
            public void onError(VolleyError error) {
                // A failure is only printed. loanDocumentTypes keeps its old value and no error
                // reaches observers.
                System.out.println(String.valueOf(error));
            }

            @Override
            public void onResponse(JSONObject response) {
                System.out.println(String.valueOf(response));
                if (response != null) {
                    if (response.optInt("status") == 200) {
                        JSONArray dataArray = response.optJSONArray("data");
                        // The list is created before the null check, but it is posted only when a
                        // data array is present; an empty array posts an empty list.
                        ArrayList<FilterListModel> documentTypes = new ArrayList<>();
                        if (dataArray != null) {
                            int length = dataArray.length();
                            for (int i = 0; i < length; i++) {
                                JSONObject dataObject = dataArray.optJSONObject(i);
                                FilterListModel filterListModel = new FilterListModel();
                                String id = dataObject.optString("id");
                                filterListModel.setId(id);
                                String name = dataObject.optString("name");
                                filterListModel.setName(name);
                                documentTypes.add(filterListModel);
                            }
                            // Document types replace any earlier list rather than adding to it.
                            LoanViewModel.this.getLoanDocumentTypes().postValue(documentTypes);
                        }
                    } else {
                        LoanViewModel.this.getErrorMessage().setValue(response.optString("message"));
                    }
                }
            }
        };
        getApiHelper().getRequest(context, url, listener, false, false, StringUtils.RequestContentType);
    }

    /**
     * Loads the advance interest bands for the current company. Each band's amount range, rate,
     * installment limits, type and tenure are kept as strings for the caller to compare.
     */
    public void fetchAdvanceInterests(Context context, String engineEntityId) {
        String baseUrl = "http://api.backend.example:81/api/financing/advance_interest/v1/get/all/";
        String url = baseUrl + SessionManager.getCompanyId();
        ResponseListener listener = new ResponseListener() {
            @Override
            public void onError(VolleyError error) {
                System.out.println(String.valueOf(error));
            }

            @Override
            public void onResponse(JSONObject response) {
                System.out.println(String.valueOf(response));
                if (response != null) {
                    if (response.optInt("status") == 200) {
                        JSONArray dataArray = response.optJSONArray("data");
                        // A band list is posted only when data is an array. Transport failures are
                        // only printed and change nothing.
                        ArrayList<AdvanceInterest> interests = new ArrayList<>();
                        if (dataArray != null) {
                            int length = dataArray.length();
                            for (int i = 0; i < length; i++) {
                                JSONObject dataObject = dataArray.optJSONObject(i);
                                AdvanceInterest advanceInterest = new AdvanceInterest();
                                String id = dataObject.optString("id");
                                advanceInterest.setId(id);
                                String fromAmount = dataObject.optString("fromAmount");
                                advanceInterest.setFromAmount(fromAmount);
                                String toAmount = dataObject.optString("toAmount");
                                advanceInterest.setToAmount(toAmount);
                                String interestRate = dataObject.optString("interestRate");
                                advanceInterest.setInterestRate(interestRate);
                                // The minimum and maximum installment counts are copied as given.
                                // No check is made that the minimum does not exceed the maximum.
                                String maxInstallment = dataObject.optString("maxInstallment");
                                advanceInterest.setMaxInstallment(maxInstallment);
                                String minInstallment = dataObject.optString("minInstallment");
                                advanceInterest.setMinInstallment(minInstallment);
                                String typeId = dataObject.optString("typeId");
                                advanceInterest.setTypeId(typeId);
                                String typeName = dataObject.optString("typeName");
                                advanceInterest.setTypeName(typeName);
                                String tenureId = dataObject.optString("tenureId");
                                advanceInterest.setTenureId(tenureId);
                                String tenureName = dataObject.optString("tenureName");
                                advanceInterest.setTenureName(tenureName);
                                interests.add(advanceInterest);
                            }
                            LoanViewModel.this.getAdvanceInterests().postValue(interests);
                        }
                    } else {
                        LoanViewModel.this.getErrorMessage().setValue(response.optString("message"));
                    }
                }
            }
        };
        getApiHelper().getRequest(context, url, listener, false, false, StringUtils.RequestContentType);
    }

    /**
     * Loads payment mode choices for the current company as id/name pairs.
     */
    public void fetchPaymentModes(Context context, String engineEntityId) {
        String baseUrl = "http://api.backend.example:81/api/financing/advance_payment_mode/v1/get/";
        String url = baseUrl + SessionManager.getCompanyId();
        ResponseListener listener = new ResponseListener() {
            @Override
            public void onError(VolleyError error) {
                if (error != null) {
                    error.printStackTrace();
                }
                // Unlike fetchLoanDocumentTypes, a failure here posts null, so observers of
                // paymentModes must handle null.
                LoanViewModel.this.getPaymentModes().postValue(null);
            }

            @Override
            public void onResponse(JSONObject response) {
                if (response != null) {
                    if (response.optInt("status") == 200) {
                        JSONArray dataArray = response.optJSONArray("data");
                        // The list is posted only when the data array exists; a missing array
                        // posts nothing and reports no error.
                        if (dataArray != null) {
                            ArrayList<FilterListModel> modes = new ArrayList<>();
                            int length = dataArray.length();
                            for (int i = 0; i < length; i++) {
                                JSONObject dataObject = dataArray.optJSONObject(i);
                                FilterListModel filterListModel = new FilterListModel();
                                String id = dataObject.optString("id");
                                filterListModel.setId(id);
                                String name = dataObject.optString("name");
                                filterListModel.setName(name);
                                modes.add(filterListModel);
                            }
                            LoanViewModel.this.getPaymentModes().postValue(modes);
                        }
                    } else {
                        LoanViewModel.this.getErrorMessage().setValue(response.optString("message"));
                    }
                }
            }
        };
        getApiHelper().getRequest(context, url, listener, false, false, StringUtils.RequestContentType);
    }

    /**
     * Loads repayment types for the current company, including the audit fields and the flags for
     * period use and active status. Transport failures are ignored entirely, and repaymentTypes
     * keeps its last value.
     */
    public void fetchRepaymentTypes(Context context, String engineEntityId) {
        String baseUrl = "http://api.backend.example:81/api/financing/advance_repayment_type/v1/get/";
        String url = baseUrl + SessionManager.getCompanyId();
        ResponseListener listener = new ResponseListener() {
            @Override
            public void onError(VolleyError error) {
            }

            @Override
            public void onResponse(JSONObject response) {
                // As in the other readers, a 200 reply fills the list and any other status goes to
                // errorMessage.
                if (response != null) {
                    if (response.optInt("status") == 200) {
                        JSONArray dataArray = response.optJSONArray("data");
                        if (dataArray != null) {
                            ArrayList<RepaymentModeItem> types = new ArrayList<>();
                            int length = dataArray.length();
                            for (int i = 0; i < length; i++) {
                                JSONObject dataObject = dataArray.optJSONObject(i);
                                RepaymentModeItem repaymentModeItem = new RepaymentModeItem();
                                String id = dataObject.optString("id");
                                repaymentModeItem.setId(id);
                                String companyId = dataObject.optString("companyId");
                                repaymentModeItem.setCompanyId(companyId);
                                String createdBy = dataObject.optString("createdBy");
                                repaymentModeItem.setCreatedBy(createdBy);
                                String createdOn = dataObject.optString("createdOn");
                                repaymentModeItem.setCreatedOn(createdOn);
                                String name = dataObject.optString("name");
                                repaymentModeItem.setName(name);
                                String modifiedBy = dataObject.optString("modifiedBy");
                                repaymentModeItem.setModifiedBy(modifiedBy);
                                String modifiedOn = dataObject.optString("modifiedOn");
                                repaymentModeItem.setModifiedOn(modifiedOn);
                                // Both flags default to false when missing, so a type without
                                // isActive reads as inactive.
                                repaymentModeItem.setPeriodApplicable(dataObject.optBoolean("isPeriodApplicable"));
                                repaymentModeItem.setActive(dataObject.optBoolean("isActive"));
                                types.add(repaymentModeItem);
                            }
                            LoanViewModel.this.getRepaymentTypes().postValue(types);
                        }
                    } else {
                        LoanViewModel.this.getErrorMessage().setValue(response.optString("message"));
                    }
                }
            }
        };
        getApiHelper().getRequest(context, url, listener, false, false, StringUtils.RequestContentType);
    }

    /**
     * Posts the site and entity ids and publishes the states that a new request may start in, as
     * ButtonConfig items.
     */
    public void fetchInitialStates(Context context, String engineEntityId) {
        JSONObject requestBody = new JSONObject();
        try {
            requestBody.put("siteId", SessionManager.getSiteId());
            // The id is sent under entityId here, while the other bodies use engineEntityId.
            requestBody.put("entityId", engineEntityId);
            JSONObject tokenData = new JSONObject();
            tokenData.put("companyId", SessionManager.getCompanyId());
            tokenData.put("userId", SessionManager.getUserId());
            requestBody.put("tokenData", tokenData);
        } catch (Exception e) {
            e.printStackTrace();
        }
        String url = "http://api.backend.example:81/api/financing/loan/initial_state";
        ResponseListener listener = new ResponseListener() {
            @Override
            public void onError(VolleyError error) {
                if (error != null) {
                    error.printStackTrace();
                }
                // On failure, null is posted so that a screen waiting for start buttons can stop
                // waiting.
                LoanViewModel.this.getInitialStates().postValue(null);
            }

            @Override
            public void onResponse(JSONObject response) {
                if (response != null) {
                    if (response.optInt("status") == 200) {
                        JSONArray dataArray = response.optJSONArray("data");
                        if (dataArray != null) {
                            ArrayList<ButtonConfig> states = new ArrayList<>();
                            int length = dataArray.length();
                            for (int i = 0; i < length; i++) {
                                JSONObject dataObject = dataArray.optJSONObject(i);
                                ButtonConfig buttonConfig = new ButtonConfig();
                                String name = dataObject.optString("name");
                                buttonConfig.setName(name);
                                String rgbColorCode = dataObject.optString("rgbColorCode");
                                buttonConfig.setRgbColorCode(rgbColorCode);
                                String alias = dataObject.optString("alias");
                                buttonConfig.setAlias(alias);
                                String buttonText = dataObject.optString("buttonText");
                                buttonConfig.setButtonText(buttonText);
                                String id = dataObject.optString("id");
                                buttonConfig.setId(id);
                                states.add(buttonConfig);
                            }
                            // The parsed states keep server order, with name, colour, alias,
                            // button text and id. The isActive and isButtonRequired flags are not
                            // read here.
                            LoanViewModel.this.getInitialStates().postValue(states);
                        }
                    } else {
                        LoanViewModel.this.getErrorMessage().setValue(response.optString("message"));
                    }
                }
            }
        };
        getApiHelper().postRequest(context, url, StringUtils.RequestContentType, requestBody, listener, false);
    }

    public MutableLiveData<ArrayList<ButtonConfig>> getInitialStates() {
        return this.initialStates;
    }

    /**
     * Loads the repayment schedule of one loan with a GET whose path ends with the loan id. The
     * engineEntityId argument is not used in the request.
     */
    public void fetchRepaymentInstallments(Context context, String loanId, String engineEntityId) {
        String baseUrl = "http://api.backend.example:81/api/financing/loan/v1/getRepaymentById/";
        // loanId is appended without encoding; an empty id simply ends the path at the trailing
        // slash.
        String url = baseUrl + loanId;
        Log.d("getRepaymentUrl", url);

        // Transport failures are ignored, and repaymentInstallments keeps its previous value.
        ResponseListener listener = new ResponseListener() {
            @Override
            public void onError(VolleyError error) {
            }

            @Override
            public void onResponse(JSONObject response) {
                if (response != null) {

                    // A non-200 reply sends its message to errorMessage; a 200 reply without data
                    // posts nothing.
                    if (response.optInt("status") == 200) {
                        JSONObject data = response.optJSONObject("data");
                        if (data != null) {
                            // The list is created as soon as data exists, but it is posted only
                            // when the installments array is also present.
                            ArrayList<LoanTableModel> installments = new ArrayList<>();
                            JSONArray installmentsArray = data.optJSONArray("installments");
                            // An empty array posts an empty list, so "no installments yet" can be
                            // told apart from "never loaded".
                            if (installmentsArray != null) {
                                int length = installmentsArray.length();
                                for (int i = 0; i < length; i++) {
                                    LoanTableModel loanTableModel = new LoanTableModel();
                                    JSONObject installmentsObject = installmentsArray.optJSONObject(i);
                                    // Numeric ids are read with optInt and become 0 when missing.
                                    // The keys use upper-case ID suffixes (approveLoanID, userID,
                                    // companyID, siteID), which must match the server's spelling
                                    // exactly.
                                    loanTableModel.setId(installmentsObject.optInt("id"));
                                    loanTableModel.setApproveLoanId(installmentsObject.optInt("approveLoanID"));
                                    String dueDate = installmentsObject.optString("dueDate");
                                    loanTableModel.setDueDate(dueDate);
                                    String paymentDate = installmentsObject.optString("paymentDate");
                                    loanTableModel.setPaymentDate(paymentDate);
                                    String dueAmount = installmentsObject.optString("dueAmount");
                                    loanTableModel.setDueAmount(dueAmount);
                                    String interestAmount = installmentsObject.optString("interestAmount");
                                    loanTableModel.setInterestAmount(interestAmount);
                                    String paidAmount = installmentsObject.optString("paidAmount");
                                    loanTableModel.setPaidAmount(paidAmount);
                                    loanTableModel.setUserId(installmentsObject.optInt("userID"));
                                    loanTableModel.setCompanyId(installmentsObject.optInt("companyID"));
                                    loanTableModel.setSiteId(installmentsObject.optInt("siteID"));
                                    loanTableModel.setActive(installmentsObject.optBoolean("isActive"));
                                    loanTableModel.setCreatedBy(installmentsObject.optInt("createdBy"));
                                    String createdOn = installmentsObject.optString("createdOn");
                                    loanTableModel.setCreatedOn(createdOn);
                                    installments.add(loanTableModel);
                                }
                                // The whole schedule replaces any earlier one in a single post.
                                LoanViewModel.this.getRepaymentInstallments().postValue(installments);
                            }
                        }
                    } else {
                        LoanViewModel.this.getErrorMessage().setValue(response.optString("message"));
                    }
                }
            }
        };
        getApiHelper().getRequest(context, url, listener, false, false, StringUtils.RequestContentType);
    }

    /**
     * Null after a failed fetchLoanDetails; otherwise it holds the last loan that was parsed.
     */
    public MutableLiveData<LoanDetails> getLoanDetails() {
        return this.loanDetails;
    }

    /**
     * Filled only by fetchRepaymentInstallments. It stays unset until the first successful reply.
     */
    public MutableLiveData<ArrayList<LoanTableModel>> getRepaymentInstallments() {
        return this.repaymentInstallments;
    }
}
