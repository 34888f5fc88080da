/*
 * Screen for either filing a new leave request or viewing an existing one, chosen by the
 * CALLER_TYPE extra that createIntent puts on the intent. In apply mode, loadData fills the
 * spinner from the leave-type service. The date pickers store both the displayed dd/MM/yyyy text
 * and its millisecond value, and the apply button runs validateInput before submitLeave posts the
 * request with the session's user, site and company ids. In view mode the date clicks and apply
 * button are removed and the record from the DATA extra is shown read-only. callerType is set
 * inside setListeners, so loadData depends on setListeners having run first.
 */
package com.gardavik.activities.hr.leave;

import android.app.DatePickerDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;

import com.gardavik.activities.BaseActivity;
import com.gardavik.cleardekho.R;
import com.gardavik.helpers.LoadingHelper;
import com.gardavik.network.ApiClient;
import com.gardavik.models.leave.LeaveRecord;
import com.gardavik.models.leave.LeaveType;
import com.gardavik.util.PrefUtils;
import com.gardavik.util.StringUtils;
import com.gardavik.util.DateUtils;
import com.gardavik.util.ViewUtils;
import com.gardavik.util.SessionManager;
import com.gardavik.util.DialogUtils;

import com.android.volley.NetworkResponse;
import com.android.volley.VolleyError;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The activity registers itself as the click listener for several views, so onClick dispatches
 * every tap by view id.
 */
public class ApplyForLeaveActivity extends BaseActivity {

    private TextView fromDateView, toDateView,leaveTypeView;
    private EditText reasonInput;
    private Button applyButton;
    /**
     * Record shown in view mode; it is only read from the intent when callerType is "2", so it
     * stays null for new applications.
     */
    private LeaveRecord leaveRecord;
    /**
     * Mode flag from the intent: "1" for applying, "2" for viewing; it also decides the toolbar
     * title.
     */
    private String callerType;


    private ImageView backIcon6;
    private TextView fromDateError, toDateError, reasonError;

    /**
     * Local midnight of each picked date; both start at 0 and change only when parsing the picker
     * text succeeds, so the order check in validateInput compares whatever was last parsed.
     */
    private long fromDateMillis = 0, toDateMillis = 0;

    private CheckBox halfDayCheckBox;

    // about two months in milliseconds
    private double pastRangeMillis = 5.2596E09;
    // about six months in milliseconds
    private double futureRangeMillis = 1.57788E10;

    private LoadingHelper progressHelper;

    /**
     * leaveTypes and leaveTypeNames are filled together in the same order, so one spinner position
     * indexes both the displayed name and its LeaveType.
     */
    private ArrayList<LeaveType> leaveTypes;
    private ArrayList<String> leaveTypeNames;
    private Spinner leaveTypeSpinner;

    private ArrayAdapter<String> leaveTypeAdapter;

    /**
     * Holds the numeric id of the chosen leave type as text, not its abbreviation; it stays empty
     * until the spinner reports a selection, which validateInput treats as no type chosen.
     */
    private String selectedLeaveTypeCode = "";

    /**
     * Only inflates the layout; view binding, listeners and data loading happen in the overridden
     * bindViews, setListeners and loadData methods.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_hr_apply_for_leave);
    }

    /**
     * Reads the mode and, for view mode only, the parcelled record; the launching intent must
     * carry CALLER_TYPE, as createIntent does.
     */
    private void readCallerData() {
        callerType = getIntent().getStringExtra("CALLER_TYPE");
        if (callerType.equalsIgnoreCase("2")) {
            leaveRecord = getIntent().getParcelableExtra("DATA");
        }
    }

    /**
     * Builds the launch intent; the record may be null for apply mode, since only view mode reads
     * it back.
     */
    public static Intent createIntent(Context context, String callerType, LeaveRecord leaveRecord) {
        Intent intent = new Intent(context, ApplyForLeaveActivity.class);
        intent.putExtra("CALLER_TYPE", callerType);
        intent.putExtra("DATA", leaveRecord);
        return intent;
    }

