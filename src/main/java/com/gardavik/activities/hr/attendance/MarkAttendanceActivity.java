package com.gardavik.activities.hr.attendance;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import androidx.lifecycle.ViewModelProviders;

import com.gardavik.activities.BaseActivity;
import com.gardavik.attendance3.AttendanceDetailsViewModel;
import com.gardavik.cleardekho.R;
import com.gardavik.constants.AppConstants;
import com.gardavik.helpers.AttachmentHelper;
import com.gardavik.helpers.LoadingHelper;
import com.gardavik.models.attendance.AttendanceRecord;
import com.gardavik.util.DateUtils;
import com.gardavik.util.SessionManager;
import com.gardavik.viewmodels.MarkAttendanceViewModel;

import java.io.File;

/**
 * Office or work-from-home check-in and check-out: today's state from the attendance details,
 * the work types the employee may use, a selfie, then the confirm screen. More opens the rest of
 * the attendance menu.
 */
public class MarkAttendanceActivity extends BaseActivity {
    private MarkAttendanceViewModel viewModel;
    private LoadingHelper loader;
    private AttachmentHelper camera;
    private AttendanceRecord record;

    public static Intent newIntent(Context context) {
        return new Intent(context, MarkAttendanceActivity.class);
    }

    @Override
    protected void onCreate(android.os.Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        viewModel = ViewModelProviders.of(this, new MarkAttendanceViewModel.Factory(new AttendanceDetailsViewModel(this)))
                .get(MarkAttendanceViewModel.class);
        setContentView(R.layout.activity_mark_attendance);
    }

    @Override
    public void setupToolbar() {
        ((TextView) findViewById(R.id.tv_toolbar_title)).setText("Mark Attendance");
    }

    @Override
    public void bindViews() {
        loader = new LoadingHelper(findViewById(R.id.root));
        camera = new AttachmentHelper(this, "ATTENDANCE");
        camera.setup(findViewById(R.id.root), false);
    }

    @Override
    public void setListeners() {
        for (int id : new int[]{R.id.iv_toolbar_back_icon, R.id.btn_office, R.id.btn_wfh, R.id.btn_more})
            findViewById(id).setOnClickListener(this);
    }

    @Override
    public void setupObservers() {
        viewModel.getLiveData().observe(this, attendanceRecord -> {
            loader.hide();
            record = attendanceRecord;
            if (record == null)
                return;
            AppConstants.attendanceMode = record.getCheckedIn() ? 2 : 1;
            ((TextView) findViewById(R.id.tv_check_in_time)).setText(time(record.getFirstCheckInTime()));
            ((TextView) findViewById(R.id.tv_check_out_time)).setText(time(record.getLastCheckoutTime()));
            TextView office = findViewById(R.id.btn_office);
            TextView home = findViewById(R.id.btn_wfh);
            String action = record.getCheckedIn() ? "Check Out" : "Check In";
            office.setText(action + " (Office)");
            home.setText(action + " (Work From Home)");
            office.setVisibility(record.getOfficeAttendanceAllowed() ? View.VISIBLE : View.GONE);
            home.setVisibility(record.getWfhAllowed() ? View.VISIBLE : View.GONE);
        });
    }

    private static String time(String value) {
        String time = DateUtils.formatTime(value, "yyyy-MM-dd HH:mm:ss", "HH:mm");
        return time == null || time.isEmpty() ? "...." : time;
    }

    @Override
    public void loadData() {
        loader.show();
        viewModel.syncUserImages(this, DateUtils.getCurrentDate("yyyy-MM-dd", false),
                new File(getExternalFilesDir("RapidModel"), AppConstants.userImagesFileName), 1);
    }

    @Override
    public void onClick(View view) {
        int id = view.getId();
        if (id == R.id.btn_office || id == R.id.btn_wfh) {
            AppConstants.attendanceType = id == R.id.btn_office ? 1 : 3;
            camera.captureImage(SessionManager.getUserId() + "_", true);
        } else if (id == R.id.btn_more) {
            startActivity(AttendanceMainActivity.Companion.createIntent(this, false));
        } else {
            super.onClick(view);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 13 && resultCode == RESULT_OK) {
            camera.onCameraCaptured();
            String photo = camera.getAttachments().get(camera.getAttachments().size() - 1).getPath();
            startActivity(ConfirmCheckInCheckOutActivity.createIntent(this, photo, AppConstants.attendanceType, AppConstants.attendanceMode,
                    record == null ? null : record.getFirstCheckInTime(), record == null ? null : record.getLastCheckoutTime(), false, 0, 0, null));
        }
    }
}
