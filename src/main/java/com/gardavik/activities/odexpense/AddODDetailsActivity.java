/*
 * Collects, displays and edits the details of one visit or call, either returning them to the
 * caller or sending them to the server. onCreate reads the launch extras: a passed record fills a
 * read-only form through populateDetails, while a new record gets the current date and time.
 * Spinners and the form then feed the visitMode and visitPlace fields. The save button validates
 * the form and builds an ODDetails. With a non-empty odId, it uploads the visiting files one by
 * one, then the required files, then posts the record. Without one, it hands the record back in
 * the result intent. Camera or gallery images are compressed and replace the contents of the list
 * chosen by imageTarget.
 */
package com.gardavik.activities.odexpense;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.TimePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.text.format.DateFormat;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.TimePicker;
import android.widget.Toast;

import androidx.appcompat.widget.Toolbar;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.core.content.FileProvider;

import com.android.volley.NetworkResponse;
import com.android.volley.VolleyError;
import com.google.android.material.button.MaterialButton;
import com.gardavik.ViewIds;
import com.gardavik.activities.BaseActivity;
import com.gardavik.cleardekho.R;
import com.gardavik.helpers.LoadingHelper;
import com.gardavik.models.AttachedFile;
import com.gardavik.models.odexpense.ODDetails;
import com.gardavik.network.ApiClient;
import com.gardavik.network.FileUploader.FileUploadTask;
import com.gardavik.util.DateUtils;
import com.gardavik.util.DialogUtils;
import com.gardavik.util.FileUtils;
import com.gardavik.util.NetworkUtils;
import com.gardavik.util.SessionManager;
import com.gardavik.util.StringUtils;
import com.gardavik.util.UriUtils;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.RequestCreator;

