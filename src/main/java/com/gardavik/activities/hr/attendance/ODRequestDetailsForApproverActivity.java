/*
 * Shows one on-duty attendance request to an approver and posts the approver's decision to a
 * payroll endpoint. createIntent packs the OdRequest into the launching Intent. populateDetails
 * reads it back, fills the check-in and check-out views, and parses the "H:M" working-hours string
 * into the float fields originalHours/Minutes, selectedHours/Minutes and durationHours. For a
 * pending request that has a check-out time, the approver can lower the hours in a two-wheel
 * dialog, and any change from the original swaps Approve and Reject for Partially Approve. Each
 * action asks for confirmation, then authorizeRequest sends durationHours as a decimal string and
 * shows a result dialog that closes the activity.
 */
package com.gardavik.activities.hr.attendance;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.gardavik.activities.BaseActivity;
import com.gardavik.cleardekho.R;
import com.gardavik.fragments.PhotoDialogFragment;
import com.gardavik.helpers.LoadingHelper;
import com.gardavik.models.hr.OdRequest;
import com.gardavik.network.ApiClient;
import com.gardavik.util.StringUtils;
import com.gardavik.util.DateUtils;
import com.gardavik.util.SessionManager;
import com.gardavik.util.DialogUtils;
import com.gardavik.widgets.WheelView;
import com.squareup.picasso.Picasso;