    @Override
    public void setupToolbar() {
    }

    @Override
    public void bindViews() {
        // The loading overlay is attached to the root view and kept hidden until a request starts.
        progressHelper = new LoadingHelper(findViewById(R.id.root));
        progressHelper.hide();

        fromDateView = (TextView) findViewById(R.id.tv_from_date);
        toDateView = (TextView) findViewById(R.id.tv_to_date);
        leaveTypeView = (TextView) findViewById(R.id.tv_leave_type);
        reasonInput = (EditText) findViewById(R.id.et_reason);
        leaveTypeSpinner = (Spinner) findViewById(R.id.spinner_leave_type);
        applyButton = (Button) findViewById(R.id.btn_apply_for_leave);
        backIcon6 = (ImageView) findViewById(R.id.iv_toolbar_back_icon);
        halfDayCheckBox = (CheckBox) findViewById(R.id.cb_half_day_leave);

        fromDateError = (TextView) findViewById(R.id.tv_from_date_error);
        toDateError = (TextView) findViewById(R.id.tv_to_date_error);
        reasonError = (TextView) findViewById(R.id.tv_reason_error);

    }

    @Override
    public void setListeners() {
        // The lists are created here because the spinner callback and loadLeaveTypes both use them
        // later.
        leaveTypes = new ArrayList<>();
        leaveTypeNames = new ArrayList<>();

        applyButton.setOnClickListener(this);
        fromDateView.setOnClickListener(this);
        toDateView.setOnClickListener(this);
        backIcon6.setOnClickListener(this);

        reasonInput.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            // Any edit, even one that leaves the text empty, resets the reason border to gray and
            // hides its error; validateInput shows the error again on the next apply.
            @Override
            public void afterTextChanged(Editable s) {
                highlightField(reasonInput, "right");
                reasonError.setVisibility(View.GONE);

            }
        });

        // The position maps straight into leaveTypes because the adapter was filled from
        // leaveTypeNames in the same order.
        leaveTypeSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                Log.d("Spinner Selection", leaveTypes.get(position).getId() + "");
                selectedLeaveTypeCode = leaveTypes.get(position).getId() + "";

            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });

        // Must run before the title check below, which reads callerType.
        readCallerData();

        // Any value other than "1" gets the details title, while loadData only switches to
        // read-only for "2".
        if (callerType.equals("1")) {
            setToolbarTitleAndSubtitle("Apply Leave", false, false);
        } else {
            setToolbarTitleAndSubtitle("Leave Details", false, false);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_apply_for_leave:
                // Dates are shown as dd/MM/yyyy but the service takes yyyy-MM-dd, so both are
                // converted just before sending.
                if (validateInput()) {
                    String fromDate = fromDateView.getText().toString().trim();
                    String toDate = toDateView.getText().toString().trim();
                    String leaveTypeCode = selectedLeaveTypeCode;
                    String reason = reasonInput.getText().toString().trim();

                    submitLeave(DateUtils.convertDateFormat(fromDate, "dd/MM/yyyy", "yyyy-MM-dd"),
                            DateUtils.convertDateFormat(toDate, "dd/MM/yyyy", "yyyy-MM-dd"), leaveTypeCode,
                            reason, halfDayCheckBox.isChecked());
                }
                break;

            case R.id.tv_from_date:
                showDatePicker(1);
                break;

            case R.id.iv_toolbar_back_icon:
                onBackPressed();
                break;

            case R.id.tv_to_date:
                showDatePicker(2);
                break;

            default:
                break;
        }
    }

    /**
     * Checks run in a fixed order and stop at the first failure, so only one problem is reported
     * per tap: empty from date, empty to date, from after to, no leave type, empty reason, then
     * the half-day rule.
     */
    private boolean validateInput() {
        if (fromDateView.getText().toString().trim().isEmpty()) {
            highlightField(fromDateView, "error");
            fromDateError.setVisibility(View.VISIBLE);
            return false;
        } else if (toDateView.getText().toString().trim().isEmpty()) {
            highlightField(toDateView, "error");
            toDateError.setVisibility(View.VISIBLE);
            return false;
        } else if (fromDateMillis > toDateMillis) {
            DialogUtils.showAlert(ApplyForLeaveActivity.this, "Alert",
                    "From Date should not greater than To Date!", "Ok", null, true, false);
            return false;
        } else if (selectedLeaveTypeCode.trim().isEmpty()) {
            showMessage("Please select leave type!");
            return false;
        } else if (reasonInput.getText().toString().trim().isEmpty()) {
            highlightField(reasonInput, "error");
            reasonError.setVisibility(View.VISIBLE);
            return false;
        } else if (halfDayCheckBox.isChecked()){
            if(!fromDateView.getText().toString().trim().equalsIgnoreCase(toDateView.getText().toString().trim())){
                showMessage("Start and end date should be same");
                return false;
            }
        }
        return true;
    }

    /**
     * Builds a fresh rounded rectangle on each call: any state containing "error" gives a 2dp red
     * stroke, anything else a 1dp gray stroke, both with 5dp corners.
     */
    private void highlightField(View view, String state) {
        GradientDrawable shape = new GradientDrawable();
        shape.setShape(GradientDrawable.RECTANGLE);
        shape.setCornerRadius(DateUtils.dpToPx(5));
        if (state.contains("error")) {
            shape.setStroke(DateUtils.dpToPx(2), getResources().getColor(R.color.colorRed));
        } else {
            shape.setStroke(DateUtils.dpToPx(1), getResources().getColor(R.color.colorGray));
        }
        view.setBackground(shape);
    }

    @Override
    public void loadData() {
        // View mode removes the date click listeners and hides the apply button and spinner,
        // showing the type as plain text instead.
        if (callerType.equalsIgnoreCase("2")) {
            fromDateView.setOnClickListener(null);
            toDateView.setOnClickListener(null);
            applyButton.setVisibility(View.GONE);
            leaveTypeSpinner.setVisibility(View.GONE);
            // If the record is missing, the fields simply stay blank.
            if (leaveRecord != null) {
                // Stored dates arrive as yyyy-MM-dd and are turned back into the dd/MM/yyyy form
                // the apply flow also displays.
                fromDateView.setText(DateUtils.convertDateFormat(leaveRecord.getFromDate(), "yyyy-MM-dd", "dd/MM/yyyy"));
                toDateView.setText(DateUtils.convertDateFormat(leaveRecord.getToDate(), "yyyy-MM-dd", "dd/MM/yyyy"));
                leaveTypeView.setText(leaveRecord.getLeaveTypeName());
                reasonInput.setText(leaveRecord.getReason());
                ViewUtils.makeReadOnly(reasonInput);
            }
        } else {
            // Apply mode hides the text label and uses the spinner; the adapter starts empty and
            // is filled when loadLeaveTypes gets its response.
            leaveTypeView.setVisibility(View.GONE);
            leaveTypeAdapter = new ArrayAdapter<>(this, android.R.layout.simple_spinner_dropdown_item);
            leaveTypeSpinner.setAdapter(leaveTypeAdapter);
            loadLeaveTypes();
        }

    }

    /**
     * field 1 sets the from date and 2 the to date; the picker opens on today.
     */
    private void showDatePicker(final int field) {
        Calendar c = Calendar.getInstance();
        int startYear = c.get(Calendar.YEAR);
        int startMonth = c.get(Calendar.MONTH);
        int startDay = c.get(Calendar.DAY_OF_MONTH);
        GregorianCalendar endDate = new GregorianCalendar();
        endDate.setTime(new java.util.Date());
        endDate.add(GregorianCalendar.MONTH, -6);
        GregorianCalendar startDate = new GregorianCalendar();
        startDate.setTime(new java.util.Date());
        startDate.add(GregorianCalendar.MONTH, 6);

        DatePickerDialog datePickerDialog = new DatePickerDialog(this,
                new DatePickerDialog.OnDateSetListener() {
                    @Override
                    public void onDateSet(DatePicker view, int year, int monthOfYear,
                                          int dayOfMonth) {

                        SimpleDateFormat format = new SimpleDateFormat("dd/MM/yyyy");

                        switch (field) {
                            case 1:
                                // Day and month are not zero padded: day 5 with monthOfYear 2,
                                // which is zero based, gives "5/3/" plus the year, and the
                                // dd/MM/yyyy parser below still reads it.
                                fromDateView.setText((dayOfMonth) + "/" + (monthOfYear + 1) + "/" + year);
                                try {
                                    Date d = format.parse(fromDateView.getText().toString().trim());
                                    // The millis come from re-parsing the shown text, so they hold
                                    // local midnight of the chosen day; on a parse failure the
                                    // previous value is kept.
                                    fromDateMillis = d.getTime();
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                                highlightField(fromDateView, "right");
                                fromDateError.setVisibility(View.GONE);
                                break;

                            case 2:
                                toDateView.setText((dayOfMonth) + "/" + (monthOfYear + 1) + "/" + year);
                                try {
                                    Date d = format.parse(toDateView.getText().toString().trim());
                                    toDateMillis = d.getTime();

                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                                highlightField(toDateView, "right");
                                toDateError.setVisibility(View.GONE);

                                break;

                        }
                    }
                }, startYear, startMonth, startDay);
        // Both bounds are measured from the current instant, so the window shifts with the time of
        // day the dialog opens; the double ranges are cast to long.
        datePickerDialog.getDatePicker()
                .setMinDate((long) (c.getTimeInMillis() - pastRangeMillis));
        datePickerDialog.getDatePicker()
                .setMaxDate((long) ((c.getTimeInMillis()) + futureRangeMillis));
        datePickerDialog.show();
    }

    /**
     * Shows the loader, builds the JSON body and posts it with the session token; each callback
     * hides the loader again.
     */
    public void submitLeave(String fromDate, String toDate, String leavetypeid, String reason, boolean ishalf) {
        progressHelper.show();
        JSONObject params = new JSONObject();
        try {
            params.put("userId", SessionManager.getUserId());
            params.put("siteId", SessionManager.getSiteId());
            params.put("companyId", SessionManager.getCompanyId());
            params.put("fromDate", fromDate);
            params.put("toDate", toDate);
            params.put("leaveTypeId", leavetypeid);
            params.put("reason", reason);
            // Sent as a JSON boolean, not as a string.
            params.put("isHalfdayLeave", ishalf);
        } catch (Exception e) {
            e.printStackTrace();
        }

        SessionManager.getApiClient().sendRequest(SessionManager.getAuthToken(),
                "http://services.example:81/api/payroll/v1/leave/emp/add",
                StringUtils.METHOD_POST, params, new ApiClient.ResponseListener() {

                    @Override
                    public void onError(VolleyError error) {
                        progressHelper.hide();

                        // HTTP 401 gets its own message; any other failure, including one with no
                        // response, shows the generic network message.
                        NetworkResponse errorBody = error.networkResponse;
                        if (errorBody != null && errorBody.statusCode == 401) {
                            DialogUtils.showAlert(ApplyForLeaveActivity.this, "Failed",
                                    "Unauthorized", "Ok", null, true, false);
                        } else {
                            DialogUtils.showAlert(ApplyForLeaveActivity.this, "Failed",
                                    getString(R.string.network_failed_message), "Ok", null, true,
                                    false);
                        }
                    }

                    @Override
                    public void onSuccess(JSONObject response) {
                        progressHelper.hide();
                        Log.d("Response", response.toString());

                        // Success is decided by the responseCode field in the body, not by the
                        // HTTP status; on success the dialog is given a runnable that finishes the
                        // activity, while on failure the screen stays open so the user can retry.
                        if (response.optInt("responseCode") == 200) {
                            DialogUtils.showAlertWithIcon(ApplyForLeaveActivity.this, "Leave Applied",
                                    response.optString("responseDescription"), "Ok", new Runnable() {
                                        @Override
                                        public void run() {
                                            finish();
                                        }
                                    }, true, true, R.drawable.applied);

                        } else {
                            DialogUtils.showAlertWithIcon(ApplyForLeaveActivity.this, "Failed",
                                    response.optString("responseDescription"), "Ok", null, true,
                                    true, R.drawable.rejected);
                        }
                    }
                }, false);

    }

    /**
     * Fetches the leave types for the session's company and fills the spinner from them.
     */
    public void loadLeaveTypes() {
        progressHelper.show();
        JSONObject params = new JSONObject();
        try {
            params.put("companyId", SessionManager.getCompanyId());
        } catch (Exception e) {
            e.printStackTrace();
        }

        SessionManager.getApiClient().sendRequest(SessionManager.getAuthToken(),
                "http://services.example:81/api/payroll/hrm/api/leave_type/v1/all_leave_types",
                StringUtils.METHOD_POST, params,
                new ApiClient.ResponseListener() {

                    @Override
                    public void onError(VolleyError error) {
                        progressHelper.hide();
                        // Same 401 handling as submitLeave, with an extra branch for a null error.
                        if (error != null) {
                            NetworkResponse errorBody = error.networkResponse;
                            if (errorBody != null && errorBody.statusCode == 401) {
                                DialogUtils.showAlert(ApplyForLeaveActivity.this, "Failed",
                                        "Unauthorized", "Ok", null, true, false);
                            } else {
                                DialogUtils.showAlert(ApplyForLeaveActivity.this, "Failed",
                                        getString(R.string.network_failed_message), "Ok", null,
                                        true, false);
                            }

                        } else {
                            DialogUtils.showAlert(ApplyForLeaveActivity.this, "Failed",
                                    getString(R.string.network_failed_message), "Ok", null, true,
                                    false);
                        }
                    }

                    @Override
                    public void onSuccess(JSONObject response) {
                        progressHelper.hide();
                        Log.d("Response", response.toString());

                        if (response.optInt("responseCode") == 200) {
                            // Missing data or list objects are skipped without a message, which
                            // leaves the spinner empty.
                            JSONObject data = response.optJSONObject("data");
                            if (data != null) {
                                JSONArray leave_types = data.optJSONArray("dtoObjectList");
                                if (leave_types != null) {
                                    for (int i = 0; i < leave_types.length(); i++) {
                                        JSONObject job = leave_types.optJSONObject(i);
                                        LeaveType leaveType = new LeaveType();
                                        // optInt yields 0 and optString an empty string when a key
                                        // is absent.
                                        leaveType.setId(job.optInt("id"));
                                        leaveType.setName(job.optString("name"));
                                        leaveType.setCode(job.optString("abbreviation"));
                                        // The account code is read from preferences on each pass;
                                        // a null code keeps every entry.
                                        final String data1 = PrefUtils.getString(ApplyForLeaveActivity.this,PrefUtils.KEY_ACCOUNT_CODE);
                                        if (data1!=null && data1.equalsIgnoreCase("14") && leaveType.getId()!=40 && leaveType.getId()!=98){
                                            // for code "14" only leave types 40 and 98 are offered
                                        }else{
                                            leaveTypes.add(leaveType);
                                            leaveTypeNames.add(leaveType.getName());
                                        }
                                    }
                                }
                            }
                            // The adapter is filled once after the loop, so the spinner receives
                            // all kept names together.
                            leaveTypeAdapter.addAll(leaveTypeNames);
                        } else {
                            DialogUtils.showAlert(ApplyForLeaveActivity.this, "Failed",
                                    response.optString("responseDescription"), "Ok", null, true,
                                    false);
                        }
                    }
                }, false);

    }

}
