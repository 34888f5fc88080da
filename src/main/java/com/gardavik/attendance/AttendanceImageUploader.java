/*
 * Uploads attendance photos queued in a local repository to a server, one at a time. startUpload
 * checks the network and the bearer token, renewing the session first when the token is empty.
 * uploadPending then copies the stored images into imageList, and uploadNext walks that list by
 * uploadIndex. Each successful response deletes that image from the store, advances the index and
 * calls uploadNext again, so uploads run strictly in sequence. When the index passes the end of
 * the list, the whole store is cleared.
 */
package com.gardavik.attendance;

import android.content.Context;
import android.util.Log;

import com.gardavik.model.AttendanceImageModel;
import com.gardavik.network.FileUploader;
import com.gardavik.attendance3.AttendanceImageRepository;
import com.gardavik.utils.AppUtils;
import com.gardavik.util.FileUtils;
import com.gardavik.util.NetworkUtils;
import com.gardavik.util.StringUtils;

import com.android.volley.VolleyError;

import kotlin.text.StringsKt;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONObject;

public final class AttendanceImageUploader {
    private final Context appContext;
    private final AttendanceImageRepository imageDb;
    private ArrayList<AttendanceImageModel> imageList;
    /**
     * Position in imageList of the image being uploaded; it only moves forward, either when an
     * entry with a blank path is skipped or when a response reports status 200.
     */
    private int uploadIndex;

    public AttendanceImageUploader(Context context) {
        this.appContext = context;
        this.imageDb = new AttendanceImageRepository(context);
        this.imageList = new ArrayList<>();
    }

    /**
     * Static entry point so the anonymous session callback can reach the private uploadPending.
     */
    public static final void resumeUpload(AttendanceImageUploader uploader)
    {
        uploader.uploadPending();
    }

    private final void uploadNext() {
        if (this.imageList == null || this.imageList.size() <= 0) {
            return;
        }

        if (this.uploadIndex < this.imageList.size()) {
            AttendanceImageModel attendanceImageModel = this.imageList.get(this.uploadIndex);

            // A path that normalizes to blank gets no request; the index is bumped and the next
            // entry is tried recursively.
            if (!StringsKt.equals(StringUtils.normalize(attendanceImageModel.getFilePath()), "", true)) {
                uploadImage(attendanceImageModel.isCheckIn(), attendanceImageModel.getRecordId(), attendanceImageModel.getFilePath(), attendanceImageModel.isSupervisor(), attendanceImageModel.getEmployeeId(), attendanceImageModel);
            } else {
                this.uploadIndex++;
                uploadNext();
            }
        } else {
            // Every pending image has been handled, so the local store is emptied
            try {
                this.imageDb.clearAll();
                // Logs the store size after clearing, which should read 0.
                Log.d("Image DB size", String.valueOf(this.imageDb.getImages().size()));
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    private final void uploadPending() {
        // A null or empty store starts nothing; otherwise the list is refilled from the store
        // before uploading begins.
        if (this.imageDb.getImages() != null && this.imageDb.getImages().size() > 0) {
            this.imageList.clear();
            this.imageList.addAll(this.imageDb.getImages());
            uploadNext();
        }
    }

    /**
     * Builds the file list and form fields for one image and queues the request; the response
     * callback continues the chain.
     */
    private final void uploadImage(boolean isCheckIn, int recordId, String filePath, boolean isSupervisor, int employeeId, AttendanceImageModel attendanceImageModel) {
        ArrayList files = new ArrayList();
        files.add(FileUtils.getFile(AppUtils.getTempDir(), filePath));
        HashMap params = new HashMap();
        params.put("attendanceType", isCheckIn ? "CHECKIN" : "CHECKOUT");
        params.put("companyId", StringUtils.asString(AppUtils.myCompanyId()));

        String userId;
        // A supervisor uploads on behalf of the passed employeeId, while anyone else uses the
        // signed-in employee's own id.
        if (isSupervisor) {
            userId = "" + employeeId;
        } else {
            userId = StringUtils.asString(AppUtils.myEmpId());
        }
        params.put("userId", userId);

        params.put("imageName", FileUtils.getFileRealName(filePath));

        params.put("id", StringUtils.asString(recordId));



        // Errors go to a no-op handler, so a failed request leaves uploadIndex unchanged and
        // starts no further upload.
        FileUploader.ImageUploadRequest imageUploadRequest = new FileUploader.ImageUploadRequest(error -> ignoreUploadError(error),

                response -> handleUploadResponse(this, attendanceImageModel, response),
                StringUtils.bearerToken,
                files,
                     "http://api.example:81/api/payroll/files"
                , 137, params);

        AppUtils.getRequestQueue().add(imageUploadRequest);
    }
    private static final void ignoreUploadError(VolleyError error)
    {

    }

    private static final void handleUploadResponse(AttendanceImageUploader uploader, AttendanceImageModel attendanceImageModel, String response) {
        Log.d("imageUpload", String.valueOf(response));
        try {
            // Only a JSON status of 200 advances: for example {"status":200} on index 0 deletes
            // that record, sets the index to 1 and uploads the next image; any other status or
            // unparsable text stops here.
            if (new JSONObject(response).optInt("status") == 200) {
                uploader.imageDb.deleteById(attendanceImageModel.getId());
                uploader.uploadIndex++;
                uploader.uploadNext();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Alias for startUpload.
     */
    public final void upload() {
        startUpload();
    }

    public final void startUpload() {
        // Without a network connection the call does nothing.
        if (NetworkUtils.isNetworkAvailable(this.appContext)) {
            CharSequence token = StringUtils.bearerToken;
            // A null or empty token triggers ensureSession; only onSuccess resumes uploading, and
            // onFailure drops the attempt.
            if (token != null && token.length() != 0) {
                uploadPending();
            } else {
                // No bearer token yet: renew the session, then upload
                AppUtils.ensureSession(appContext, new AppUtils.SessionCallback()
                {
                    @Override
                    public void onSuccess(String baseUrl) {
                        resumeUpload(AttendanceImageUploader.this);
                    }

                    @Override
                    public void onFailure(String errorMessage) {

                    }
                });
            }
        }
    }
}