import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;
import kotlin.text.StringsKt;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Hashtable;
import java.util.LinkedHashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public final class AddODDetailsActivity extends BaseActivity {
    /**
     * Single holder of the intent factory; the constructor taking a marker only delegates to the
     * private one.
     */
    public static final AddODDetailsActivity.Companion Companion = new AddODDetailsActivity.Companion(null);
    private MaterialButton addDetailsButton;
    private ImageView cardImageView;
    private EditText clientNameEdit;
    private EditText contactPersonEdit;
    private TextView dateView;
    private ImageView editImageView;
    private EditText orderedAmountEdit;
    private EditText phoneEdit;
    /**
     * Absolute path of the file made by createImageFile, read back when the camera result arrives,
     * since the camera writes there instead of returning data.
     */
    private String photoPath;
    /**
     * Content URI given to the camera as its output target, or the URI a gallery pick returned.
     */
    private Uri photoUri;
    private Spinner placeOfVisitSpinner;
    private EditText reasonEdit;
    private TextView reasonTitleView;
    private EditText remarkEdit;
    private ImageView requiredFileImageView;
    private EditText summaryEdit;
    private TextView timeView;
    private Spinner typeSpinner;
    /**
     * Set from the CALLER_TYPE extra; a value of 1 on a new record fixes the date and time to the
     * moment the screen opened.
     */
    private int callerType;
    /**
     * Labels of the image dialog, kept so a tapped item can be matched back by its text.
     */
    private CharSequence[] selectImageOptions;
    /**
     * Views found by findCachedViewById, keyed by view id; only successful lookups are stored.
     */
    public Map<Integer, View> viewCache;
    private Toolbar toolbar;
    /**
     * Request codes that tell camera results from gallery results in onActivityResult.
     */
    private final int cameraRequestCode = 41;
    private final int galleryRequestCode = 42;
    /**
     * Place label from the place spinner; empty means the "Select" entry or no choice, which
     * validateForm rejects.
     */
    private String visitPlace = "";
    /**
     * Mode label ("Visit" or "Call") written by the type spinner, or by populateDetails from a
     * passed record; it decides whether a reason is required and is sent as modeOfComm.
     */
    private String visitMode = "";
    /**
     * Id of the record being shown, copied into the new ODDetails on save so that an update
     * carries the same id; stays empty for a new record.
     */
    private String odDetailsId = "";
    /**
     * Parent id from the launch intent; a non-empty value makes a save upload files and post to
     * the server instead of returning the data.
     */
    private String odId = "";
    private ODDetails odDetails;
    /**
     * Set only when the edit icon is tapped while online; it makes submitOdDetails call the update
     * endpoint instead of the add endpoint.
     */
    private boolean isEditMode;
    private boolean isDataAvailable;
    private boolean isEditable;
    /**
     * Attached images for the two slots; picking an image clears the list first, so after a pick
     * each holds just the new image.
     */
    private ArrayList<AttachedFile> visitingFiles;
    private ArrayList<AttachedFile> requiredFiles;
    /**
     * Which slot the next picked image goes to: 1 for the card image, 2 for the required-file
     * image, set in onClick before the picker opens.
     */
    private int imageTarget;
    /**
     * Image loader built in onCreate for this screen and shut down in onDestroy.
     */
    private Picasso picasso;
    private LoadingHelper loader;

    public AddODDetailsActivity() {
        // Defaults before the intent is read; loadIntentData replaces callerType with the extra,
        // or 0 when it is absent.
        this.callerType = 1;
        this.visitingFiles = new ArrayList<>();
        this.requiredFiles = new ArrayList<>();
        this.imageTarget = 1;
        this.isEditable = true;
        this.viewCache = new LinkedHashMap<>();
    }

    /** The companion's factory, for Kotlin callers. */
    public static Intent createIntent(Context context, int callerType, String odId, ODDetails odDetails, boolean isEditable, boolean isDataAvailable) {
        return Companion.createIntent(context, callerType, odId, odDetails, isEditable, isDataAvailable);
    }

    public static final class Companion {
        private Companion() {
        }

        public Companion(DefaultConstructorMarker constructorMarker) {
            this();
        }

        /**
         * Puts the extras under the keys loadIntentData reads; the details object must be
         * Parcelable because it is read back with getParcelableExtra.
         */
        public final Intent createIntent(Context context, int callerType, String odId, ODDetails odDetails, boolean isEditable, boolean isDataAvailable) {
            Intent intent = new Intent(context, AddODDetailsActivity.class);
            intent.putExtra("CALLER_TYPE", callerType);
            intent.putExtra("OD_ID", odId);
            intent.putExtra("OD_DETAILS", odDetails);
            intent.putExtra("IS_EDITABLE", isEditable);
            intent.putExtra("IS_DATA_AVAILABLE", isDataAvailable);
            return intent;
        }
    }

    // Static accessors used by the listener classes below.
    public static final LoadingHelper getLoader(AddODDetailsActivity activity) {
        return activity.loader;
    }

    public static final EditText getReasonEdit(AddODDetailsActivity activity) {
        return activity.reasonEdit;
    }

    public static final TextView getReasonTitleView(AddODDetailsActivity activity) {
        return activity.reasonTitleView;
    }

    public static final void setVisitMode(AddODDetailsActivity activity, String visitMode) {
        activity.visitMode = visitMode;
    }

    public static final void setVisitPlace(AddODDetailsActivity activity, String visitPlace) {
        activity.visitPlace = visitPlace;
    }

    /**
     * Shows the loader and builds the JSON body from the record and session values. It posts to
     * the update endpoint in edit mode, otherwise to the add endpoint. Both callbacks hide the
     * loader. It runs only at the end of the upload chain, so every file already has its fileId.
     */
    private final void submitOdDetails(ODDetails odDetails) {
        if (this.loader != null) {
            this.loader.show();
        }
        JSONObject postData = new JSONObject();
        try {
            postData.put("id", odDetails.getId());
            postData.put("odId", this.odId);
            postData.put("userId", SessionManager.getUserId());
            postData.put("clientName", odDetails.getClientName());
            postData.put("contactNo", odDetails.getContactNo());
            postData.put("contactPerson", odDetails.getContactPerson());
            // The mode comes from the activity field rather than the record, so it reflects the
            // current spinner choice.
            postData.put("modeOfComm", this.visitMode);
            postData.put("placeOfVisit", odDetails.getPlaceOfVisit());
            postData.put("reasonOfVisit", odDetails.getReasonOfVisit());
            postData.put("siteId", SessionManager.getSiteId());
            postData.put("disOfSumm", odDetails.getDisOfSumm());
            postData.put("remarks", odDetails.getRemarks());
            boolean isAmountEmpty = String.valueOf(odDetails.getOrderedAmount()).length() == 0;
            // A blank amount is sent as the text "0"; otherwise the numeric amount is sent.
            postData.put("orderedAmount", isAmountEmpty ? "0" : odDetails.getOrderedAmount());
            // The visit time is typed as "dd/MM/yyyy HH:mm" (built in onClick) and is reformatted
            // to the server pattern, the reverse of the conversion in populateDetails.
            postData.put("visitTimestamp", DateUtils.convertFormat(odDetails.getVisitTimestamp(), "dd/MM/yyyy HH:mm", "yyyy-MM-dd'T'HH:mm:ss.SSSZ"));
            // Each file goes to the server as only its fileId and fileName; the local path and
            // source stay on the device.
            JSONArray visitingFiles = new JSONArray();
            ArrayList<AttachedFile> visitingList = odDetails.getVisitingFiles();
            Integer visitingCount;
            if (visitingList == null) {
                visitingCount = null;
            } else {
                visitingCount = visitingList.size();
            }
            int visitingSize = visitingCount;
            for (int i = 0; i < visitingSize; i++) {
                ArrayList<AttachedFile> files = odDetails.getVisitingFiles();
                AttachedFile attachedFile = files == null ? null : files.get(i);
                JSONObject fileJson = new JSONObject();
                fileJson.put("fileId", attachedFile == null ? null : attachedFile.getFileId());
                fileJson.put("fileName", attachedFile == null ? null : attachedFile.getFileName());
                visitingFiles.put(fileJson);
            }
            postData.put("visitingFiles", visitingFiles);
            // Required files are serialised exactly like the visiting files, into their own array.
            JSONArray requiredFiles = new JSONArray();
            ArrayList<AttachedFile> requiredList = odDetails.getRequiredFiles();
            Integer requiredCount;
            if (requiredList == null) {
                requiredCount = null;
            } else {
                requiredCount = requiredList.size();
            }
            int requiredSize = requiredCount;
            for (int i = 0; i < requiredSize; i++) {
                ArrayList<AttachedFile> files = odDetails.getRequiredFiles();
                AttachedFile attachedFile = files == null ? null : files.get(i);
                JSONObject fileJson = new JSONObject();
                fileJson.put("fileId", attachedFile == null ? null : attachedFile.getFileId());
                fileJson.put("fileName", attachedFile == null ? null : attachedFile.getFileName());
                requiredFiles.put(fileJson);
            }
            postData.put("requiredFiles", requiredFiles);
        } catch (Exception e) {
            e.printStackTrace();
        }
        SessionManager.getApiClient().post(SessionManager.getToken(), this.isEditMode ? "http://services.example:81/api/payroll/v1/updateOdDetails" : "http://services.example:81/api/payroll/v1/addOdDetails", StringUtils.REQUEST_KEY, postData, new ApiClient.ResponseListener() {
            @Override
            public void onError(VolleyError error) {
                LoadingHelper loadingHelper = AddODDetailsActivity.getLoader(AddODDetailsActivity.this);
                if (loadingHelper != null) {
                    loadingHelper.hide();
                }
                NetworkResponse networkResponse = error.networkResponse;
                // A 401 gets its own message; any other error, including one without a network
                // response, shows the generic one.
                if (networkResponse != null && networkResponse.statusCode == 401) {
                    DialogUtils.showAlert(AddODDetailsActivity.this, "Failed", "Unauthorized", "Ok", null, true, false);
                } else {
                    DialogUtils.showAlert(AddODDetailsActivity.this, "Failed", "Something went wrong!", "Ok", null, true, false);
                }
            }

            @Override
            public void onResponse(JSONObject response) {
                LoadingHelper loadingHelper = AddODDetailsActivity.getLoader(AddODDetailsActivity.this);
                if (loadingHelper != null) {
                    loadingHelper.hide();
                }
                Log.d("Response", response.toString());
                // Success is read from the "status" field of the body, not the HTTP code; optInt
                // gives 0 when the field is missing, which takes the message branch.
                if (response.optInt("status") == 200) {
                    Toast.makeText(AddODDetailsActivity.this, "Success", Toast.LENGTH_SHORT).show();
                    // Closes the screen without setting a result, unlike the path that returns
                    // data to the caller.
                    AddODDetailsActivity.this.finish();
                } else {
                    DialogUtils.showMessage(AddODDetailsActivity.this, response.optString("message"));
                }
            }
        }, false);
    }

    /**
     * Returns true only when camera and both storage permissions are all granted. Otherwise it
     * asks for all three on API 23 and above and returns false, so the picker does not open on
     * that tap. Nothing in this class reopens it after a grant, so the user taps the image again.
     */
    private final boolean checkPermissions(Context context) {
        if (ContextCompat.checkSelfPermission(context, "android.permission.CAMERA") == PackageManager.PERMISSION_GRANTED && ContextCompat.checkSelfPermission(context, "android.permission.WRITE_EXTERNAL_STORAGE") == PackageManager.PERMISSION_GRANTED && ContextCompat.checkSelfPermission(context, "android.permission.READ_EXTERNAL_STORAGE") == PackageManager.PERMISSION_GRANTED) {
            return true;
        }
        if (Build.VERSION.SDK_INT >= 23) {
            ActivityCompat.requestPermissions((Activity) context, new String[]{"android.permission.CAMERA", "android.permission.WRITE_EXTERNAL_STORAGE", "android.permission.READ_EXTERNAL_STORAGE"}, 232);
        }
        return false;
    }

    /**
     * Creates an empty .jpg in the app's own Pictures folder, named from "PHOTO_", the current
     * milliseconds, "_ta" and a random part that createTempFile adds. It records the path in
     * photoPath for the camera result.
     */
    private final File createImageFile() throws IOException {
        String timeStamp = System.currentTimeMillis() + "_ta";
        File storageDir = getExternalFilesDir(Environment.DIRECTORY_PICTURES);
        StringBuilder fileName = new StringBuilder();
        fileName.append("PHOTO_");
        fileName.append(timeStamp);
        File createTempFile = File.createTempFile(fileName.toString(), ".jpg", storageDir);
        this.photoPath = createTempFile.getAbsolutePath();
        return createTempFile;
    }

    /**
     * Undoes the read-only lock applied by populateDetails. It hides the edit icon, retitles the
     * screen, shows a Save button, makes the text fields focusable again, restores the click
     * listeners and enables both spinners. It does nothing unless isEditMode was set first.
     */
    private final void enableEditMode() {
        if (this.isEditMode) {
            if (this.editImageView != null) {
                this.editImageView.setVisibility(View.GONE);
            }
            if (this.toolbar != null) {
                this.toolbar.setTitle("Edit Details");
            }
            if (this.addDetailsButton != null) {
                this.addDetailsButton.setText("Save");
            }
            if (this.addDetailsButton != null) {
                this.addDetailsButton.setVisibility(View.VISIBLE);
            }
            // Both flags are set because a field must be focusable in touch mode to take focus
            // from a tap, and populateDetails cleared plain focus.
            if (this.clientNameEdit != null) {
                this.clientNameEdit.setFocusable(true);
            }
            if (this.clientNameEdit != null) {
                this.clientNameEdit.setFocusableInTouchMode(true);
            }
            if (this.contactPersonEdit != null) {
                this.contactPersonEdit.setFocusable(true);
            }
            if (this.contactPersonEdit != null) {
                this.contactPersonEdit.setFocusableInTouchMode(true);
            }
            if (this.phoneEdit != null) {
                this.phoneEdit.setFocusable(true);
            }
            if (this.phoneEdit != null) {
                this.phoneEdit.setFocusableInTouchMode(true);
            }
            if (this.reasonEdit != null) {
                this.reasonEdit.setFocusable(true);
            }
            if (this.reasonEdit != null) {
                this.reasonEdit.setFocusableInTouchMode(true);
            }
            if (this.orderedAmountEdit != null) {
                this.orderedAmountEdit.setFocusable(true);
            }
            if (this.orderedAmountEdit != null) {
                this.orderedAmountEdit.setFocusableInTouchMode(true);
            }
            if (this.summaryEdit != null) {
                this.summaryEdit.setFocusable(true);
            }
            if (this.summaryEdit != null) {
                this.summaryEdit.setFocusableInTouchMode(true);
            }
            if (this.remarkEdit != null) {
                this.remarkEdit.setFocusable(true);
            }
            if (this.remarkEdit != null) {
                this.remarkEdit.setFocusableInTouchMode(true);
            }
            // The activity is the click listener, so onClick handles these taps again, including
            // date, time and image picks.
            if (this.dateView != null) {
                this.dateView.setOnClickListener(this);
            }
            if (this.timeView != null) {
                this.timeView.setOnClickListener(this);
            }
            if (this.cardImageView != null) {
                this.cardImageView.setOnClickListener(this);
            }
            if (this.requiredFileImageView != null) {
                this.requiredFileImageView.setOnClickListener(this);
            }
            if (this.typeSpinner != null) {
                this.typeSpinner.setEnabled(true);
            }
            if (this.placeOfVisitSpinner != null) {
                this.placeOfVisitSpinner.setEnabled(true);
            }
        }
    }

    /**
     * Reads the launch extras. A passed record is shown read-only through populateDetails. For a
     * new record the edit icon is hidden, and when callerType is 1 the date and time are stamped
     * with now and locked. Views must already be bound; the null checks silently skip any that are
     * not.
     */
    private final void loadIntentData() {
        this.callerType = getIntent().getIntExtra("CALLER_TYPE", 0);
        // String.valueOf turns a missing extra into the text "null", which is not empty, so the
        // save path will treat it as a present odId.
        this.odId = String.valueOf(getIntent().getStringExtra("OD_ID"));
        this.isEditable = getIntent().getBooleanExtra("IS_EDITABLE", true);
        // The edit icon appears only when the record may be edited and the device is online at
        // launch.
        if (this.isEditable && NetworkUtils.isConnected(this)) {
            ((ImageView) findCachedViewById(ViewIds.editIcon)).setVisibility(View.VISIBLE);
        } else {
            ((ImageView) findCachedViewById(ViewIds.editIcon)).setVisibility(View.GONE);
        }
        this.isDataAvailable = getIntent().getBooleanExtra("IS_DATA_AVAILABLE", false);
        if (this.isDataAvailable) {
            // The record must be read before populateDetails, which returns early on a null record
            // but still locks the form.
            this.odDetails = (ODDetails) getIntent().getParcelableExtra("OD_DETAILS");
            populateDetails();
        } else {
            if (this.editImageView != null) {
                this.editImageView.setVisibility(View.GONE);
            }
            if (this.callerType == 1) {
                Date now = new Date();
                // The patterns match what validateForm checks and what onClick joins into the
                // "dd/MM/yyyy HH:mm" timestamp.
                CharSequence date = DateFormat.format("dd/MM/yyyy", now.getTime());
                CharSequence time = DateFormat.format("HH:mm", now.getTime());
                if (this.dateView != null) {
                    this.dateView.setText(date);
                }
                if (this.timeView != null) {
                    this.timeView.setText(time);
                }
                // Removing the listeners stops onClick from opening the pickers, so the stamped
                // moment cannot be changed.
                if (this.dateView != null) {
                    this.dateView.setOnClickListener(null);
                }
                if (this.timeView != null) {
                    this.timeView.setOnClickListener(null);
                }
            }
        }
    }

    /**
     * Checks the fields in a fixed order and shows a toast for the first failure only. Client
     * name, contact person, phone, place, date, time, the reason when the mode is "Visit", and the
     * summary are required. Remarks and ordered amount are not checked. Text is trimmed, so spaces
     * alone count as empty.
     */
    private final boolean validateForm() {
        String message;
        EditText clientName = this.clientNameEdit;
        CharSequence clientNameText = StringsKt.trim(String.valueOf(clientName == null ? null : clientName.getText())).toString();
        if (clientNameText == null || clientNameText.length() == 0) {
            message = "Please enter client name";
        } else {
            EditText contactPerson = this.contactPersonEdit;
            CharSequence contactPersonText = StringsKt.trim(String.valueOf(contactPerson == null ? null : contactPerson.getText())).toString();
            if (contactPersonText == null || contactPersonText.length() == 0) {
                message = "Please enter contact person";
            } else {
                EditText phone = this.phoneEdit;
                CharSequence phoneText = StringsKt.trim(String.valueOf(phone == null ? null : phone.getText())).toString();
                if (phoneText == null || phoneText.length() == 0) {
                    message = "Please enter phone number";
                } else {
                    CharSequence place = this.visitPlace;
                    if (place == null || place.length() == 0) {
                        message = "Please select visit of place";
                    } else {
                        TextView date = this.dateView;
                        CharSequence dateText = StringsKt.trim(String.valueOf(date == null ? null : date.getText())).toString();
                        if (dateText == null || dateText.length() == 0) {
                            message = "Please select date";
                        } else {
                            TextView time = this.timeView;
                            CharSequence timeText = StringsKt.trim(String.valueOf(time == null ? null : time.getText())).toString();
                            if (timeText == null || timeText.length() == 0) {
                                message = "Please select time";
                            } else {
                                // The mode is compared ignoring case; a "Call" record skips the
                                // reason, matching the spinner listener that hides the reason
                                // field for it.
                                if (StringsKt.equals(this.visitMode, "Visit", true)) {
                                    EditText reason = this.reasonEdit;
                                    CharSequence reasonText = StringsKt.trim(String.valueOf(reason == null ? null : reason.getText())).toString();
                                    if (reasonText == null || reasonText.length() == 0) {
                                        message = "Please enter reason of visit";
                                        // This failure toasts and returns at once instead of
                                        // falling through to the shared toast at the end.
                                        Toast.makeText(this, message, Toast.LENGTH_SHORT).show();
                                        return false;
                                    }
                                }
                                EditText summary = this.summaryEdit;
                                CharSequence summaryText = StringsKt.trim(String.valueOf(summary == null ? null : summary.getText())).toString();
                                // The summary check is the last one, so this is the only path that
                                // returns true.
                                if (summaryText != null && summaryText.length() != 0) {
                                    return true;
                                }
                                message = "Please enter discussion summary";
                            }
                        }
                    }
                }
            }
        }
        Toast.makeText(this, message, Toast.LENGTH_SHORT).show();
        return false;
    }

    /**
     * Lists the options in a dialog and forwards the tapped index with the same array, so the
     * handler can match the label.
     */
    private final void showImageOptions(CharSequence[] options) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle("Add photo");
        builder.setItems(options, (dialog, which) -> onImageOptionSelected(options, this, dialog, which));
        builder.show();
    }

    /**
     * Matches the tapped label against the string resources, so the order of the options does not
     * matter. Take-photo makes a file, exposes it through the FileProvider authority and passes it
     * as the camera's output, so the full image is written there. Gallery opens the image picker.
     * Cancel just closes the dialog. Both pickers come back through onActivityResult with this
     * activity's request codes.
     */
    private static final void onImageOptionSelected(CharSequence[] selectImageOptions, AddODDetailsActivity activity, DialogInterface dialog, int which) {
        if (Intrinsics.areEqual(selectImageOptions[which], activity.getString(R.string.takePhoto))) {
            Intent intent = new Intent("android.media.action.IMAGE_CAPTURE");
            File file = null;
            try {
                file = activity.createImageFile();
            } catch (IOException e) {
                // file stays null and the capture is skipped
            }
            // Without a file there is nowhere to write the photo, so no camera is started.
            if (file == null) {
                return;
            }
            activity.photoUri = FileProvider.getUriForFile(activity, "com.gardavik.cleardekho.provider", file);
            intent.putExtra("output", activity.photoUri);
            activity.startActivityForResult(intent, activity.cameraRequestCode);
        } else if (Intrinsics.areEqual(selectImageOptions[which], activity.getString(R.string.chooseFromGalary))) {
            Intent galleryIntent = new Intent("android.intent.action.PICK", MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
            galleryIntent.setType("image/*");
            activity.startActivityForResult(galleryIntent, activity.galleryRequestCode);
        } else if (Intrinsics.areEqual(selectImageOptions[which], activity.getString(R.string.cancelOnSelectingImage))) {
            dialog.dismiss();
        }
    }

    /**
     * Stores the three labels before showing them; the same array is used to identify the tap.
     */
    private final void showImagePicker() {
        CharSequence[] options = {getString(R.string.takePhoto), getString(R.string.chooseFromGalary), getString(R.string.cancelOnSelectingImage)};
        this.selectImageOptions = options;
        showImageOptions(options);
    }

    /**
     * Copies the passed record into the form and the activity's state, then locks everything
     * read-only. The id, mode and place are kept for a later edit and for setupSpinners. The
     * existing file lists are copied so a save sends them unless a new pick replaces them. The
     * lock runs even when the record is null.
     */
    private final void populateDetails() {
        if (this.odDetails != null) {
            ODDetails idDetails = this.odDetails;
            this.odDetailsId = String.valueOf(idDetails == null ? null : idDetails.getId());
            if (this.clientNameEdit != null) {
                ODDetails details = this.odDetails;
                this.clientNameEdit.setText(details == null ? null : details.getClientName());
            }
            if (this.contactPersonEdit != null) {
                ODDetails details = this.odDetails;
                this.contactPersonEdit.setText(details == null ? null : details.getContactPerson());
            }
            if (this.phoneEdit != null) {
                ODDetails details = this.odDetails;
                this.phoneEdit.setText(String.valueOf(details == null ? null : details.getContactNo()));
            }
            if (this.reasonEdit != null) {
                ODDetails details = this.odDetails;
                this.reasonEdit.setText(details == null ? null : details.getReasonOfVisit());
            }
            if (this.summaryEdit != null) {
                ODDetails details = this.odDetails;
                this.summaryEdit.setText(String.valueOf(details == null ? null : details.getDisOfSumm()));
            }
            if (this.remarkEdit != null) {
                ODDetails details = this.odDetails;
                this.remarkEdit.setText(details == null ? null : details.getRemarks());
            }
            ODDetails placeDetails = this.odDetails;
            // Set here, before setupSpinners runs in onCreate, so the spinners can select the
            // matching entries.
            this.visitPlace = String.valueOf(placeDetails == null ? null : placeDetails.getPlaceOfVisit());
            ODDetails modeDetails = this.odDetails;
            this.visitMode = String.valueOf(modeDetails == null ? null : modeDetails.getVisitMode());
            if (this.orderedAmountEdit != null) {
                ODDetails details = this.odDetails;
                // A blank stored amount is shown as "0" instead of an empty field.
                String orderedAmount = String.valueOf(details == null ? null : details.getOrderedAmount());
                String amount;
                if (StringUtils.isBlank(orderedAmount)) {
                    amount = "0";
                } else {
                    ODDetails amountDetails = this.odDetails;
                    amount = String.valueOf(amountDetails == null ? null : amountDetails.getOrderedAmount());
                }
                this.orderedAmountEdit.setText(amount);
            }
            if (this.dateView != null) {
                ODDetails details = this.odDetails;
                // The single server timestamp is split into the date text and, below, the time
                // text, in the same patterns that a save joins again.
                this.dateView.setText(DateUtils.convertFormat(details == null ? null : details.getVisitTimestamp(), "yyyy-MM-dd'T'HH:mm:ss.SSSZ", "dd/MM/yyyy"));
            }
            if (this.timeView != null) {
                ODDetails details = this.odDetails;
                this.timeView.setText(DateUtils.convertFormat(details == null ? null : details.getVisitTimestamp(), "yyyy-MM-dd'T'HH:mm:ss.SSSZ", "HH:mm"));
            }
            ODDetails visitingDetails = this.odDetails;
            if ((visitingDetails == null ? null : visitingDetails.getVisitingFiles()) != null) {
                // The record's files are added to the activity's own list, which onClick puts into
                // the ODDetails it builds.
                this.visitingFiles.addAll(visitingDetails.getVisitingFiles());
                ODDetails countDetails = this.odDetails;
                Integer visitingCount = countDetails == null ? null : Integer.valueOf(countDetails.getVisitingFiles().size());
                if (visitingCount.intValue() > 0) {
                    ODDetails lastDetails = this.odDetails;
                    String visitingFilePath;
                    if (lastDetails == null) {
                        visitingFilePath = null;
                    } else {
                        // Only the last file of each list is shown as the preview, with the
                        // profile picture as placeholder while it loads.
                        AttachedFile attachedFile = lastDetails.getVisitingFiles().get(this.odDetails.getVisitingFiles().size() - 1);
                        if (attachedFile == null) {
                            visitingFilePath = null;
                        } else {
                            visitingFilePath = attachedFile.getFilePath();
                        }
                    }
                    if (!(visitingFilePath == null || visitingFilePath.length() == 0)) {
                        RequestCreator request = this.picasso.load(visitingFilePath);
                        request.placeholder(R.drawable.profile_pic);
                        request.into(this.cardImageView);
                    }
                }
            }
            ODDetails requiredDetails = this.odDetails;
            if ((requiredDetails == null ? null : requiredDetails.getRequiredFiles()) != null) {
                this.requiredFiles.addAll(requiredDetails.getRequiredFiles());
                ODDetails countDetails = this.odDetails;
                Integer requiredCount = countDetails == null ? null : Integer.valueOf(countDetails.getRequiredFiles().size());
                if (requiredCount.intValue() > 0) {
                    ODDetails lastDetails = this.odDetails;
                    String requiredFilePath;
                    if (lastDetails == null) {
                        requiredFilePath = null;
                    } else {
                        AttachedFile attachedFile = lastDetails.getRequiredFiles().get(this.odDetails.getRequiredFiles().size() - 1);
                        if (attachedFile == null) {
                            requiredFilePath = null;
                        } else {
                            requiredFilePath = attachedFile.getFilePath();
                        }
                    }
                    if (!(requiredFilePath == null || requiredFilePath.length() == 0)) {
                        RequestCreator request = this.picasso.load(requiredFilePath);
                        request.placeholder(R.drawable.profile_pic);
                        request.into(this.requiredFileImageView);
                    }
                }
            }
        }
        // The read-only lock: setting focusable to false keeps the text fields from being edited,
        // and clearing listeners and disabling spinners blocks the other inputs until
        // enableEditMode.
        if (this.toolbar != null) {
            this.toolbar.setTitle("View Details");
        }
        if (this.addDetailsButton != null) {
            this.addDetailsButton.setVisibility(View.GONE);
        }
        if (this.clientNameEdit != null) {
            this.clientNameEdit.setFocusable(false);
        }
        if (this.contactPersonEdit != null) {
            this.contactPersonEdit.setFocusable(false);
        }
        if (this.phoneEdit != null) {
            this.phoneEdit.setFocusable(false);
        }
        if (this.reasonEdit != null) {
            this.reasonEdit.setFocusable(false);
        }
        if (this.summaryEdit != null) {
            this.summaryEdit.setFocusable(false);
        }
        if (this.orderedAmountEdit != null) {
            this.orderedAmountEdit.setFocusable(false);
        }
        if (this.remarkEdit != null) {
            this.remarkEdit.setFocusable(false);
        }
        if (this.dateView != null) {
            this.dateView.setOnClickListener(null);
        }
        if (this.timeView != null) {
            this.timeView.setOnClickListener(null);
        }
        if (this.cardImageView != null) {
            this.cardImageView.setOnClickListener(null);
        }
        if (this.requiredFileImageView != null) {
            this.requiredFileImageView.setOnClickListener(null);
        }
        if (this.typeSpinner != null) {
            this.typeSpinner.setEnabled(false);
        }
        if (this.placeOfVisitSpinner != null) {
            this.placeOfVisitSpinner.setEnabled(false);
        }
    }

    /**
     * Shows the local file in the card image when imageTarget is 1; any other value goes to the
     * required-file image.
     */
    private final void showImagePreview(File file) {
        Uri localImgUri = Uri.fromFile(file);
        if (this.imageTarget == 1) {
            if (this.cardImageView != null) {
                this.cardImageView.setImageURI(localImgUri);
                return;
            }
            return;
        }
        if (this.requiredFileImageView != null) {
            this.requiredFileImageView.setImageURI(localImgUri);
        }
    }

    /**
     * Fills both spinners and selects the entries matching visitMode and visitPlace, ignoring
     * case. A value with no match leaves the first entry. When a spinner reports its selection,
     * the listeners in setListeners write the label back, so the chosen position is what gets
     * submitted. The index in each branch must follow the order of the item array.
     */
    private final void setupSpinners() {
        ArrayAdapter typeAdapter = new ArrayAdapter<>(this, R.layout.spinner_item_simple, new String[]{"Visit", "Call"});
        if (this.typeSpinner != null) {
            this.typeSpinner.setAdapter(typeAdapter);
        }
        if (StringsKt.equals(this.visitMode, "Visit", true)) {
            if (this.typeSpinner != null) {
                this.typeSpinner.setSelection(0);
            }
        } else if (StringsKt.equals(this.visitMode, "Call", true)) {
            if (this.typeSpinner != null) {
                this.typeSpinner.setSelection(1);
            }
        }
        // "Select" sits at position 0 as a placeholder; the place listener stores it as an empty
        // string so that validateForm rejects it.
        ArrayAdapter placeAdapter = new ArrayAdapter<>(this, R.layout.spinner_item_simple, new String[]{"Select", "Our Office", "Client Office", "Other"});
        if (this.placeOfVisitSpinner != null) {
            this.placeOfVisitSpinner.setAdapter(placeAdapter);
        }
        if (StringsKt.equals(this.visitPlace, "Our Office", true)) {
            if (this.placeOfVisitSpinner != null) {
                this.placeOfVisitSpinner.setSelection(1);
            }
        } else if (StringsKt.equals(this.visitPlace, "Client Office", true)) {
            if (this.placeOfVisitSpinner != null) {
                this.placeOfVisitSpinner.setSelection(2);
            }
        } else if (StringsKt.equals(this.visitPlace, "Other", true)) {
            if (this.placeOfVisitSpinner != null) {
                this.placeOfVisitSpinner.setSelection(3);
            }
        }
    }

    /**
     * Back navigation from the toolbar goes through onBackPressed, so it returns the same "nothing
     * added" result.
     */
    private static final void onNavigationClick(AddODDetailsActivity activity, View view) {
        activity.onBackPressed();
    }

    /**
     * Opens on today's date and caps the picker at the current moment, so a future day cannot be
     * chosen.
     */
    private final void showDatePicker() {
        Calendar calendar = Calendar.getInstance();
        int year = calendar.get(Calendar.YEAR);
        int month = calendar.get(Calendar.MONTH);
        int day = calendar.get(Calendar.DATE);
        DatePickerDialog datePickerDialog = new DatePickerDialog(this, (datePicker, selectedYear, selectedMonth, selectedDay) -> onDateSelected(this, datePicker, selectedYear, selectedMonth, selectedDay), year, month, day);
        datePickerDialog.getDatePicker().setMaxDate(System.currentTimeMillis());
        datePickerDialog.show();
    }

    /**
     * The picker's month is zero-based, so 1 is added. Running the text through convertFormat with
     * the same pattern on both sides gives the dd/MM/yyyy form that onClick reads.
     */
    private static final void onDateSelected(AddODDetailsActivity activity, DatePicker datePicker, int year, int month, int day) {
        if (activity.dateView != null) {
            activity.dateView.setText(DateUtils.convertFormat(day + "/" + (month + 1) + "/" + year, "dd/MM/yyyy", "dd/MM/yyyy"));
        }
    }

    /**
     * Starts at the current hour and minute; the false flag gives a 12-hour picker, but the
     * callback still gets an hour from 0 to 23.
     */
    private final void showTimePicker() {
        Calendar calendar = Calendar.getInstance();
        int hour = calendar.get(Calendar.HOUR_OF_DAY);
        new TimePickerDialog(this, (timePicker, selectedHour, selectedMinute) -> onTimeSelected(this, timePicker, selectedHour, selectedMinute), hour, calendar.get(Calendar.MINUTE), false).show();
    }

    /**
     * Writes the hour and minute joined by a colon; onClick appends this text after the date to
     * build the timestamp.
     */
    private static final void onTimeSelected(AddODDetailsActivity activity, TimePicker timePicker, int hour, int minute) {
        if (activity.timeView != null) {
            activity.timeView.setText(hour + ":" + minute);
        }
    }

    /**
     * Stores the toolbar so populateDetails and enableEditMode can retitle it, and routes its
     * navigation icon to onBackPressed.
     */
    @Override
    public void setupToolbar() {
        Toolbar foundToolbar = (Toolbar) findViewById(R.id.toolbar_);
        this.toolbar = foundToolbar;
        setSupportActionBar(foundToolbar);
        if (this.toolbar != null) {
            this.toolbar.setNavigationOnClickListener(view -> onNavigationClick(this, view));
        }
    }

    // Looks the view up once and keeps it in viewCache.
    public View findCachedViewById(int id) {
        // Only a view that was found is stored, so a missing id is looked up again on the next
        // call.
        Map<Integer, View> cache = this.viewCache;
        View view = cache.get(id);
        if (view == null) {
            view = findViewById(id);
            if (view != null) {
                cache.put(id, view);
            }
        }
        return view;
    }

    /**
     * Binds every view field the other methods use; the loader wraps the root view and starts
     * hidden, and the upload and submit steps show it.
     */
    @Override
    public void bindViews() {
        LoadingHelper loadingHelper = new LoadingHelper(findViewById(R.id.root));
        this.loader = loadingHelper;
        if (loadingHelper != null) {
            loadingHelper.hide();
        }
        this.typeSpinner = (Spinner) findViewById(R.id.spinner_type);
        this.placeOfVisitSpinner = (Spinner) findViewById(R.id.spinner_place_of_visit);
        this.cardImageView = (ImageView) findViewById(R.id.iv_add_card_visit);
        this.clientNameEdit = (EditText) findViewById(R.id.et_client_name);
        this.contactPersonEdit = (EditText) findViewById(R.id.et_contact_person);
        this.phoneEdit = (EditText) findViewById(R.id.et_phone_no);
        this.reasonTitleView = (TextView) findViewById(R.id.tv_reason_of_visit_title);
        this.reasonEdit = (EditText) findViewById(R.id.et_reason_of_visit);
        this.summaryEdit = (EditText) findViewById(R.id.et_discussion_of_summary);
        this.remarkEdit = (EditText) findViewById(R.id.et_remark);
        this.dateView = (TextView) findViewById(R.id.tv_date);
        this.timeView = (TextView) findViewById(R.id.tv_time);
        this.addDetailsButton = (MaterialButton) findViewById(R.id.btn_add_details);
        this.editImageView = (ImageView) findViewById(R.id.iv_edit);
        this.requiredFileImageView = (ImageView) findViewById(R.id.iv_required_file);
        this.orderedAmountEdit = (EditText) findViewById(R.id.et_ordered_amount);
    }

    /**
     * Makes the activity the click handler for the button, both images, date, time and edit icon,
     * so onClick dispatches on the view id. Both spinners get listeners that copy the chosen label
     * into visitMode or visitPlace.
     */
    @Override
    public void setListeners() {
        if (this.addDetailsButton != null) {
            this.addDetailsButton.setOnClickListener(this);
        }
        if (this.cardImageView != null) {
            this.cardImageView.setOnClickListener(this);
        }
        if (this.requiredFileImageView != null) {
            this.requiredFileImageView.setOnClickListener(this);
        }
        if (this.dateView != null) {
            this.dateView.setOnClickListener(this);
        }
        if (this.timeView != null) {
            this.timeView.setOnClickListener(this);
        }
        if (this.editImageView != null) {
            this.editImageView.setOnClickListener(this);
        }
        if (this.typeSpinner != null) {
            this.typeSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                @Override
                public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                    // The item's label becomes the mode, so "Visit" or "Call" feeds validateForm,
                    // setupSpinners and modeOfComm.
                    AddODDetailsActivity.setVisitMode(AddODDetailsActivity.this, String.valueOf(parent == null ? null : parent.getItemAtPosition(position)));
                    TextView reasonTitle = AddODDetailsActivity.getReasonTitleView(AddODDetailsActivity.this);
                    int visibility;
                    EditText reason;
                    // The reason of visit is only shown for the first mode ("Visit").
                    if (position == 0) {
                        visibility = View.VISIBLE;
                        if (reasonTitle != null) {
                            reasonTitle.setVisibility(View.VISIBLE);
                        }
                        reason = AddODDetailsActivity.getReasonEdit(AddODDetailsActivity.this);
                        if (reason == null) {
                            return;
                        }
                    } else {
                        visibility = View.GONE;
                        if (reasonTitle != null) {
                            reasonTitle.setVisibility(View.GONE);
                        }
                        reason = AddODDetailsActivity.getReasonEdit(AddODDetailsActivity.this);
                        if (reason == null) {
                            return;
                        }
                    }
                    reason.setVisibility(visibility);
                }

                @Override
                public void onNothingSelected(AdapterView<?> parent) {
                }
            });
        }
        if (this.placeOfVisitSpinner != null) {
            this.placeOfVisitSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                @Override
                public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                    // Position 0 is the "Select" placeholder and is stored as an empty string; any
                    // other position stores its label.
                    AddODDetailsActivity.setVisitPlace(AddODDetailsActivity.this, position == 0 ? "" : String.valueOf(parent == null ? null : parent.getItemAtPosition(position)));
                }

                @Override
                public void onNothingSelected(AdapterView<?> parent) {
                }
            });
        }
    }

    /**
     * Uploads one visiting file per call and chains the next call from the upload callback. Past
     * the last index it starts the required files at index 0, which ends in submitOdDetails. On a
     * failure the loader is hidden, a message is shown and the chain stops, so nothing is posted.
     * isBulkUpload is only passed along.
     */
    public final void uploadVisitingFiles(ODDetails odDetails, int index, boolean isBulkUpload) {
        if (odDetails.getVisitingFiles().size() > index) {
            Hashtable<String, String> params = new Hashtable<>();
            // Form fields sent with each file come from the session plus the file's own name; the
            // file is sent under the "file" field.
            params.put("companyId", String.valueOf(SessionManager.getCompanyId()));
            params.put("createdBy", String.valueOf(SessionManager.getUserId()));
            params.put("name", odDetails.getVisitingFiles().get(index).getFileName());
            params.put("siteId", String.valueOf(SessionManager.getSiteId()));
            new FileUploadTask(this, "http://services.example:81/api/hrm_master/files", odDetails.getVisitingFiles().get(index).getFilePath(), params, "file", StringUtils.REQUEST_KEY, false, new FileUploadTask.UploadCallback() {
                @Override
                public void onUploaded(String response) {
                    System.out.println(response);
                    boolean uploaded = false;
                    if (response != null) {
                        try {
                            JSONObject responseJson = new JSONObject(response);
                            // The server's "data" field becomes the file's id, which
                            // submitOdDetails later sends.
                            odDetails.getVisitingFiles().get(index).setFileId(responseJson.optString("data"));
                            uploaded = true;
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                    // A failed upload stops the chain only when the file has no id yet. For
                    // example, a file copied from a passed record that already has an id lets the
                    // chain go on to index + 1.
                    if (!uploaded && odDetails.getVisitingFiles().get(index).getFileId() == null) {
                        LoadingHelper loadingHelper = AddODDetailsActivity.getLoader(AddODDetailsActivity.this);
                        if (loadingHelper != null) {
                            loadingHelper.hide();
                        }
                        DialogUtils.showMessage(AddODDetailsActivity.this, "File upload failed");
                        return;
                    }
                    AddODDetailsActivity.this.uploadVisitingFiles(odDetails, index + 1, isBulkUpload);
                }
            }).execute(new Void[0]);
            return;
        }
        uploadRequiredFiles(odDetails, 0, isBulkUpload);
    }

    /**
     * Same chain as uploadVisitingFiles for the required files. Once the index passes the end of
     * the list it posts the record with submitOdDetails; an empty list posts at once.
     */
    public final void uploadRequiredFiles(ODDetails odDetails, int index, boolean withoutImageUpload) {
        if (odDetails.getRequiredFiles().size() > index) {
            Hashtable<String, String> params = new Hashtable<>();
            params.put("companyId", String.valueOf(SessionManager.getCompanyId()));
            params.put("createdBy", String.valueOf(SessionManager.getUserId()));
            params.put("name", odDetails.getRequiredFiles().get(index).getFileName());
            params.put("siteId", String.valueOf(SessionManager.getSiteId()));
            new FileUploadTask(this, "http://services.example:81/api/hrm_master/files", odDetails.getRequiredFiles().get(index).getFilePath(), params, "file", StringUtils.REQUEST_KEY, false, new FileUploadTask.UploadCallback() {
                @Override
                public void onUploaded(String response) {
                    System.out.println(response);
                    boolean uploaded = false;
                    if (response != null) {
                        try {
                            JSONObject responseJson = new JSONObject(response);
                            odDetails.getRequiredFiles().get(index).setFileId(responseJson.optString("data"));
                            uploaded = true;
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                    // The same rule as for visiting files: a file that already has an id does not
                    // stop the chain.
                    if (!uploaded && odDetails.getRequiredFiles().get(index).getFileId() == null) {
                        LoadingHelper loadingHelper = AddODDetailsActivity.getLoader(AddODDetailsActivity.this);
                        if (loadingHelper != null) {
                            loadingHelper.hide();
                        }
                        DialogUtils.showMessage(AddODDetailsActivity.this, "File upload failed");
                        return;
                    }
                    AddODDetailsActivity.this.uploadRequiredFiles(odDetails, index + 1, withoutImageUpload);
                }
            }).execute(new Void[0]);
            return;
        }
        submitOdDetails(odDetails);
    }

    /**
     * Only logs the new state; the edit icon shown at launch is not updated.
     */
    @Override
    public void onNetworkChanged(boolean isInternetAvailable) {
        super.onNetworkChanged(isInternetAvailable);
        Log.d("Internet Status", String.valueOf(isInternetAvailable));
    }

    /**
     * Handles both pickers only when the result is OK; a cancelled pick leaves the lists and
     * previews unchanged. The image is compressed before use, shown in the slot chosen by
     * imageTarget, and replaces that slot's list with a single AttachedFile recording its name,
     * path and source.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == this.galleryRequestCode && resultCode == RESULT_OK && data != null) {
            // The gallery returns a content URI, which UriUtils turns into a file path for
            // compression.
            this.photoUri = data.getData();
            String path = UriUtils.getPath(this.photoUri, this);
            String trimmedPath;
            if (path == null) {
                trimmedPath = null;
            } else {
                trimmedPath = StringsKt.trim(path).toString();
            }
            this.photoPath = trimmedPath;
            File compressedImageFile = FileUtils.compressImage(this, trimmedPath);
            showImagePreview(compressedImageFile);
            ArrayList<AttachedFile> targetFiles;
            AttachedFile attachedFile;
            if (this.imageTarget == 1) {
                this.visitingFiles.clear();
                targetFiles = this.visitingFiles;
                attachedFile = new AttachedFile();
            } else {
                this.requiredFiles.clear();
                targetFiles = this.requiredFiles;
                attachedFile = new AttachedFile();
            }
            attachedFile.setFileName(compressedImageFile.getName());
            attachedFile.setFilePath(compressedImageFile.getAbsolutePath());
            attachedFile.setSource("Gallery");
            targetFiles.add(attachedFile);
            System.out.println(Intrinsics.stringPlus("Camera Image URI : ", this.photoUri));
        } else if (requestCode == this.cameraRequestCode && resultCode == RESULT_OK) {
            System.out.println(Intrinsics.stringPlus("Alex Camera Image Path : ", this.photoPath));
            File compressedImageFile = FileUtils.compressImage(this, this.photoPath);
            showImagePreview(compressedImageFile);
            ArrayList<AttachedFile> targetFiles;
            AttachedFile attachedFile;
            if (this.imageTarget == 1) {
                this.visitingFiles.clear();
                targetFiles = this.visitingFiles;
                attachedFile = new AttachedFile();
            } else {
                this.requiredFiles.clear();
                targetFiles = this.requiredFiles;
                attachedFile = new AttachedFile();
            }
            attachedFile.setFileName(compressedImageFile.getName());
            attachedFile.setFilePath(compressedImageFile.getAbsolutePath());
            attachedFile.setSource("Camera");
            targetFiles.add(attachedFile);
        }
    }

    /**
     * Always returns RESULT_OK, with IS_DATA_ADDED false so the caller can tell a back press from
     * a saved record.
     */
    @Override
    public void onBackPressed() {
        Intent intent = new Intent();
        intent.putExtra("IS_DATA_ADDED", false);
        setResult(RESULT_OK, intent);
        finish();
    }

    /**
     * Dispatches taps by view id. Image taps set the target slot before the permission check, so
     * the later result lands in the right list. Edit and save both need a connection; the save
     * path validates the form, builds a fresh ODDetails from the form and activity state, and
     * either starts the upload chain or returns the record.
     */
    @Override
    public void onClick(View view) {
        Integer viewId = view == null ? null : Integer.valueOf(view.getId());
        if (viewId != null && viewId.intValue() == R.id.iv_add_card_visit) {
            this.imageTarget = 1;
            if (checkPermissions(this)) {
                showImagePicker();
            }
        } else if (viewId != null && viewId.intValue() == R.id.iv_required_file) {
            this.imageTarget = 2;
            if (checkPermissions(this)) {
                showImagePicker();
            }
        } else if (viewId != null && viewId.intValue() == R.id.tv_date) {
            showDatePicker();
        } else if (viewId != null && viewId.intValue() == R.id.tv_time) {
            showTimePicker();
        } else if (viewId != null && viewId.intValue() == R.id.iv_edit) {
            if (NetworkUtils.isConnected(this)) {
                this.isEditMode = true;
                enableEditMode();
            } else {
                DialogUtils.showMessage(this, "No Internet Connection");
            }
        } else if (viewId != null && viewId.intValue() == R.id.btn_add_details) {
            if (NetworkUtils.isConnected(this)) {
                if (validateForm()) {
                    StringBuilder builder = new StringBuilder();
                    TextView date = this.dateView;
                    // Date and time are joined with one space into the "dd/MM/yyyy HH:mm" text
                    // that submitOdDetails converts.
                    builder.append(StringsKt.trim(String.valueOf(date == null ? null : date.getText())).toString()).append(' ');
                    TextView time = this.timeView;
                    String dateTime = builder.append(StringsKt.trim(String.valueOf(time == null ? null : time.getText())).toString()).toString();
                    ODDetails details = new ODDetails();
                    // The stored id is empty for a new record and the existing id for an edit,
                    // which the update request needs.
                    details.setId(this.odDetailsId);
                    EditText clientName = this.clientNameEdit;
                    details.setClientName(StringsKt.trim(String.valueOf(clientName == null ? null : clientName.getText())).toString());
                    EditText contactPerson = this.contactPersonEdit;
                    details.setContactPerson(StringsKt.trim(String.valueOf(contactPerson == null ? null : contactPerson.getText())).toString());
                    EditText phone = this.phoneEdit;
                    details.setContactNo(StringsKt.trim(String.valueOf(phone == null ? null : phone.getText())).toString());
                    details.setVisitMode(this.visitMode);
                    details.setPlaceOfVisit(this.visitPlace);
                    EditText reason = this.reasonEdit;
                    details.setReasonOfVisit(StringsKt.trim(String.valueOf(reason == null ? null : reason.getText())).toString());
                    EditText summary = this.summaryEdit;
                    details.setDisOfSumm(StringsKt.trim(String.valueOf(summary == null ? null : summary.getText())).toString());
                    EditText remark = this.remarkEdit;
                    details.setRemarks(StringsKt.trim(String.valueOf(remark == null ? null : remark.getText())).toString());
                    details.setVisitTimestamp(dateTime);
                    // The activity's own lists go into the record, so the upload chain writes each
                    // file id into these same objects.
                    details.setVisitingFiles(this.visitingFiles);
                    details.setRequiredFiles(this.requiredFiles);
                    // An empty amount becomes 0; otherwise the trimmed text is parsed, so "  1500
                    // " becomes 1500.
                    String orderedAmountVal = StringUtils.normalize(String.valueOf(this.orderedAmountEdit == null ? null : this.orderedAmountEdit.getText()));
                    long orderedAmount = StringsKt.equals(orderedAmountVal, "", true) ? 0 : Long.parseLong(StringsKt.trim(String.valueOf(this.orderedAmountEdit == null ? null : this.orderedAmountEdit.getText())).toString());
                    details.setOrderedAmount(orderedAmount);
                    boolean hasOdId = this.odId.length() > 0;
                    // With a parent id the record goes to the server now, and the screen closes
                    // only after a successful post.
                    if (hasOdId) {
                        if (this.loader != null) {
                            this.loader.show();
                        }
                        uploadVisitingFiles(details, 0, false);
                        return;
                    }
                    // Without a parent id nothing is uploaded; the caller receives the record
                    // under "DATA" with IS_DATA_ADDED true.
                    Intent intent = new Intent();
                    intent.putExtra("IS_DATA_ADDED", true);
                    intent.putExtra("DATA", details);
                    setResult(RESULT_OK, intent);
                    finish();
                    return;
                }
                // A failed validation keeps the screen open; validateForm has already shown the
                // reason.
                return;
            }
            DialogUtils.showMessage(this, "No Internet Connection");
        }
    }

    /**
     * The order matters: the layout is set first, the image loader exists before loadIntentData
     * may load previews, and setupSpinners runs after the intent has set visitMode and visitPlace.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_od_details);
        Picasso builtPicasso = new Picasso.Builder(this).build();
        this.picasso = builtPicasso;
        // Turns off the loader's debug indicators on the loaded images.
        builtPicasso.setIndicatorsEnabled(false);
        loadIntentData();
        setupSpinners();
    }

    @Override
    protected void onDestroy() {
        if (this.picasso != null) {
            // Shuts down the loader instance built in onCreate so it does not outlive the screen.
            this.picasso.shutdown();
        }
        super.onDestroy();
    }
}
