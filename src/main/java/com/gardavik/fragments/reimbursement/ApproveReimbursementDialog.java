/*
 * Lets an approver confirm a reimbursement amount with a remark. It then uploads every bill
 * attachment that has no file id yet and posts the approval with per-bill amounts. The Approve
 * button validates the entered amount and starts a chain in which approveNextBill and uploadFiles
 * call each other. Files of the current bill go up one at a time, currentBillIndex advances when a
 * bill is done, and once every bill is passed submitApproval sends the request. A progress dialog
 * stays up across the chain until a reply or an upload failure, and on success the optional
 * approveAction runs and the dialog closes.
 */
package com.gardavik.fragments.reimbursement;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;

import com.gardavik.models.AttachedFile;
import com.gardavik.models.reimbursement.BillModel;
import com.gardavik.network.ApiClient;
import com.gardavik.network.FileUploader;
import com.gardavik.util.DialogUtils;
import com.gardavik.util.SessionManager;
import com.gardavik.util.StringUtils;

import com.android.volley.VolleyError;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;

import java.util.ArrayList;
import java.util.Hashtable;

import org.json.JSONArray;
import org.json.JSONObject;

public final class ApproveReimbursementDialog extends DialogFragment {

    /**
     * Read from the arguments; the approved amount may not exceed it.
     */
    private double billAmount;
    private double approvedAmount;
    private String reimbursementId;

    private ArrayList<BillModel> billList;
    /**
     * Position in billList of the bill whose files are being uploaded. It is never reset, so a
     * later tap resumes from the bill where a previous attempt stopped.
     */
    private int currentBillIndex;
    /**
     * Null when built through the no-argument constructor, which the framework uses when
     * recreating the fragment, so callers check it before invoking.
     */
    private final Function0<Unit> approveAction;

    private TextView billAmountView;
    private TextView approvedAmountView;
    private EditText remarkEditText;
    /**
     * Set to null after a successful approval, so every use checks for null first.
     */
    private ProgressDialog progressDialog;

    public ApproveReimbursementDialog() {
        this(null);
    }

    public ApproveReimbursementDialog(Function0<Unit> action) {
        super();
        this.reimbursementId = "";
        this.billList = new ArrayList<>();
        this.approveAction = action;
    }

