/*
 * Shows an approver the pending attendance-correction requests, pages through them, and sends
 * approve, partial-approve or reject decisions. Every list load goes through
 * viewModel.loadAttendance with the shared query state fromDate, toDate, searchQuery, siteId and
 * filterId. A page-1 result replaces the list and a later page is appended, which the isAppending
 * flag tracks between the scroll listener and the LiveData observer. There is a setup order:
 * observeData in bindViews needs viewModel to exist, and setupAdapter needs the layoutManager and
 * scrollListener that setListeners creates. Leave trails and approval submissions call the API
 * client directly and report their outcome in dialogs.
 */
package com.gardavik.activities.hr.attendance;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.widget.AutoCompleteTextView;
import android.widget.ImageView;
import android.widget.PopupMenu;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.SearchView;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProviders;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.gardavik.activities.BaseActivity;
import com.gardavik.activities.WebViewActivity;
import com.gardavik.adapters.FilePreviewAdapter;
import com.gardavik.adapters.od.AttendanceRequestAdapter;
import com.gardavik.cleardekho.R;
import com.gardavik.constants.AppConstants;
import com.gardavik.repository.AttendanceRepository;
import com.gardavik.fragments.PhotoDialogFragment;
import com.gardavik.fragments.dialogs.ApproveMissAttendanceDialog;
import com.gardavik.fragments.dialogs.LeaveTrailDialog;
import com.gardavik.fragments.search.DeviceFilterFragment;
import com.gardavik.helpers.LoadingHelper;
import com.gardavik.listeners.EndlessScrollListener;
import com.gardavik.models.AttachedFile;
import com.gardavik.models.ProjectModels.FilterItem;
import com.gardavik.models.filter.FilterListModel;
import com.gardavik.models.hr.ApprovalData;
import com.gardavik.models.leave.LeaveRecord;
import com.gardavik.network.ApiClient;
import com.gardavik.util.DateUtils;
import com.gardavik.util.DialogUtils;
import com.gardavik.util.PrefUtils;
import com.gardavik.util.SessionManager;
import com.gardavik.util.StringUtils;
import com.gardavik.viewmodels.attendance.AttendanceViewModel3;
import com.gardavik.widgets.mothpicker.dialog.MonthPickerDialog;
import com.gardavik.widgets.mothpicker.dialog.MonthPickerDialog.OnMonthCancelListener;
import com.gardavik.widgets.mothpicker.dialog.MonthPickerDialog.OnMonthChangeListener;
import com.gardavik.widgets.mothpicker.dialog.MonthPickerDialog.OnMonthPickerDateSetListener;

import com.android.volley.VolleyError;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Clicks on the back icon, month text, site field, site clear icon and menu icon all arrive in
 * onClick, because setListeners registers the activity itself as their listener.
 */
public class ApproverPendingAttendanceActivity extends BaseActivity {

    /**
     * Year picked in the month dialog; it is only written there.
     */
    private int selectedYear;
    private SearchView searchView;
    /**
     * Month shown in the filter text, 1-based (January is 1), while Calendar and the picker use
     * 0-based months; setListeners and the picker both add 1 before storing.
     */
    private int selectedMonth = 0;
    private ImageView backIcon, siteClearIcon, menuIcon;
    private TextView toolbarTitle, calendarFilterText;
    private SwipeRefreshLayout refreshLayout;
    private AttendanceViewModel3 viewModel;
    private AutoCompleteTextView siteInput;
    /**
     * Formats the upper bound of the range, keeping the real hour and minute, for example the
     * current moment or 23:59 on a month's last day.
     */
    private SimpleDateFormat dateTimeFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm");
    /**
     * The time part is a quoted literal, so any date formatted with this pattern reads as midnight
     * whatever its hour and minute fields hold.
     */
    private SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd'T'00:00");
    /**
     * Inclusive month range sent with every load; setListeners first sets it to the current month,
     * and the month picker replaces it.
     */
    private String fromDate, toDate;
    private LoadingHelper progressHelper;
    /**
     * Free-text search sent with each load; the empty string means no text search.
     */
    private String searchQuery = "";
    /**
     * The adapter is built on this same list object, so the list must be changed in place and then
     * notified, not replaced, or the adapter keeps showing the old list.
     */
    ArrayList<ApprovalData> attendanceList;
    private RecyclerView recyclerView;
    private LinearLayoutManager layoutManager;
    private AttendanceRequestAdapter adapter;
    private RecyclerView.AdapterDataObserver dataObserver;
    private EndlessScrollListener scrollListener;
    private boolean isLoading;
    /**
     * True while a page after the first is being fetched, so its result is appended; the observer
     * and the error handler reset it.
     */
    private boolean isAppending = false;
    private ArrayList<FilterListModel> siteList;
    /**
     * Selected site id sent with each load; it is empty while no site is chosen.
     */
    private String siteId = "";
    private ArrayList<FilterItem> filterList;
    /**
     * Id of the status filter picked from the overflow menu; it is empty until the user picks one.
     */
    private String filterId = "";
    /**
     * Held as a field so the Cancel view inside the dialog can close it; it is assigned before
     * show, so the click can only come after assignment.
     */
    private AlertDialog filesDialog;

