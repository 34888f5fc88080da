/*
 * Shows an OD request to an approver and lets them approve, reject or partially approve it. The
 * screen reads an OdRequest and an optional ExpenseModel from its launching Intent, fills the
 * check-in, check-out, hours and expense views in populateViews, and routes every tap through
 * onClick. Editing hours opens a wheel dialog that updates the shared selectedHours, selectedMins
 * and totalDuration fields and swaps which action buttons are visible. Each action asks for
 * confirmation, then submitApproval posts the decision with totalDuration and closes the screen on
 * success. populateViews writes into fields that bindViews assigns, so binding must come first.
 */
package com.gardavik.activities.odexpense;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.gardavik.activities.BaseActivity;
import com.gardavik.cleardekho.R;
import com.gardavik.constants.AppConstants;
import com.gardavik.fragments.PhotoDialogFragment;
import com.gardavik.helpers.LoadingHelper;
import com.gardavik.models.hr.OdRequest;
import com.gardavik.models.reimbursement.ExpenseModel;
import com.gardavik.network.ApiClient;
import com.gardavik.util.StringUtils;
import com.gardavik.util.DateUtils;
import com.gardavik.util.DialogUtils;
import com.gardavik.util.SessionManager;
import com.gardavik.widgets.WheelView;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.RequestCreator;

