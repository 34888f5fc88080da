/*
 * Loads one claim by the ID and CALLER_TYPE extras, shows its header fields and bill list, and
 * lets the caller attach files to bills and then approve or reject. onCreate asks the view model
 * to load, and the observer set in loadData passes each result to bindDetails, which refills
 * billList and rebuilds the BillAdapter over it. billList is the state every path shares: the
 * adapter shows it, file picks and deletes change its bills' files, and both decision dialogs and
 * the rejection request read it. Rejection runs as a callback chain: uploadNextBillFiles and
 * uploadFilesSequentially upload files bill by bill, and only after the last bill does
 * rejectReimbursement post and reload.
 */
package com.gardavik.activities.reimbrusement;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.cardview.widget.CardView;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.core.content.FileProvider;
import androidx.core.text.HtmlCompat;
import androidx.lifecycle.ViewModelProviders;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.button.MaterialButton;
import com.gardavik.activities.BaseActivity;
import com.gardavik.adapters2.BillAdapter;
import com.gardavik.adapter.FileAdapter;
import com.gardavik.cleardekho.R;
import com.gardavik.core.common.TextFormatter;
import com.gardavik.constants.AppConstants.UserRole;
import com.gardavik.fragments.PhotoDialogFragment;
import com.gardavik.fragments.reimbursement.ApproveReimbursementDialog;
import com.gardavik.fragments.reimbursement.RejectReimbursementDialog;
import com.gardavik.helpers.LoadingHelper;
import com.gardavik.models.AttachedFile;
import com.gardavik.model.ItemModels.IdNamePathModel;
import com.gardavik.models.reimbursement.BillModel;
import com.gardavik.models.reimbursement.ExpenseModel;
import com.gardavik.network.ApiClient;
import com.gardavik.network.FileUploader.FileUploadTask;
import com.gardavik.repository.reimbursement.ReimbursementRepository;
import com.gardavik.util.DateUtils;
import com.gardavik.util.DialogUtils;
import com.gardavik.util.FileUtils;
import com.gardavik.util.PdfDownloader;
import com.gardavik.util.SessionManager;
import com.gardavik.util.StringUtils;
import com.gardavik.viewmodels.reimbursement.ReimbursementViewModel;

import com.android.volley.VolleyError;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;
import kotlin.text.StringsKt;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Hashtable;
import java.util.Iterator;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Screen for one reimbursement claim and its bills. Approver callers can approve it or reject it;
 * rejecting first uploads the files attached here bill by bill, then sends the rejection.
 */
public final class ReimbursementDetailsActivity extends BaseActivity {
    /**
     * Single shared factory that callers use to build the intent that starts this screen; the null
     * marker only selects its public constructor.
     */
    public static final IntentFactory companion = new IntentFactory(null);

    /**
     * Copy of the tapped bill's files, filled in onBillChanged and checked by isNotDuplicateFile
     * in onActivityResult; it is refilled only on a bill tap, not when addFileToBill appends.
     */
    private ArrayList<AttachedFile> fileList = new ArrayList<>();

    /**
     * Adapter of the delete dialog, kept as a field so onFileDelete can refresh it after removing
     * a file.
     */
    private com.gardavik.adapters.FileAdapter fileDeleteAdapter;

    /**
     * Built in bindViews around the loader; showFilesDialog hands it the name and path of a tapped
     * file.
     */
    private PdfDownloader imageOpenUtils;

    /**
     * Set by onReimbursementLoaded: true once a non-null claim has been bound, false for a null
     * result; while false the approve and reject buttons only show a toast.
     */
    private boolean approverMode;

    private TextView billAmountText;

    private TextView approveAmountText;

    private TextView voucherText;

    private TextView codeText,nameText,dateTimeText,billCountText;


    private TextView statusText;


    private TextView totalApproveText;

    private ImageView statusIcon;

    private LinearLayout actionLayout;

    private ReimbursementViewModel viewModel;

    private String reimbursementId;

    private Dialog currentDialog;

    /**
     * Both set in onBillChanged: selectedBillId is the tapped bill's parsed item id, which
     * addFileToBill matches, and fileListPosition is its adapter position, which onFileDelete uses
     * as an index into billList, so adapter positions must equal billList indexes.
     */
    private int selectedBillId, fileListPosition;

    /**
     * Single list the adapter is built over; bindDetails clears and refills it on each load, file
     * picks and deletes change its bills' files, and it is sent as BILL_LIST to both decision
     * dialogs and read by rejectReimbursement.
     */
    private ArrayList<BillModel> billList = new ArrayList<>();

    private BillAdapter billAdapter;

    /**
     * billAmount comes from the loaded claim and approvedTotal from updateTotals or the adapter's
     * onTotalChanged; both are sent to the approve dialog.
     */
    private double billAmount, approvedTotal;

    /**
     * Request codes that tell onActivityResult which source a picked file came from, so they must
     * stay distinct.
     */
    private final int takePhotoRequest = 41,
            galleryRequest = 42,
            filePickRequest = 43;

    /**
     * Overwritten in readIntentExtras with String.valueOf of the extra, so a missing extra yields
     * the text "null" rather than this default.
     */
    private String callerType = UserRole.USER.toString();

    /**
     * Path of the image last chosen or created; createImageFile sets it before the camera starts
     * because the camera branch of onActivityResult compresses the file found at this path.
     */
    private String imagePath;

    /**
     * Output URI handed to the camera, later overwritten with the URI of a gallery or document
     * pick.
     */
    private Uri imageUri;

    /**
     * Remarks typed in the reject dialog, held here until the upload chain reaches
     * rejectReimbursement.
     */
    private String remarks = "";

    private final int storagePermissionRequest = 1;

    /**
     * Progress overlay over the root view, created in bindViews; shown while a rejection is posted
     * and hidden when a claim arrives or the post answers.
     */
    private LoadingHelper loader;

    /**
     * Index of the bill the rejection upload chain is working on; reset to 0 in the reject
     * callback, advanced only after a bill's last file, and read by onFileUploaded to find the
     * bill whose file gets the new id.
     */
    private int currentBillIndex;

    private RecyclerView recyclerView;

