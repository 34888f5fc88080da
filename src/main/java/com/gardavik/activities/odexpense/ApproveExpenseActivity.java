/*
 * Shows one expense claim's bills so an approver can adjust amounts, attach photos or files to
 * single bills, and then approve or reject the whole claim. The claim arrives as a parcelable
 * intent extra and is copied into the bills list that backs the list adapter. The adapter reports
 * approve-total changes and per-bill upload or view requests back into activity fields. Approve or
 * reject first asks for a remark, then walks every bill and every file in order, uploading each
 * file that has no server id yet, and only after the last bill posts the approval or rejection
 * JSON. Files in the view dialog are either previewed as images or downloaded on a background task
 * to a public documents folder.
 */
package com.gardavik.activities.odexpense;

import android.Manifest;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.Toolbar;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.core.content.FileProvider;
import androidx.lifecycle.ViewModelProviders;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.button.MaterialButton;
import com.gardavik.ViewIds;
import com.gardavik.activities.BaseActivity;
import com.gardavik.adapters.FileAdapter;
import com.gardavik.adapters.od2.BillAdapter;
import com.gardavik.cleardekho.R;
import com.gardavik.constants.AppConstants;
import com.gardavik.data.repository.ExpenseRepository;
import com.gardavik.fragments.PhotoDialogFragment;
import com.gardavik.fragments.reimbursement.RejectReimbursementDialog;
import com.gardavik.helpers.LoadingHelper;
import com.gardavik.models.AttachedFile;
import com.gardavik.models.reimbursement.BillModel;
import com.gardavik.models.reimbursement.ExpenseModel;
import com.gardavik.network.ApiClient;
import com.gardavik.network.FileUploader;
import com.gardavik.util.DateUtils;
import com.gardavik.util.DialogUtils;
import com.gardavik.util.FileUtils;
import com.gardavik.util.SessionManager;
import com.gardavik.util.StringUtils;
import com.gardavik.viewmodels.expense.ExpenseViewModel;

import com.android.volley.VolleyError;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.DefaultConstructorMarker;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.net.URLConnection;
import java.util.ArrayList;
import java.util.Hashtable;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Both action buttons send their clicks to onClick through setListeners, and state in the fields
 * below is shared between the dialogs, the upload chain and the two submit requests.
 */
public final class ApproveExpenseActivity extends BaseActivity{

    /**
     * Claim read from the intent; when the extra is missing it stays null and loadData leaves the
     * list and totals empty.
     */
    private ExpenseModel expenseModel;
    private RecyclerView recyclerView;
    /**
     * Working copy of the claim's bill items, shared with BillAdapter, so it is cleared and
     * refilled in place rather than reassigned; file uploads write server ids back into its file
     * lists.
     */
    private ArrayList<BillModel> bills = new ArrayList<BillModel>();
    /**
     * odId is only logged; String.valueOf turns a missing extra into the text "null". expenseId is
     * set from the model in loadData and sent as the claim id on approve or reject.
     */
    private String odId = "",expenseId = "";

    private LoadingHelper progressHelper;

    private BillAdapter expenseAdapter;
    private FileAdapter fileViewDeleteAdapter;

    /**
     * Holds whichever dialog was shown last (upload options, viewable files or deletable files);
     * each show overwrites it, so later dismiss calls act on the most recent one.
     */
    private Dialog filesDialog;


    private TextView approveButton,rejectButton;
    private LinearLayout actionLayout;
    private TextView totalAmountView;
    private TextView approveAmountView;

    /**
     * Sum of approved amounts, seeded by updateTotals and replaced by the adapter callback;
     * approval is offered only while it is above zero.
     */
    private double approveTotal;

    /**
     * Either the FileProvider URI handed to the camera or the URI returned by the gallery or file
     * picker.
     */
    private Uri mImageCaptureUri;

    /**
     * Snapshot of the selected bill's files, used by onActivityResult to refuse a new file whose
     * name repeats one already attached.
     */
    private ArrayList<AttachedFile> attachedFiles = new ArrayList<>();
    /**
     * Set together when a bill's upload dialog opens: addFileToBill matches bills by
     * selectedBillId, while the delete dialog indexes bills by selectedBillIndex.
     */
    private int selectedBillIndex;
    private int selectedBillId;
    /**
     * Request codes that onActivityResult uses to tell camera, gallery and file results apart;
     * they must stay distinct.
     */
    private final int cameraRequestCode = 41;
    private final int galleryRequestCode = 42;
    private final int fileRequestCode = 43;

    /**
     * Cursor into bills during the sequential upload; reset to 0 before each approve or reject run
     * and advanced once a bill's files are exhausted.
     */
    private int currentBillIndex;

    /**
     * Remarks typed in the remark dialog, stored before the upload chain starts and read when the
     * final request is built.
     */
    private String approveRemarks = "",rejectRemarks = "";

    /**
     * Absolute path of the camera temp file from createImageFile, or the resolved path of a picked
     * file; the camera branch depends on it because the camera returns no data.
     */
    private String currentImagePath;

    /**
     * Suffixes checked in showFilesDialog; endsWith is case-sensitive, so a name ending in "JPG"
     * is treated as a non-image and downloaded instead of previewed.
     */
    private final String[] imageExtensions = {"jpg", "png", "gif","jpeg"};

