package com.gardavik.activities;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.provider.MediaStore;
import android.widget.ImageView;

import com.android.volley.VolleyError;
import com.gardavik.cleardekho.R;
import com.gardavik.helpers.LoadingHelper;
import com.gardavik.network.ApiClient;
import com.gardavik.network.FileUploader;
import com.gardavik.util.DateUtils;
import com.gardavik.util.DialogUtils;
import com.gardavik.util.SessionManager;
import com.gardavik.util.StringUtils;
import com.squareup.picasso.Picasso;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.HashMap;
import java.util.Map;

/**
 * Edits the profile's photo: shows the current one; a picture picked from the gallery is
 * uploaded and becomes the employee's photo.
 */
public class EditProfileActivity extends BaseActivity {
    private static final String EXTRA_IMAGE_URL = "image_url";
    private static final int PICK_PHOTO = 1;
    private static final String BASE = "http://api.example:81/api/";
    private LoadingHelper loadingHelper;

    public static Intent createIntent(Context context, String imageUrl) {
        return new Intent(context, EditProfileActivity.class).putExtra(EXTRA_IMAGE_URL, imageUrl);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_edit_profile);
    }

    @Override
    public void setupToolbar() {
        setToolbarTitle(getString(R.string.edit_profile), false);
    }

    @Override
    public void bindViews() {
        loadingHelper = new LoadingHelper(findViewById(R.id.root));
        String url = getIntent().getStringExtra(EXTRA_IMAGE_URL);
        if (!StringUtils.isNullOrEmpty(url))
            Picasso.get().load(url).placeholder(R.drawable.profile_pic).into((ImageView) findViewById(R.id.iv_profile));
    }

    @Override
    public void setListeners() {
        findViewById(R.id.btn_change_photo).setOnClickListener(v -> startActivityForResult(
                new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI).setType("image/*"), PICK_PHOTO));
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode != PICK_PHOTO || resultCode != RESULT_OK || data == null)
            return;
        String path = DateUtils.getPath(data.getData(), this);
        Map<String, String> params = new HashMap<>();
        params.put("companyId", String.valueOf(SessionManager.getCompanyId()));
        params.put("createdBy", String.valueOf(SessionManager.getUserId()));
        params.put("name", path.substring(path.lastIndexOf('/') + 1));
        params.put("siteId", String.valueOf(SessionManager.getSiteId()));
        loadingHelper.showLoading("Uploading photo...");
        new FileUploader.FileUploadTask(this, BASE + "hrm_master/files", path, params, "file", StringUtils.token, false,
                this::onUploaded).execute();
    }

    private void onUploaded(String response) {
        String fileId = null;
        try {
            fileId = response == null ? null : new JSONObject(response).optString("data", null);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        if (fileId == null) {
            loadingHelper.hide();
            DialogUtils.showError(this, "The photo could not be uploaded.");
            return;
        }
        JSONObject body = new JSONObject();
        try {
            body.put("empId", SessionManager.getEmpId()).put("fileId", fileId);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        SessionManager.getApiClient().postRequest(this, BASE + "employee/v1/employee/profile_image", body, new ApiClient.ResponseListener() {
            @Override
            public void onResponse(JSONObject response) {
                loadingHelper.hide();
                DialogUtils.showMessage(EditProfileActivity.this, response.optString("responseDescription"));
            }

            @Override
            public void onError(VolleyError error) {
                loadingHelper.hide();
                DialogUtils.showError(EditProfileActivity.this, "The photo could not be saved.");
            }
        }, false);
    }
}