    /**
     * Posts the rejection with the given remarks and reloads the claim on success; exceptions
     * while building the JSON are rethrown unchecked through sneakyThrow instead of being
     * declared.
     */
    private final void rejectReimbursement(String claimId, String rejectionRemarks) {
        try {
            if (this.loader != null) {
                this.loader.show();
            }
            // The claim id and the session's company, site and user ids identify the request; the
            // claim-level approveAmount is always sent as the text "0".
            JSONObject request = new JSONObject();
            request.put("id", claimId);
            request.put("companyId", SessionManager.getCompanyId());
            request.put("siteId", SessionManager.getSiteId());
            request.put("userId", SessionManager.getUserId());
            request.put("approveAmount", "0");
            JSONArray billsJson = new JSONArray();
            // One entry per bill, in billList order, listing every attached file of that bill; a
            // bill whose files list is null makes checkNotNull throw, so nothing is posted.
            for (BillModel billModel : this.billList) {
                JSONObject billJson = new JSONObject();
                JSONArray filesJson = new JSONArray();
                ArrayList<AttachedFile> billFiles = billModel.getFiles();
                Intrinsics.checkNotNull(billFiles);
                if (billFiles.size() > 0) {
                    for (AttachedFile fileModel : billFiles) {
                        JSONObject fileJson = new JSONObject();
                        fileJson.put("fileId", fileModel.getFileId());
                        fileJson.put("fileName", fileModel.getFileName());
                        fileJson.put("url", fileModel.getFilePath());
                        filesJson.put(fileJson);
                    }
                }
                billJson.put("fileDto", filesJson);
                // Only bills with approvalStatus 1 keep their amount: a bill at status 1 with
                // approveAmount 250.0 sends 250.0 and isApproved true, while status 0 sends 0 and
                // false.
                billJson.put("approveAmount", billModel.getApprovalStatus() == 1 ? (Object) billModel.getApproveAmount() : Integer.valueOf(0));
                billJson.put("itemId", billModel.getItemId());
                billJson.put("isApproved", billModel.getApprovalStatus() == 1);
                billsJson.put(billJson);
            }
            request.put("itemApproveAmountDTO", billsJson);
            request.put("remarks", rejectionRemarks);
            SessionManager.getApiClient().post(this, "http://api.example:81/api/payroll/rejectReimbursement", StringUtils.requestTag, request, new ApiClient.ResponseListener() {

                @Override
                public void onError(VolleyError error) {
                    System.out.print(error);
                    // A network error only hides the loader and shows a generic message; the claim
                    // is not reloaded.
                    if (ReimbursementDetailsActivity.this.loader != null) {
                        ReimbursementDetailsActivity.this.loader.hide();
                    }
                    DialogUtils.showMessage(ReimbursementDetailsActivity.this, "Something went wrong!");
                }

                @Override
                public void onSuccess(JSONObject response) {
                    if (ReimbursementDetailsActivity.this.loader != null) {

                        ReimbursementDetailsActivity.this.loader.hide();
                    }
                    System.out.print(String.valueOf(response));
                    boolean succeeded = false;
                    // Success means a body whose status field is 200; any other status shows the
                    // server's message field, and a null body or missing message shows the generic
                    // text.
                    if (response != null && response.optInt("status") == 200) {
                        succeeded = true;
                    }
                    if (succeeded) {
                        Toast.makeText(ReimbursementDetailsActivity.this, "Rejected", Toast.LENGTH_SHORT).show();
                        // Reloading pushes fresh details through the observer, which rebinds the
                        // screen and rebuilds the adapter.
                        ReimbursementDetailsActivity.this.viewModel.loadReimbursement(claimId, ReimbursementDetailsActivity.this.callerType);
                        return;
                    }
                    DialogUtils.showMessage(ReimbursementDetailsActivity.this, response == null ? "Something went wrong!" : response.optString("message", "Something went wrong!"));
                }
            }, false);
        } catch (Throwable e) {
            throw sneakyThrow(e);
        }
    }

    /**
     * Observer body for each emitted claim: the loader is hidden first; a non-null model turns
     * approverMode on and is bound, while a null model only turns it off, leaving the last bound
     * details on screen. unit merely records whether the non-null branch ran.
     */
    private static final void onReimbursementLoaded(ReimbursementDetailsActivity activity, ExpenseModel expenseModel) {
        if (activity.loader != null) {
            activity.loader.hide();
        }
        Unit unit = null;
        if (expenseModel != null) {
            activity.approverMode = true;
            activity.bindDetails(expenseModel);
            unit = Unit.INSTANCE;
        }
        if (unit == null) {
            activity.approverMode = false;
        }
    }

