/*
 * Collects a new project's code, name, description, start and end dates, global flag and up to
 * five image attachments, then sends them to the server. Attachments come from the camera or the
 * gallery through onActivityResult into addFile, which keeps selectedFiles and the adapter built
 * in setupAdapter in step. Tapping add validates the form, then uploadOrSubmit and uploadFile
 * upload the files one at a time and store each returned id on its AttachedFile. Only after the
 * last file does createProject post the project. bindViews must run before setupAdapter and
 * onClick, since it creates selectedFiles and the views they use.
 */
package com.gardavik.activities.taskmanagement;

import android.Manifest;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.app.ActivityCompat;
import androidx.core.content.FileProvider;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.button.MaterialButton;
import com.gardavik.activities.BaseActivity;
import com.gardavik.adapters.FileAdapter;
import com.gardavik.cleardekho.R;
import com.gardavik.fragments.PhotoDialogFragment;
import com.gardavik.helpers.LoadingHelper;
import com.gardavik.models.AttachedFile;
import com.gardavik.network.ApiClient;
import com.gardavik.network.FileUploader.FileUploadTask;
import com.gardavik.util.StringUtils;
import com.gardavik.util.DateUtils;
import com.gardavik.util.SessionManager;
import com.gardavik.util.DialogUtils;
import com.gardavik.util.FileUtils;
import com.gardavik.util.NetworkUtils;

import com.android.volley.VolleyError;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Hashtable;

import org.json.JSONArray;
import org.json.JSONObject;

public class AddProjectActivity extends BaseActivity {

    /**
     * Shows the loading state from the add tap until the create request answers or an upload
     * fails.
     */
    private LoadingHelper progressController;
    private EditText nameInput, codeInput, descriptionInput;
    private TextView startDateView, endDateView;
    private Button chooseFileButton;
    /**
     * Files picked so far, shared by reference with filesAdapter; uploadFile writes each entry's
     * file id into it in place before createProject reads it.
     */
    private ArrayList<AttachedFile> selectedFiles;
    private FileAdapter filesAdapter;
    /**
     * Request codes that onActivityResult uses to tell a camera result from a gallery result.
     */
    private int captureRequestCode = 41;
    private int pickRequestCode = 42;
    /**
     * Holds the FileProvider URI handed to the camera, or the content URI returned by the gallery.
     */
    private Uri photoUri;
    /**
     * Zero means no date chosen yet; validateForm rejects the form while either is zero, and the
     * end picker uses startDateMillis as its earliest date.
     */
    private long startDateMillis = 0, endDateMillis = 0;
    private CheckBox isGlobalCheckBox;
    private MaterialButton addButton;
    private RecyclerView filesRecyclerView;
    private CharSequence[] photoOptions;
    /**
     * Path of the latest camera temp file or resolved gallery file; the capture branch of
     * onActivityResult needs it because the camera result carries no file of its own.
     */
    private String photoPath = "";

    /**
     * Adds the file only while fewer than five are held and no held file has the same name; either
     * rejection shows a toast, and the list is refreshed in every case. Example: with four files
     * held a fifth new name is added, and a sixth attempt gets the limit toast.
     */
    private void addFile(File file) {
        AttachedFile item =
                new AttachedFile(file.getName(), file.getAbsolutePath(), "1");
        if (selectedFiles.size() < 5) {

            if (Boolean.TRUE.equals(isFileNew(file))) {
                selectedFiles.add(item);
            }
        } else {

            Toast.makeText(AddProjectActivity.this, "Maximum Of 5 files can be selected", Toast.LENGTH_SHORT).show();
        }
        filesAdapter.notifyDataSetChanged();
    }

    /**
     * Drives the upload chain: while position is inside the list it uploads that file, and once
     * position reaches the size it creates the project. With an empty list, position 0 goes
     * straight to createProject.
     */
    private void uploadOrSubmit(ArrayList<AttachedFile> files, int position) {
        if (files.size() > position) {

            uploadFile(files, position);

        } else {
            // All files uploaded, now save the project details
            createProject(files);
        }
    }

