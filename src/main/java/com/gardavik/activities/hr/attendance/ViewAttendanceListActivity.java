/*
 * Shows one user's attendance for a chosen month, as a calendar grid or as a list, behind a
 * switch. On create it sets the month to the current one, starts a POST request for that month and
 * attaches the calendar fragment. The month label reopens a month picker, which refuses future
 * months and otherwise stores the choice and fetches again. Each successful response refills the
 * one shared attendanceList and pushes it into both fragments, so switching views only swaps which
 * fragment is attached and shows the same records.
 */
package com.gardavik.activities.hr.attendance;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;
import androidx.databinding.DataBindingUtil;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import com.gardavik.activities.hr.attendance.fragments.AttendanceCalendarFragment;
import com.gardavik.activities.hr.attendance.fragments.AttendanceListFragment;
import com.gardavik.cleardekho.R;
import com.gardavik.databinding.ActivityViewAttendanceListBinding;
import com.gardavik.helpers.LoadingHelper;
import com.gardavik.models.attendance.AttendanceData;
import com.gardavik.network.ApiClient;
import com.gardavik.util.DateUtils;
import com.gardavik.util.DialogUtils;
import com.gardavik.util.SessionManager;
import com.gardavik.util.StringUtils;
import com.gardavik.widgets.mothpicker.dialog.MonthPickerDialog;