    @Override
    public void loadData() {
        // With no model there is nothing to show, so every view keeps its initial state.
        if(expenseModel != null) {
            expenseId = String.valueOf(expenseModel.getId());
            // Clear-then-add keeps the list instance the adapter already holds and avoids
            // duplicate bills if loadData runs again.
            bills.clear();
            if (expenseModel!=null && expenseModel.getItems() != null) {
                bills.addAll(expenseModel.getItems());
                // updateTotals also fills any null approve amount with the bill amount before the
                // adapter redraws, so the rows show those defaults.
                updateTotals();
                // The null check covers calls made before setupAdapter has created the adapter.
                if (expenseAdapter != null) {
                    expenseAdapter.notifyDataSetChanged();
                }
            }

            // The approve and reject controls live in actionLayout and appear only when the model
            // allows this user to approve.
            if (expenseModel.getCanApprove()) {
                if (actionLayout != null)
                    actionLayout.setVisibility(View.VISIBLE);
            } else {
                if (actionLayout != null)
                    actionLayout.setVisibility(View.GONE);
            }
        }
    }

    @Override
    public void setupAdapter() {
        if(recyclerView != null)
            recyclerView.setLayoutManager(new LinearLayoutManager(this));
        // The adapter callbacks feed state back into the activity: file viewing, the recomputed
        // approve total and per-bill upload requests.
        expenseAdapter = new BillAdapter(bills,new BillAdapter.BillListener() {
            @Override
            public void onViewFiles(ArrayList<AttachedFile> fileList) {
                showFilesDialog(fileList);
            }

            @Override
            public void onApproveAmountChanged(double approveAmount) {
                // The value replaces approveTotal outright, so it is treated as the whole claim's
                // total; it is shown with one decimal, for example 1200 becomes "Rs. 1200.0".
                approveTotal = approveAmount;
                String approveString = String.format("%.1f", approveAmount);
                if(approveAmountView != null)
                    approveAmountView.setText("Rs. "+approveString);
            }

            @Override
            public void onUploadFile(BillModel billModel,int billPosition) {
                selectedBillIndex = billPosition;
                // The item id must parse as an integer; a blank or non-numeric id throws
                // NumberFormatException here.
                selectedBillId = Integer.parseInt(billModel.getItemId());
                // attachedFiles is refreshed from this bill so the duplicate-name check compares
                // against the right bill; the view-files button appears only when the list passed
                // on is non-empty.
                if(billModel.getFiles().size() > 0){
                    attachedFiles.clear();
                    attachedFiles.addAll(billModel.getFiles());
                    showUploadDialog(billModel.getFiles());
                }else{
                    attachedFiles.clear();
                    showUploadDialog(null);
                }
            }
        });

        if(recyclerView != null)
            recyclerView.setAdapter(expenseAdapter);
    }

    @Override
    public void setupToolbar() {
        // Navigation arrow acts like the system back button.
        Toolbar mToolbar = (Toolbar) findViewById(R.id.toolbar_);
        setSupportActionBar(mToolbar);
        mToolbar.setNavigationOnClickListener(v -> onBackPressed());
    }

    @Override
    public void bindViews() {

        // Loader overlay tied to the root view; hidden at start and shown only while a rejection
        // is posted.
        progressHelper = new LoadingHelper(findViewById(R.id.root));
        if(progressHelper != null)
            progressHelper.hide();

        recyclerView = findViewById(R.id.rv_expense);

        approveButton = findViewById(R.id.tv_approve);
        rejectButton = findViewById(R.id.tv_reject);

        actionLayout = findViewById(R.id.ll_action);

        totalAmountView = findViewById(R.id.tv_total_amount);
        approveAmountView = findViewById(R.id.tv_approve_amount);

    }

    @Override
    public void setListeners() {
        // Both buttons share onClick, which tells them apart by view id.
        if(approveButton != null)
            approveButton.setOnClickListener(this);
        if(rejectButton != null)
            rejectButton.setOnClickListener(this);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        ExpenseViewModel expenseViewModel = ViewModelProviders.of(this, new ExpenseViewModel.ViewModelFactory(new ExpenseRepository(this))).get(ExpenseViewModel.class);

        setContentView(R.layout.activity_approve_expense);

        // Extras must be read before loadData, which depends on expenseModel being set.
        readIntentExtras();

        loadData();
    }

    /**
     * Used by the delete callback to close the dialog once a bill has no files left.
     */
    public final Dialog getFilesDialog() {
        return filesDialog;
    }

    /**
     * Builds the per-bill upload dialog: add-file always leads to the photo picker, and the
     * view-files button is made visible only when billFileList is non-null and non-empty.
     */
    public final void showUploadDialog(ArrayList<AttachedFile> billFileList){
        AlertDialog.Builder builder = new AlertDialog.Builder(this, com.gardavik.cleardekho.R.style.MaterialDialog);
        builder.setCancelable(true);
        LayoutInflater inflater = LayoutInflater.from(this);
        View builderView = inflater.inflate(R.layout.layout_upload_view_dialog, null);
        builder.setView(builderView);

        if (builderView != null) {
            ((MaterialButton) builderView.findViewById(ViewIds.addFileButton)).setOnClickListener(v -> onAddPhotoClicked());
            if(billFileList != null && billFileList.size() > 0){
                ((MaterialButton) builderView.findViewById(ViewIds.viewFilesButton)).setVisibility(View.VISIBLE);
                ((MaterialButton) builderView.findViewById(ViewIds.viewFilesButton)).setOnClickListener(v -> onViewFilesClicked(billFileList));
            }

        }
        // Stored so onAddPhotoClicked and onViewFilesClicked can dismiss it before opening the
        // next dialog.
        filesDialog = builder.create();
        if (filesDialog != null)
            filesDialog.show();
    }

