package com.gardavik.activities.store.requisition;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import androidx.lifecycle.ViewModelProviders;

import com.android.volley.VolleyError;
import com.gardavik.activities.BaseActivity;
import com.gardavik.cleardekho.R;
import com.gardavik.data.store.requisition.RequisitionHost;
import com.gardavik.fragments.requisition.BaseFragment;
import com.gardavik.fragments.requisition.DieselRequisitionFragment;
import com.gardavik.fragments.requisition.EquipmentRequisitionFragment;
import com.gardavik.fragments.requisition.LubricantRequisitionFragment;
import com.gardavik.fragments.requisition.MaterialRequisitionFragment;
import com.gardavik.fragments.requisition.RequisitionCreateFragment;
import com.gardavik.helpers.AttachmentHelper;
import com.gardavik.helpers.LoadingHelper;
import com.gardavik.model.common.DepartmentItem;
import com.gardavik.models.AttachedFile;
import com.gardavik.models.ContentItem;
import com.gardavik.network.ApiClient;
import com.gardavik.network.FileUploader;
import com.gardavik.util.DialogUtils;
import com.gardavik.util.SessionManager;
import com.gardavik.util.StringUtils;
import com.google.gson.Gson;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.Hashtable;
import java.util.List;

/**
 * Raises a requisition in the department picked on the list: the form of the department
 * (diesel, equipment, lubricant, parts, else material), the attachments, and Submit.
 */
public class RequisitionAddActivity extends BaseActivity {
    public static final String EXTRA_DEPARTMENT = "extra_department";

    private RequisitionHost host;
    private BaseFragment form;
    private AttachmentHelper attachments;
    private LoadingHelper loadingHelper;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        host = ViewModelProviders.of(this).get(RequisitionHost.class);
        host.setDepartment((DepartmentItem) getIntent().getSerializableExtra(EXTRA_DEPARTMENT));
        setContentView(R.layout.activity_requisition_add);
        form = (BaseFragment) getSupportFragmentManager().findFragmentById(R.id.fl_requisition_form);
        if (form == null) {
            form = formFor(host.getDepartment().getId());
            getSupportFragmentManager().beginTransaction().add(R.id.fl_requisition_form, form).commit();
        }
    }

    private static BaseFragment formFor(int departmentId) {
        switch (departmentId) {
            case 2:
                return new RequisitionCreateFragment();
            case 4:
                return new DieselRequisitionFragment();
            case 5:
                return new EquipmentRequisitionFragment();
            case 6:
                return new LubricantRequisitionFragment();
            default:
                return new MaterialRequisitionFragment();
        }
    }

    @Override
    public void setupToolbar() {
        setToolbarTitleWithSubtitle("New Requisition", host.getDepartment().getName());
    }

    @Override
    public void bindViews() {
        View root = findViewById(R.id.root);
        loadingHelper = new LoadingHelper(root);
        attachments = new AttachmentHelper(this, "REQUISITION");
        attachments.setup(root, true);
        attachments.setAttachments(true, host.getAttachments());
        host.setAttachments(attachments.getAttachments());
    }

    @Override
    public void setListeners() {
        findViewById(R.id.btn_submit_requisition).setOnClickListener(v -> form.submit());
    }

    @Override
    public void setupObservers() {
        host.getRequisition().observe(this, item -> {
            if (item != null) {
                host.getRequisition().setValue(null);
                setFormEnabled(false);
                upload(item, 0);
            }
        });
    }

    private void setFormEnabled(boolean enabled) {
        form.updateCheckState(enabled);
        form.setAddButtonVisible(enabled);
        findViewById(R.id.btn_submit_requisition).setEnabled(enabled);
    }

    /**
     * Uploads the attachments not yet on the server one after another, each then named by the
     * server's answer (its id and path), and sends the requisition after the last.
     */
    private void upload(ContentItem<?> item, int index) {
        List<AttachedFile> files = host.getAttachments();
        while (index < files.size() && files.get(index).getFileId() != null)
            index++;
        if (index == files.size()) {
            submit(item);
            return;
        }
        AttachedFile file = files.get(index);
        int next = index + 1;
        Hashtable<String, String> params = new Hashtable<>();
        params.put("companyId", String.valueOf(SessionManager.getCompanyId()));
        params.put("createdBy", String.valueOf(SessionManager.getUserId()));
        params.put("name", file.getFileName());
        params.put("siteId", String.valueOf(SessionManager.getSiteId()));
        loadingHelper.showLoading("Uploading attachments...");
        new FileUploader.FileUploadTask(this, "http://api.example:81/api/hrm_master/files", file.getFilePath(), params, "file",
                StringUtils.authToken, false, response -> {
            JSONObject answer = null;
            try {
                answer = response == null ? null : new JSONObject(response);
            } catch (JSONException ignored) {
            }
            if (answer == null || answer.optInt("status") != 200) {
                loadingHelper.hide();
                setFormEnabled(true);
                DialogUtils.showErrorDialog(this, "Could not upload the attachments. Please try again.");
                return;
            }
            file.setFileId(answer.optString("data"));
            file.setPath(answer.optString("path"));
            upload(item, next);
        }).execute();
    }

    private void submit(ContentItem<?> item) {
        JSONObject body = new JSONObject();
        try {
            body.put("REQUEST_TYPE_SENT", "ADD_REQUISITION")
                    .put("emp_id", SessionManager.getEmpId())
                    .put("site_id", SessionManager.getSiteId())
                    .put("department_id", host.getDepartment().getId())
                    .put("existing_item", host.isExistingItem())
                    .put("non_mechanical", host.isNonMechanical())
                    .put("requisition", new JSONObject(new Gson().toJson(item)));
        } catch (JSONException ignored) {
        }
        setFormEnabled(false);
        loadingHelper.showLoading("Submitting requisition...");
        SessionManager.getApiClient().postDefault(body, new ApiClient.ResponseListener() {
            @Override
            public void onResponse(JSONObject response) {
                loadingHelper.hide();
                if (response.optInt("status") == 200) {
                    DialogUtils.showSuccessDialog(RequisitionAddActivity.this, false, response.optString("message"), () -> {
                        setResult(RESULT_OK);
                        finish();
                    });
                } else {
                    setFormEnabled(true);
                    DialogUtils.showErrorDialog(RequisitionAddActivity.this, response.optString("message"));
                }
            }

            @Override
            public void onError(VolleyError error) {
                loadingHelper.hide();
                setFormEnabled(true);
                DialogUtils.showErrorDialog(RequisitionAddActivity.this, "Could not submit the requisition. Please try again.");
            }
        }, false);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode != RESULT_OK)
            return;
        if (requestCode == 13)
            attachments.onCameraCaptured();
        else if (requestCode == 14 || requestCode == 15)
            attachments.onFilePicked(data);
    }
}