import com.android.volley.VolleyError;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public final class ViewAttendanceListActivity extends AppCompatActivity implements View.OnClickListener {

    /**
     * Single shared factory instance; its constructor is private, so intents for this screen come
     * from here or from getStartIntent.
     */
    public static final com.gardavik.activities.hr.attendance.ViewAttendanceListActivity.AttendanceIntentFactory factory =
            new com.gardavik.activities.hr.attendance.ViewAttendanceListActivity.AttendanceIntentFactory();
    private ActivityViewAttendanceListBinding binding;
    private ArrayList<AttendanceData> attendanceList;
    private MonthPickerDialog monthPicker;
    private int selectedYear;
    private int selectedMonth;
    private LoadingHelper loader;

    /**
     * Both fragments are created once per activity instance and kept across view switches, so
     * records pushed into one while it is detached are still there when it is shown again.
     */
    private AttendanceListFragment listFragment = new AttendanceListFragment();
    private AttendanceCalendarFragment gridFragment = new AttendanceCalendarFragment();

    public static final Intent getStartIntent(Context context) {
        return factory.buildIntent(context);
    }

    public final int getSelectedMonth() {
        return selectedMonth;
    }

    public final int getSelectedYear() {
        return selectedYear;
    }

    public final ArrayList<AttendanceData> getAttendanceList() {
        return attendanceList;
    }

    /**
     * Needs binding to be set, because it writes the month label and builds the loader from the
     * inflated root, and it must create loader before fetchAttendance calls loader.show().
     */
    public final void initDefaults() {
        attendanceList = new ArrayList<>();

        java.util.Calendar calendar = java.util.Calendar.getInstance();
        selectedYear = calendar.get(java.util.Calendar.YEAR);
        // Calendar.MONTH counts from 0, so adding 1 keeps selectedMonth in the 1 to 12 range used
        // for the label and for the request body.
        selectedMonth = calendar.get(java.util.Calendar.MONTH) + 1;

        loader = new LoadingHelper(findViewById(R.id.root));

        binding.selectedMonthText.setText(DateUtils.getMonthName(selectedMonth));

        fetchAttendance(this, selectedYear, selectedMonth);
    }

    public final void setClickListeners() {
        binding.backButton.setOnClickListener(this);
        binding.selectedMonthText.setOnClickListener(this);
        binding.viewSwitch.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // Dispatches by comparing the clicked view with the bound views; a view not registered in
        // setClickListeners falls through and does nothing.
        if (v == binding.selectedMonthText) {
            showMonthPicker();
        } else if (v == binding.backButton) {
            onBackPressed();
        } else if (v == binding.viewSwitch) {
            switchFragment();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The binding is assigned before initDefaults and setClickListeners, which both read its
        // views.
        this.binding = DataBindingUtil.setContentView(this, R.layout.activity_hr_view_attendance_list);
        initDefaults();
        setClickListeners();
        // The fetch started in initDefaults is asynchronous, so the calendar here gets whatever
        // attendanceList holds at this moment; the response later updates both fragments.
        showFragment(gridFragment, 1);
    }

    // type 1 shows the calendar fragment, any other value the list fragment
    private final void showFragment(Fragment fragment, int type) {
        // Replaces whatever fragment is in frameContainer, so exactly one of the two views is
        // attached at a time.
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        transaction.replace(R.id.frameContainer, fragment);
        transaction.commit();

        if (type == 1) {
            gridFragment.updateRecords(attendanceList, selectedMonth, selectedYear);
        } else {
            listFragment.updateRecords(attendanceList);
        }
    }

    // Both fragments show their empty state whatever the flag says; updateRecords then sets it from the records
    private final void setFragmentsLoading(boolean loading) {
        listFragment.setLoading(false);
        gridFragment.setLoading(false);
    }

    private final void showMonthPicker() {
        java.util.Calendar calendar = java.util.Calendar.getInstance();
        calendar.get(java.util.Calendar.DAY_OF_MONTH);
        int monthCurrent = calendar.get(java.util.Calendar.MONTH);
        int yearCurrent = calendar.get(java.util.Calendar.YEAR);

        // The picker reports a month counted from 0, the same scale as Calendar.MONTH, which is
        // why month + 1 is used for both the comparison and the stored value.
        monthPicker = new MonthPickerDialog(this, (month, year) -> {
            Log.d("Selected Year and Month", year + " " + month);
            calendar.set(java.util.Calendar.YEAR, year);
            calendar.set(java.util.Calendar.MONTH, month + 1);
            calendar.set(java.util.Calendar.DATE, 0);
            calendar.set(java.util.Calendar.HOUR_OF_DAY, 0);
            calendar.set(java.util.Calendar.MINUTE, 0);
            calendar.set(java.util.Calendar.SECOND, 0);
            calendar.set(java.util.Calendar.MILLISECOND, 0);
            // Rejects any later year, or a later month in the current year; for example with
            // monthCurrent 2, picking month 3 in the same year compares 4 > 3 and shows the error.
            if (year > yearCurrent || (year == yearCurrent && month + 1 > monthCurrent + 1)) {
                // Choosing retry on the error dialog opens a fresh picker, so the user stays in
                // the loop until a past or current month is picked.
                DialogUtils.showErrorWithRetry(this, "Selected Month Cannot Be Greater than Current Month", () -> {
                    showMonthPicker();
                });
            } else {
                // Year and month are stored only after the check passes, so a rejected choice
                // leaves the previous selection and label in place.
                selectedYear = year;
                selectedMonth = month + 1;
                binding.selectedMonthText.setText(DateUtils.getMonthName(selectedMonth));
                fetchAttendance(this, year, selectedMonth);
            }
        }, yearCurrent, monthCurrent);

        // Opens the picker positioned on the current month and year rather than on the last
        // selected month.
        monthPicker.setMonth(monthCurrent);
        monthPicker.setYear(yearCurrent);
        monthPicker.setTitle("Select month");
        monthPicker.setOnMonthChangeListener((month) -> {
            Log.d("Month Selected", "" + month);
        });

        monthPicker.setOnDismissListener((i) -> {
        });
        monthPicker.create().show();
    }

    private final void switchFragment() {
        // Checked switch shows the list (type 2), unchecked shows the calendar (type 1), matching
        // the type rule in showFragment.
        if (binding.viewSwitch.isChecked()) {
            showFragment(listFragment, 2);
        } else {
            showFragment(gridFragment, 1);
        }
    }

    /**
     * Sends the session's user, company and site ids with the 1-based month and year as a JSON
     * body; the outcome arrives later in the listener, which updates the fragments or shows a
     * dialog.
     */
    private final void fetchAttendance(Context context, int year, int month) {
        loader.show();
        JSONObject jsonObject = new JSONObject();
        // If a put throws, the stack trace is printed and the request is still sent with whatever
        // fields were already added.
        try {
            jsonObject.put("userId", SessionManager.getUserId());
            jsonObject.put("companyId", SessionManager.getCompanyId());
            jsonObject.put("siteId", SessionManager.getSiteId());
            jsonObject.put("month", month);
            jsonObject.put("year", year);
        } catch (Exception e) {
            e.printStackTrace();
        }

        SessionManager.getApiClient().request(
                SessionManager.getAuthToken(),
                "http://api.example:81/api/payroll/v1/user/attendance/year/month/details",
                StringUtils.METHOD_POST,
                jsonObject,
                new ApiClient.ResponseListener() {
                    @Override
                    public void onResponse(JSONObject response) {
                        loader.hide();
                        Log.d("Response", response.toString());

                        // Success is decided by the responseCode field inside the JSON body, not
                        // the HTTP status; a missing field reads as 0 and leads to the failure
                        // dialog.
                        if (response.optInt("responseCode") == 200) {
                            JSONObject dataObj = response.optJSONObject("data");
                            if (dataObj != null) {
                                JSONObject leaveDetails = dataObj.optJSONObject("leaveDetails");
                                if (leaveDetails != null) {
                                    leaveDetails.optInt("presentDays");
                                    leaveDetails.optInt("totalLeave");
                                }

                                JSONArray array = dataObj.optJSONArray("attendance");
                                // The list is emptied before parsing, so records from a previously
                                // fetched month never mix with the new ones.
                                attendanceList.clear();

                                if (array != null) {
                                    int length = array.length();
                                    int i = 0;
                                    // Walks every array index; entries that are not JSON objects
                                    // make optJSONObject return null and are skipped without
                                    // stopping the loop.
                                    while (i < length) {
                                        int next = i + 1;
                                        JSONObject record = array.optJSONObject(i);
                                        if (record != null) {
                                            AttendanceData data = new AttendanceData();
                                            data.setId(record.optString("id"));
                                            data.setDate(record.optString("date"));
                                            data.setShift(record.optString("shift"));
                                            data.setInTime(record.optString("inTime"));
                                            data.setOutTime(record.optString("outTime"));
                                            data.setWorkingHours(record.optString("workingHours"));
                                            data.setLateHours(record.optString("lateHours"));
                                            data.setWorkType(record.optString("workType"));
                                            // The readable status text and the numeric statusId
                                            // are kept separately on each record.
                                            data.setStatusText(record.optString("status"));
                                            data.setStatus(record.optInt("statusId"));
                                            attendanceList.add(data);
                                        }
                                        i = next;
                                    }

                                    if (attendanceList != null && attendanceList.size() > 0) {
                                        setFragmentsLoading(true);
                                    } else {
                                        setFragmentsLoading(false);
                                        // With zero records the loader is also told about the
                                        // empty state, beside the fragments.
                                        loader.setEmptyState(false);
                                    }
                                    // Passes the month and year this request was made for, not the
                                    // current fields, so the grid is laid out for the month the
                                    // records belong to.
                                    gridFragment.updateRecords(attendanceList, month, year);
                                    listFragment.updateRecords(attendanceList);
                                }
                            }
                        } else {
                            // Shows the server's responseDescription, which is empty text if the
                            // field is absent.
                            DialogUtils.showDialog(
                                    ViewAttendanceListActivity.this,
                                    "Failed",
                                    response.optString("responseDescription"),
                                    "Ok",
                                    null,
                                    true,
                                    false
                            );
                            setFragmentsLoading(false);
                        }
                    }

                    @Override
                    public void onError(VolleyError error) {
                        loader.hide();
                        // Transport failures also clear the fragments' loading state, so neither
                        // view keeps a loading indicator after an error.
                        setFragmentsLoading(false);

                        // 401 gets an Unauthorized dialog, 426 an update prompt, and any other
                        // status or a failure with no network response, such as a timeout, gets
                        // the generic message.
                        if (error.networkResponse != null && error.networkResponse.statusCode == 401) {
                            DialogUtils.showDialog(
                                    ViewAttendanceListActivity.this,
                                    "Failed",
                                    "Unauthorized",
                                    "Ok",
                                    null,
                                    true,
                                    false
                            );
                        } else if (error.networkResponse != null && error.networkResponse.statusCode == 426) {
                            DialogUtils.showUpdateDialog(context);
                        } else {
                            DialogUtils.showDialog(
                                    ViewAttendanceListActivity.this,
                                    "Failed",
                                    "Something went wrong!",
                                    "Ok",
                                    null,
                                    true,
                                    false
                            );
                        }
                    }
                },
                false
        );
    }

    public static final class AttendanceIntentFactory {
        private AttendanceIntentFactory() {}

        /**
         * Targets this activity class explicitly; no extras are added, so the month always starts
         * at the current one.
         */
        public final Intent buildIntent(Context context) {
            return new Intent(context, ViewAttendanceListActivity.class);
        }
    }
}