    public static Intent getStartIntent(Context context) {
        return new Intent(context, ApproverPendingAttendanceActivity.class);
    }

    /**
     * Finds the views, creates the lists, fills the site list from saved preferences and
     * preselects the session's site, then attaches the error and filter observers.
     */
    @Override
    public void bindViews() {
        filterList = new ArrayList<>();
        attendanceList = new ArrayList<>();
        progressHelper = new LoadingHelper(findViewById(R.id.root));
        siteInput = findViewById(R.id.atvSelectSite);
        siteClearIcon = findViewById(R.id.ivSiteClear);
        siteList = new ArrayList<>();
        refreshLayout = findViewById(R.id.swipe_refresh_hr_request_list);
        recyclerView = findViewById(R.id.rv_hr_request_list);
        toolbarTitle = findViewById(R.id.tv_toolbar_title);
        calendarFilterText = findViewById(R.id.tv_calender_filter);
        backIcon = findViewById(R.id.iv_toolbar_back_icon);
        searchView = findViewById(R.id.search_view);
        menuIcon = findViewById(R.id.iv_menu);
        toolbarTitle.setText("AR Requests");
        // siteList was just created above, so this check always passes here.
        if (this.siteList != null)
        {
            this.siteList.addAll(PrefUtils.getSavedSites(this));
            // This only sets siteId and the field text; the clear icon stays hidden for the
            // default site.
            selectDefaultSite(siteList);
        }
        // observeData reads viewModel, so the view model must be created before this method runs.
        observeData();


    }

    /**
     * Opens the searchable site sheet over the given list; a selection always writes the name into
     * siteView, and only mode 1 also stores the id, shows the clear icon and reloads page 1.
     */
    private void showSitePicker(final ArrayList<FilterListModel> list, final AutoCompleteTextView siteView, final int mode, String title) {
        DeviceFilterFragment deviceFilterFragment = new DeviceFilterFragment(ApproverPendingAttendanceActivity.this, list,title);
        deviceFilterFragment.setListener(new DeviceFilterFragment.OnDeviceSelectionListener() {
            @Override
            public void onDeviceSelected(FilterListModel device) {
                siteView.setText(device.getName());
                if(mode==1)
                {
                    siteClearIcon.setVisibility(View.VISIBLE);
                    siteId = device.getId();
                    System.out.println("siteListId" + siteId);
                    // The reload starts at page 1 with 50 rows and the other filters left
                    // unchanged, so the observer replaces the list (unless a later page is still
                    // pending).
                    viewModel.loadAttendance(ApproverPendingAttendanceActivity.this, 1, 50, fromDate, toDate, searchQuery, siteId, filterId);
                }
            }
        });
        deviceFilterFragment.show(this.getSupportFragmentManager(),DeviceFilterFragment.Companion.getTag());
    }

    /**
     * Empties the site text and id, hides the clear icon and reloads page 1 without a site filter.
     */
    private void clearSite(AutoCompleteTextView siteInput, ImageView icon) {
        siteInput.setText("");
        siteId = "";
        icon.setVisibility(View.GONE);
        viewModel.loadAttendance(ApproverPendingAttendanceActivity.this, 1, 50, fromDate, toDate, searchQuery, siteId, filterId);

    }

    /**
     * Compares each saved site's trimmed id, ignoring case, with the session's site id; if several
     * match, the last one wins, and if none match siteId stays empty.
     */
    private void selectDefaultSite(ArrayList<FilterListModel> list) {
        if (list != null && list.size() > 0) {
            for (int i = 0; i < list.size(); i++) {
                if (((list.get(i)).getId().trim()).equalsIgnoreCase(String.valueOf(SessionManager.getSiteId()).trim())) {
                    siteId = (list.get(i)).getId();
                    siteInput.setText((list.get(i)).getName());
                }
            }
        }
    }