    public final Function0<Unit> getApproveAction() {
        return approveAction;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStyle(STYLE_NORMAL, com.gardavik.cleardekho.R.style.Theme_AppCompat_Light_Dialog_Alert);
        // Loaded here so billAmount and approvedAmount are set before onViewCreated writes them
        // into the views.
        loadArguments();
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(com.gardavik.cleardekho.R.layout.dialog_approve_reimbursement, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        progressDialog = new ProgressDialog(getContext());
        progressDialog.setMessage("Please wait..");
        // Not cancelable, so a back press cannot close it while uploads run.
        progressDialog.setCancelable(false);
        // Initialize the views
        billAmountView = view.findViewById(com.gardavik.cleardekho.R.id.tv_bill_amount);
        approvedAmountView = view.findViewById(com.gardavik.cleardekho.R.id.et_approved_amount);
        remarkEditText = view.findViewById(com.gardavik.cleardekho.R.id.et_remark);
        TextView btnApprove = view.findViewById(com.gardavik.cleardekho.R.id.tv_approve);
        TextView btnCancel = view.findViewById(com.gardavik.cleardekho.R.id.tv_cancel);
        ImageView closeButton = view.findViewById(com.gardavik.cleardekho.R.id.iv_cross);
        // Set initial values and listeners
        billAmountView.setText(String.valueOf(billAmount));
        approvedAmountView.setText(String.valueOf(approvedAmount));
        btnApprove.setOnClickListener(v -> {
            // The empty check uses the untrimmed text. A blank-only entry passes it and reaches
            // parseAmount, which gives 0.0 and the greater-than-0 message.
            if (String.valueOf(approvedAmountView.getText()).length() == 0) {
                Toast.makeText(getContext(), "Please enter approved amount!", Toast.LENGTH_SHORT).show();
            } else if (parseAmount(String.valueOf(approvedAmountView.getText()).trim()) <= 0.0) {
                Toast.makeText(getContext(), "Amount should be greater than 0", Toast.LENGTH_SHORT).show();
            } else if (Double.parseDouble(String.valueOf(approvedAmountView.getText()).trim()) > billAmount) {
                Toast.makeText(getContext(), "Approved amount should be less than bill amount", Toast.LENGTH_SHORT).show();
            } else if (Double.parseDouble(String.valueOf(approvedAmountView.getText()).trim()) < billAmount && String.valueOf(remarkEditText.getText()).length() == 0) {
                Toast.makeText(getContext(), "Please enter remark!", Toast.LENGTH_SHORT).show();
            } else {
                if (progressDialog != null) {
                    progressDialog.show();
                }
                // The progress dialog stays up until submitApproval gets a reply or an upload
                // fails.
                approveNextBill();
            }
        });
        btnCancel.setOnClickListener(v -> dismiss());
        closeButton.setOnClickListener(v -> dismiss());
    }

    /**
     * Recurses once for each bill without files and otherwise hands over to uploadFiles, which
     * calls back here after that bill's last file. With bills holding 0, 2 and 0 files, index 0 is
     * skipped, bill 1 uploads two files, index 2 is skipped, and then submitApproval runs. An
     * empty billList submits at once.
     */
    private void approveNextBill() {
        if (currentBillIndex < billList.size()) {
            // Upload the current bill's files, or move on to the next bill
            if (billList.get(currentBillIndex).getFiles().size() > 0) {
                uploadFiles(billList.get(currentBillIndex).getFiles(), 0);
            } else {
                currentBillIndex++;
                approveNextBill();
            }

        } else {
            // All files uploaded, submit the approval
            submitApproval(reimbursementId, String.valueOf(approvedAmountView.getText()).trim(), String.valueOf(remarkEditText.getText()).trim());
        }
    }

    /**
     * Walks one bill's files by position and continues only from the upload callback, so uploads
     * never overlap. A file that already has an id is skipped without a request. Past the last
     * file, it moves to the next bill.
     */
    private void uploadFiles(ArrayList<AttachedFile> fileList, int fileListPosition) {
        if (fileList.size() > fileListPosition) {
            AttachedFile fileModel = fileList.get(fileListPosition);
            if (fileModel.getFileId() != null) {
                uploadFiles(fileList, fileListPosition + 1);
                return;
            }

            Hashtable<String, String> extraParams = new Hashtable<>();
            extraParams.put("companyId", String.valueOf(SessionManager.getCompanyId()));
            extraParams.put("createdBy", String.valueOf(SessionManager.getUserId()));
            extraParams.put("name", fileModel.getFileName());
            extraParams.put("siteId", String.valueOf(SessionManager.getSiteId()));

            new FileUploader.FileUploadTask(requireContext(), "http://services.example:81/api/hrm_master/files", fileModel.getUrl(), extraParams, "file", StringUtils.authToken, false,
                    response -> {
                        System.out.println("Response is " + response);
                        if (response != null) {
                            try {
                                JSONObject result = new JSONObject(response);
                                // Only a 200 status stores the returned id; other statuses leave
                                // the id unset and still go on to the next file. A null response
                                // or a parse exception ends the chain through onUploadFailed.
                                if (result.optInt("status") == 200) {
                                    // Writes into the same object as fileModel, since fileList is
                                    // the current bill's file list.
                                    billList.get(currentBillIndex).getFiles().get(fileListPosition).setFileId(result.optInt("data"));
                                    System.out.println("File List Id is " + fileModel.getFileId());
                                }
                                uploadFiles(fileList, fileListPosition+1);
                            } catch (Exception e) {
                                e.printStackTrace();
                                onUploadFailed();
                            }
                        } else {
                            onUploadFailed();
                        }
                    }).execute();
        } else {
            currentBillIndex++;
            approveNextBill();
        }
    }

    /**
     * Builds one item per bill with its files' ids, names and URLs. The item's amount is the
     * bill's approved amount when status is 1 and 0 otherwise, and isApproved matches that test.
     * Example: a bill with status 2 and approved amount 120 is sent as amount 0, not approved. The
     * top-level approveAmount is the trimmed field text, sent as a string.
     */
    private void submitApproval(String id, String approveAmount, String remarks) {
        JSONObject params = new JSONObject();
        try {
            params.put("id", id);
            params.put("companyId", SessionManager.getCompanyId());
            params.put("siteId", SessionManager.getSiteId());
            params.put("userId", SessionManager.getUserId());
            params.put("approveAmount", approveAmount);
            params.put("remarks", remarks);
            JSONArray itemList = new JSONArray();
            for (BillModel bill : billList) {
                JSONObject itemJson = new JSONObject();
                JSONArray fileDtoArray = new JSONArray();
                if (bill.getFiles().size() > 0) {
                    for (AttachedFile fileModel : bill.getFiles()) {
                        JSONObject fileJson = new JSONObject();
                        fileJson.put("fileId", fileModel.getFileId());
                        fileJson.put("fileName", fileModel.getFileName());
                        fileJson.put("url", fileModel.getUrl());
                        fileDtoArray.put(fileJson);

                    }
                }
                itemJson.put("fileDto", fileDtoArray);
                itemJson.put("approveAmount",bill.getStatus() == 1 ? (Object) bill.getApprovedAmount() : Integer.valueOf(0));
                itemJson.put("itemId", bill.getItemId());
                itemJson.put("isApproved", bill.getStatus() == 1);
                itemList.put(itemJson);
            }
            params.put("itemApproveAmountDTO", itemList);
            System.out.println("Request-> " +params);
            SessionManager.getApiClient().postRequest(requireContext(), "http://services.example:81/api/payroll/approveReimbursementV3", StringUtils.authToken, params, new ApiClient.ResponseListener() {
                @Override
                public void onError(VolleyError error) {
                    System.out.print(error);
                    if (progressDialog != null) {
                        progressDialog.dismiss();
                    }
                    Toast.makeText(getContext(), "Something went wrong!", Toast.LENGTH_SHORT).show();
                }

                @Override
                public void onResponse(JSONObject response) {
                    if (progressDialog != null) {
                        progressDialog.dismiss();
                    }
                    System.out.print(String.valueOf(response));
                    // A null response or a status other than 200 counts as failure. The dialog
                    // then stays open and shows the service message or a default.
                    boolean succeeded = response != null && response.optInt("status") == 200;
                    if (succeeded) {
                        Toast.makeText(getContext(), "Approved", Toast.LENGTH_SHORT).show();
                        if (getApproveAction() != null) {
                            getApproveAction().invoke();
                        }
                        // Cleared so later null checks skip the already dismissed progress dialog.
                        progressDialog = null;
                        dismiss();
                    } else {
                        DialogUtils.showMessage(getContext(), response != null ? response.optString("message", "Something went wrong!") : "Something went wrong!");
                    }
                }
            }, false);

        } catch (Throwable throwable) {
            // JSONObject.put declares the checked JSONException; sneakyThrow rethrows it as is
            // instead of wrapping it.
            throw sneakyThrow(throwable);
        }
    }

    /**
     * Reads ID, BILL_AMT, Approved_Amount and BILL_LIST. Missing keys give an empty id, 0.0
     * amounts and an empty bill list, and a missing bundle turns the id into the text "null". The
     * parcelable list is copied into the existing billList.
     */
    private void loadArguments() {
        Bundle args = getArguments();
        reimbursementId = String.valueOf(args != null ? args.getString("ID", "") : null);
        args = getArguments();
        Double amount = args != null ? args.getDouble("BILL_AMT", 0.0) : null;
        billAmount = amount;
        args = getArguments();
        amount = args != null ? args.getDouble("Approved_Amount", 0.0) : null;
        approvedAmount = amount;
        args = getArguments();
        ArrayList list = args != null ? args.getParcelableArrayList("BILL_LIST"):null;
        billList.clear();
        if (list != null) {
            billList.addAll(list);
        }
    }

    /**
     * Maps unparseable text to 0.0 so validation reports it as not greater than 0.
     */
    private static double parseAmount(String text) {
        try {
            return Double.parseDouble(text);
        } catch (NumberFormatException e) {
            return 0.0;
        }
    }

    /**
     * Ends the chain without submitting. The dialog stays open and currentBillIndex still points
     * at the bill that failed.
     */
    private void onUploadFailed() {
        if (progressDialog != null) {
            progressDialog.dismiss();
        }
        Toast.makeText(getContext(), "File upload failed!", Toast.LENGTH_SHORT).show();
    }

    // Rethrows a checked exception without wrapping it
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