    private void onAddPhotoClicked(){
        // The picker is a separate dialog, so dismissing the upload dialog afterwards leaves it
        // open.
        openPhotoPicker();
        if(filesDialog != null)
            filesDialog.dismiss();
    }

    private void openPhotoPicker() {
        // showPhotoOptions matches the tapped entry back by its text, so these labels must stay
        // distinct.
        final String[] selectImageOptions = new String[]{
                getResources().getString(R.string.takePhoto),
                getResources().getString(R.string.chooseFromGalary),
                getResources().getString(R.string.cancelOnSelectingImage)
        };

        showPhotoOptions(selectImageOptions);
    }

    private void showPhotoOptions(final String[] selectImageOptions) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle("Add photo");
        // The tapped option's text picks the branch; for cancel photoPickerIntent stays null, so
        // nothing is launched.
        builder.setItems(selectImageOptions, (dialogInterface, i) -> {
            Intent photoPickerIntent = null;
            int pickerRequestCode = 0;
            if (selectImageOptions[i].equals(getString(R.string.takePhoto))) {
                photoPickerIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                File photoFile = null;
                try {
                    // createImageFile also stores currentImagePath, which the camera result branch
                    // reads later.
                    photoFile = createImageFile();

                } catch (IOException ex) {
                    // photoFile stays null and the camera is not opened
                }

                // Without a file there is no output URI to give the camera, so the option does
                // nothing.
                if (photoFile == null)
                    return;

                // The camera app writes into this URI; the authority must match a FileProvider
                // declared for the app or getUriForFile throws IllegalArgumentException.
                mImageCaptureUri = FileProvider.getUriForFile(this, "com.gardavik.cleardekho.provider", photoFile);

                photoPickerIntent.putExtra(MediaStore.EXTRA_OUTPUT, mImageCaptureUri);
                pickerRequestCode = cameraRequestCode;

            } else if (selectImageOptions[i].equals(getString(R.string.chooseFromGalary))) {
                // Gallery pick limited to images; the result arrives under galleryRequestCode.
                photoPickerIntent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
                photoPickerIntent.setType("image/*");
                pickerRequestCode = galleryRequestCode;

            } else if (selectImageOptions[i].equals(getString(R.string.cancelOnSelectingImage))) {
                dialogInterface.dismiss();
            }
            if (photoPickerIntent != null) {
                startActivityForResult(photoPickerIntent, pickerRequestCode);
            }
        });
        builder.show();
    }

    /**
     * Read-only list of a bill's files: images open in a preview fragment, other types are
     * downloaded once storage permission is held.
     */
    private void showFilesDialog(ArrayList<AttachedFile> savedFiles){
        AlertDialog.Builder builder = new AlertDialog.Builder(this, com.gardavik.cleardekho.R.style.MaterialDialog);
        builder.setTitle("Files");
        builder.setCancelable(true);
        LayoutInflater inflater = LayoutInflater.from(this);
        View builderView = inflater.inflate(R.layout.layout_files_dialog, null);
        builder.setView(builderView);

        RecyclerView recyclerView = builderView.findViewById(R.id.recycler_files);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        // This list uses the FileAdapter from the adapter package, not the delete-capable one from
        // the adapters package used by showDeletableFilesDialog.
        recyclerView.setAdapter(new com.gardavik.adapter.FileAdapter(3, savedFiles, new com.gardavik.adapter.FileAdapter.FileClickListener() {
            @Override
            public void onFileSelected(AttachedFile fileModel) {
                try {
                    // For example "receipt.png" opens the preview, while "receipt.pdf" goes to the
                    // download branch.
                    if (fileModel.getUrl().endsWith(imageExtensions[0])
                            || fileModel.getUrl().endsWith(imageExtensions[1])
                            || fileModel.getUrl().endsWith(imageExtensions[2])
                            || fileModel.getUrl().endsWith(imageExtensions[3])
                            ) {
                        PhotoDialogFragment dialogFragment = new PhotoDialogFragment();
                        Bundle bundle = new Bundle();
                        String path = fileModel.getUrl();
                        // TYPE "1" marks a URL starting with http (which includes https), and TYPE
                        // "2" a local path, such as a newly attached file not yet uploaded.
                        boolean isNetworkImage = path.startsWith("http");
                        bundle.putString("TYPE", isNetworkImage ? "1" : "2");
                        bundle.putString("PATH", path);
                        dialogFragment.setArguments(bundle);
                        dialogFragment.show(getSupportFragmentManager(), "ImagePewview");

                    } else {
                        // When permission is missing a request is raised and this tap does
                        // nothing; the user has to tap the file again after granting.
                        if (checkStoragePermission()) {
                            // Null when the folder can't be made or the file name would resolve
                            // outside it, in which case no download starts.
                            File targetFile = prepareDownloadFile(fileModel);
                            if(targetFile != null){
                                new FileDownloadTask(ApproveExpenseActivity.this,targetFile)
                                        .execute(fileModel.getUrl());
                            }

                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }));

        filesDialog = builder.create();
        if (filesDialog != null)
            filesDialog.show();

    }

    /**
     * Like showFilesDialog, but the delete-capable adapter lets the approver remove attached files
     * from the selected bill before submitting.
     */
    private void showDeletableFilesDialog(ArrayList<AttachedFile> savedFiles){
        AlertDialog.Builder builder = new AlertDialog.Builder(this, com.gardavik.cleardekho.R.style.MaterialDialog);
        builder.setTitle("Files");
        builder.setCancelable(true);
        LayoutInflater inflater = LayoutInflater.from(this);
        View builderView = inflater.inflate(R.layout.layout_files_dialog, null);
        builder.setView(builderView);

        RecyclerView recyclerView = builderView.findViewById(R.id.recycler_files);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        fileViewDeleteAdapter = new FileAdapter(this,savedFiles, new FileAdapter.FileActionListener() {
            @Override
            public void onFileDelete(AttachedFile fileModel) {
                // Finds the first entry whose name matches case-insensitively (two null names also
                // match) and removes that index from the selected bill's file list, so savedFiles
                // and that list must share the same order.
                for (int i = 0;i<savedFiles.size();i++){
                    String fileName = savedFiles.get(i).getFileName();
                    if(fileName == null ? fileModel.getFileName() == null : fileName.equalsIgnoreCase(fileModel.getFileName())){
                        bills.get(selectedBillIndex).getFiles().remove(i);
                        break;
                    }
                }
                // Redraws the dialog list after the removal.
                fileViewDeleteAdapter.notifyDataSetChanged();
                // Closes the dialog when the last file is gone, since nothing is left to show.
                if(bills.get(selectedBillIndex).getFiles().size() == 0){
                    if(getFilesDialog() != null)
                        getFilesDialog().dismiss();
                }
            }

            @Override
            public void onFileOpen(AttachedFile fileModel) {
                try{
                    // Every entry here is opened in the photo preview, whatever its extension.
                    PhotoDialogFragment dialogFragment = new PhotoDialogFragment();
                    Bundle bundle = new Bundle();
                    String path = fileModel.getUrl();
                    boolean isNetworkImage = path.startsWith("http");
                    bundle.putString("TYPE", isNetworkImage ? "1" : "2");
                    bundle.putString("PATH", path);
                    dialogFragment.setArguments(bundle);
                    dialogFragment.show(getSupportFragmentManager(), "ImagePewview");
                }catch (Exception e){
                    e.printStackTrace();
                }
            }
        });


        recyclerView.setAdapter(fileViewDeleteAdapter);

        filesDialog = builder.create();
        if (filesDialog != null)
            filesDialog.show();

    }

    private void onViewFilesClicked(ArrayList<AttachedFile> billFileList){
        // The upload dialog is closed first because showDeletableFilesDialog replaces filesDialog.
        if(filesDialog != null)
            filesDialog.dismiss();

        showDeletableFilesDialog(billFileList);
    }

    /**
     * Uploads one bill's files strictly one at a time: each upload's callback starts the next
     * index, so requests never overlap. Files that already have a server id are skipped. Past the
     * last index it advances currentBillIndex and returns control to uploadNextBill. For example,
     * with files [uploaded, new], index 0 is skipped, index 1 is uploaded, and index 2 ends the
     * bill.
     */
    private void uploadBillFile(ArrayList<AttachedFile> fileList,int fileIndex,int action){

        if(fileList.size() > fileIndex){
            AttachedFile fileModel = fileList.get(fileIndex);
            if (fileModel.getFileId() != null) {
                uploadBillFile(fileList, fileIndex + 1, action);
                return;
            }
            String filePath = fileModel.getUrl();
            // Form fields sent beside the file; ids come from the current session.
            Hashtable<String, String> params = new Hashtable<>();
            params.put("companyId", String.valueOf(SessionManager.getCompanyId()));
            params.put("createdBy", String.valueOf(SessionManager.getUserId()));
            params.put("name", fileModel.getFileName());
            params.put("siteId", String.valueOf(SessionManager.getSiteId()));

            // Posts the local file as multipart field "file" with the session auth token; the
            // callback receives the raw response body as text.
            FileUploader.FileUploadTask uploadTask = new FileUploader.FileUploadTask(ApproveExpenseActivity.this, "http://api.example:81/api/hrm_master/files",
                    filePath, params,
                            "file", StringUtils.authToken, false, response -> {
                System.out.println("Response is "+response);
                try {
                    if (response != null) {
                        JSONObject jsonObject = new JSONObject(response);
                        if (jsonObject.optInt("status") == 200) {
                            // The response's data value becomes the file's id, written through
                            // bills at currentBillIndex, so that index must still point at this
                            // bill while its uploads run; a non-200 status leaves the id null yet
                            // still moves on.
                            bills.get(currentBillIndex).getFiles().get(fileIndex).setFileId(jsonObject.optInt("data"));
                            System.out.println("File List Id is "+fileModel.getFileId());
                        }
                        // Next file, or the next bill once this index is the last.
                        uploadBillFile(fileList,fileIndex + 1,action);
                    } else {
                        // A null response shows an error and ends the chain, so neither the
                        // approve nor the reject request is sent.
                        DialogUtils.showMessage(ApproveExpenseActivity.this, "Something went wrong!");
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                    // A parse failure also ends the chain at this file.
                    DialogUtils.showMessage(ApproveExpenseActivity.this, "Something went wrong!");
                }
            });
            uploadTask.execute();
        }else {
            currentBillIndex ++;
            uploadNextBill(action);
        }

    }

    /**
     * Recurses across bills, stepping over bills with no files; once the index passes the last
     * bill every upload has finished, so the final request carries the new file ids.
     */
    private void uploadNextBill(int action){

        if(currentBillIndex < bills.size()){
            if(bills.get(currentBillIndex).getFiles().size() > 0){
                uploadBillFile(bills.get(currentBillIndex).getFiles(),0,action);
            }else{
                currentBillIndex ++;
                uploadNextBill(action);
            }
        }else{
            /*
                action is Approve or Reject
                1:- Approve
                2 :- Reject
             */
            if(action == 1){
                // approveTotal goes out as text, for example 1200.0 becomes "1200.0".
                approveReimbursement(expenseId,String.valueOf(approveTotal),approveRemarks,bills);
            }else{
                submitRejection(expenseId,rejectRemarks);
            }
        }

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        File compressedImageFile;

        // Gallery result: resolve the content URI to a file path, compress it, and refuse a name
        // already attached to the bill.
        if (requestCode == galleryRequestCode && resultCode == RESULT_OK && data != null) {
            mImageCaptureUri = data.getData();
            currentImagePath = DateUtils.getImagePath(mImageCaptureUri, this).trim();
            compressedImageFile = FileUtils.compressImage(this, currentImagePath);
            if (!validateNewFile(attachedFiles, compressedImageFile)) return;
        } else  if (requestCode == fileRequestCode && resultCode == RESULT_OK) {
            if (data == null)  return;
            mImageCaptureUri = data.getData();
            // The file branch uses the URI's path directly, without resolving content URIs.
            currentImagePath = mImageCaptureUri == null ? null : mImageCaptureUri.getPath();
            compressedImageFile = new File(currentImagePath);
            if (!validateNewFile(attachedFiles, compressedImageFile)) return;

        } else if (requestCode == cameraRequestCode && resultCode == RESULT_OK) {
            // With EXTRA_OUTPUT set the camera returns no data, so the path saved by
            // createImageFile locates the photo.
            System.out.println("Camera Image URI :" + currentImagePath);
            compressedImageFile = FileUtils.compressImage(this, currentImagePath);
            if (!validateNewFile(attachedFiles, compressedImageFile))
                return;

        } else {
            // Cancelled or unknown results attach nothing.
            return;
        }
        // Each successful branch reaches here with a file that passed the duplicate-name check.
        addFileToBill(compressedImageFile);

    }

    /**
     * Adds the file to each bill whose numeric item id equals selectedBillId; blank ids are
     * skipped before parseInt is reached.
     */
    private void addFileToBill(File compressedImageFile) {
        for(int i=0;i<bills.size();i++){
            if(!StringUtils.nullToEmpty(bills.get(i).getItemId()).equals("")
                    && Integer.parseInt(bills.get(i).getItemId()) == selectedBillId
            ){

                // No file id is set, which is how the upload chain recognises the entry as not yet
                // uploaded.
                AttachedFile fileModel = new AttachedFile();
                fileModel.setUrl(compressedImageFile.getAbsolutePath());
                fileModel.setFileName(compressedImageFile.getName());
                bills.get(i).getFiles().add(fileModel);

                System.out.println("SIZE OF APPROVEBILL "+bills.get(i).getFiles().size());
                // Redraws the list so the bill's file count updates.
                expenseAdapter.notifyDataSetChanged();
            }
        }


    }

    /**
     * Builds the approval payload from every bill and its files, then posts it; the upload chain
     * has already stored server ids in the files.
     */
    private void approveReimbursement(String reimbursementId,String approveAmount,String remarks,ArrayList<BillModel> billList){
        try{
            JSONObject params = new JSONObject();
            params.put("id", reimbursementId);
            params.put("companyId", SessionManager.getCompanyId());
            params.put("siteId", SessionManager.getSiteId());
            params.put("userId", SessionManager.getUserId());
            JSONArray approveBillArray = new JSONArray();
            for(BillModel billModel : billList){
                JSONObject billObject = new JSONObject();
                JSONArray fileArray = new JSONArray();
                if(billModel.getFiles().size() > 0) {
                    for (AttachedFile fileModel : billModel.getFiles()) {
                        JSONObject jsonObject = new JSONObject();
                        jsonObject.put("fileId", fileModel.getFileId());
                        jsonObject.put("fileName", fileModel.getFileName());
                        jsonObject.put("url", fileModel.getUrl());
                        fileArray.put(jsonObject);
                    }
                }

                billObject.put("fileDto",fileArray);
                // A bill counts as approved only when its approve status is 1: status 1 with 500.0
                // sends 500.0 and isApproved true, while any other status sends 0 and false.
                billObject.put("approveAmount", billModel.getApproveStatus() == 1
                        ? (Object) billModel.getApproveAmount() : Integer.valueOf(0));
                billObject.put("itemId", billModel.getItemId());
                billObject.put("isApproved", billModel.getApproveStatus() == 1);
                approveBillArray.put(billObject);
            }

            params.put("itemApproveAmountDTO", approveBillArray);
            // Status is sent as the APPROVED entry's order value from AppConstants.
            params.put("statusId", AppConstants.StatusType.APPROVED.getOrder());
            params.put("approveAmount", approveAmount);
            params.put("remarks", remarks);

            // Posts the JSON with the session auth token; both callbacks hide the loader before
            // reporting.
            SessionManager.getApiClient().postJson(this, "http://api.example:81/api/payroll/approveReimbursementV2", StringUtils.authToken, params, new ApiClient.ResponseListener() {
                @Override
                public void onError(VolleyError error) {
                    System.out.print(error);
                    if(progressHelper != null)
                        progressHelper.hide();
                    DialogUtils.showMessage(ApproveExpenseActivity.this, "Something went wrong!");
                }

                @Override
                public void onSuccess(JSONObject jsonObject) {
                    if(progressHelper != null)
                        progressHelper.hide();

                    // Set on every reply that reaches onSuccess, before its status is checked.
                    AppConstants.odApprovalDone = true;

                    System.out.print(String.valueOf(jsonObject));
                    // Success requires the body's own status field to equal 200, not only a
                    // successful HTTP reply.
                    boolean success = jsonObject != null && jsonObject.optInt("status") == 200;
                    if (success) {
                        // Pressing Ok closes this screen.
                        DialogUtils.showStatusDialog(
                                ApproveExpenseActivity.this,
                                "Approved",
                                "Expense has approved successfully",
                                "Ok",
                                () -> finish(),
                                false,
                                true,
                                R.drawable.approved
                        );
                    } else {
                        // The server's message is shown when present; otherwise a generic one.
                        String message = "Something went wrong!";
                        if (jsonObject != null) {
                            String serverMessage = jsonObject.optString("message");
                            if (serverMessage != null && !serverMessage.isEmpty()) {
                                message = serverMessage;
                            }
                        }
                        DialogUtils.showMessage(ApproveExpenseActivity.this, message);
                    }
                }
            }, false);

        }catch (JSONException e){
            // JSON building errors surface as unchecked exceptions.
            throw new RuntimeException(e);
        }

    }

    @Override
    public void onClick(View view) {
        // The id is boxed so a null view gives null and neither branch runs.
        Integer viewId = view == null ? null : view.getId();
         if(viewId != null  && viewId == R.id.tv_approve){
            // Approval needs at least one bill and a positive total; for example a total of 0.0
            // shows a toast instead of the remark dialog.
            if(bills.size()>0) {
                if(approveTotal > 0){
                    Bundle bundle = new Bundle();
                    bundle.putString("CALLER_TYPE","Approve");
                    // The remark dialog is shared with rejection and told apart by CALLER_TYPE;
                    // its callback stores the remark, rewinds the bill cursor and starts the
                    // upload chain with action 1.
                    RejectReimbursementDialog dialogFragment = new RejectReimbursementDialog(new Function1<String, Unit>() {
                        @Override
                        public Unit invoke(String reason) {
                            onReasonEntered(reason);
                            return Unit.INSTANCE;
                        }

                        public void onReasonEntered(String reason) {
                            approveRemarks = reason;
                            // Restarting at bill 0 makes a repeated attempt walk every bill again,
                            // skipping files that already got ids.
                            currentBillIndex = 0;
                            uploadNextBill(1);
                        }
                    });

                    dialogFragment.setArguments(bundle);
                    dialogFragment.show(getSupportFragmentManager(),"Approve");
                }else {
                    Toast.makeText(ApproveExpenseActivity.this, "Approve amount should be greater than 0", Toast.LENGTH_SHORT).show();
                }

            }else {
                Toast.makeText(ApproveExpenseActivity.this, "Expense can't be empty", Toast.LENGTH_SHORT).show();
            }
        }else if(viewId != null  && viewId == R.id.tv_reject){
            // Rejection has no bill or total checks; it still uploads new files first, then sends
            // action 2.
            Bundle bundle = new Bundle();
            bundle.putString("CALLER_TYPE", "REIMBURSEMENT");

            RejectReimbursementDialog dialogFragment = new RejectReimbursementDialog(new Function1<String, Unit>() {
                @Override
                public Unit invoke(String reason) {
                    onReasonEntered(reason);
                    return Unit.INSTANCE;
                }

                public void onReasonEntered(String reason) {
                    rejectRemarks = reason;
                    currentBillIndex = 0;
                    uploadNextBill(2);
                }
            });

            dialogFragment.setArguments(bundle);
            dialogFragment.show(getSupportFragmentManager(), "Reject");
        }
    }

    /**
     * Builds the rejection payload with the same per-bill structure as approval, plus the remark,
     * and posts it.
     */
    private void submitRejection(String reimbursementId,String remarks) {
        try {
            // The loader stays visible until one of the response callbacks hides it.
            if(progressHelper != null)
                progressHelper.show();

            JSONObject postData = new JSONObject();
            JSONArray itemList = new JSONArray();
            for(BillModel billModel : bills){
                JSONObject billObject = new JSONObject();
                JSONArray fileObject = new JSONArray();
                if(billModel.getFiles().size() > 0){
                    for(AttachedFile attachedFile : billModel.getFiles()){
                        JSONObject innerFile = new JSONObject();
                        innerFile.put("fileId", attachedFile.getFileId());
                        innerFile.put("fileName", attachedFile.getFileName());
                        innerFile.put("url", attachedFile.getUrl());
                        fileObject.put(innerFile);
                    }
                }

                billObject.put("fileDto",fileObject);
                // Same rule as approval: only bills with approve status 1 send their amount and
                // isApproved true.
                billObject.put("approveAmount", billModel.getApproveStatus() == 1
                        ? (Object) billModel.getApproveAmount() : Integer.valueOf(0));
                billObject.put("itemId", billModel.getItemId());
                billObject.put("isApproved", billModel.getApproveStatus() == 1);
                itemList.put(billObject);

            }

            postData.put("itemApproveAmountDTO", itemList);
            postData.put("id", reimbursementId);
            postData.put("companyId", SessionManager.getCompanyId());
            postData.put("siteId", SessionManager.getSiteId());
            postData.put("userId", SessionManager.getUserId());
            postData.put("remarks", remarks);

            // Posts to the rejection endpoint with the session auth token.
            SessionManager.getApiClient().postJson(this, "http://api.example:81/api/payroll/rejectReimbursement", StringUtils.authToken, postData, new ApiClient.ResponseListener() {
                @Override
                public void onError(VolleyError error) {
                    System.out.print(error);
                    if(progressHelper != null)
                        progressHelper.hide();
                    DialogUtils.showMessage(ApproveExpenseActivity.this, "Something went wrong!");
                }

                @Override
                public void onSuccess(JSONObject jsonObject) {
                    // Set on every reply that reaches onSuccess, before its status is checked.
                    AppConstants.odApprovalDone = true;
                    if(progressHelper != null)
                        progressHelper.hide();

                    System.out.print(String.valueOf(jsonObject));
                    boolean success = jsonObject != null && jsonObject.optInt("status") == 200;
                    if (success) {
                        DialogUtils.showStatusDialog(
                                ApproveExpenseActivity.this,
                                "Rejected",
                                "Expense has been Rejected",
                                "Ok",
                                () -> finish(),
                                false,
                                true,
                                R.drawable.rejected
                        );
                    } else {
                        String message = "Something went wrong!";
                        if (jsonObject != null) {
                            String serverMessage = jsonObject.optString("message");
                            if (serverMessage != null && !serverMessage.isEmpty()) {
                                message = serverMessage;
                            }
                        }
                        DialogUtils.showMessage(ApproveExpenseActivity.this, message);

                    }
                }
            }, false);
        } catch (JSONException e) {
            throw new RuntimeException(e);
        }
    }

    /**
     * Resolves the download target under Documents/Expense, named after the attached file. Returns
     * null when the folder can't be created or when the canonical path escapes the folder, as with
     * a name containing "../". An existing file is replaced by an empty one.
     */
    private File prepareDownloadFile(AttachedFile attachedFile){
        File expenseDir = getExpenseDirectory("Expense");
        if (expenseDir == null) {
            Toast.makeText(this, "File Download Failed!", Toast.LENGTH_SHORT).show();
            return null;
        }
        File targetFile = new File(expenseDir.getAbsolutePath(), attachedFile.getFileName());
        try {
            // The trailing separator stops a sibling folder such as "ExpenseOld" from passing the
            // prefix test.
            String basePath = expenseDir.getCanonicalPath() + File.separator;
            if(!targetFile.getCanonicalPath().startsWith(basePath)){
                return null;
            }
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        }
        if(targetFile.exists()){
            try {
                targetFile.delete();
                targetFile.createNewFile();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return targetFile;
    }


    /**
     * Downloads one URL into targetFile off the UI thread, then reports the result with a toast.
     */
    public final class FileDownloadTask extends AsyncTask<String, Void, Boolean> {

        private final Context context;
        private final File targetFile;

        public FileDownloadTask(Context context,File targetFile) {
            super();
            this.context = context;
            this.targetFile = targetFile;
        }

        @Override
        protected Boolean doInBackground(String... args) {
            // Only the first argument is read, so each execute downloads one URL.
            String fileUrl = args[0];
            try{
                URL url = new URL(fileUrl);
                URLConnection connection = url.openConnection();
                // Read timeout 5 s, connect timeout 10 s, in milliseconds.
                connection.setReadTimeout(5000);
                connection.setConnectTimeout(10000);
                InputStream inputStream = connection.getInputStream();
                try (BufferedInputStream bufferedInputStream = new BufferedInputStream(inputStream, 5 * 1024)) {

                    // The target is recreated empty so a shorter download doesn't leave old
                    // trailing bytes.
                    if(targetFile.exists())
                        targetFile.delete();
                    targetFile.createNewFile();
                    try (FileOutputStream outputStream = new FileOutputStream(targetFile)) {
                        int n;
                        byte[] buffer = new byte[5 * 1024];
                        // Copies in 5 KB chunks until read returns -1 at end of stream.
                        while((n = bufferedInputStream.read(buffer)) != -1){
                            outputStream.write(buffer,0 ,n);
                        }
                        outputStream.flush();
                    }
                }

            }catch (Exception e){
                e.printStackTrace();
                // Any failure, network or disk, maps to false and a failure toast.
                return false;
            }
            return true;

        }

        @Override
        protected void onPostExecute(Boolean result) {
            showDownloadResult(result);
        }

        /**
         * Runs on the UI thread from onPostExecute; hides the loader and reports the outcome.
         */
        protected void showDownloadResult(boolean result) {
            super.onPostExecute(result);
            progressHelper.hide();
            if (result){
                Toast.makeText(this.context, "File Downloaded at Storage/Documents/Expense!", Toast.LENGTH_SHORT).show();

            }
            else
                Toast.makeText(this.context, "File Download Failed!", Toast.LENGTH_SHORT).show();


        }

    }

    private File getExpenseDirectory(String directoryName) {
        File file = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOCUMENTS).toString() + "/" + directoryName);
        // Null only when the folder is missing and mkdirs fails; an existing folder is returned as
        // is.
        if (!file.exists() && !file.mkdirs()) {
            file = null;
        }
        return file;
    }


    /**
     * Creates the camera's target file in the app's pictures folder; createTempFile adds a random
     * part before ".jpg", so names stay unique within the same millisecond, and a null folder
     * makes it fall back to the default temp directory.
     */
    private File createImageFile() throws IOException {
        String timeStamp = String.valueOf(System.currentTimeMillis());
        String imageFileName = "IMG_" + timeStamp;
        File storageDir = getExternalFilesDir(Environment.DIRECTORY_PICTURES);
        File image = File.createTempFile(imageFileName, ".jpg", storageDir);

        // Saved for onActivityResult, where the camera gives back no path.
        currentImagePath = image.getAbsolutePath();
        return image;
    }

    /**
     * Sums bill amounts and approve amounts, filling missing approve amounts with the bill amount.
     * For example, bills of 500 (approve null) and 300 (approve 200) give total Rs. 800.0 and
     * approve Rs. 700.0; null amounts add nothing.
     */
    private void updateTotals(){
        double totalAmount = 0 ,approveAmount = 0;
        for(BillModel approveBillModel : bills){
            if(approveBillModel.getAmount() != null)
                totalAmount += approveBillModel.getAmount();

            if(approveBillModel.getApproveAmount() == null)
                approveBillModel.setApproveAmount(approveBillModel.getAmount());

            if(approveBillModel.getApproveAmount() != null)
                approveAmount += approveBillModel.getApproveAmount();

        }
        // Seeds approveTotal so an untouched claim can be approved at full value.
        approveTotal = approveAmount;
        String approveString = String.format("%.1f", approveAmount);
        String totalString = String.format("%.1f", totalAmount);
        if(totalAmountView != null)
            totalAmountView.setText("Rs. "+totalString);
        if(approveAmountView != null)
            approveAmountView.setText("Rs. "+approveString);

    }

    /**
     * Exact, case-sensitive name comparison against the bill's files; an empty list always
     * accepts.
     */
    private boolean validateNewFile(ArrayList<AttachedFile> savedFiles, File newFile) {

        if (savedFiles.size() > 0) {

            int size = savedFiles.size();
            for (int i = 0; i < size; i++) {
                String tempFileName = savedFiles.get(i).getFileName();
                if (newFile.getName().equals(tempFileName)) {
                    Toast.makeText(ApproveExpenseActivity.this, "Same File Cannot Be Added Twice", Toast.LENGTH_SHORT).show();
                    return false;
                }
            }
        }
        return true;
    }

    /**
     * Returns true only when write permission is already granted; otherwise asks for it and
     * returns false, and the caller does not wait for the answer.
     */
    private boolean checkStoragePermission() {
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, storagePermissionRequestCode);
            return false;
        }
        return true;
    }


    /**
     * Request code passed with the storage permission request.
     */
    private final int storagePermissionRequestCode = 1;

    /**
     * odId and expenseModel are read under the same keys that createIntent writes.
     */
    private void readIntentExtras(){
        odId = String.valueOf(getIntent().getStringExtra("OD_ID"));
        expenseModel = getIntent().getParcelableExtra("EXPENSE_MODEL");
        Log.d("AddExpenseActivity","OD Id "+odId);
    }

    /**
     * Builds the launch intent with the OD id and the claim; the public constructor takes an
     * ignored marker and delegates to the private one, and callers use the shared factory
     * instance.
     */
    public static final class IntentBuilder{
        public IntentBuilder(DefaultConstructorMarker marker){ this(); }
        private IntentBuilder(){ }

        /**
         * The claim goes in as a parcelable extra, which readIntentExtras reads back with
         * getParcelableExtra.
         */
        public final Intent createIntent(Context context, String odId, ExpenseModel expenseModel){
            Intent intent = new Intent(context, ApproveExpenseActivity.class);
            intent.putExtra("OD_ID", odId);
            intent.putExtra("EXPENSE_MODEL", expenseModel);
            return intent;
        }
    }


    /**
     * Single shared builder; null is passed because the marker argument is ignored.
     */
    public static final IntentBuilder factory = new IntentBuilder(null);

}
