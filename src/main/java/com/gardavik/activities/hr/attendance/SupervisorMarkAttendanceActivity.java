package com.gardavik.activities.hr.attendance;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.gardavik.activities.BaseActivity;
import com.gardavik.attendance3.AttendanceImageRepository;
import com.gardavik.cleardekho.R;
import com.gardavik.helpers.AttachmentHelper;
import com.gardavik.helpers.LoadingHelper;
import com.gardavik.model.AttendanceImageModel;
import com.gardavik.models.AttachedFile;
import com.gardavik.network.ApiClient;
import com.gardavik.util.DateUtils;
import com.gardavik.util.DialogUtils;
import com.gardavik.util.SessionManager;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A supervisor checks an employee in or out: the employee found by code, a photo of them, then
 * the punch in their name. The photo waits in the offline store for AttendanceImageUploader,
 * marked as a supervisor's punch with the employee's id.
 */
public class SupervisorMarkAttendanceActivity extends BaseActivity {
    public static final Companion Companion = new Companion();
    private static final String URL = "http://api.example:81/api/payroll/v1/supervisor/attendance/";

    private LoadingHelper loader;
    private AttachmentHelper camera;
    private TextView nameView, designationView, statusView, markButton;
    private int empId;
    private boolean checkedIn;

    public static final class Companion {
        private Companion() {
        }

        public Intent createIntent(Context context, String empCode) {
            return new Intent(context, SupervisorMarkAttendanceActivity.class).putExtra("EMP_CODE", empCode);
        }
    }

    @Override
    protected void onCreate(android.os.Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_supervisor_mark_attendance);
    }

    @Override
    public void setupToolbar() {
        ((TextView) findViewById(R.id.tv_toolbar_title)).setText("Mark Attendance");
    }

    @Override
    public void bindViews() {
        loader = new LoadingHelper(findViewById(R.id.root));
        camera = new AttachmentHelper(this, "SUPERVISOR");
        camera.setup(findViewById(R.id.root), false);
        nameView = findViewById(R.id.tv_name);
        designationView = findViewById(R.id.tv_designation);
        statusView = findViewById(R.id.tv_status);
        markButton = findViewById(R.id.btn_mark);
    }

    @Override
    public void setListeners() {
        findViewById(R.id.iv_toolbar_back_icon).setOnClickListener(this);
        markButton.setOnClickListener(this);
    }

    @Override
    public void loadData() {
        post("details", new JSONObject(), data -> {
            empId = data.optInt("empId");
            checkedIn = data.optBoolean("checkedIn");
            nameView.setText(data.optString("name"));
            designationView.setText(data.optString("designation"));
            statusView.setText(checkedIn ? "Checked in at " + DateUtils.formatTime(data.optString("firstCheckInTime"), "yyyy-MM-dd HH:mm:ss", "HH:mm") : "Not checked in");
            markButton.setText(checkedIn ? "Check Out" : "Check In");
            markButton.setVisibility(View.VISIBLE);
        });
    }

    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.btn_mark)
            camera.captureImage(getIntent().getStringExtra("EMP_CODE") + "_", false);
        else
            super.onClick(view);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 13 && resultCode == RESULT_OK) {
            camera.onCameraCaptured();
            AttachedFile photo = camera.getAttachments().get(camera.getAttachments().size() - 1);
            JSONObject body = new JSONObject();
            try {
                body.put("empId", empId);
                body.put("isCheckIn", !checkedIn);
                body.put("imageName", photo.getName());
                body.put("timestamp", DateUtils.getCurrentTimestamp("yyyy-MM-dd'T'HH:mm:ss'Z'", true));
            } catch (JSONException e) {
                e.printStackTrace();
            }
            post("mark", body, result -> {
                AttendanceImageModel image = new AttendanceImageModel();
                image.setCheckIn(!checkedIn);
                image.setRecordId(result.optInt("id"));
                image.setFilePath(photo.getPath());
                image.setSupervisor(true);
                image.setEmployeeId(empId);
                new AttendanceImageRepository(this).insertImage(image);
                DialogUtils.showSuccessDialog(this, checkedIn ? "Checked out " + nameView.getText() : "Checked in " + nameView.getText(), this::finish);
            });
        }
    }

    private interface DataListener {
        void onData(JSONObject data);
    }

    /** Posts for the employee of the code; a refusal shows the server's message. */
    private void post(String path, JSONObject body, DataListener listener) {
        loader.show();
        try {
            body.put("employeeCode", getIntent().getStringExtra("EMP_CODE"));
            body.put("userId", SessionManager.getUserId());
            body.put("companyId", SessionManager.getCompanyId());
            body.put("siteId", SessionManager.getSiteId());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        SessionManager.getApiClient().postRequest(this, URL + path, body, new ApiClient.ResponseListener() {
            @Override
            public void onResponse(JSONObject response) {
                loader.hide();
                JSONObject data = response.optJSONObject("data");
                if (response.optInt("responseCode") == 200 && data != null)
                    listener.onData(data);
                else
                    DialogUtils.showMessage(SupervisorMarkAttendanceActivity.this, response.optString("responseDescription"));
            }

            @Override
            public void onError(VolleyError error) {
                loader.hide();
                DialogUtils.showMessage(SupervisorMarkAttendanceActivity.this, getString(R.string.network_failed_message));
            }
        }, false);
    }
}