import com.android.volley.VolleyError;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class ODRequestDetailsForApproverActivity extends BaseActivity {

    /**
     * Builds the launch Intent. The request travels as a Parcelable extra under "DATA", the same
     * key populateDetails reads, so the two must stay in step.
     */
    public static Intent createIntent(Context context, OdRequest data) {
        Intent intent = new Intent(context, ODRequestDetailsForApproverActivity.class);
        intent.putExtra("DATA", data);

        return intent;
    }


    /**
     * View references are assigned in bindViews and are used by populateDetails, onClick and the
     * dialog listeners, so they must be bound before any of those run.
     */
    private ImageView backButton, checkInMapButton, checkOutMapButton, editHoursButton, checkInImageView, checkOutImageView;
    private TextView workingHrsView, partialApproveButton, checkInTimeView, checkInReasonView, checkInLocationView, checkOutTimeView,
            checkOutReasonView, checkOutLocationView, durationView, workingHoursTitleView;

    private TextView nameView, designationView, appliedDateView, approveButton, rejectButton, approvedHoursView;
    private LinearLayout hoursLayout, bottomLayout, approvedHoursLayout;

    // durationHours holds the selected working time in decimal hours
    private float originalHours = 0, originalMinutes = 0, selectedHours = 0, selectedMinutes = 0, durationHours = 0;
    /**
     * True while the selected hours or minutes differ from the original ones. It decides whether
     * Approve and Reject or Partially Approve is visible, and the working-hours dialog restores it
     * on Cancel.
     */
    private boolean hoursChanged;

    /**
     * The request being reviewed, taken from the launch Intent. Every click handler reads it
     * without a null check.
     */
    private OdRequest requestData;

    /**
     * Overlays the root view and is shown only while authorizeRequest waits for the server.
     */
    private LoadingHelper loader;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_hr_od_request_details_for_approver);

        // Writes straight into the view fields, so it depends on those fields being bound already.
        populateDetails();
    }

    /**
     * Fills every view from the request. It then picks between the editable action area and a
     * read-only summary, based on the status and on whether a check-out was recorded. If the extra
     * is missing, nothing is filled and all hour fields stay 0.
     */
    private void populateDetails() {
        requestData = getIntent().getParcelableExtra("DATA");
        if (requestData != null) {
            nameView.setText(requestData.getName());
            designationView.setText(requestData.getDesignation());
            appliedDateView.setText(DateUtils.formatDate(requestData.getAppliedDate()
                    , "yyyy-MM-dd", "dd MMM, yyyy"));

            checkInTimeView.setText(DateUtils.formatTime(requestData.getCheckInTime()
                    , "yyyy-MM-dd HH:mm:ss", "HH:mm"));
            checkInReasonView.setText(StringUtils.checkNull(requestData.getCheckInReason()));
            checkInLocationView.setText(StringUtils.checkNull(requestData.getCheckInLocation()));

            checkOutTimeView.setText(DateUtils.formatTime(requestData.getCheckOutTime()
                    , "yyyy-MM-dd HH:mm:ss", "HH:mm"));
            checkOutReasonView.setText(StringUtils.checkNull(requestData.getCheckOutReason()));
            checkOutLocationView.setText(StringUtils.checkNull(requestData.getCheckOutLocation()));

            // An image is loaded only when its URL is non-empty and not the literal text "null".
            // The profile drawable shows until Picasso finishes loading.
            if (requestData.getCheckInImage() != null && !requestData.getCheckInImage().isEmpty() && !requestData.getCheckInImage().equalsIgnoreCase("null")) {
                Picasso.get().load(requestData.getCheckInImage()).placeholder(R.drawable.profile_pic).into(checkInImageView);
            }

            if (requestData.getCheckOutImage() != null && !requestData.getCheckOutImage().isEmpty() && !requestData.getCheckOutImage().equalsIgnoreCase("null")) {
                Picasso.get().load(requestData.getCheckOutImage()).placeholder(R.drawable.profile_pic).into(checkOutImageView);
            }

            if (requestData.getWorkingHours() != null && !requestData.getWorkingHours().isEmpty() && !requestData.getWorkingHours().equalsIgnoreCase("null")) {
                // Parses "H:M" into the original and selected fields. If the string has no colon,
                // say "8", originalHours becomes 8 and then arr[1] throws. The catch leaves the
                // selected values and durationHours at 0, and the duration labels unchanged.
                try {
                    String[] arr = requestData.getWorkingHours().split(":");
                    originalHours = Integer.parseInt(arr[0]);
                    originalMinutes = Integer.parseInt(arr[1]);


                    selectedHours = originalHours;
                    selectedMinutes = originalMinutes;
                    // originalMinutes is a float, so this divides as a float. For example, "7:30"
                    // gives 7 + 30/60 = 7.5, which is the value later sent as duration.
                    durationHours = originalHours + (originalMinutes / 60);
                    workingHoursTitleView.setText("Working Hours(" + (int) originalHours + " hrs " + (int) originalMinutes + " mins)");
                    durationView.setText((int) originalHours + " hrs " + (int) originalMinutes + " mins");
                    Log.d("Duration", durationHours + "");

                } catch (Exception e) {
                    e.printStackTrace();
                }

            }

            // The approve and reject bar stays only for a Pending request that has a real
            // check-out time. Any other status, or a missing, empty or "null" check-out, hides the
            // bar and shows the read-only hours summary instead.
            if (!requestData.getStatus().equalsIgnoreCase("Pending")
                    || (requestData.getCheckOutTime() == null || requestData.getCheckOutTime().isEmpty()
                    || requestData.getCheckOutTime().equalsIgnoreCase("null"))) {
                bottomLayout.setVisibility(View.GONE);
                hoursLayout.setVisibility(View.VISIBLE);
                if (requestData.getWorkingHours() != null && !requestData.getWorkingHours().isEmpty() && !requestData.getWorkingHours().equalsIgnoreCase("null")) {

                    // hours and mins start at 0, so a partial parse still shows something. "8"
                    // shows "8 hrs 0 mins" because arr[1] throws after hours is set, and a
                    // non-numeric string shows "0 hrs 0 mins".
                    int hours = 0, mins = 0;
                    try {
                        String[] arr = requestData.getWorkingHours().split(":");
                        hours = Integer.parseInt(arr[0]);
                        mins = Integer.parseInt(arr[1]);

                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                    workingHrsView.setText(hours + " hrs " + mins + " mins");
                } else
                    workingHrsView.setText("-");


                // Only a PartiallyApproved request reveals the spacer and the approved-hours row,
                // which is parsed the same way as the working hours.
                if(requestData.getStatus().equalsIgnoreCase("PartiallyApproved")){
                    findViewById(R.id.space).setVisibility(View.VISIBLE);
                    approvedHoursLayout.setVisibility(View.VISIBLE);

                    if (requestData.getApprovedHours() != null && !requestData.getApprovedHours().isEmpty() && !requestData.getApprovedHours().equalsIgnoreCase("null")) {

                        int hours = 0, mins = 0;
                        try {
                            String[] arr = requestData.getApprovedHours().split(":");
                            hours = Integer.parseInt(arr[0]);
                            mins = Integer.parseInt(arr[1]);

                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                        approvedHoursView.setText(hours + " hrs " + mins + " mins");
                    } else
                        approvedHoursView.setText("-");

                }
            }
        }
    }

    @Override
    public void setupToolbar() {

    }

    @Override
    public void bindViews() {
        // The loader is hidden at bind time so it appears only around the authorize call.
        loader = new LoadingHelper(findViewById(R.id.root));
        loader.hide();

        backButton = findViewById(R.id.iv_back);
        ImageView profileImage = findViewById(R.id.iv_profile);
        nameView = findViewById(R.id.tv_name);
        designationView = findViewById(R.id.tv_designation);
        appliedDateView = findViewById(R.id.tv_applied_date);
        checkInTimeView = findViewById(R.id.tv_check_in);
        checkInReasonView = findViewById(R.id.tv_check_in_reason);
        checkInLocationView = findViewById(R.id.tv_check_in_location);
        checkInMapButton = findViewById(R.id.iv_check_in_map);
        checkInImageView = findViewById(R.id.iv_checkin_image);

        checkOutTimeView = findViewById(R.id.tv_checkout);
        checkOutReasonView = findViewById(R.id.tv_check_out_reason);
        checkOutLocationView = findViewById(R.id.tv_check_out_location);
        checkOutMapButton = findViewById(R.id.iv_check_out_map);
        checkOutImageView = findViewById(R.id.iv_checkout_image);

        durationView = findViewById(R.id.tv_working_hours);
        workingHoursTitleView = findViewById(R.id.tv_working_hour_title);
        editHoursButton = findViewById(R.id.iv_edit_working_hours);

        approveButton = findViewById(R.id.tv_approve);
        rejectButton = findViewById(R.id.tv_reject);
        partialApproveButton = findViewById(R.id.tv_partially_approve);

        LinearLayout actionLayout = findViewById(R.id.ll_action);
        bottomLayout = findViewById(R.id.ll_bottom);
        View dividerView = findViewById(R.id.view_divider);
        hoursLayout = findViewById(R.id.ll_hrs);
        approvedHoursLayout = findViewById(R.id.ll_approved_hrs);
        workingHrsView = findViewById(R.id.tv_working_hrs);
        approvedHoursView=findViewById(R.id.tv_approved_hours);
    }

    @Override
    public void setListeners() {
        // The activity itself is the click listener for every control here, and onClick dispatches
        // by view id.
        backButton.setOnClickListener(this);
        checkInMapButton.setOnClickListener(this);
        checkOutMapButton.setOnClickListener(this);
        editHoursButton.setOnClickListener(this);
        approveButton.setOnClickListener(this);
        partialApproveButton.setOnClickListener(this);
        rejectButton.setOnClickListener(this);
        checkInImageView.setOnClickListener(this);
        checkOutImageView.setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.iv_back:
                onBackPressed();
                break;

            case R.id.iv_check_in_map:
                // A location counts as missing when either coordinate is exactly 0. In that case a
                // toast is shown instead of opening the map.
                if (requestData.getCheckInLatitude() != 0 && requestData.getCheckInLongitude() != 0)
                    DateUtils.openMap(this
                            , requestData.getCheckInLatitude()
                            , requestData.getCheckInLongitude());
                else
                    Toast.makeText(this, "Location not found!", Toast.LENGTH_SHORT).show();
                break;

            case R.id.iv_check_out_map:
                if (requestData.getCheckOutLatitude() != 0 && requestData.getCheckOutLongitude() != 0)
                    DateUtils.openMap(this
                            , requestData.getCheckOutLatitude()
                            , requestData.getCheckOutLongitude());
                else
                    Toast.makeText(this, "Location not found!", Toast.LENGTH_SHORT).show();
                break;

            case R.id.iv_edit_working_hours:
                // The dialog receives the original values as upper limits and the current
                // selection as its starting point. Both are cast from the float fields to whole
                // numbers.
                showWorkingHoursDialog((int) originalHours, (int) originalMinutes
                        , (int) selectedHours, (int) selectedMinutes);
                break;

            case R.id.tv_reject:
                DialogUtils.showConfirmationDialog(this, "Confirmation"
                        , "Do you want to reject OD request?"
                        , "Yes", new Runnable() {
                            @Override
                            public void run() {
                                // Reject, Approve and Partially Approve all send the current
                                // durationHours as a string, for example "7.5". The same word goes
                                // into both the remarks and the status parameters.
                                authorizeRequest(requestData.getId(), "Rejected"
                                        , "Rejected", "" + durationHours, requestData);
                            }
                        }, "No", null, false);
                break;

            case R.id.tv_approve:
                DialogUtils.showConfirmationDialog(this, "Confirmation"
                        , "Do you want to approve OD request?"
                        , "Yes", new Runnable() {
                            @Override
                            public void run() {
                                authorizeRequest(requestData.getId(), "Approved"
                                        , "Approved", "" + durationHours, requestData);
                            }
                        }, "No", null, false);
                break;

            case R.id.tv_partially_approve:
                DialogUtils.showConfirmationDialog(this, "Confirmation"
                        , "Do you want to partially approve OD request?"
                        , "Yes", new Runnable() {
                            @Override
                            public void run() {
                                authorizeRequest(requestData.getId(), "PartiallyApproved"
                                        , "PartiallyApproved", "" + durationHours, requestData);
                            }
                        }, "No", null, false);
                break;

            case R.id.iv_checkin_image:
                // Shows the check-in image full size. The URL is passed as "PATH" with "TYPE" set
                // to "1", and nothing is checked for an empty URL here.
                PhotoDialogFragment photoPreview = new PhotoDialogFragment();
                Bundle arg = new Bundle();
                arg.putString("PATH", requestData.getCheckInImage());
                arg.putString("TYPE", "1");
                photoPreview.setArguments(arg);
                photoPreview.show(getSupportFragmentManager(), "ImagePewview");
                break;

            case R.id.iv_checkout_image:
                PhotoDialogFragment photoPreview1 = new PhotoDialogFragment();
                Bundle arg1 = new Bundle();
                arg1.putString("PATH", requestData.getCheckOutImage());
                arg1.putString("TYPE", "1");
                photoPreview1.setArguments(arg1);
                photoPreview1.show(getSupportFragmentManager(), "ImagePreview");
                break;
        }
    }

    /**
     * Builds an hour wheel from 0 to totalHours and a minute wheel from 0 to 59. Each wheel's
     * listener writes into the activity fields, recomputes durationHours and switches the action
     * buttons. The parameters selectedHours and selectedMins shadow the fields and keep the values
     * from when the dialog opened, so Cancel can roll back to them.
     */
    private void showWorkingHoursDialog(final int totalHours, final int totalMins
            , final int selectedHours, int selectedMins) {

        // Captured so Cancel can restore the button state from before this dialog session.
        final boolean previousChanged = hoursChanged;
        final List<String> hours = new ArrayList<>(), mins = new ArrayList<>();
        // Because the list ends at totalHours, the approver can never pick more hours than were
        // recorded. Minutes need a separate clamp, done in the listeners.
        for (int i = 0; i <= totalHours; i++) {
            hours.add("" + i);
        }

        for (int i = 0; i <= 59; i++) {
            mins.add("" + i);
        }

        View hoursLayout = LayoutInflater.from(this)
                .inflate(R.layout.dialog_working_hour, null);
        final WheelView hourWheel = hoursLayout.findViewById(R.id.hour_wheel);
        final WheelView minsWheel = hoursLayout.findViewById(R.id.mins_wheel);
        hourWheel.setOffset(2);
        hourWheel.setItems(hours);
        hourWheel.setSeletion(selectedHours);
        hourWheel.setOnWheelViewListener(new WheelView.OnWheelViewListener() {
            @Override
            public void onSelected(int selectedIndex, String item) {
                Log.d(TAG, "[Hour]selectedIndex: " + selectedIndex + ", item: " + item);

                // Here item always comes from the numeric list built above, so parseInt cannot
                // fail.
                ODRequestDetailsForApproverActivity.this.selectedHours = Integer.parseInt(item);
                // keep the minutes within the recorded working time
                if (ODRequestDetailsForApproverActivity.this.selectedHours == totalHours
                        && ODRequestDetailsForApproverActivity.this.selectedMinutes > totalMins) {

                    // Example with an original of 7:30: the approver has 45 minutes selected, then
                    // picks hour 7. The minutes drop to 30 and the minute wheel moves to match.
                    ODRequestDetailsForApproverActivity.this.selectedMinutes = totalMins;
                    minsWheel.setSeletion((int) ODRequestDetailsForApproverActivity.this.selectedMinutes);
                }

                // As at first load, the minutes are divided as a float, so 6 h 15 m gives 6.25.
                ODRequestDetailsForApproverActivity.this.durationHours = ODRequestDetailsForApproverActivity.this
                        .selectedHours + (ODRequestDetailsForApproverActivity.this.selectedMinutes / 60);
                // The hours here are compared with the field, but the bare selectedMinutes also
                // resolves to the field, not to a parameter. Only an exact match with the original
                // restores Approve and Reject. Any other value leaves Partially Approve as the
                // only way to accept.
                if (originalHours == ODRequestDetailsForApproverActivity.this.selectedHours
                        && originalMinutes == selectedMinutes) {

                    rejectButton.setVisibility(View.VISIBLE);
                    approveButton.setVisibility(View.VISIBLE);
                    partialApproveButton.setVisibility(View.GONE);
                    hoursChanged = false;
                } else {

                    rejectButton.setVisibility(View.GONE);
                    approveButton.setVisibility(View.GONE);
                    partialApproveButton.setVisibility(View.VISIBLE);
                    hoursChanged = true;
                }

                Log.d("Duration", durationHours + "");

                durationView.setText((int) ODRequestDetailsForApproverActivity.this.selectedHours
                        + " hrs " + (int) ODRequestDetailsForApproverActivity.this.selectedMinutes
                        + " mins");

            }
        });

        minsWheel.setOffset(2);
        minsWheel.setSeletion(selectedMins);
        minsWheel.setItems(mins);
        minsWheel.setOnWheelViewListener(new WheelView.OnWheelViewListener() {
            @Override
            public void onSelected(int selectedIndex, String item) {
                Log.d(TAG, "[Mins]selectedIndex: " + selectedIndex + ", item: " + item);

                ODRequestDetailsForApproverActivity.this.selectedMinutes = Integer.parseInt(item);
                // Same limit as the hour wheel, but seen from the minute side. At the maximum
                // hour, any minute above totalMins shows a toast and is set back to totalMins.
                if (ODRequestDetailsForApproverActivity.this.selectedHours == totalHours
                        && ODRequestDetailsForApproverActivity.this.selectedMinutes > totalMins) {

                    Toast.makeText( ODRequestDetailsForApproverActivity.this
                            , "Greater mins can not be selected", Toast.LENGTH_SHORT).show();
                    ODRequestDetailsForApproverActivity.this.selectedMinutes = totalMins;
                    minsWheel.setSeletion((int) ODRequestDetailsForApproverActivity.this.selectedMinutes);
                }

                ODRequestDetailsForApproverActivity.this.durationHours = ODRequestDetailsForApproverActivity.this
                        .selectedHours + (ODRequestDetailsForApproverActivity.this.selectedMinutes / 60);
                // Same visibility rule as in the hour listener. Both listeners must stay
                // consistent, or the buttons would disagree depending on which wheel moved last.
                if (originalHours == ODRequestDetailsForApproverActivity.this.selectedHours
                        && originalMinutes == selectedMinutes) {

                    rejectButton.setVisibility(View.VISIBLE);
                    approveButton.setVisibility(View.VISIBLE);
                    partialApproveButton.setVisibility(View.GONE);
                    hoursChanged = false;
                } else {

                    rejectButton.setVisibility(View.GONE);
                    approveButton.setVisibility(View.GONE);
                    partialApproveButton.setVisibility(View.VISIBLE);
                    hoursChanged = true;
                }

                Log.d("Duration", durationHours + "");
                durationView.setText((int) ODRequestDetailsForApproverActivity.this.selectedHours
                        + " hrs " + (int) ODRequestDetailsForApproverActivity.this.selectedMinutes
                        + " mins");
            }
        });

        new AlertDialog.Builder(this)
                .setTitle("Change Working Hours")
                .setView(hoursLayout)
                .setPositiveButton("OK", null)
                .setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Restores the selection, durationHours, hoursChanged and button
                        // visibility to their state when the dialog opened. Moves made on the
                        // wheels during this session are undone.
                        ODRequestDetailsForApproverActivity.this.selectedHours = selectedHours;
                        ODRequestDetailsForApproverActivity.this.selectedMinutes = selectedMins;
                        durationHours = ODRequestDetailsForApproverActivity.this.selectedHours
                                + (ODRequestDetailsForApproverActivity.this.selectedMinutes / 60);
                        hoursChanged = previousChanged;
                        rejectButton.setVisibility(previousChanged ? View.GONE : View.VISIBLE);
                        approveButton.setVisibility(previousChanged ? View.GONE : View.VISIBLE);
                        partialApproveButton.setVisibility(previousChanged ? View.VISIBLE : View.GONE);
                        // Uses the shadowing parameters, so the label shows the pre-dialog
                        // selection and not the field values.
                        durationView.setText(selectedHours + " hrs " + selectedMins + " mins");
                    }
                })
                .show();

    }

    /**
     * Posts the decision for one request. action goes into remarks and userACtion into status, and
     * userACtion also chooses the label and icon of the success dialog.
     */
    public void authorizeRequest(String id, String action, String userACtion, String duration, final OdRequest data) {
        loader.show();
        // A failure while building the body is only printed, and the request is still sent with
        // whatever fields were set.
        JSONObject request = new JSONObject();
        try {
            request.put("id", id);
            request.put("userId", SessionManager.getUserId());
            request.put("companyId", SessionManager.getCompanyId());
            request.put("siteId", SessionManager.getSiteId());
            request.put("remarks", action);
            request.put("status", userACtion);
            request.put("duration", duration);

        } catch (Exception e) {
            e.printStackTrace();
        }

        final String url = "http://services.example:81/api/payroll/v1/user/od-attendance/authorize";

        // The request carries the session access token. The listener runs afterwards and hides the
        // loader on both paths.
        SessionManager.getInstance().postRequest(
                SessionManager.getAccessToken(), url
                , StringUtils.REQUEST_TAG, request
                , new ApiClient.ResponseListener() {
                    @Override
                    public void onResponse(JSONObject response) {
                        loader.hide();
                        Log.d("Response", response.toString());
                        // Success is judged by responseCode inside the JSON body, not by the HTTP
                        // status. optInt returns 0 when the field is absent, so such a reply goes
                        // to the alert branch.
                        if (response.optInt("responseCode") == 200) {
                            // These defaults, with the warning icon, are shown only when the
                            // status matches none of the three known actions.
                            String label = "Approved";
                            String message = "OD Request has been approved.";
                            int imgRes = R.drawable.info_warning;

                            if (userACtion.equals("Approved")) {
                                label = "Approved";
                                message = "OD Request has been approved.";
                                imgRes = R.drawable.approved;
                            } else if (userACtion.equals("Rejected")) {
                                label = "Rejected";
                                message = "OD Request has been rejected.";
                                imgRes = R.drawable.rejected;
                            } else if (userACtion.equals("PartiallyApproved")) {
                                label = "Partially Approved";
                                message = "OD Request has been partially approved.";
                                imgRes = R.drawable.partially;
                            }
                            DialogUtils.showStatusDialog(ODRequestDetailsForApproverActivity.this
                                    , label, message, "Ok", new Runnable() {
                                        @Override
                                        public void run() {
                                            // Closing the activity on Ok returns the approver to
                                            // the previous screen once the decision is stored.
                                            finish();
                                        }
                                    }, false, true, imgRes);

                        } else
                            DialogUtils.showAlert(ODRequestDetailsForApproverActivity.this
                                    , response.optString("responseDescription"));
                    }

                    @Override
                    public void onError(VolleyError error) {
                        loader.hide();
                        // networkResponse is null when no HTTP reply arrived, as with a timeout or
                        // no connection. Such errors, like any non-401 reply, show Volley's own
                        // message.
                        if (error.networkResponse != null
                                && error.networkResponse.statusCode == 401)
                            DialogUtils.showAlert(ODRequestDetailsForApproverActivity.this
                                    , "Unauthorized");
                        else
                            DialogUtils.showAlert(ODRequestDetailsForApproverActivity.this, error.getMessage());
                    }
                }, false);
    }
}
