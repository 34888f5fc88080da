package com.gardavik.activities.hr.attendance;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.gardavik.activities.BaseActivity;
import com.gardavik.cleardekho.R;

/**
 * The attendance menu: the user's outdoor duty requests, regularisations and offline punches
 * waiting to sync, and for approvers the OD and regularisation requests and supervisor
 * attendance.
 */
public class AttendanceMainActivity extends BaseActivity {
    public static final Companion Companion = new Companion();

    public static final class Companion {
        private Companion() {
        }

        public Intent createIntent(Context context, boolean isApprover) {
            return new Intent(context, AttendanceMainActivity.class).putExtra("IS_APPROVER", isApprover);
        }
    }

    @Override
    protected void onCreate(android.os.Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_attendance_main);
    }

    @Override
    public void setupToolbar() {
        ((TextView) findViewById(R.id.tv_toolbar_title)).setText("Attendance");
    }

    @Override
    public void bindViews() {
        findViewById(R.id.ll_approver).setVisibility(getIntent().getBooleanExtra("IS_APPROVER", false) ? View.VISIBLE : View.GONE);
    }

    @Override
    public void setListeners() {
        for (int id : new int[]{R.id.iv_toolbar_back_icon, R.id.tv_od_status, R.id.tv_apply_regularisation, R.id.tv_my_regularisations,
                R.id.tv_pending_sync, R.id.tv_od_requests, R.id.tv_regularisation_requests, R.id.tv_supervisor_attendance})
            findViewById(id).setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        int id = view.getId();
        if (id == R.id.tv_od_status) {
            startActivity(ODStatusActivity.createIntent(this));
        } else if (id == R.id.tv_apply_regularisation) {
            startActivity(ApplyForPendingAttendanceActivity.createIntent(this));
        } else if (id == R.id.tv_my_regularisations) {
            startActivity(new Intent(this, PendingAttendanceStatusActivity.class));
        } else if (id == R.id.tv_pending_sync) {
            startActivity(new Intent(this, AttendanceSyncActivity.class));
        } else if (id == R.id.tv_od_requests) {
            startActivity(ODRequestListActivity.createIntent(this));
        } else if (id == R.id.tv_regularisation_requests) {
            startActivity(ApproverPendingAttendanceActivity.getStartIntent(this));
        } else if (id == R.id.tv_supervisor_attendance) {
            startActivity(SupervisorAttendanceActivity.Companion.createIntent(this));
        } else {
            super.onClick(view);
        }
    }
}