    /**
     * With no saved sites a toast is shown instead of an empty picker.
     */
    private void openSiteSelector() {
        if (siteList != null && siteList.size() > 0) {
            showSitePicker(siteList, siteInput, 1,"Select Site");
        } else {
            Toast.makeText(this, "No Sites Available To Show", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Attaches the error and status-filter observers; the list observer itself is attached in
     * setupAdapter.
     */
    private void observeData() {
        viewModel.getErrorLiveData().observe(this, new Observer<String>() {
            @Override
            public void onChanged(String error) {
                progressHelper.hide();
                // Clearing the flag after a failed fetch lets the scroll listener ask for more
                // pages again.
                isAppending = false;
                DialogUtils.showError(ApproverPendingAttendanceActivity.this, error, null);
            }
        });
        viewModel.getFilterLiveData().observe(this, new Observer<ArrayList<FilterItem>>() {
            @Override
            public void onChanged(ArrayList<FilterItem> filterData) {
                progressHelper.hide();
                // Each emission is appended, not swapped in, so filterList grows by whatever the
                // view model sends; onClick builds the menu from it.
                filterList.addAll(filterData);
            }
        });

    }

    /**
     * Lets the user pick a month, then sets fromDate to the first day at midnight and toDate to
     * now for the current month, or to the last millisecond of any other month, and reloads page
     * 1.
     */
    private void showMonthPicker() {
        final Calendar today = Calendar.getInstance();

        int day = today.get(Calendar.DAY_OF_MONTH);
        int month = today.get(Calendar.MONTH);
        int year = today.get(Calendar.YEAR);

        final Calendar c = new GregorianCalendar();
        c.setTime(new Date());
        // One year ahead of today; only its year is used, as the picker's upper year bound.
        c.add(Calendar.YEAR, 1);

        int month_nxt = c.get(Calendar.MONTH);
        int year_nxt = c.get(Calendar.YEAR);

        MonthPickerDialog monthPickerDialog = new MonthPickerDialog(this, new OnMonthPickerDateSetListener() {
            @Override
            public void onDateSet(int selectedMonth, int selectedYear) {
                Log.d("Selected Year and Month", selectedYear + " " + selectedMonth);
                // The picker gives a 0-based month, set directly into Calendar.MONTH; for example
                // index 1 gives February, so fromDate becomes day 1 of February at 00:00.
                today.set(Calendar.YEAR, selectedYear);
                today.set(Calendar.MONTH, selectedMonth);
                today.set(Calendar.DAY_OF_MONTH, 1);
                today.set(Calendar.HOUR_OF_DAY, 00);
                today.set(Calendar.MINUTE, 00);
                today.set(Calendar.SECOND, 00);
                today.set(Calendar.MILLISECOND, 00);
                fromDate = dateFormat.format(today.getTime());
                Calendar today_check = Calendar.getInstance();
                // For the month in progress the range ends at the present moment, so no future
                // days are requested.
                if (today_check.get(Calendar.MONTH) == selectedMonth && today_check.get(Calendar.YEAR) == selectedYear) {
                    toDate = dateTimeFormat.format(today_check.getTime());
                } else {
                    // Day is set to 1 before changing year and month so that a day such as the
                    // 31st cannot roll into the next month when the target month is shorter.
                    today_check.set(Calendar.DAY_OF_MONTH, 1);
                    today_check.set(Calendar.YEAR, selectedYear);
                    today_check.set(Calendar.MONTH, selectedMonth);
                    // getActualMaximum follows the chosen month and year, so index 1 gives day 29
                    // in a leap year and day 28 otherwise.
                    today_check.set(Calendar.DAY_OF_MONTH, today_check.getActualMaximum(Calendar.DAY_OF_MONTH));
                    today_check.set(Calendar.HOUR_OF_DAY, 23);
                    today_check.set(Calendar.MINUTE, 59);
                    today_check.set(Calendar.SECOND, 59);
                    today_check.set(Calendar.MILLISECOND, 999);
                    toDate = dateTimeFormat.format(today_check.getTime());
                    Log.d("toDate", toDate);
                }
                // A new range always starts a fresh list, so the next result replaces the rows
                // rather than being appended.
                isAppending = false;
                ApproverPendingAttendanceActivity.this.selectedYear = selectedYear;
                ApproverPendingAttendanceActivity.this.selectedMonth = selectedMonth + 1;
                calendarFilterText.setText(DateUtils.getMonthName(ApproverPendingAttendanceActivity.this.selectedMonth));

                // The load runs only when an auth token is held; otherwise the dates and label
                // still change, but the list is not refetched.
                if (StringUtils.authToken != null && !StringUtils.authToken.isEmpty()) {
                    viewModel.loadAttendance(ApproverPendingAttendanceActivity.this, 1, 50, fromDate, toDate, searchQuery, siteId, filterId);
                }
            }
        }, year, month);

        monthPickerDialog.setMonth(2);
        monthPickerDialog.setMinYear(2017);
        // This second call sets the picker's starting month to the current month, overriding the
        // earlier setMonth(2).
        monthPickerDialog.setMonth(month);
        monthPickerDialog.setMaxYear(year_nxt);
        monthPickerDialog.setTitle("Select month");
        monthPickerDialog.setOnMonthChangeListener(new OnMonthChangeListener() {
            @Override
            public void onMonthChanged(int selectedMonth) {
                Log.d("Month Selected", "" + selectedMonth);
            }
        });

        monthPickerDialog.setOnYearChangeListener(new OnMonthCancelListener() {
            @Override
            public void onCancel(int selectedYear) {
            }
        });

        monthPickerDialog.build().show();
    }

    /**
     * One file opens directly, as an image preview or in the web view; any other count, including
     * zero, goes to the file-list dialog.
     */
    private void openAttachments(ArrayList<AttachedFile> files) {
        if (files.size() == 1) {
            String url = files.get(0).getPath();
            String fileName = files.get(0).getName();
            // Only the path's ending is checked, without a dot and case-sensitively, so a path
            // ending in JPG or in a word ending with png is handled differently from what the
            // letters suggest.
            if (url.endsWith("png") || url.endsWith("jpeg") || url.endsWith("jpg")) {

                PhotoDialogFragment fragment = new PhotoDialogFragment();
                Bundle args = new Bundle();
                args.putString("PATH", url);
                args.putString("TYPE", "1");
                fragment.setArguments(args);
                fragment.show(getSupportFragmentManager(), "ImagePreview");
            } else {
                Intent intent = new Intent(this, WebViewActivity.class);
                intent.putExtra("FILE_NAME", fileName);
                intent.putExtra("FILE_PATH", url);
                startActivity(intent);
            }

        } else {

            showAttachmentDialog(ApproverPendingAttendanceActivity.this, files);

        }
    }

    /**
     * Requests the approval trail for one application and shows it in LeaveTrailDialog, or an
     * alert when the trail is empty or the call fails.
     */
    public void fetchLeaveTrail(String appId, String siteId) {
        progressHelper.show();
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("userId", SessionManager.getUserId());
            // A null or empty siteId falls back to the session's site, so the request always
            // carries a site.
            if (!StringUtils.nullToEmpty(siteId).equals("")) {
                jsonObject.put("siteId", siteId.trim());
            } else {
                jsonObject.put("siteId", SessionManager.getSiteId());
            }
            jsonObject.put("companyId", SessionManager.getCompanyId());

            jsonObject.put("id", appId);
            jsonObject.put("getPending", true);
            jsonObject.put("userType", "ADMIN");
        } catch (Exception e) {
            e.printStackTrace();
        }
        String service = "http://api.example:81/api/payroll/missed_attendance/getTrailForAdmin";
        SessionManager.getApiClient().request(SessionManager.getSessionToken(), service, StringUtils.authToken, jsonObject, new ApiClient.ResponseListener() {
            @Override
            public void onError(VolleyError error) {
                progressHelper.hide();
                // A 401 gets its own Unauthorized message; any other failure, including one
                // without a network response, shows the generic network message.
                if (error.networkResponse != null && error.networkResponse.statusCode == 401) {
                    DialogUtils.showAlert(ApproverPendingAttendanceActivity.this, "Failed", "Unauthorized", "Ok", null, true, false);
                } else {
                    DialogUtils.showAlert(ApproverPendingAttendanceActivity.this, "Failed", ApproverPendingAttendanceActivity.this.getString(R.string.network_failed_message), "Ok", null, true, false);
                }
            }

            @Override
            public void onSuccess(final JSONObject response) {
                progressHelper.hide();
                Log.d("Response", response.toString());
                // Success is judged from the status field in the JSON body, not from the HTTP
                // code; a body without that field reads as 0 and takes the failure branch.
                if (response.optInt("status") == 200) {
                    JSONArray array = response.optJSONArray("data");
                    ArrayList<LeaveRecord> trailList = new ArrayList<>();

                    if (array != null) {
                        for (int i = 0; i < array.length(); i++) {
                            JSONObject entry = array.optJSONObject(i);
                            if (entry != null) {
                                LeaveRecord record = new LeaveRecord();
                                record.setId(entry.optInt("id"));
                                record.setActionDate(entry.optString("actionDate"));
                                // The same actionDate string fills the date, date-time and label
                                // fields; the record's own setters decide any formatting.
                                record.setActionDateTime(entry.optString("actionDate"));
                                record.setActionDateLabel(entry.optString("actionDate"));
                                record.setRemarks(entry.optString("remarks"));
                                record.setActionBy(entry.optString("actionBy"));
                                JSONObject statusObj = entry.optJSONObject("status");
                                // Entries without a status object keep the record's default status
                                // name and colour.
                                if (statusObj != null) {
                                    record.setStatusName(statusObj.optString("name"));
                                    record.setStatusColor(statusObj.optString("rgbCode"));
                                }
                                trailList.add(record);
                            }
                        }
                    }
                    // An empty data array, a missing array or one holding no objects all end in
                    // the No Leave Trail alert.
                    if (trailList.size() > 0) {
                        LeaveTrailDialog.newInstance(trailList, 3).
                                show(ApproverPendingAttendanceActivity.this.getSupportFragmentManager(), "Leave Trail");
                    } else {
                        DialogUtils.showAlert(ApproverPendingAttendanceActivity.this, "Leave Trail", "No Leave Trail Available!", "Ok", null, false, false);
                    }
                } else {
                    progressHelper.hide();
                    DialogUtils.showAlert(ApproverPendingAttendanceActivity.this, "Failed", response.optString("responseDescription"), "Ok", null, true, false);
                }
            }
        }, false);
    }

    @Override
    public void setupToolbar() {
    }

    /**
     * Builds the view model from a repository-backed factory before setContentView, then loads
     * page 1 right away if a token is present, or first validates the session.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        AttendanceViewModel3.ViewModelFactory factory = new AttendanceViewModel3.ViewModelFactory(
                new AttendanceRepository(this)
        );

        viewModel = ViewModelProviders.of(this, factory)
                .get(AttendanceViewModel3.class);
        setContentView(R.layout.activity_approve_pending_attendance);
        if (StringUtils.authToken != null && !StringUtils.authToken.isEmpty()) {
            viewModel.loadAttendance(ApproverPendingAttendanceActivity.this, 1, 50, fromDate, toDate, searchQuery, siteId, filterId);
            viewModel.subscribe(this);
        } else {
            // progressHelper is created in bindViews, so this branch relies on bindViews having
            // run before it.
            progressHelper.show();
            SessionManager.validateSession(this, new SessionManager.SessionCallback() {
                @Override
                public void onSuccess(String message) {

                    viewModel.loadAttendance(ApproverPendingAttendanceActivity.this, 1, 50, fromDate, toDate, searchQuery, siteId, filterId);
                    // The load and subscription happen only after the session check succeeds; on
                    // failure only a message is shown and the list stays empty.
                    viewModel.subscribe(ApproverPendingAttendanceActivity.this);
                }

                @Override
                public void onFailure(String message) {
                    progressHelper.hide();
                    DialogUtils.showMessage(ApproverPendingAttendanceActivity.this, message);
                }
            });
        }

    }

    /**
     * Each return from the stopped state reloads page 1 with the current range, search, site and
     * filter, so decisions made elsewhere appear in the list.
     */
    @Override
    protected void onRestart() {
        super.onRestart();
        if (StringUtils.authToken != null && !StringUtils.authToken.isEmpty()) {
            progressHelper.show();
            viewModel.loadAttendance(this, 1, 50, fromDate, toDate, searchQuery, siteId, filterId);
        }
    }

    /**
     * Wires the list: scrollListener and layoutManager come from setListeners, so that method must
     * run first, or these calls get null.
     */
    @Override
    public void setupAdapter() {
        recyclerView.addOnScrollListener(scrollListener);
        recyclerView.setLayoutManager(layoutManager);

        adapter = new AttendanceRequestAdapter(this, attendanceList, new AttendanceRequestAdapter.AttendanceActionListener() {


            @Override
            public void onAttachmentsClick(ArrayList<AttachedFile> list) {
                openAttachments(list);
            }

            @Override
            public void onLeaveTrailClick(String appId) {
                // The activity's selected siteId is passed, and fetchLeaveTrail falls back to the
                // session site when it is empty.
                fetchLeaveTrail(appId, siteId);

            }

            @Override
            public void onRejectClick(ApprovalData approvalData) {

                ApproveMissAttendanceDialog dialog = ApproveMissAttendanceDialog.newInstance();
                Bundle bundle = new Bundle();
                // CALLER_TYPE picks the dialog's action: 3 for reject here, 1 for approve and 2
                // for partial approval below; 3 is also the mode at which submitApproval uses the
                // reject endpoint.
                bundle.putInt("CALLER_TYPE", 3);
                bundle.putParcelable("DATA", approvalData);
                dialog.setArguments(bundle);
                dialog.show(ApproverPendingAttendanceActivity.this.getSupportFragmentManager(), "Reject Miss Attendance");

            }

            @Override
            public void onApproveClick(ApprovalData approvalData) {
                ApproveMissAttendanceDialog dialog = ApproveMissAttendanceDialog.newInstance();
                Bundle bundle = new Bundle();
                bundle.putInt("CALLER_TYPE", 1);
                bundle.putParcelable("DATA", approvalData);
                dialog.setArguments(bundle);
                dialog.show(ApproverPendingAttendanceActivity.this.getSupportFragmentManager(), "Approve Miss Attendance");
            }

            @Override
            public void onPartialApproveClick(ApprovalData approvalData) {
                ApproveMissAttendanceDialog dialog = ApproveMissAttendanceDialog.newInstance();
                Bundle bundle = new Bundle();
                bundle.putInt("CALLER_TYPE", 2);
                bundle.putParcelable("DATA", approvalData);
                dialog.setArguments(bundle);
                dialog.show(ApproverPendingAttendanceActivity.this.getSupportFragmentManager(), "Partially Approve Miss Attendance");

            }
        });
        recyclerView.setAdapter(adapter);
        // Both callbacks stop the refresh spinner and pass whether the adapter has rows, for
        // example false for zero rows, so the empty view matches the count.
        this.dataObserver = new RecyclerView.AdapterDataObserver() {
            @Override
            public void onChanged() {
                refreshLayout.setRefreshing(false);
                progressHelper.toggleEmptyView(adapter.getItemCount() != 0);
            }

            @Override
            public void onItemRangeInserted(int positionStart, int itemCount) {
                refreshLayout.setRefreshing(false);
                progressHelper.toggleEmptyView(adapter.getItemCount() != 0);
            }
        };

        adapter.registerAdapterDataObserver(this.dataObserver);
        viewModel.getAttendanceLiveData().observe(this, new Observer<List<ApprovalData>>() {
            @Override
            public void onChanged(List<ApprovalData> approvalData) {
                progressHelper.hide();
                // A non-appending result, from any page-1 load, clears the list and resets the
                // scroll listener's page count so paging starts over from the new first page.
                if (!isAppending) {
                    attendanceList.clear();
                    scrollListener.resetState();
                }
                // Appended pages are added after the existing rows, so with 50 rows shown, a
                // 50-row page 2 brings the list to 100.
                attendanceList.addAll(approvalData);
                adapter.notifyDataSetChanged();
                isLoading = false;
                isAppending = false;
            }
        });
    }

    /**
     * Builds a dialog listing every attachment; tapping one opens an image preview or the web view
     * by the same path-ending rule used in openAttachments.
     */
    public void showAttachmentDialog(Context context, ArrayList<AttachedFile> filePathArrayList) {
        LayoutInflater layoutInflater = LayoutInflater.from(context);
        View promptView = layoutInflater.inflate(R.layout.layout_popup_files, null);
        RecyclerView recyclerView = promptView.findViewById(R.id.popupFilesRecycler);
        TextView cancel = promptView.findViewById(R.id.tv_cancel);

        RecyclerView.Adapter<FilePreviewAdapter.FileViewHolder> adapter = new FilePreviewAdapter(context, filePathArrayList, new FilePreviewAdapter.FileClickListener() {
            @Override
            public void onFileClick(AttachedFile attachedFile) {
                String url = attachedFile.getPath();
                String fileName = attachedFile.getName();

                if (url.endsWith("png") || url.endsWith("jpeg") || url.endsWith("jpg")) {

                    PhotoDialogFragment fragment = new PhotoDialogFragment();
                    Bundle args = new Bundle();
                    args.putString("PATH", url);
                    args.putString("TYPE", "1");
                    fragment.setArguments(args);
                    fragment.show(ApproverPendingAttendanceActivity.this.getSupportFragmentManager(), "ImagePreview");
                } else {
                    Intent intent = new Intent(ApproverPendingAttendanceActivity.this, WebViewActivity.class);
                    intent.putExtra("FILE_NAME", fileName);
                    intent.putExtra("FILE_PATH", url);
                    startActivity(intent);
                }
            }
        });
        recyclerView.setLayoutManager(new LinearLayoutManager(context, LinearLayoutManager.VERTICAL, false));
        recyclerView.setAdapter(adapter);
        adapter.notifyDataSetChanged();

        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                filesDialog.cancel();
            }
        });

        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(context);
        alertDialogBuilder.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {

            }
        });

        alertDialogBuilder.setView(promptView);
        filesDialog = alertDialogBuilder.create();
        // The title feature is requested on the created dialog before show, the point at which
        // Android still accepts it.
        filesDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        filesDialog.getWindow().getAttributes().windowAnimations = R.drawable.dialog_bg_popup;
        // A transparent window background lets the inflated layout's own shape show instead of the
        // default dialog frame.
        filesDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        filesDialog.show();
    }

    /**
     * Sets the default range to the current month, registers the click, refresh, paging and search
     * handlers, and creates the layoutManager and scrollListener that setupAdapter needs.
     */
    @Override
    public void setListeners() {
        final Calendar today = Calendar.getInstance();
        int yearCurrent = today.get(Calendar.YEAR);
        // Stored 1-based for the label, so the current month's 0-based index plus 1; fromDate is
        // day 1 and toDate is this moment.
        selectedMonth = today.get(Calendar.MONTH) + 1;
        today.set(Calendar.DAY_OF_MONTH, 1);
        today.set(Calendar.HOUR, 00);
        today.set(Calendar.MINUTE, 00);
        today.set(Calendar.SECOND, 00);
        // dateFormat writes a literal 00:00, so the hour fields set above do not change fromDate.
        fromDate = dateFormat.format(today.getTime());
        siteClearIcon.setOnClickListener(this);
        siteInput.setOnClickListener(this);
        Calendar today_check = Calendar.getInstance();
        toDate = dateTimeFormat.format(today_check.getTime());
        calendarFilterText.setOnClickListener(this);
        calendarFilterText.setText(DateUtils.getMonthName(selectedMonth));
        backIcon.setOnClickListener(this);
        menuIcon.setOnClickListener(this);

        refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // The swipe spinner is stopped at once and progressHelper shows progress instead;
                // the search text is cleared, but month, site and status filter are kept.
                refreshLayout.setRefreshing(false);
                searchQuery = "";
                progressHelper.show();
                viewModel.loadAttendance(ApproverPendingAttendanceActivity.this, 1, 50, fromDate, toDate, searchQuery, siteId, filterId);
            }
        });
        this.layoutManager = new LinearLayoutManager(this);
        scrollListener = new EndlessScrollListener(this.layoutManager) {
            @Override
            public void onLoadMore(int page, int totalItemsCount, RecyclerView view) {

                // While a later page is still loading, further scroll triggers are ignored so the
                // same page is not requested twice.
                if (isAppending) {
                    return;
                }
                isLoading = true;
                isAppending = true;
                progressHelper.show();
                // The page number comes from EndlessScrollListener, and the page size stays 50 to
                // match every page-1 load.
                viewModel.loadAttendance(ApproverPendingAttendanceActivity.this, page, 50, fromDate, toDate, searchQuery, siteId, filterId);

            }
        };
        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextChange(String newText) {
                // Any typing hides the month label.
                calendarFilterText.setVisibility(View.GONE);
                return false;
            }

            @Override
            public boolean onQueryTextSubmit(String query) {
                // Only a submitted query changes searchQuery; typing alone does not trigger a
                // reload.
                searchQuery = query;
                Log.d("HRLeaveRequestActivity", searchQuery);

                if (StringUtils.authToken != null && !StringUtils.authToken.isEmpty()) {
                    progressHelper.show();
                    viewModel.loadAttendance(ApproverPendingAttendanceActivity.this, 1, 50, fromDate, toDate, searchQuery, siteId, filterId);
                }
                return false;
            }
        });

        // search_close_btn is the SearchView's built-in clear button, and setting this listener
        // replaces its default handling, so text and focus are cleared here by hand.
        ImageView searchClose = searchView.findViewById(R.id.search_close_btn);
        searchClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                searchQuery = "";
                if (StringUtils.authToken != null && !StringUtils.authToken.isEmpty()) {
                    progressHelper.show();
                    viewModel.loadAttendance(ApproverPendingAttendanceActivity.this, 1, 50, fromDate, toDate, searchQuery, siteId, filterId);
                }
                searchView.setQuery("", false);
                searchView.clearFocus();
            }
        });
    }

    /**
     * The menu icon builds its popup from filterList at the moment of the tap, so it is empty
     * until the filter observer has delivered items.
     */
    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.iv_toolbar_back_icon:
                onBackPressed();
                break;

            case R.id.tv_calender_filter:
                showMonthPicker();
                break;
            case R.id.atvSelectSite:
                openSiteSelector();
                break;

            case R.id.ivSiteClear:
                clearSite(siteInput, siteClearIcon);
                break;

            case R.id.iv_menu:
                PopupMenu popupMenu = new PopupMenu(ApproverPendingAttendanceActivity.this, menuIcon);
                for (int i = 0; i < filterList.size(); i++) {
                    // Item ids are index plus 1; the click handler matches by title, not by id.
                    popupMenu.getMenu().add(i, i + 1, i, filterList.get(i).getTitle());
                }


                popupMenu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
                    @Override
                    public boolean onMenuItemClick(MenuItem item) {

                        for (int i = 0; i < filterList.size(); i++) {
                            final FilterItem data = filterList.get(i);
                            // Titles are compared ignoring case; if two filters share a title,
                            // each triggers a load and the last one's id stays in filterId.
                            if (item.getTitle().toString().equalsIgnoreCase(data.getTitle())) {
                                filterId = data.getId();
                                viewModel.loadAttendance(ApproverPendingAttendanceActivity.this, 1, 50, fromDate, toDate, searchQuery, siteId, data.getId());
                            }
                        }
                        return false;
                    }
                });

                popupMenu.show();
                break;
        }
    }

    /**
     * Sends a decision for one application to the reject endpoint when mode is 3 and to the
     * approve endpoint otherwise, with actionId as the status; on success it shows a status dialog
     * whose Ok reloads page 1.
     */
    public void submitApproval(String appId, String remarks, String actionId, String days, int mode) {
        progressHelper.show();
        String service = "";
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("id", appId);
            jsonObject.put("userId", SessionManager.getUserId());
            jsonObject.put("companyId", SessionManager.getCompanyId());
            // The session's site is sent here, not the site chosen in the picker.
            jsonObject.put("siteId", SessionManager.getSiteId());
            jsonObject.put("remarks", remarks);
            jsonObject.put("statusId", actionId);
            jsonObject.put("approveDuration", days);
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (mode == 3) {
            service = "http://api.example:81/api/payroll/missed_attendance/rejectMissAtt";
        } else {
            service = "http://api.example:81/api/payroll/missed_attendance/approveMissAtt";
        }
        SessionManager.getApiClient().request(SessionManager.getSessionToken(), service, StringUtils.authToken, jsonObject, new ApiClient.ResponseListener() {
            @Override
            public void onError(VolleyError error) {
                progressHelper.hide();
                // A 401 shows Unauthorized; any other failure shows the Volley error's own message
                // text.
                if (error.networkResponse != null && error.networkResponse.statusCode == 401) {
                    DialogUtils.showMessage(ApproverPendingAttendanceActivity.this, "Unauthorized");
                } else {
                    DialogUtils.showMessage(ApproverPendingAttendanceActivity.this, error.getMessage());
                }
            }

            @Override
            public void onSuccess(final JSONObject response) {
                progressHelper.hide();
                Log.d("Response", response.toString());
                if (response.optInt("status") == 200) {
                    String msg = "Request has been approved.";
                    String type = "Approved";
                    int icon = R.drawable.info_warning;
                    // actionId is compared with the string form of each status's order number; a
                    // value matching none of the three falls through to the approved text with the
                    // warning icon.
                    if (actionId.equals("" + AppConstants.StatusType.APPROVED.getOrder())) {
                        msg = "Request has been approved.";
                        type = "Approved";
                        icon = R.drawable.approved;
                    } else if (actionId.equals("" + AppConstants.StatusType.REJECTED.getOrder())) {
                        msg = "Request has been rejected.";
                        type = "Rejected";
                        icon = R.drawable.rejected;
                    } else if (actionId.equals("" + AppConstants.StatusType.Partially_approved.getOrder())) {
                        msg = "Request has been partially approved.";
                        type = "Partially Approved";
                        icon = R.drawable.partially;
                    } else {
                        msg = "Request has been approved.";
                        type = "Approved";
                        icon = R.drawable.info_warning;
                    }
                    // The reload runs only after the user taps Ok, so the decided request
                    // disappears from the list after the dialog closes.
                    DialogUtils.showDialogWithIcon(ApproverPendingAttendanceActivity.this, type, msg, "Ok", new Runnable() {
                        @Override
                        public void run() {
                            progressHelper.show();
                            viewModel.loadAttendance(ApproverPendingAttendanceActivity.this, 1, 50, fromDate, toDate, searchQuery, siteId, filterId);

                        }
                    }, false, true, icon);
                } else {
                    DialogUtils.showMessage(ApproverPendingAttendanceActivity.this, response.optString("responseDescription"));
                }
            }
        }, false);
    }
}