import com.android.volley.VolleyError;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class ODApprovalDetailActivity extends BaseActivity {

    /**
     * The request under review, read from the "DATA" extra. Most click handlers dereference it, so
     * they assume it was supplied.
     */
    private OdRequest odRequest;
    /**
     * Optional expense summary from the "EXPENSE_DATA" extra. When it is null, the expense section
     * is hidden.
     */
    private ExpenseModel expenseData;

    private ImageView backButton;
    private ImageView profileImage;
    private TextView nameView;
    private TextView designationView;
    private TextView appliedDateView;
    private TextView checkInView;
    private TextView checkOutView;
    private TextView checkInReasonView;
    private TextView checkInLocationView;
    private TextView checkOutReasonView;
    private TextView checkOutLocationView;
    private TextView detailsButton;

    private ImageView checkInMapButton;
    private ImageView checkOutMapButton;
    private ImageView checkInImageView;
    private ImageView checkOutImageView;

    private RelativeLayout expenseLayout;
    private TextView totalBillsView;
    private TextView totalBillAmountView;
    private TextView approvedAmountView;
    private TextView viewMoreButton;
    private TextView expenseStatusView;

    private LinearLayout bottomLayout;
    private LinearLayout hoursLayout;
    private LinearLayout approvedHoursLayout;
    private TextView workingHoursTitle;
    private TextView workingHoursView;
    private TextView workingHrsView;
    private TextView approvedHoursView;
    private ImageView editHoursButton;
    private TextView approveButton;
    private TextView rejectButton;
    private TextView partialApproveButton;

    /**
     * savedHours and savedMins hold the hours reported on the request. selectedHours and
     * selectedMins hold the wheel choice and start equal to them. Comparing the two pairs decides
     * whether the hours count as changed.
     */
    private float savedHours = 0, savedMins = 0, selectedHours = 0, selectedMins = 0;
    /**
     * Decimal hours sent as the duration of every decision, computed as hours + minutes / 60.
     * Because the fields are floats, 7:30 gives 7.5 rather than 7.
     */
    private float totalDuration = 0;

    /**
     * Set by the wheel listeners: true when the picked hours differ from the reported ones, false
     * when they match again.
     */
    private boolean isHoursChanged;
    private LoadingHelper loadingHelper;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_od_expense_details_for_approver);
        populateViews();
    }

    private void populateViews() {
        // Both extras use the same keys that createIntent writes. A mismatch here would leave the
        // fields null.
        odRequest = getIntent().getParcelableExtra("DATA");
        expenseData = getIntent().getParcelableExtra("EXPENSE_DATA");
        if (odRequest != null) {
            // Shows name and code together. For example, a name of Asha and a code of E12 show as
            // "Asha (E12)".
            nameView.setText(odRequest.getEmployeeName() + " (" + odRequest.getEmployeeCode() + ")");

            // The server can send the literal text "null", so that text is treated like a missing
            // URL. The placeholder image stays in place in that case.
            if (odRequest.getProfileImageUrl() != null && !odRequest.getProfileImageUrl().isEmpty() && !odRequest.getProfileImageUrl().equalsIgnoreCase("null")) {
                RequestCreator requestCreator = Picasso.get().load(odRequest.getProfileImageUrl());
                requestCreator.placeholder(R.drawable.profile_pic);
                requestCreator.into(profileImage);
            }

            designationView.setText(odRequest.getDesignation());
            // Re-formats the server date for display. For example, "2024-03-05" becomes "05 Mar,
            // 2024".
            appliedDateView.setText(DateUtils.convertDate(odRequest.getAppliedDate(), "yyyy-MM-dd", "dd MMM, yyyy"));

            // Check-in and check-out use the timestamp pattern with seconds, which is dropped for
            // display, e.g. "2024-03-05 09:15:00" becomes "05 Mar, 2024 09:15".
            checkInView.setText(DateUtils.convertDateTime(odRequest.getCheckInTime(), "yyyy-MM-dd HH:mm:ss", "dd MMM, yyyy HH:mm"));
            checkInReasonView.setText(StringUtils.displayValue(odRequest.getCheckInReason()));
            checkInLocationView.setText(StringUtils.displayValue(odRequest.getCheckInLocation()));

            checkOutView.setText(DateUtils.convertDateTime(odRequest.getCheckOutTime(), "yyyy-MM-dd HH:mm:ss", "dd MMM, yyyy HH:mm"));
            checkOutReasonView.setText(StringUtils.displayValue(odRequest.getCheckOutReason()));
            checkOutLocationView.setText(StringUtils.displayValue(odRequest.getCheckOutLocation()));

            // Check-in and check-out photos load only when a real URL is present, using the same
            // "null"-text guard as the profile picture.
            if (odRequest.getCheckInImage() != null && !odRequest.getCheckInImage().isEmpty() && !odRequest.getCheckInImage().equalsIgnoreCase("null")) {
                RequestCreator requestCreator = Picasso.get().load(odRequest.getCheckInImage());
                requestCreator.placeholder(R.drawable.profile_pic);
                requestCreator.into(checkInImageView);
            }

            if (odRequest.getCheckOutImage() != null && !odRequest.getCheckOutImage().isEmpty() && !odRequest.getCheckOutImage().equalsIgnoreCase("null")) {
                RequestCreator requestCreator = Picasso.get().load(odRequest.getCheckOutImage());
                requestCreator.placeholder(R.drawable.profile_pic);
                requestCreator.into(checkOutImageView);
            }

            // Working hours arrive as "hours:minutes"
            if (odRequest.getWorkingHours() != null && !odRequest.getWorkingHours().isEmpty() && !odRequest.getWorkingHours().equalsIgnoreCase("null")) {
                try {
                    // A value with no colon throws ArrayIndexOutOfBounds on workHours[1], and
                    // non-digits throw NumberFormatException. Both are caught, and fields assigned
                    // before the failure keep their new values.
                    String[] workHours = odRequest.getWorkingHours().split(":");
                    savedHours = Integer.parseInt(workHours[0]);
                    savedMins = Integer.parseInt(workHours[1]);
                    // The wheel starts from the reported hours, so an untouched dialog counts as
                    // unchanged and keeps Approve and Reject visible.
                    selectedHours = savedHours;
                    selectedMins = savedMins;
                    totalDuration = selectedHours + selectedMins / 60;

                    // The title keeps showing the reported hours, while workingHoursView later
                    // tracks the wheel selection. For example, "8:20" gives "Working Hours(8 hrs
                    // 20 mins)".
                    workingHoursTitle.setText("Working Hours(" + (int) savedHours + " hrs " + (int) savedMins + " mins)");
                    workingHoursView.setText((int) savedHours + " hrs " + (int) savedMins + " mins");

                    Log.d("Duration", totalDuration + "");
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            // The approve, reject and edit controls are hidden when the request is no longer
            // Pending, or when there is no check-out time to measure hours against. For example, a
            // Pending request with an empty check-out shows only the read-only hours row.
            if (!odRequest.getStatus().equalsIgnoreCase("Pending") || odRequest.getCheckOutTime() == null || odRequest.getCheckOutTime().isEmpty() || odRequest.getCheckOutTime().equalsIgnoreCase("null")) {
                bottomLayout.setVisibility(View.GONE);
                hoursLayout.setVisibility(View.VISIBLE);

                // Parses again into local ints that default to 0, so a malformed value shows as "0
                // hrs 0 mins" instead of stopping the screen.
                if (odRequest.getWorkingHours() != null && !odRequest.getWorkingHours().isEmpty() && !odRequest.getWorkingHours().equalsIgnoreCase("null")) {
                    int hrs = 0, mins = 0;
                    try {
                        String[] workHours = odRequest.getWorkingHours().split(":");
                        hrs = Integer.parseInt(workHours[0]);
                        mins = Integer.parseInt(workHours[1]);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    workingHrsView.setText(hrs + " hrs " + mins + " mins");
                } else {
                    workingHrsView.setText("-");
                }

                // Only partially approved requests reveal the approved-hours row and its spacer.
                // The row uses the same parsing and "-" fallback as the working hours.
                if (odRequest.getStatus().equalsIgnoreCase("PartiallyApproved")) {
                    findViewById(R.id.space).setVisibility(View.VISIBLE);
                    approvedHoursLayout.setVisibility(View.VISIBLE);
                    if (odRequest.getApprovedHours() != null && !odRequest.getApprovedHours().isEmpty() && !odRequest.getApprovedHours().equalsIgnoreCase("null")) {
                        int hrs = 0, mins = 0;
                        try {
                            String[] workHours = odRequest.getApprovedHours().split(":");
                            hrs = Integer.parseInt(workHours[0]);
                            mins = Integer.parseInt(workHours[1]);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        approvedHoursView.setText(hrs + " hrs " + mins + " mins");
                    } else {
                        approvedHoursView.setText("-");
                    }
                }
            }
        }

        // The details button is shown only when the request carries OD details to open.
        if (odRequest.getOdDetails() == null) {
            detailsButton.setVisibility(View.GONE);
        }

        if (expenseData != null) {
            expenseLayout.setVisibility(View.VISIBLE);
            // Amounts are formatted to one decimal place, e.g. 1234.56 shows as "INR 1234.6".
            totalBillsView.setText("No. of Bills : " + expenseData.getBills().size());
            totalBillAmountView.setText("Total Bill Amount : INR " + String.format("%.1f", expenseData.getTotalBillAmount()));
            approvedAmountView.setText("Approved Amount : INR " + String.format("%.1f", expenseData.getApprovedAmount()));
            expenseStatusView.setText(expenseData.getStatus());
            // The status badge takes its colour from the server value, with a fallback inside
            // setStatusBackground.
            setStatusBackground(expenseStatusView, expenseData.getStatusColor());
            // View more appears only when the expense model reports that it has more details. It
            // opens ApproveExpenseActivity with that model.
            if (expenseData.hasMoreDetails()) {
                viewMoreButton.setVisibility(View.VISIBLE);
            } else {
                viewMoreButton.setVisibility(View.GONE);
            }
        } else {
            expenseLayout.setVisibility(View.GONE);
        }
    }

    /**
     * Builds the launch Intent. The keys must stay in step with the reads in populateViews, and
     * both values travel as Parcelable extras.
     */
    public static Intent createIntent(Context context, OdRequest odRequest, ExpenseModel expenseData) {
        Intent intent = new Intent(context, ODApprovalDetailActivity.class);
        intent.putExtra("DATA", odRequest);
        intent.putExtra("EXPENSE_DATA", expenseData);
        return intent;
    }

    /**
     * Left empty: this screen uses its own back ImageView instead of a toolbar.
     */
    @Override
    public void setupToolbar() {

    }

    @Override
    public void bindViews() {
        // The loader wraps the root view and starts hidden. submitApproval shows it for the
        // duration of a request.
        loadingHelper = new LoadingHelper(findViewById(R.id.root));
        loadingHelper.hide();
        detailsButton = findViewById(R.id.tv_details);
        backButton = findViewById(R.id.iv_back);
        profileImage = findViewById(R.id.iv_profile);
        nameView = findViewById(R.id.tv_name);
        designationView = findViewById(R.id.tv_designation);
        appliedDateView = findViewById(R.id.tv_applied_date);

        checkInView = findViewById(R.id.tv_check_in);
        checkInReasonView = findViewById(R.id.tv_check_in_reason);
        checkInLocationView = findViewById(R.id.tv_check_in_location);
        checkInMapButton = findViewById(R.id.iv_check_in_map);
        checkInImageView = findViewById(R.id.iv_checkin_image);

        checkOutView = findViewById(R.id.tv_checkout);
        checkOutReasonView = findViewById(R.id.tv_check_out_reason);
        checkOutLocationView = findViewById(R.id.tv_check_out_location);
        checkOutMapButton = findViewById(R.id.iv_check_out_map);
        checkOutImageView = findViewById(R.id.iv_checkout_image);

        workingHoursView = findViewById(R.id.tv_working_hours);
        workingHoursTitle = findViewById(R.id.tv_working_hour_title);
        editHoursButton = findViewById(R.id.iv_edit_working_hours);
        approveButton = findViewById(R.id.tv_approve);
        rejectButton = findViewById(R.id.tv_reject);
        partialApproveButton = findViewById(R.id.tv_partially_approve);
        // actionLayout and the divider lookup are not kept in fields. The layout's visibility is
        // driven through bottomLayout and hoursLayout instead.
        LinearLayout actionLayout = findViewById(R.id.ll_action);
        bottomLayout = findViewById(R.id.ll_bottom);
        findViewById(R.id.view_divider);
        hoursLayout = findViewById(R.id.ll_hrs);
        approvedHoursLayout = findViewById(R.id.ll_approved_hrs);
        workingHrsView = findViewById(R.id.tv_working_hrs);
        approvedHoursView = findViewById(R.id.tv_approved_hours);

        expenseLayout = findViewById(R.id.ll_expense);
        totalBillsView = findViewById(R.id.tv_total_no_bill);
        totalBillAmountView = findViewById(R.id.tv_total_bill_amount);
        approvedAmountView = findViewById(R.id.tv_approved_amount);
        viewMoreButton = findViewById(R.id.tv_view_more);
        expenseStatusView = findViewById(R.id.tv_expense_status);
    }

    @Override
    public void setListeners() {
        backButton.setOnClickListener(this);
        checkInMapButton.setOnClickListener(this);
        checkOutMapButton.setOnClickListener(this);
        editHoursButton.setOnClickListener(this);
        approveButton.setOnClickListener(this);
        partialApproveButton.setOnClickListener(this);
        rejectButton.setOnClickListener(this);
        checkInImageView.setOnClickListener(this);
        checkOutImageView.setOnClickListener(this);
        detailsButton.setOnClickListener(this);
        viewMoreButton.setOnClickListener(this);
    }

    /**
     * Builds a pill-shaped background with a 20dp corner radius, filled with the server colour.
     */
    private void setStatusBackground(View statusView, String color) {
        GradientDrawable shape = new GradientDrawable();
        shape.setShape(GradientDrawable.RECTANGLE);
        shape.setCornerRadius(DateUtils.dpToPx(20));

        try {
            int colorValue;
            // Empty, missing or literal "null" colours fall back to the app's yellow.
            if (color != null && !color.isEmpty() && !color.equals("null"))
                colorValue = Color.parseColor(color);
            else
                colorValue = getResources().getColor(R.color.yellow_color);

            // Color.parseColor throws IllegalArgumentException for text it cannot parse, such as
            // "#12G". The catch then applies the same yellow, so the badge always gets a fill.
            shape.setColor(colorValue);
        } catch (Exception e) {
            e.printStackTrace();
            shape.setColor(getResources().getColor(R.color.yellow_color));
        }

        statusView.setBackground(shape);
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        if (AppConstants.odApprovalDone) {
            AppConstants.odApprovalDone = false;
            finish();
        }
    }

    /**
     * maxHours and maxMins are the reported hours, which cap the selection. avgHours and avgMins
     * are the current selection, which positions the wheels when the dialog opens.
     */
    private void showWorkingHoursDialog(final int maxHours, final int maxMins, int avgHours, int avgMins) {
        final List<String> hrs = new ArrayList<>();
        final List<String> mins = new ArrayList<>();
        // The hour items run from 0 up to and including maxHours, so reported hours of 8 give 9
        // items, "0" to "8". The minutes always run 0 to 59.
        for (int i = 0; i <= maxHours; i++) {
            hrs.add("" + i);
        }

        for (int i = 0; i <= 59; i++) {
            mins.add("" + i);
        }

        View contentView = LayoutInflater.from(this).inflate(R.layout.dialog_working_hour, null);
        WheelView hourWheel = contentView.findViewById(R.id.hour_wheel);
        final WheelView minsWheel = contentView.findViewById(R.id.mins_wheel);

        // An offset of 2 shows two neighbouring items above and below the centred value.
        hourWheel.setOffset(2);
        hourWheel.setItems(hrs);
        hourWheel.setSeletion(avgHours);
        hourWheel.setOnWheelViewListener(new WheelView.OnWheelViewListener() {
            @Override
            public void onSelected(int selectedIndex, String item) {
                Log.d(TAG, "[Hour]selectedIndex: " + selectedIndex + ", item: " + item);
                // The wheel items are plain digit strings, so parseInt cannot fail here.
                selectedHours = Integer.parseInt(item);
                // Clamp the minutes when the maximum hour is reached
                if (selectedHours == maxHours && selectedMins > maxMins) {
                    selectedMins = maxMins;
                    minsWheel.setSeletion((int) selectedMins);
                }
                totalDuration = selectedHours + selectedMins / 60;
                // Matching the reported hours again restores Approve and Reject. Any difference
                // leaves only Partially Approve, so a full approval can never carry edited hours.
                if (savedHours == selectedHours && savedMins == selectedMins) {
                    rejectButton.setVisibility(View.VISIBLE);
                    approveButton.setVisibility(View.VISIBLE);
                    partialApproveButton.setVisibility(View.GONE);
                    isHoursChanged = false;
                } else {
                    rejectButton.setVisibility(View.GONE);
                    approveButton.setVisibility(View.GONE);
                    partialApproveButton.setVisibility(View.VISIBLE);
                    isHoursChanged = true;
                }
                Log.d("Duration", totalDuration + "");

                // The label tracks the live selection as it moves. The dialog's OK and Cancel
                // buttons have no handlers, so Cancel does not undo a selection already made.
                workingHoursView.setText((int) selectedHours + " hrs " + (int) selectedMins + " mins");
            }
        });


        minsWheel.setOffset(2);
        // The selection is set before the items here, the reverse of the hour wheel. Any change to
        // WheelView's handling of that order should be checked against this call.
        minsWheel.setSeletion(avgMins);
        minsWheel.setItems(mins);
        minsWheel.setOnWheelViewListener(new WheelView.OnWheelViewListener() {

            @Override
            public void onSelected(int selectedIndex, String item) {
                Log.d(TAG, "[Mins]selectedIndex: " + selectedIndex + ", item: " + item);
                selectedMins = Integer.parseInt(item);
                // This repeats the hour wheel's cap, but warns the user with a toast because they
                // scrolled the minutes past the limit directly.
                if (selectedHours == maxHours && selectedMins > maxMins) {
                    Toast.makeText(ODApprovalDetailActivity.this, "Greater mins can not be selected", Toast.LENGTH_SHORT).show();
                    selectedMins = maxMins;
                    minsWheel.setSeletion((int) selectedMins);
                }
                // Recomputed on every change, so the duration sent always matches the latest wheel
                // positions. For example, 6:45 gives 6.75.
                totalDuration = selectedHours + selectedMins / 60;
                if (savedHours == selectedHours && savedMins == selectedMins) {
                    rejectButton.setVisibility(View.VISIBLE);
                    approveButton.setVisibility(View.VISIBLE);
                    partialApproveButton.setVisibility(View.GONE);
                    isHoursChanged = false;
                } else {
                    rejectButton.setVisibility(View.GONE);
                    approveButton.setVisibility(View.GONE);
                    partialApproveButton.setVisibility(View.VISIBLE);
                    isHoursChanged = true;
                }
                Log.d("Duration", totalDuration + "");
                workingHoursView.setText((int) selectedHours + " hrs " + (int) selectedMins + " mins");
            }
        });

        new AlertDialog.Builder(this).setTitle("Change Working Hours").setView(contentView)
                .setPositiveButton("OK", null).setNegativeButton("Cancel", null).show();
    }

    /**
     * Posts a decision for requestId. The remarks are sent as given, and the onClick callers pass
     * the status text as the remarks. The odRequest parameter is not read in the body.
     */
    public void submitApproval(String requestId, String remarks, final String status, String duration, OdRequest odRequest) {
        loadingHelper.show();

        // The user, company and site ids come from the session, so the approver's identity does
        // not depend on anything in the request.
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("id", requestId);
            jsonObject.put("userId", SessionManager.getUserId());
            jsonObject.put("companyId", SessionManager.getCompanyId());
            jsonObject.put("siteId", SessionManager.getSiteId());
            jsonObject.put("remarks", remarks);
            jsonObject.put("status", status);
            jsonObject.put("duration", duration);
        } catch (Exception e) {
            e.printStackTrace();
        }

        SessionManager.getApiClient().postRequest(SessionManager.getAccessToken(), "http://api.example:81/api/payroll/v1/user/od-attendance/authorize", StringUtils.requestHeaders,
                jsonObject, new ApiClient.ResponseListener() {
                    @Override
                    public void onError(VolleyError networkError) {
                        loadingHelper.hide();
                        // A 401 gets a fixed "Unauthorized" message. Other failures show Volley's
                        // message, which can be null when there is no message text.
                        if (networkError.networkResponse != null && networkError.networkResponse.statusCode == 401) {
                            DialogUtils.showAlert(ODApprovalDetailActivity.this, "Unauthorized");
                        } else {
                            DialogUtils.showAlert(ODApprovalDetailActivity.this, networkError.getMessage());
                        }
                    }

                    @Override
                    public void onSuccess(JSONObject response) {
                        loadingHelper.hide();
                        Log.d("Response", response.toString());
                        // The HTTP call can succeed while the body reports a failure, so only a
                        // responseCode of 200 counts as done. Any other code shows the server's
                        // responseDescription.
                        int responseCode = response.optInt("responseCode");
                        if (responseCode == 200) {
                            // These are the defaults for a status that matches none of the
                            // branches below: the approved wording with a warning icon.
                            String[] message = new String[]{"Approved", "OD Request has been approved."};
                            int iconId = R.drawable.info_warning;
                            if (status.equals("Approved")) {
                                message[0] = "Approved";
                                message[1] = "OD Request has been approved.";
                                iconId = R.drawable.approved;
                            } else if (status.equals("Rejected")) {
                                message[0] = "Rejected";
                                message[1] = "OD Request has been rejected.";
                                iconId = R.drawable.rejected;
                            } else if (status.equals("PartiallyApproved")) {
                                message[0] = "Partially Approved";
                                message[1] = "OD Request has been partially approved.";
                                iconId = R.drawable.partially;
                            }

                            // Closing the result dialog finishes the activity, so the approver
                            // returns to the previous screen after any completed decision.
                            DialogUtils.showResultDialog(ODApprovalDetailActivity.this, message[0], message[1], "Ok",
                                    new Runnable() {
                                        @Override
                                        public void run() {
                                            finish();
                                        }
                                    }, false, true, iconId);
                        } else {
                            DialogUtils.showAlert(ODApprovalDetailActivity.this, response.optString("responseDescription"));
                        }
                    }
                }, false);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_back:
                onBackPressed();
                break;
            case R.id.iv_check_in_map:
                // A zero latitude or longitude is treated as no location recorded, and the user
                // gets a toast instead of a map.
                if (odRequest.getCheckInLatitude() != 0 && odRequest.getCheckInLongitude() != 0) {
                    DateUtils.openMap(this, odRequest.getCheckInLatitude(),
                            odRequest.getCheckInLongitude());
                } else {
                    Toast.makeText(ODApprovalDetailActivity.this, "Location not found!", Toast.LENGTH_SHORT).show();
                }
                break;
            case R.id.iv_check_out_map:
                if (odRequest.getCheckOutLatitude() != 0 && odRequest.getCheckOutLongitude() != 0) {
                    DateUtils.openMap(this, odRequest.getCheckOutLatitude(),
                            odRequest.getCheckOutLongitude());
                } else {
                    Toast.makeText(ODApprovalDetailActivity.this, "Location not found!", Toast.LENGTH_SHORT).show();
                }
                break;
            case R.id.iv_edit_working_hours:
                // The reported hours cap the wheels, and the current selection positions them.
                // Reopening the dialog therefore shows the last choice rather than the original.
                showWorkingHoursDialog((int) savedHours, (int) savedMins, (int) selectedHours, (int) selectedMins);
                break;

            case R.id.tv_approve:
                DialogUtils.showConfirmDialog(this, "Confirmation", "Do you want to approve OD request?",
                        "Yes", new Runnable() {
                            @Override
                            public void run() {
                                // Full approval also sends totalDuration. Approve is visible only
                                // while the selection equals the reported hours, so this is the
                                // reported time.
                                submitApproval(odRequest.getId(), "Approved", "Approved", "" + totalDuration, odRequest);
                            }
                        }, "No", null, true);
                break;

            case R.id.tv_reject:
                DialogUtils.showConfirmDialog(this, "Confirmation", "Do you want to reject OD request?",
                        "Yes", new Runnable() {
                            @Override
                            public void run() {
                                // Rejection sends the current duration as well. Reject is shown
                                // under the same condition as Approve.
                                submitApproval(odRequest.getId(), "Rejected", "Rejected", "" + totalDuration, odRequest);
                            }
                        }, "No", null, true);

                break;

            case R.id.tv_partially_approve:
                DialogUtils.showConfirmDialog(this, "Confirmation", "Do you want to partially approve OD request?",
                        "Yes", new Runnable() {
                            @Override
                            public void run() {
                                // Partial approval is reachable only after the hours were changed,
                                // so totalDuration here is the reduced value from the wheels.
                                submitApproval(odRequest.getId(), "PartiallyApproved", "PartiallyApproved", "" + totalDuration, odRequest);
                            }
                        }, "No", null, true);
                break;

            case R.id.iv_checkin_image:
                // Opens the check-in photo in a dialog fragment. It receives the image URL as PATH
                // and the fixed TYPE value used for both photos.
                PhotoDialogFragment photoDialogFragment = new PhotoDialogFragment();
                Bundle arg = new Bundle();
                arg.putString("PATH", odRequest.getCheckInImage());
                arg.putString("TYPE", "1");
                photoDialogFragment.setArguments(arg);
                photoDialogFragment.show(getSupportFragmentManager(), "ImagePewview");
                break;
            case R.id.iv_checkout_image:
                photoDialogFragment = new PhotoDialogFragment();
                arg = new Bundle();
                arg.putString("PATH", odRequest.getCheckOutImage());
                arg.putString("TYPE", "1");
                photoDialogFragment.setArguments(arg);
                photoDialogFragment.show(getSupportFragmentManager(), "ImagePreview");
                break;

            case R.id.tv_details:
                // Pending and Created requests open the details screen with the first boolean set
                // to true. Every other status passes false.
                if (odRequest.getStatus().equalsIgnoreCase("Pending") || odRequest.getStatus().equalsIgnoreCase("Created")) {
                    startActivity(AddODDetailsActivity.Companion.createIntent(this,
                            2, odRequest.getId(),
                            odRequest.getOdDetails(), true, true));
                } else {
                    startActivity(AddODDetailsActivity.Companion.createIntent(this,
                            2, odRequest.getId(),
                            odRequest.getOdDetails(), false, true));
                }
                // The details screen replaces this one
                onBackPressed();
                break;

            case R.id.tv_view_more:
                // Passes the request id and the expense model received at launch to the expense
                // approval screen.
                if (odRequest != null)
                    startActivity(ApproveExpenseActivity.factory.createIntent(ODApprovalDetailActivity.this, odRequest.getId(), expenseData));
                break;
        }
    }
}