    /**
     * Returns true only when camera, write-storage and read-storage permissions are all granted.
     * Otherwise it requests all three on API 23 and up and returns false, so the current tap opens
     * nothing.
     */
    private boolean checkPermissions(Context context) {
        if (ActivityCompat.checkSelfPermission(context, Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED
                && ActivityCompat.checkSelfPermission(context, Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED
                && ActivityCompat.checkSelfPermission(context, Manifest.permission.READ_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {
            return true;
        } else {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE}, 232);
            }
            return false;
        }
    }

    /**
     * Compares names exactly, with case mattering, so two different files with the same name count
     * as duplicates; the toast is shown here.
     */
    private Boolean isFileNew(File file) {
        if (selectedFiles.size() > 0) {
            for (int i = 0; i < selectedFiles.size(); i++) {

                if (selectedFiles.get(i).getName().equals(file.getName())) {

                    Toast.makeText(AddProjectActivity.this, "Same File Cannot Be Added Twice", Toast.LENGTH_SHORT).show();
                    return false;
                }
            }
        }
        return true;
    }

    /**
     * Removes the first entry whose name matches ignoring case, then refreshes the list.
     */
    private void removeFile(ArrayList<AttachedFile> list, AttachedFile attachedFile) {
        for (int i = 0; i < list.size(); i++) {
            if (list.get(i).getName().equalsIgnoreCase(attachedFile.getName())) {
                selectedFiles.remove(i);
                break;
            }
        }
        filesAdapter.notifyDataSetChanged();
    }

    /**
     * Checks fields in a fixed order and stops at the first failure with its own toast; text is
     * trimmed first, so spaces alone count as empty.
     */
    private boolean validateForm() {
        if (codeInput.getText().toString().trim().isEmpty()) {
            Toast.makeText(this, "Please enter code", Toast.LENGTH_SHORT).show();
            return false;
        } else if (nameInput.getText().toString().trim().isEmpty()) {
            Toast.makeText(this, "Please enter project name", Toast.LENGTH_SHORT).show();
            return false;
        } else if (descriptionInput.getText().toString().trim().isEmpty()) {
            Toast.makeText(this, "Please enter description", Toast.LENGTH_SHORT).show();
            return false;
        } else if (startDateMillis == 0 || endDateMillis == 0) {
            Toast.makeText(this, "Please select date", Toast.LENGTH_SHORT).show();
            return false;
        }
        return true;
    }

    public static Intent newIntent(Context context) {
        return new Intent(context, AddProjectActivity.class);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_project);
    }