    /**
     * Copies one claim into the header views and the bill list: it makes the main card visible,
     * colours the status, fills the texts, rebuilds the list and totals, then decides the action
     * bar and voucher rows.
     */
    private final void bindDetails(ExpenseModel expenseModel) {
        ((CardView) findViewById(R.id.main_card)).setVisibility(View.VISIBLE);
        // A non-null colour string goes through Color.parseColor; the literal text "null" falls
        // back to dark gray, a string parseColor rejects is caught and printed leaving the
        // previous colours, and a real null skips colouring.
        String statusColor = expenseModel.getStatusColor();

        if (statusColor != null) {
            try {
                if (!statusColor.equals("null")) {
                    if (statusText != null) {
                        statusText.setTextColor(Color.parseColor(statusColor));
                    }
                    if (statusIcon != null) {
                        statusIcon.setColorFilter(Color.parseColor(statusColor), PorterDuff.Mode.MULTIPLY);
                    }
                } else {
                    Resources resources = getResources();
                    if (resources != null) {
                        int color = resources.getColor(R.color.colorDarkGray);
                        if (statusText != null) {
                            statusText.setTextColor(color);
                        }
                    }
                    if (resources != null) {
                        int color = resources.getColor(R.color.colorDarkGray);
                        if (statusIcon != null) {
                            statusIcon.setColorFilter(color, PorterDuff.Mode.MULTIPLY);
                        }
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        // A null bill amount keeps whatever billAmount held before.
        Number loadedBillAmount = expenseModel.getBillAmount();
        if (loadedBillAmount != null) {
            billAmount = loadedBillAmount.doubleValue();
        }

        if (statusText != null) {
            statusText.setText(TextFormatter.formatStatus(expenseModel.getStatus()));
        }

        if (codeText != null) {
            codeText.setText(expenseModel.getReimbursementCode());
        }
        if (nameText != null) {

            // Renders the name in plain text and the employee code bold in parentheses.
            nameText.setText(HtmlCompat.fromHtml(expenseModel.getEmployeeName() + " <B><font color='000000'>(" + expenseModel.getEmployeeCode() + ")</font></B>", HtmlCompat.FROM_HTML_MODE_LEGACY));
        }
        if (dateTimeText != null) {
            // Parses the created date with a pattern that includes milliseconds and a zone offset,
            // and shows it as two-digit day, short month name and four-digit year.
            dateTimeText.setText(DateUtils.formatDate(expenseModel.getCreatedDate(), "yyyy-MM-dd'T'HH:mm:ss.SSSZ", "dd MMM, yyyy"));
        }
        if (billAmountText != null) {
            billAmountText.setText(String.valueOf(expenseModel.getBillAmount()));
        }
        // The approved amount must be non-null; zero or less shows "_", and any positive value is
        // shown as its Double string.
        if (approveAmountText != null) {
            Double approvedAmount = expenseModel.getApprovedAmount();
            Intrinsics.checkNotNull(approvedAmount);
            approveAmountText.setText(approvedAmount.doubleValue() > 0.0 ? String.valueOf(expenseModel.getApprovedAmount()) : "_");
        }
        // billList is cleared on every load so a reload never keeps old bills; if the model has no
        // bills the list stays empty and neither the adapter nor the totals are rebuilt.
        billList.clear();
        ArrayList<BillModel> bills = expenseModel.getBills();
        if (bills != null) {
            billList.addAll(bills);
            if (billCountText != null) {
                billCountText.setText(String.valueOf(bills.size()));
            }
            TextView billHeader =(TextView) findViewById(R.id.tv_bill_details_header);
            View billDivider =findViewById(R.id.bill_divider);
            // The bill header and divider show only when there is at least one bill.
            if (bills.size() > 0) {
                billHeader.setVisibility(View.VISIBLE);
                billDivider.setVisibility(View.VISIBLE);
            }
            else {
                billHeader.setVisibility(View.GONE);
                billDivider.setVisibility(View.GONE);
            }
            // canTakeAction must be non-null here; it goes to the adapter together with the
            // approver flag.
            Boolean canTakeAction = expenseModel.getCanTakeAction();
            Intrinsics.checkNotNull(canTakeAction);
            setupBillList(billList, canTakeAction);
            updateTotals();
        }
        // Only an exact APPROVER caller type toggles the action bar, shown when canTakeAction is
        // true and hidden otherwise; for other callers its layout visibility is left as it is.
        if (Intrinsics.areEqual(callerType, UserRole.APPROVER.toString())) {
            Boolean canTakeAction = expenseModel.getCanTakeAction();
            Intrinsics.checkNotNull(canTakeAction);
            if (canTakeAction.booleanValue()) {
                if (actionLayout != null) {
                    actionLayout.setVisibility(View.VISIBLE);
                }
            } else {
                if (actionLayout != null) {
                    actionLayout.setVisibility(View.GONE);
                }
            }
        }
        // A null voucher or the exact lowercase text "null" hides the voucher row and returns;
        // passing false to StringsKt.equals makes the compare case-sensitive, so "NULL" would
        // still be shown.
        if (expenseModel.getVoucherNumber() == null || StringsKt.equals(expenseModel.getVoucherNumber(), "null", false)) {
            ((RelativeLayout) findViewById(R.id.ll_voucher)).setVisibility(View.GONE);
            return;
        }
        if (voucherText != null) {
            voucherText.setText(expenseModel.getVoucherNumber());
        }
    }

    /**
     * Creates a new BillAdapter over the given list on every load and attaches it, after giving
     * the RecyclerView a vertical layout manager.
     */
    private final void setupBillList(ArrayList<BillModel> bills, boolean canTakeAction) {
        if (bills != null) {
            if (recyclerView != null) {
                recyclerView.setLayoutManager(new LinearLayoutManager(this));
            }

            // The approver flag here is compared ignoring case, unlike the exact comparisons in
            // bindDetails and bindViews; two callbacks are the no-op singletons, and the files
            // callback opens a read-only files dialog of type 3 for the list the adapter supplies.
            billAdapter = new BillAdapter(2, StringsKt.equals(callerType, UserRole.APPROVER.toString(), true), canTakeAction, bills, NoOpBillCallback.INSTANCE, NoOpIndexCallback.INSTANCE, new Function1<ArrayList<AttachedFile>, Unit>() {
                @Override
                public Unit invoke(ArrayList<AttachedFile> attachedFiles) {
                    ReimbursementDetailsActivity.this.showFilesDialog(attachedFiles, 3);
                    return Unit.INSTANCE;
                }
            }, new BillAdapter.BillChangeListener() {
                @Override
                public void onBillChanged(BillModel billModel, int position) {
                    // Records which bill was tapped before any file is picked, so onActivityResult
                    // and onFileDelete act on it; a null or non-numeric item id makes checkNotNull
                    // or parseInt throw.
                    ReimbursementDetailsActivity.this.fileListPosition = position;
                    String itemId = billModel.getItemId();
                    Intrinsics.checkNotNull(itemId);
                    ReimbursementDetailsActivity.this.selectedBillId = Integer.parseInt(itemId);
                    ArrayList<AttachedFile> billFiles = billModel.getFiles();
                    Intrinsics.checkNotNull(billFiles);
                    // With files, fileList gets their entries for duplicate checks and the upload
                    // dialog offers a view-files button; without files fileList is emptied and the
                    // button stays hidden.
                    if (billFiles.size() > 0) {
                        ReimbursementDetailsActivity.this.fileList.clear();
                        ArrayList<AttachedFile> files = billModel.getFiles();
                        Intrinsics.checkNotNull(files);
                        ReimbursementDetailsActivity.this.fileList.addAll(files);
                        ReimbursementDetailsActivity.this.showUploadDialog(billModel.getFiles());
                        return;
                    }
                    ReimbursementDetailsActivity.this.fileList.clear();
                    ReimbursementDetailsActivity.this.showUploadDialog(null);
                }

                @Override
                public void onTotalChanged(double total) {
                    // The adapter's total replaces approvedTotal and is shown with one decimal in
                    // the default locale: 1234.56 becomes "Rs. 1234.6".
                    ReimbursementDetailsActivity.this.approvedTotal = total;

                    String formattedTotal = String.format("%.1f", Arrays.copyOf(new Object[]{Double.valueOf(total)}, 1));
                    if (ReimbursementDetailsActivity.this.totalApproveText != null) {
                        ReimbursementDetailsActivity.this.totalApproveText.setText(Intrinsics.stringPlus("Rs. ", formattedTotal));
                    }
                }
            });
            if (recyclerView != null) {
                recyclerView.setAdapter(billAdapter);
            }
        }
    }

    /**
     * Read-only files dialog. Tapping a file needs the storage permission, a non-null model and a
     * destination inside the Reimbursement folder; the prepared File only gates the step, and
     * PdfDownloader gets just the name and path. Without the permission the first tap only
     * requests it, so the user must tap again.
     */
    private final void showFilesDialog(ArrayList<AttachedFile> files, int viewType) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this, R.style.MaterialDialog);
        builder.setTitle("Files");
        builder.setCancelable(true);
        View dialogView = LayoutInflater.from(this).inflate(R.layout.layout_files_dialog, null);
        builder.setView(dialogView);
        RecyclerView filesRecycler = (RecyclerView) dialogView.findViewById(R.id.recycler_files);
        filesRecycler.setLayoutManager(new LinearLayoutManager(this));
        filesRecycler.setAdapter(new FileAdapter(viewType, files, new FileAdapter.FileClickListener() {
            @Override
            public void onFileSelected(AttachedFile fileModel) {
                try {
                    if (!ReimbursementDetailsActivity.this.checkStoragePermission() || fileModel == null
                            || ReimbursementDetailsActivity.this.prepareDestinationFile(fileModel) == null) {
                        return;
                    }
                    IdNamePathModel idNamePathModel = new IdNamePathModel();
                    String fileName = fileModel.getFileName();
                    idNamePathModel.setName(fileName);
                    String filePath = fileModel.getFilePath();
                    idNamePathModel.setPath(filePath);
                    if (ReimbursementDetailsActivity.this.imageOpenUtils != null) {
                        ReimbursementDetailsActivity.this.imageOpenUtils.handleDocumentClick(ReimbursementDetailsActivity.this, idNamePathModel);
                        // Dismisses whatever dialog is current at that moment, which is this one
                        // unless another has been shown since.
                        Dialog dialog = ReimbursementDetailsActivity.this.getCurrentDialog();
                        if (dialog == null) {
                            return;
                        }
                        dialog.dismiss();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }));
        Dialog dialog = builder.create();
        // currentDialog holds only the latest dialog; showing another replaces the reference, and
        // onDestroy and the click handlers dismiss only that one.
        this.currentDialog = dialog;
        if (dialog != null) {
            dialog.show();
        }
    }

    /**
     * Files dialog with delete and open actions for the bill at fileListPosition; the list passed
     * in is the one the delete search walks.
     */
    private final void showFileDeleteDialog(ArrayList<AttachedFile> files) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this, R.style.MaterialDialog);
        builder.setTitle("Files");
        builder.setCancelable(true);
        View dialogView = LayoutInflater.from(this).inflate(R.layout.layout_files_dialog, null);
        builder.setView(dialogView);
        RecyclerView filesRecycler = (RecyclerView) dialogView.findViewById(R.id.recycler_files);
        filesRecycler.setLayoutManager(new LinearLayoutManager(this));
        this.fileDeleteAdapter = new com.gardavik.adapters.FileAdapter(this, files, new com.gardavik.adapters.FileAdapter.FileActionListener() {

            @Override
            public void onFileDelete(AttachedFile fileModel) {
                // The index is found in files but removed from the bill at fileListPosition,
                // so both lists must hold the same order. Only the first file with a matching name
                // (ignoring case) is removed.
                int size = files.size();

                for (int i = 0; i < size; i++) {
                    if (StringsKt.equals(files.get(i).getFileName(), fileModel.getFileName(), true)) {
                        ArrayList<AttachedFile> billFiles = ReimbursementDetailsActivity.this.billList.get(ReimbursementDetailsActivity.this.fileListPosition).getFiles();
                        Intrinsics.checkNotNull(billFiles);
                        billFiles.remove(i);
                        break;
                    }
                }
                // The adapter is refreshed even when no name matched.
                ReimbursementDetailsActivity.this.fileDeleteAdapter.notifyDataSetChanged();
                ArrayList<AttachedFile> remainingFiles = ReimbursementDetailsActivity.this.billList.get(ReimbursementDetailsActivity.this.fileListPosition).getFiles();
                Intrinsics.checkNotNull(remainingFiles);
                // Closes the dialog once the bill has no files left.
                if (remainingFiles.size() == 0 && ReimbursementDetailsActivity.this.getCurrentDialog() != null) {
                    Dialog dialog = ReimbursementDetailsActivity.this.getCurrentDialog();
                    if (dialog != null) {
                        dialog.dismiss();
                    }
                }
            }

            @Override
            public void onFileOpen(AttachedFile fileModel) {
                try {
                    PhotoDialogFragment filePreviewDialog = new PhotoDialogFragment();
                    Bundle bundle = new Bundle();
                    String path = fileModel.getFilePath();
                    // A path starting with "http" (case-sensitive) is previewed as TYPE 1 and any
                    // other as TYPE 2; a null path fails checkNotNull, which the catch prints, so
                    // no preview opens.
                    Boolean isRemote = path == null ? null : StringsKt.startsWith(path, "http", false);
                    Intrinsics.checkNotNull(isRemote);
                    bundle.putString("TYPE", isRemote.booleanValue() ? "1" : "2");
                    bundle.putString("PATH", path);
                    filePreviewDialog.setArguments(bundle);
                    filePreviewDialog.show(ReimbursementDetailsActivity.this.getSupportFragmentManager(), "ImagePewview");
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
        filesRecycler.setAdapter(this.fileDeleteAdapter);
        Dialog dialog = builder.create();
        this.currentDialog = dialog;
        if (dialog != null) {
            dialog.show();
        }
    }


    /**
     * Attaches a picked file to every bill whose item id equals selectedBillId, so bills sharing
     * an item id each get an entry; only the absolute path and file name are set on it.
     */
    private final void addFileToBill(File file) {
        int size = billList.size();

        for (int i = 0; i < size; i++) {
            // Bills whose item id is empty after StringUtils.nullToEmpty are skipped so parseInt
            // never sees an empty string.
            if (!StringUtils.nullToEmpty(billList.get(i).getItemId()).equals("")) {
                String itemId = billList.get(i).getItemId(); Intrinsics.checkNotNull(itemId);
                if (Integer.parseInt(itemId) == selectedBillId) {
                    AttachedFile attachedFile = new AttachedFile();
                    attachedFile.setFilePath(file.getAbsolutePath());
                    attachedFile.setFileName(file.getName());
                    ArrayList<AttachedFile> billFiles = billList.get(i).getFiles();
                    Intrinsics.checkNotNull(billFiles);
                    billFiles.add(attachedFile);

                    System.out.println(Intrinsics.stringPlus("SIZE OF APPROVEBILL ", Integer.valueOf(billFiles.size())));
                    Intrinsics.checkNotNull(billAdapter);
                    // The adapter is refreshed for each match and must already exist, which
                    // bindDetails ensures whenever the claim had bills.
                    billAdapter.notifyDataSetChanged();
                }
            }
        }
    }

    /**
     * Sums bill amounts and approve amounts over billList, stores the approve sum in approvedTotal
     * and shows it. Example: bills of 100.0 with approve null and 50.0 with approve 20.0 give
     * 100.0 + 20.0 = 120.0, shown as "Rs. 120.0".
     */
    private final void updateTotals() {
        Iterator<BillModel> it = billList.iterator();
        double billTotal = 0.0;
        double approveTotal = 0.0;
        while (it.hasNext()) {
            BillModel bill = it.next();
            if (bill.getBillAmount() != null) {
                Double amount = bill.getBillAmount();
                Intrinsics.checkNotNull(amount);
                billTotal += amount.doubleValue();
            }
            // A missing approve amount defaults to the bill amount by writing into the bill model
            // itself, so later requests send that value; if both are null, checkNotNull throws.
            if (bill.getApproveAmount() == null) {
                bill.setApproveAmount(bill.getBillAmount());
            }
            Double approveAmount = bill.getApproveAmount();
            Intrinsics.checkNotNull(approveAmount);
            approveTotal += approveAmount.doubleValue();
        }
        approvedTotal = approveTotal;
        String formattedBillTotal = String.format("%.1f", Arrays.copyOf(new Object[]{Double.valueOf(billTotal)}, 1));
        String formattedApprovedTotal = String.format("%.1f", Arrays.copyOf(new Object[]{Double.valueOf(approvedTotal)}, 1));
        if (totalApproveText != null) {
            totalApproveText.setText(Intrinsics.stringPlus("Rs. ", formattedApprovedTotal));
        }
    }

    /**
     * Returns false, with a toast, when a file of exactly the same name (case-sensitive) is
     * already listed; an empty list always passes.
     */
    private final boolean isNotDuplicateFile(ArrayList<AttachedFile> files, File file) {
        if (files.size() > 0) {
            int size = files.size();

            for (int i = 0; i < size; i++) {
                if (Intrinsics.areEqual(files.get(i).getFileName(), file.getName())) {
                    Toast.makeText(this, "Same File Cannot Be Added Twice", Toast.LENGTH_SHORT).show();
                    return false;
                }
            }
        }
        return true;
    }

    /**
     * Resolves a folder under the shared public Documents directory, creating it if needed; if it
     * is missing and mkdirs fails, checkNotNull throws, so callers never get null.
     */
    private final File getReimbursementDirectory(String folderName) {
        File directory = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOCUMENTS).toString() + '/' + folderName);

        if (!directory.exists() && !directory.mkdirs()) {
            directory = null;
        }
        Intrinsics.checkNotNull(directory);
        return directory;
    }

    /**
     * Creates an empty JPEG in the app's own Pictures folder; createTempFile adds random digits
     * between the IMG_ plus milliseconds prefix and the suffix, so names differ even within one
     * millisecond. An IOException here cancels the camera in onPhotoOptionSelected.
     */
    private final File createImageFile() throws IOException {
        String timestamp = String.valueOf(System.currentTimeMillis());
        File externalFilesDir = getExternalFilesDir(Environment.DIRECTORY_PICTURES);
        File imageFile = File.createTempFile(Intrinsics.stringPlus("IMG_", timestamp), ".jpg", externalFilesDir);
        imagePath = imageFile.getAbsolutePath();
        return imageFile;
    }

    /**
     * Builds the Reimbursement folder path for a file name; a name that resolves outside the
     * folder, such as one starting with ../, gives null. An existing file is deleted and recreated
     * empty, and an IOException there is printed while the file is still returned.
     */
    private final File prepareDestinationFile(AttachedFile fileModel) {
        File reimbursementDirectory = getReimbursementDirectory("Reimbursement");
        String fileName = fileModel.getFileName();
        File file = new File(reimbursementDirectory.getAbsolutePath(), fileName);
        if (!isInsideDirectory(reimbursementDirectory, file)) {
            return null;
        }
        if (file.exists()) {
            try {
                file.delete();
                file.createNewFile();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return file;
    }

    /**
     * Compares canonical paths, which resolve .. and symbolic links, and requires the target to
     * sit below the base plus a separator: with base /x/Reimbursement, /x/Reimbursement/a.pdf
     * passes but /x/Reimbursement2/a.pdf and the base itself fail. An IOException counts as
     * outside.
     */
    private static boolean isInsideDirectory(File directory, File file) {
        try {
            String base = directory.getCanonicalPath();
            String target = file.getCanonicalPath();
            return target.startsWith(base + File.separator);
        } catch (IOException e) {
            return false;
        }
    }

    /**
     * Reads the claim id and caller type from the launching intent; a null intent leaves the id
     * null and makes the caller type the text "null".
     */
    private final void readIntentExtras() {
        Intent intent = getIntent();
        String callerTypeExtra = null;
        reimbursementId = intent == null ? null : intent.getStringExtra("ID");
        if (intent != null) {
            callerTypeExtra = intent.getStringExtra("CALLER_TYPE");
        }
        callerType = String.valueOf(callerTypeExtra);
    }

    // Uploads the files of each bill in turn, then sends the rejection.
    private final void uploadNextBillFiles() {
        // Bills with no files advance the index and recurse; a bill with files hands over to
        // uploadFilesSequentially, which comes back here after its last file. Past the last bill
        // the rejection is sent, which needs a non-null reimbursementId.
        if (currentBillIndex < billList.size()) {
            ArrayList<AttachedFile> billFiles = billList.get(currentBillIndex).getFiles();
            Intrinsics.checkNotNull(billFiles);
            if (billFiles.size() > 0) {
                uploadFilesSequentially(billFiles, 0);
                return;
            }
            currentBillIndex++;
            uploadNextBillFiles();
            return;
        }
        Intrinsics.checkNotNull(reimbursementId);
        rejectReimbursement(reimbursementId, remarks);
    }

    /**
     * Without the permission, it is requested and false is returned straight away, without
     * waiting for the answer.
     */
    private final boolean checkStoragePermission() {
        if (ContextCompat.checkSelfPermission(this, "android.permission.WRITE_EXTERNAL_STORAGE") == PackageManager.PERMISSION_GRANTED) {
            return true;
        }
        ActivityCompat.requestPermissions(this, new String[]{"android.permission.WRITE_EXTERNAL_STORAGE"}, storagePermissionRequest);
        return false;
    }

    /**
     * The observer is tied to this activity's lifecycle; every emission, including reloads after
     * approve or reject, runs onReimbursementLoaded again.
     */
    @Override
    public void loadData() {
        viewModel.getReimbursementDetails().observe(this, expenseModel -> onReimbursementLoaded(this, expenseModel));
    }

    @Override
    public void bindViews() {
        recyclerView = (RecyclerView) findViewById(R.id.rv_reimbursement_bills);
        // The loader wraps the root view and must exist before PdfDownloader is built from it.
        loader = new LoadingHelper(findViewById(R.id.root));
        statusIcon = (ImageView) findViewById(R.id.iv_status);
        statusText = (TextView) findViewById(R.id.tv_status);

        codeText = (TextView) findViewById(R.id.tv_code);
        nameText = (TextView) findViewById(R.id.tv_name);
        billCountText = (TextView) findViewById(R.id.tv_no_of_bill);
        dateTimeText = (TextView) findViewById(R.id.tv_date_time);
        billAmountText = (TextView) findViewById(R.id.tv_bill_amount);
        approveAmountText = (TextView) findViewById(R.id.tv_approve_amount);
        voucherText = (TextView) findViewById(R.id.tv_voucher);
        actionLayout = (LinearLayout) findViewById(R.id.ll_action);

        totalApproveText = (TextView) findViewById(R.id.tv_total_approve_amount);
        Intrinsics.checkNotNull(loader);
        imageOpenUtils = new PdfDownloader(loader);
        // The buttons get click listeners only when callerType is exactly APPROVER, so callerType
        // must already hold the intent extra when this runs.
        if (callerType.equals(UserRole.APPROVER.toString())) {
            MaterialButton rejectButton = (MaterialButton) findViewById(R.id.btn_reject);
            MaterialButton approveButton = (MaterialButton) findViewById(R.id.btn_approve);
            rejectButton.setOnClickListener(this);
            approveButton.setOnClickListener(this);
        }
    }

    @Override
    public void setupToolbar() {
    }

    @Override
    public void setListeners() {
        ((ImageView) findViewById(R.id.iv_toolbar_back_icon)).setOnClickListener(this);
    }

    /**
     * Dialog for one bill's files: the upload button opens the photo options and closes this
     * dialog, and the view-files button appears only for a non-empty list and opens the delete
     * dialog on that same list.
     */
    public final void showUploadDialog(ArrayList<AttachedFile> files) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this, R.style.MaterialDialog);
        builder.setCancelable(true);
        View dialogView = LayoutInflater.from(this).inflate(R.layout.layout_upload_view_dialog, null);
        builder.setView(dialogView);
        ((MaterialButton) dialogView.findViewById(R.id.btn_upload_photo)).setOnClickListener(view -> onAddPhotoClicked(this, view));
        if (files != null && files.size() > 0) {
            int viewFilesId = R.id.btn_view_files;
            ((MaterialButton) dialogView.findViewById(viewFilesId)).setVisibility(View.VISIBLE);
            ((MaterialButton) dialogView.findViewById(viewFilesId)).setOnClickListener(view -> onShowFilesClicked(this, files, view));
        }
        Dialog dialog = builder.create();
        this.currentDialog = dialog;
        if (dialog != null) {
            dialog.show();
        }
    }

    /**
     * Latest dialog shown by this activity, or null before any; callbacks dismiss through it.
     */
    public final Dialog getCurrentDialog() {
        return this.currentDialog;
    }

    /**
     * The options array is passed to the listener so the tapped index maps back to its label.
     */
    private final void showPhotoOptions(String[] options) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle("Add photo");
        builder.setItems(options, (dialogInterface, which) -> onPhotoOptionSelected(options, this, dialogInterface, which));
        builder.show();
    }

    /**
     * Matches the chosen label against string resources and starts the matching picker: the camera
     * into a new temp file, a gallery image pick, or a document pick limited to text and image
     * types. Cancel only dismisses, and an unmatched label does nothing.
     */
    private static final void onPhotoOptionSelected(String[] options, ReimbursementDetailsActivity activity, DialogInterface dialogInterface, int which) {
        Intent intent;
        int requestCode;

        if (Intrinsics.areEqual(options[which], activity.getString(R.string.takePhoto))) {
            intent = new Intent("android.media.action.IMAGE_CAPTURE");
            File file = null;
            try {
                file = activity.createImageFile();
            } catch (IOException e) {
                // without an image file the camera is not opened
            }
            // Without a temp file the camera is never started, so the camera branch of
            // onActivityResult always has a path to read.
            if (file == null) {
                return;
            }
            // The camera writes through a content URI from FileProvider; the authority must match
            // a provider declared in the app manifest or getUriForFile throws.
            activity.imageUri = FileProvider.getUriForFile(activity, "com.gardavik.cleardekho.provider", file);
            intent.putExtra("output", activity.imageUri);
            requestCode = activity.takePhotoRequest;
        } else if (Intrinsics.areEqual(options[which], activity.getString(R.string.chooseFromGalary))) {
            intent = new Intent("android.intent.action.PICK", MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
            intent.setType("image/*");
            requestCode = activity.galleryRequest;
        } else if (Intrinsics.areEqual(options[which], activity.getString(R.string.choose_from_files))) {
            Intent documentIntent = new Intent("android.intent.action.OPEN_DOCUMENT");
            documentIntent.addCategory("android.intent.category.OPENABLE");
            documentIntent.setType("*/*");
            documentIntent.putExtra("android.intent.extra.MIME_TYPES", new String[]{"text/*", "image/*"});
            intent = Intent.createChooser(documentIntent, "Choose a File");
            requestCode = activity.filePickRequest;
        } else {
            if (Intrinsics.areEqual(options[which], activity.getString(R.string.cancelOnSelectingImage))) {
                dialogInterface.dismiss();
            }
            return;
        }
        activity.startActivityForResult(intent, requestCode);
    }

    /**
     * Offers take photo, gallery and cancel, in that order.
     */
    private final void showAddPhotoDialog() {
        showPhotoOptions(new String[]{getResources().getString(
                R.string.takePhoto),getResources().getString(
                R.string.chooseFromGalary), getResources().getString(
                R.string.cancelOnSelectingImage)});
    }

    /**
     * Uploads one file at a time; the next upload starts only from the previous one's callback.
     * Files the server already has (they carry an id) are skipped. After the last file, the chain
     * moves on to the next bill.
     */
    private final void uploadFilesSequentially(ArrayList<AttachedFile> files, int index) {
        if (files.size() > index) {
            AttachedFile attachedFile = files.get(index);
            // A non-null fileId marks a file the server already has; skipping recurses at once to
            // the next index.
            if (attachedFile.getFileId() != null) {
                uploadFilesSequentially(files, index + 1);
                return;
            }
            // Form fields sent with each file; Hashtable rejects null values, so a file with a
            // null name throws here.
            Hashtable params = new Hashtable<>();
            params.put("companyId", String.valueOf(SessionManager.getCompanyId()));
            params.put("createdBy", String.valueOf(SessionManager.getUserId()));
            params.put("name", attachedFile.getFileName());
            params.put("siteId", String.valueOf(SessionManager.getSiteId()));

            String UPLOAD_FILE = "http://api.example:81/api/hrm_master/files";

            // The next step runs only from the upload callback, so files upload one at a time and
            // in list order.
            new FileUploadTask(this, UPLOAD_FILE, attachedFile.getFilePath(), params, "file", StringUtils.requestTag, false,
                    response -> onFileUploaded(this, index, attachedFile, files, response)).execute(new Void[0]);

        } else {
            // Past the last file the bill is done: the index advances and the chain returns to
            // uploadNextBillFiles.
            currentBillIndex++;
            uploadNextBillFiles();
        }
    }

    /**
     * Each source gives a File, a duplicate name stops it, and otherwise it is attached to the
     * selected bill.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        File pickedFile;
        super.onActivityResult(requestCode, resultCode, intent);
        // Gallery: the picked URI is resolved to a path by DateUtils.getImagePath, trimmed and
        // compressed, and the compressed file is what is checked and attached.
        if (requestCode == galleryRequest && resultCode == RESULT_OK && intent != null) {
            imageUri = intent.getData();
            String galleryPath = DateUtils.getImagePath(imageUri, this);
            imagePath = StringsKt.trim(galleryPath).toString();
            pickedFile = FileUtils.compressImage(this, imagePath);
            if (!isNotDuplicateFile(fileList, pickedFile)) {
                return;
            }
        } else if (requestCode == filePickRequest && resultCode == RESULT_OK) {
            // Document pick: the URI's path component is used directly as the file path and shown
            // in a toast.
            if (intent == null) {
                return;
            }

            Uri data = intent.getData();
            imageUri = data;
            imagePath = data  == null ? null : data.getPath();
            Toast.makeText(getApplicationContext(), imagePath, Toast.LENGTH_SHORT).show();
            String path = imagePath;
            Intrinsics.checkNotNull(path);
            pickedFile = new File(path);
            if (!isNotDuplicateFile(fileList, pickedFile)) {
                return;
            }
        } else if (requestCode != takePhotoRequest || resultCode != RESULT_OK) {
            return;
        } else {
            // Camera: the photo was written to imagePath, set before the camera started, and its
            // compressed copy is used.
            System.out.println(Intrinsics.stringPlus("Camera Image URI :", imagePath));
            pickedFile = FileUtils.compressImage(this, imagePath);
            if (!isNotDuplicateFile(fileList, pickedFile)) {
                return;
            }
        }
        // Reached only for a file whose name is not already in fileList; it goes to the bill
        // chosen by selectedBillId.
        addFileToBill(pickedFile);
    }

    /**
     * The base handler runs first for every view; approve and reject are handled here only once a
     * claim is bound.
     */
    @Override
    public void onClick(View view) {
        super.onClick(view);
        Integer viewId = null;
        if (view != null) {
            viewId = Integer.valueOf(view.getId());
        }
        if (viewId != null && viewId.intValue() == R.id.btn_approve) {
            // Approving needs a bound claim and an id; the dialog gets the id, billAmount,
            // approvedTotal and billList, and its callback reloads the claim by the captured id.
            if (approverMode) {
                final String id = reimbursementId;
                if (id == null) {
                    return;
                }
                Bundle bundle = new Bundle();
                bundle.putString("ID", reimbursementId);
                bundle.putDouble("BILL_AMT", billAmount);
                bundle.putDouble("Approved_Amount", approvedTotal);
                bundle.putParcelableArrayList("BILL_LIST", billList);
                ApproveReimbursementDialog approveReimbursementDialog = new ApproveReimbursementDialog(new Function0<Unit>() {
                    @Override
                    public Unit invoke() {
                        ReimbursementDetailsActivity.this.viewModel.loadReimbursement(id, ReimbursementDetailsActivity.this.callerType);
                        return Unit.INSTANCE;
                    }
                });
                approveReimbursementDialog.setArguments(bundle);
                approveReimbursementDialog.show(getSupportFragmentManager(), "Approve");
                return;
            }
            Toast.makeText(this, "Data not available", Toast.LENGTH_SHORT).show();
        } else if (viewId != null && viewId.intValue() == R.id.btn_reject) {
            // Rejecting only collects remarks in the dialog; its callback stores them, resets
            // currentBillIndex to 0 and starts the upload chain, so the rejection is posted only
            // after every bill's new files are uploaded.
            if (approverMode) {
                if (reimbursementId == null) {
                    return;
                }
                Bundle rejectArgs = new Bundle();
                rejectArgs.putString("CALLER_TYPE", "REIMBURSEMENT");
                rejectArgs.putParcelableArrayList("BILL_LIST", billList);
                RejectReimbursementDialog rejectReimbursementDialog = new RejectReimbursementDialog(new Function1<String, Unit>() {
                    @Override
                    public Unit invoke(String enteredRemarks) {
                        ReimbursementDetailsActivity.this.remarks = enteredRemarks;
                        ReimbursementDetailsActivity.this.currentBillIndex = 0;
                        ReimbursementDetailsActivity.this.uploadNextBillFiles();
                        return Unit.INSTANCE;
                    }
                });
                rejectReimbursementDialog.setArguments(rejectArgs);
                rejectReimbursementDialog.show(getSupportFragmentManager(), "Reject");
                return;
            }
            Toast.makeText(this, "Data not available", Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        // The view model is created through a factory wrapping a repository for this activity
        // before anything loads.
        viewModel = ViewModelProviders.of(this, new ReimbursementViewModel.ViewModelFactory(new ReimbursementRepository(this))).get(ReimbursementViewModel.class);
        readIntentExtras();
        setContentView(R.layout.activity_reimbursement_details);
        // readIntentExtras has run by now because the load needs both the id and the caller type;
        // without an id nothing is loaded.
        if (reimbursementId != null) {
            viewModel.loadReimbursement(reimbursementId, callerType);
        }
    }

    @Override
    protected void onDestroy() {
        // Only the latest dialog is dismissed here, so it does not outlive the activity's window.
        if (this.currentDialog != null) {
            this.currentDialog.dismiss();
        }
        super.onDestroy();
    }

    /**
     * Opens the option list, then closes the upload dialog that held the button.
     */
    private static final void onAddPhotoClicked(ReimbursementDetailsActivity activity, View view) {
        activity.showAddPhotoDialog();
        if (activity.currentDialog != null) {
            activity.currentDialog.dismiss();
        }
    }

    /**
     * The upload dialog is closed before the delete dialog replaces it as currentDialog.
     */
    private static final void onShowFilesClicked(ReimbursementDetailsActivity activity, ArrayList<AttachedFile> files, View view) {
        if (activity.currentDialog != null) {
            activity.currentDialog.dismiss();
        }
        activity.showFileDeleteDialog(files);
    }

    /**
     * A 200 response stores "data" as the fileId of file index in the bill at currentBillIndex; optInt
     * gives 0 if the field is missing. Other statuses move on without an id. A null or non-JSON
     * response ends the chain, and no rejection is sent.
     */
    private static final void onFileUploaded(ReimbursementDetailsActivity activity, int index, AttachedFile attachedFile, ArrayList<AttachedFile> billFiles, String response) {
        // Example: a body of {"status":200,"data":57} sets fileId 57 on that file and then uploads
        // index + 1.
        System.out.println(Intrinsics.stringPlus("Response is ", response));

        if (response != null) {
            try {
                JSONObject result = new JSONObject(response);
                if (result.optInt("status") == 200) {
                    // currentBillIndex still points at the bill being walked, because it advances
                    // only after that bill's last file, so this list holds the same files as
                    // billFiles.
                    ArrayList<AttachedFile> files = activity.billList.get(activity.currentBillIndex).getFiles();
                    Intrinsics.checkNotNull(files);
                    files.get(index).setFileId(result.optInt("data"));
                    System.out.println(Intrinsics.stringPlus("File List Id is ", Integer.valueOf(attachedFile.getFileId())));
                }
                activity.uploadFilesSequentially(billFiles, index + 1);
            } catch (Exception e) {
                e.printStackTrace();
                DialogUtils.showMessage(activity, "Something went wrong!");
            }
        } else {
            DialogUtils.showMessage(activity, "Something went wrong!");
        }
    }

    // Rethrows a checked exception without declaring it.
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // T is erased, so the cast is a no-op and the original throwable propagates unchanged. The
        // RuntimeException return type lets callers write "throw sneakyThrow(e)".
        throw (T) thrown;
    }

    /**
     * Builds the launch intent for this screen; the public constructor ignores its
     * DefaultConstructorMarker and exists for the static companion field.
     */
    public static final class IntentFactory {
        private IntentFactory() {
        }

        public IntentFactory(DefaultConstructorMarker marker) {
            this();
        }

        /**
         * Puts id under ID and callerType under CALLER_TYPE, the keys readIntentExtras reads back.
         */
        public final Intent createIntent(Context context, String id, String callerType) {
            Intent intent = new Intent( context, ReimbursementDetailsActivity.class);
            intent.putExtra("ID", id);
            intent.putExtra("CALLER_TYPE", callerType);
            return intent;
        }
    }
}
