package com.gardavik.activities.hr.attendance;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.gardavik.activities.BaseActivity;
import com.gardavik.cleardekho.R;
import com.gardavik.fragments.PhotoDialogFragment;
import com.gardavik.models.hr.OdRequest;
import com.gardavik.util.DateUtils;
import com.gardavik.util.StringUtils;
import com.squareup.picasso.Picasso;

/**
 * One of the user's outdoor duty requests: its punches with reasons, places, photos and maps, the
 * working and approved hours and the status. Read only.
 */
public class ODRequestDetailsActivity extends BaseActivity {
    private OdRequest request;

    public static Intent createIntent(Context context, OdRequest request, String requestId, String callerType) {
        return new Intent(context, ODRequestDetailsActivity.class)
                .putExtra("DATA", request)
                .putExtra("REQUEST_ID", requestId)
                .putExtra("CALLER_TYPE", callerType);
    }

    @Override
    protected void onCreate(android.os.Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        request = getIntent().getParcelableExtra("DATA");
        setContentView(R.layout.activity_hr_od_request_details_for_approver);
    }

    @Override
    public void setupToolbar() {
    }

    @Override
    public void bindViews() {
        setText(R.id.tv_name, request.getName());
        setText(R.id.tv_designation, request.getDesignation());
        setText(R.id.tv_applied_date, DateUtils.formatDate(request.getAppliedDate(), "yyyy-MM-dd", "dd MMM, yyyy"));
        setText(R.id.tv_check_in, DateUtils.formatTime(request.getCheckInTime(), "yyyy-MM-dd HH:mm:ss", "HH:mm"));
        setText(R.id.tv_check_in_reason, StringUtils.checkNull(request.getCheckInReason()));
        setText(R.id.tv_check_in_location, StringUtils.checkNull(request.getCheckInLocation()));
        setText(R.id.tv_checkout, DateUtils.formatTime(request.getCheckOutTime(), "yyyy-MM-dd HH:mm:ss", "HH:mm"));
        setText(R.id.tv_check_out_reason, StringUtils.checkNull(request.getCheckOutReason()));
        setText(R.id.tv_check_out_location, StringUtils.checkNull(request.getCheckOutLocation()));
        setText(R.id.tv_working_hrs, StringUtils.checkNull(request.getWorkingHours()));
        setText(R.id.tv_approved_hours, StringUtils.checkNull(request.getApprovedHours()));
        setText(R.id.tv_working_hour_title, request.getStatus());
        loadImage(R.id.iv_checkin_image, request.getCheckInImage());
        loadImage(R.id.iv_checkout_image, request.getCheckOutImage());
        findViewById(R.id.ll_hrs).setVisibility(View.VISIBLE);
        findViewById(R.id.ll_approved_hrs).setVisibility("PartiallyApproved".equalsIgnoreCase(request.getStatus()) ? View.VISIBLE : View.GONE);
        findViewById(R.id.ll_action).setVisibility(View.GONE);
        findViewById(R.id.iv_edit_working_hours).setVisibility(View.GONE);
    }

    private void setText(int id, String text) {
        ((TextView) findViewById(id)).setText(text);
    }

    private void loadImage(int id, String url) {
        if (!StringUtils.isNullOrEmpty(url))
            Picasso.get().load(url).placeholder(R.drawable.profile_pic).into((ImageView) findViewById(id));
    }

    @Override
    public void setListeners() {
        for (int id : new int[]{R.id.iv_back, R.id.iv_check_in_map, R.id.iv_check_out_map, R.id.iv_checkin_image, R.id.iv_checkout_image})
            findViewById(id).setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        int id = view.getId();
        if (id == R.id.iv_back) {
            onBackPressed();
        } else if (id == R.id.iv_check_in_map) {
            DateUtils.openMap(this, request.getCheckInLatitude(), request.getCheckInLongitude());
        } else if (id == R.id.iv_check_out_map) {
            DateUtils.openMap(this, request.getCheckOutLatitude(), request.getCheckOutLongitude());
        } else {
            String url = id == R.id.iv_checkin_image ? request.getCheckInImage() : request.getCheckOutImage();
            if (!StringUtils.isNullOrEmpty(url))
                PhotoDialogFragment.newInstance("1", url).show(getSupportFragmentManager(), "ImagePreview");
        }
    }
}