    /**
     * Each choice is matched by comparing the tapped label with the string resources, so the
     * labels passed in must come from those same resources.
     */
    private void showPhotoDialog(CharSequence[] items) {
        AlertDialog.Builder builder = new AlertDialog.Builder(AddProjectActivity.this);
        builder.setTitle("Add photo");
        builder.setItems(items, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int item) {
                if (items[item].equals(getString(R.string.takePhoto))) {
                    Intent takePicture = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                    // The timestamp prefix plus the random part from createTempFile gives each
                    // capture its own file in the app's pictures folder.
                    String fileName = System.currentTimeMillis() + "_sc";
                    File storageDir = getExternalFilesDir(Environment.DIRECTORY_PICTURES);
                    File photoFile = null;
                    try {
                        photoFile = File.createTempFile(
                                fileName,  /* prefix */
                                ".jpg",         /* suffix */
                                storageDir      /* directory */
                        );
                        // Remembered now because onActivityResult reads it after the camera has
                        // written into this file.
                        photoPath = photoFile.getPath();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }


                    if (photoFile != null) {

                        // The camera app gets a content URI from the app's FileProvider rather
                        // than a raw file path.
                        photoUri = FileProvider.getUriForFile(AddProjectActivity.this, "com.gardavik.cleardekho.provider", photoFile);
                    }

                    takePicture.putExtra(MediaStore.EXTRA_OUTPUT, photoUri);

                    startActivityForResult(takePicture, captureRequestCode);
                } else if (items[item].equals(getString(R.string.chooseFromGalary))) {
                    Intent pickPhoto = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
                    pickPhoto.setType("image/*");
                    startActivityForResult(pickPhoto, pickRequestCode);
                } else if (items[item].equals(getString(R.string.remove))) {

                } else if (items[item].equals(getString(R.string.cancelOnSelectingImage))) {

                    dialog.dismiss();
                }
            }
        });
        builder.show();
    }

    private void openPhotoOptions() {
        photoOptions = new CharSequence[]{getString(R.string.takePhoto), getString(R.string.chooseFromGalary), getString(R.string.cancelOnSelectingImage)};

        showPhotoDialog(photoOptions);
    }


    /**
     * Opens a date dialog that starts on today; tag 1 sets the start date and any other value sets
     * the end date.
     */
    private void showDatePicker(final int tag) {
        final Calendar calendar = Calendar.getInstance();
        int year = calendar.get(Calendar.YEAR);
        int month = calendar.get(Calendar.MONTH);
        int day = calendar.get(Calendar.DAY_OF_MONTH);

        Calendar minDateCalendar = Calendar.getInstance();
        if (tag == 1) {
            // The earliest start date is one month back, for example today 15 March allows 15
            // February; Calendar wraps a negative month into December of the previous year.
            minDateCalendar.set(Calendar.MONTH, month - 1);
        }
        DatePickerDialog datePickerDialog = new DatePickerDialog(AddProjectActivity.this, new DatePickerDialog.OnDateSetListener() {
            @Override
            public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
                // Only year, month and day are replaced, so the stored millis keep the current
                // time of day.
                Calendar calendar = Calendar.getInstance();
                calendar.set(Calendar.YEAR, year);
                calendar.set(Calendar.MONTH, monthOfYear);
                calendar.set(Calendar.DAY_OF_MONTH, dayOfMonth);
                long selectedMillis = calendar.getTimeInMillis();

                if (tag == 1) {
                    startDateMillis = selectedMillis;

                    try {
                        startDateView.setText(DateUtils.formatDate(startDateMillis, "dd/MM/yyyy"));
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } else {
                    endDateMillis = selectedMillis;
                    try {
                        endDateView.setText(DateUtils.formatDate(endDateMillis, "dd/MM/yyyy"));
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

            }
        }, year, month, day);

        // The end date cannot be before the chosen start, and the start date is capped at the end
        // date once one is set, which keeps the two in order.
        if (tag == 2) {
            datePickerDialog.getDatePicker().setMinDate(startDateMillis);
        } else {
            datePickerDialog.getDatePicker().setMinDate(minDateCalendar.getTimeInMillis());
            if (endDateMillis != 0) {
                datePickerDialog.getDatePicker().setMaxDate(endDateMillis);
            }
        }

        datePickerDialog.show();
    }

    /**
     * Paths containing "http" in any case go to the preview with type "1", others with type "2".
     */
    private void showFilePreview(AttachedFile file) {
        String fileType;
        if (StringUtils.toLowerCase(file.getPath()).contains("http")) {
            fileType = "1";
        } else {
            fileType = "2";
        }
        PhotoDialogFragment.newInstance(fileType, file.getPath()).show(getSupportFragmentManager(), "ImagePreview");
    }


    // Uploads the files one after another, then creates the project
    private void uploadFile(ArrayList<AttachedFile> files, int index) {

        // The network is checked before every file, so losing it midway stops the chain with a
        // message and the project is not created.
        if (NetworkUtils.isNetworkAvailable(this)) {
            if (files.size() > index) {

                AttachedFile fileAdded = files.get(index);

                String url = "http://api.example:81/api/hrm_master/files";

                // Fields sent with each upload: the session's company, user and site ids plus the
                // file's name.
                Hashtable<String, String> params = new Hashtable<>();
                params.put("companyId", String.valueOf(SessionManager.getCompanyId()));
                params.put("createdBy", String.valueOf(SessionManager.getUserId()));
                params.put("name", fileAdded.getName());
                params.put("siteId", String.valueOf(SessionManager.getSiteId()));

                FileUploadTask fileUploadTask = new FileUploadTask(AddProjectActivity.this, url, fileAdded.getPath(), params, "file", StringUtils.token, false, new FileUploadTask.UploadCallback() {
                    @Override
                    public void onUploaded(String response) {
                        System.out.println("Response is " + response);
                        if (response != null) {
                            JSONObject responseObject = null;
                            try {
                                String id;
                                responseObject = new JSONObject(response);
                                // The "data" field holds the new file id; optString gives an empty
                                // string when it is missing, so only a reply that is not valid
                                // JSON ends the chain in the catch below.
                                id = responseObject.optString("data");
                                files.get(index).setFileId(id);
                                System.out.println("File List after Adding Id is" + files.get(index));

                            } catch (Exception e) {
                                e.printStackTrace();
                                progressController.hide();
                                DialogUtils.showMessage(AddProjectActivity.this, "File upload failed");
                                return;
                            }
                        } else {
                            progressController.hide();
                            DialogUtils.showMessage(AddProjectActivity.this, "File upload failed");
                            return;
                        }
                        // The next upload starts only after this one succeeds, so files go
                        // strictly in order; when index + 1 equals the size, the next call hands
                        // over to createProject.
                        uploadFile(files, index + 1);
                    }
                });
                fileUploadTask.execute();
            } else {
                // Reached once index has passed the last file; uploadOrSubmit then creates the
                // project.
                uploadOrSubmit(files, index);
            }
        } else {
            progressController.hide();
            DialogUtils.showMessage(this, "No Internet Connection");
        }
    }

    @Override
    public void setupAdapter() {
        super.setupAdapter();
        filesRecyclerView.setLayoutManager(new LinearLayoutManager(this));
        // Delete taps remove the file from selectedFiles and open taps show a preview of it.
        filesAdapter = new FileAdapter(this, selectedFiles, new FileAdapter.FileActionListener() {
            @Override
            public void onFileDelete(AttachedFile file) {
                removeFile(selectedFiles, file);
            }

            @Override
            public void onFileOpen(AttachedFile file) {
                if (file != null) {
                    showFilePreview(file);
                }
            }
        });
        filesRecyclerView.setAdapter(filesAdapter);
    }

    @Override
    public void setupToolbar() {

    }

    /**
     * Sends the form with every uploaded file's id and name in "projectDoc". Success is read from
     * the "status" field of the response body, not only from the HTTP result.
     */
    public void createProject(ArrayList<AttachedFile> files) {

        if (isOnlineNow()) {

            progressController.show();

            JSONObject params = new JSONObject();

            try {

                params.put("siteId", SessionManager.getSiteId());
                params.put("companyId", SessionManager.getCompanyId());
                params.put("createdBy", SessionManager.getUserId());
                params.put("code", codeInput.getText().toString().trim());
                params.put("description", descriptionInput.getText().toString().trim());
                params.put("name", nameInput.getText().toString().trim());
                // Both dates are formatted from the stored millis with a literal Z suffix.
                params.put("startDate", DateUtils.formatDate(startDateMillis, "yyyy-MM-dd'T'HH:mm:ss'Z'"));
                params.put("endDate", DateUtils.formatDate(endDateMillis, "yyyy-MM-dd'T'HH:mm:ss'Z'"));
                params.put("isGlobal", isGlobalCheckBox.isChecked());

                JSONArray filesList = new JSONArray();
                for (int i = 0; i < files.size(); i++) {
                    AttachedFile file = files.get(i);
                    JSONObject document = new JSONObject();
                    document.put("fileId", file.getFileId());
                    document.put("fileName", file.getName());
                    filesList.put(document);
                }

                params.put("projectDoc", filesList);

            } catch (Exception e) {
                e.printStackTrace();
            }

            SessionManager.getApiClient().postRequest(this, "http://api.example:81/api/taskmgmt/project/add", StringUtils.token, params, new ApiClient.ResponseListener() {
                @Override
                public void onError(VolleyError error) {

                    progressController.setContentVisible(false);
                    // A 401 reply gets a fixed "Unauthorized" message; any other failure shows
                    // Volley's message.
                    if (error.networkResponse != null) {
                        if (error.networkResponse.statusCode == 401) {
                            DialogUtils.showMessage(AddProjectActivity.this, "Unauthorized");
                        } else {
                            DialogUtils.showMessage(AddProjectActivity.this, error.getMessage());
                        }
                    } else {
                        DialogUtils.showMessage(AddProjectActivity.this, error.getMessage());
                    }
                }


                @Override
                public void onSuccess(JSONObject response) {
                    progressController.hide();

                    // The success dialog's action goes back, closing this screen.
                    if (response.optInt("status") == 200) {
                        DialogUtils.showSuccessDialog(AddProjectActivity.this, "Sucess", "Project created successfully", "Ok", new Runnable() {
                            @Override
                            public void run() {
                                onBackPressed();
                            }
                        }, true, true, R.drawable.applied);
                    } else {
                        DialogUtils.showErrorDialog(AddProjectActivity.this, response.optString("message"));
                    }
                }
            }, false);
        } else {

            progressController.hide();
            Toast.makeText(this, getString(R.string.no_internet_connection), Toast.LENGTH_SHORT).show();
        }
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        File imageFile;
        // Gallery result: the returned content URI is resolved to a file path before the file is
        // loaded. Cancelled or unknown results return early and add nothing.
        if (requestCode == pickRequestCode && resultCode == RESULT_OK && null != data) {
            photoUri = data.getData();

            grantUriPermission(getPackageName(), photoUri, Intent.FLAG_GRANT_READ_URI_PERMISSION);
            photoPath = DateUtils.getFilePath(photoUri, this);
            imageFile = FileUtils.getFile(AddProjectActivity.this, photoPath);
        } else if (requestCode == captureRequestCode && resultCode == RESULT_OK) {

            // Camera result: the photo sits in the temp file made in showPhotoDialog, found
            // through photoPath.
            imageFile = FileUtils.getFile(AddProjectActivity.this, photoPath);
            photoPath = imageFile.getAbsolutePath();

        } else {
            return;
        }

        addFile(imageFile);


    }

    @Override
    public void onClick(View view) {
        super.onClick(view);
        switch (view.getId()) {

            case R.id.tv_start_date:
                showDatePicker(1);
                break;

            case R.id.tv_end_date:
                // The end picker needs a start date first because its earliest date is
                // startDateMillis.
                if (!startDateView.getText().toString().trim().equals("")) {
                    showDatePicker(2);
                } else {
                    Toast.makeText(this, "Please select Start Date", Toast.LENGTH_SHORT).show();
                }
                break;

            case R.id.btn_choose_file:
                // The five-file limit is checked here before the dialog opens and again in
                // addFile.
                if (checkPermissions(this)) {
                    if (selectedFiles.size() < 5) {
                        openPhotoOptions();
                    } else {
                        Toast.makeText(AddProjectActivity.this, "Maximum Of 5 files can be selected", Toast.LENGTH_SHORT).show();
                    }
                }

                break;

            case R.id.btn_add:

                if (validateForm()) {
                    // Progress stays shown until the create request answers or an upload fails.
                    progressController.show();
                    uploadOrSubmit(selectedFiles, 0);
                }
                break;
        }
    }

    @Override
    public void bindViews() {
        TextView toolbarTitle = (TextView) findViewById(R.id.tv_toolbar_title);
        toolbarTitle.setText("Add Project");

        // Created here, so setupAdapter, addFile and the add button all rely on bindViews having
        // run.
        selectedFiles = new ArrayList<>();
        filesRecyclerView = findViewById(R.id.rvFiles);

        progressController = new LoadingHelper(findViewById(R.id.root));
        progressController.hide();
        codeInput = (EditText) findViewById(R.id.et_code);
        nameInput = (EditText) findViewById(R.id.et_project_name);
        descriptionInput = (EditText) findViewById(R.id.et_project_description);
        startDateView = (TextView) findViewById(R.id.tv_start_date);
        endDateView = (TextView) findViewById(R.id.tv_end_date);
        chooseFileButton = (Button) findViewById(R.id.btn_choose_file);
        TextView fileNameTextView = (TextView) findViewById(R.id.tv_file_name);
        isGlobalCheckBox = findViewById(R.id.cb_is_global);
        addButton = findViewById(R.id.btn_add);

    }

    @Override
    public void setListeners() {
        // Every listener is this activity, and onClick tells the views apart by id.
        findViewById(R.id.iv_toolbar_back_icon).setOnClickListener(this);
        addButton.setOnClickListener(this);
        startDateView.setOnClickListener(this);
        endDateView.setOnClickListener(this);
        chooseFileButton.setOnClickListener(this);
    }
}
