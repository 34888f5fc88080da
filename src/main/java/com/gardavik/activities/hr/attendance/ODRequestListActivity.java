/*
 * Shows an approver a paged list of OD requests, filtered by month, status, site and search text,
 * and lets the approver approve or reject each one. Every filter change calls
 * viewModel.loadRequests with page 1 and the shared fields startDate, endDate, userRole,
 * statusFilter, searchQuery and siteId; the endless scroll listener asks for later pages with the
 * same fields. Results arrive through the requests LiveData observer, which either replaces or
 * extends the requests list, depending on isPageLoading, and inserts a header row before each
 * group. Approve and reject post to the authorize endpoint, then reload page 1 once the result
 * dialog is dismissed.
 */
package com.gardavik.activities.hr.attendance;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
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

import com.android.volley.VolleyError;
import com.gardavik.activities.BaseActivity;
import com.gardavik.adapters.od.OdRequestAdapter;
import com.gardavik.cleardekho.R;
import com.gardavik.constants.AppConstants;
import com.gardavik.repository.AttendanceRepository;
import com.gardavik.fragments.search.DeviceFilterFragment;
import com.gardavik.helpers.LoadingHelper;
import com.gardavik.listeners.EndlessScrollListener;
import com.gardavik.models.hr.OdRequest;
import com.gardavik.models.filter.FilterListModel;
import com.gardavik.network.ApiClient;
import com.gardavik.util.DateUtils;
import com.gardavik.util.DialogUtils;
import com.gardavik.util.PrefUtils;
import com.gardavik.util.SessionManager;
import com.gardavik.util.StringUtils;
import com.gardavik.viewmodels.hr.AttendanceViewModel2;
import com.gardavik.widgets.mothpicker.dialog.MonthPickerDialog;
import com.gardavik.widgets.mothpicker.dialog.MonthPickerDialog.OnMonthCancelListener;
import com.gardavik.widgets.mothpicker.dialog.MonthPickerDialog.OnMonthChangeListener;
import com.gardavik.widgets.mothpicker.dialog.MonthPickerDialog.OnMonthPickerDateSetListener;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TreeMap;

import org.json.JSONObject;

/**
 * Implements the popup-menu listener so that the status menu opened from onClick sends each choice
 * to onMenuItemClick.
 */
public class ODRequestListActivity extends BaseActivity implements PopupMenu.OnMenuItemClickListener {

    private ImageView backIcon, menuIcon, clearSiteIcon;
    private TextView titleText, dateFilterText;
    /**
     * Holds the adapter's rows, header rows included; the adapter is built on this same list, so
     * it is cleared and refilled in place rather than replaced.
     */
    private ArrayList<OdRequest> requests;
    private RecyclerView recyclerView;
    private LoadingHelper progressOverlay;
    private SwipeRefreshLayout swipeRefresh;
    private OdRequestAdapter adapter;
    private EndlessScrollListener scrollListener;
    private LinearLayoutManager layoutManager;
    /**
     * isPageLoading is true only while a scroll-triggered page is in flight: the LiveData observer
     * reads it to append instead of replace, and onLoadMore uses it to drop extra triggers;
     * isScrollLoading is set and cleared alongside it but is not read in this class.
     */
    private boolean isScrollLoading, isPageLoading = false;
    private RecyclerView.AdapterDataObserver dataObserver;
    /**
     * startDate and endDate use the yyyy-MM-dd pattern of dateFormat; userRole and statusFilter
     * get their values in setListeners.
     */
    private String userRole, statusFilter, startDate, endDate;
    private SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd", Locale.US);
    /**
     * selectedMonth is 1-based (1 to 12), unlike Calendar.MONTH, and is what DateUtils.formatMonth
     * receives for the filter label.
     */
    private int selectedMonth = 0, selectedYear;
    private SearchView searchView;
    private String searchQuery = "";
    private AutoCompleteTextView siteInput;
    /**
     * Empty until a site matches the session site or the user picks one; clearSiteInput sets it
     * back to empty and reloads with it.
     */
    private String siteId = "";
    private AttendanceViewModel2 viewModel;
    private ArrayList<FilterListModel> sites;

    public static Intent createIntent(Context context) {
        return new Intent(context, ODRequestListActivity.class);
    }

    /**
     * Matches each site id against the session site id, trimmed and case-insensitive; the loop
     * does not break, so when several ids match the last one sets siteId and the visible text, and
     * a null or empty list leaves both untouched.
     */
    private void preselectUserSite(ArrayList<FilterListModel> sites) {
        if (sites != null && sites.size() > 0) {
            for (int i = 0; i < sites.size(); i++) {
                if (sites.get(i).getId().trim()
                        .equalsIgnoreCase(String.valueOf(SessionManager.getSiteId()).trim())) {
                    siteId = sites.get(i).getId();
                    siteInput.setText(sites.get(i).getName());
                }
            }
        }
    }

    /**
     * Passes type 1 so that a selection in the dialog also stores siteId, shows the clear icon and
     * reloads; with no stored sites only a toast appears.
     */
    private void showSitePicker() {
        if (this.sites != null && this.sites.size() > 0) {
            openSiteDialog(sites, siteInput, 1, "Select Site");
        } else {
            Toast.makeText(this, "No Sites Available To Show", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Besides showing the message, the error observer clears both loading flags, so a failed page
     * request does not leave onLoadMore blocked by isPageLoading.
     */
    private void observeErrors() {
        viewModel.getErrorLiveData().observe(this, new Observer<String>() {
            @Override
            public void onChanged(String error) {
                swipeRefresh.setRefreshing(false);
                progressOverlay.hideLoading();
                isScrollLoading = false;
                isPageLoading = false;
                DialogUtils.showError(ODRequestListActivity.this,error);
            }
        });
    }

    /**
     * The dialog opens on the current month and year, and its maximum year is one year ahead;
     * maxMonth is computed but only the year is handed to the dialog.
     */
    private void showMonthPicker() {
        final Calendar c = Calendar.getInstance();

        int currDay = c.get(Calendar.DAY_OF_MONTH);
        int currMonth = c.get(Calendar.MONTH);
        int currYear = c.get(Calendar.YEAR);
        Calendar cal = new GregorianCalendar();
        cal.setTime(new Date());
        cal.add(Calendar.YEAR, 1);
        int maxMonth = cal.get(Calendar.MONTH);
        int maxYear = cal.get(Calendar.YEAR);
        MonthPickerDialog pickerDialog = new MonthPickerDialog(this, new OnMonthPickerDateSetListener() {
            @Override
            public void onDateSet(int selectedMonth, int selectedYear) {
                // The picker month is treated as 0-based: it is compared with Calendar.MONTH below
                // and stored plus one, so a returned 1 becomes selectedMonth 2, and startDate is
                // the first of that month at midnight.
                Log.d("Selected Year and Month", selectedYear + " " + selectedMonth);
                c.set(Calendar.YEAR, selectedYear);
                c.set(Calendar.MONTH, selectedMonth);
                c.set(Calendar.DAY_OF_MONTH, 1);
                c.set(Calendar.HOUR_OF_DAY, 0);
                c.set(Calendar.MINUTE, 0);
                c.set(Calendar.SECOND, 0);
                c.set(Calendar.MILLISECOND, 0);
                // Cleared so that the response replaces the list instead of being appended as a
                // further page.
                isPageLoading = false;
                ODRequestListActivity.this.selectedYear = selectedYear;
                ODRequestListActivity.this.selectedMonth = selectedMonth + 1;
                ODRequestListActivity.this.startDate = dateFormat.format(c.getTime());

                // For a month other than the current one, the range ends at the last moment of that month
                Calendar cal = Calendar.getInstance();
                // For the current month cal stays at the present moment, so the range runs from
                // the first of the month up to today, the same default that bindViews sets.
                if (cal.get(Calendar.MONTH) != selectedMonth || cal.get(Calendar.YEAR) != selectedYear) {
                    cal.set(Calendar.DATE, 1);
                    cal.set(Calendar.YEAR, selectedYear);
                    cal.set(Calendar.MONTH, selectedMonth);
                    // DATE is set to 1 before the year and month change so that a day such as 31
                    // cannot roll into the following month when the target month is shorter; only
                    // then is the last day taken from getActualMaximum.
                    cal.set(Calendar.DATE, cal.getActualMaximum(Calendar.DAY_OF_MONTH));
                    cal.set(Calendar.HOUR_OF_DAY, 23);
                    cal.set(Calendar.MINUTE, 59);
                    cal.set(Calendar.SECOND, 59);
                    cal.set(Calendar.MILLISECOND, 999);
                }
                ODRequestListActivity.this.endDate = dateFormat.format(cal.getTime());

                // Uses the 1-based field, so the label matches the month just picked.
                dateFilterText.setText(DateUtils.formatMonth(ODRequestListActivity.this.selectedMonth));
                // Without a session token no request is made, but the dates and label are still
                // updated and will be used by the next load.
                if (StringUtils.token != null && !StringUtils.token.isEmpty()) {
                    viewModel.loadRequests(ODRequestListActivity.this, 1, ODRequestListActivity.this.startDate, ODRequestListActivity.this.endDate, userRole, statusFilter, searchQuery, siteId);
                }
            }
        }, currYear, currMonth);
        pickerDialog.setMonth(6);
        pickerDialog.setYear(currYear);
        pickerDialog.setMonth(currMonth);
        pickerDialog.setMaxYear(maxYear);
        pickerDialog.setTitle("Select month");
        pickerDialog.setOnMonthChangeListener(new OnMonthChangeListener() {
            @Override
            public void onMonthChanged(int selectedMonth) {
                Log.d("Month Selected", "" + selectedMonth);
            }
        });
        pickerDialog.setOnMonthCancelListener(new OnMonthCancelListener() {
            @Override
            public void onCancel(int selectedMonth) {
            }
        });
        // build() produces the dialog that is then shown; the change and cancel listeners only log
        // or do nothing.
        pickerDialog.build().show();
    }

    /**
     * Fills the dropdown with site names in the same order as sites, opens suggestions after one
     * typed character, and preselects the session site by the same trimmed, case-insensitive id
     * match as preselectUserSite.
     */
    private void setupSiteAutoComplete(ArrayList<FilterListModel> sites, AutoCompleteTextView autoCompleteTextView) {
        ArrayList<String> codes = new ArrayList<>();
        if (sites != null) {
            for (int i = 0; i < sites.size(); i++) {
                codes.add(sites.get(i).getName());
            }
        }
        ArrayAdapter<String> adapter = new ArrayAdapter<>(this, android.R.layout.simple_dropdown_item_1line, codes);
        autoCompleteTextView.setAdapter(adapter);
        autoCompleteTextView.setThreshold(1);


        for (int i = 0; i < sites.size(); i++) {
            if (sites.get(i).getId().trim()
                    .equalsIgnoreCase(String.valueOf(SessionManager.getSiteId()).trim())) {
                siteId = sites.get(i).getId();
                autoCompleteTextView.setText(sites.get(i).getName());
            }
        }

        // The dropdown is shown on every focus change, whether the field gains or loses focus.
        autoCompleteTextView.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                autoCompleteTextView.showDropDown();
            }
        });

        autoCompleteTextView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
                // The selection is resolved by matching the field text to a site name,
                // case-insensitively, rather than by position, because position indexes the
                // adapter's filtered list and not sites; if two sites share a name, the last one
                // wins.
                for (int i = 0; i < sites.size(); i++) {
                    if (autoCompleteTextView.getText().toString().equalsIgnoreCase(sites.get(i).getName())) {
                        siteId = sites.get(i).getId();
                    }
                }
                System.out.println("siteListId" + siteId);
                // Reloads page 1 with the new siteId; unlike the other reload paths this one does
                // not check the token first.
                viewModel.loadRequests(ODRequestListActivity.this, 1, ODRequestListActivity.this.startDate, ODRequestListActivity.this.endDate, userRole, statusFilter, searchQuery, siteId);
            }
        });
    }

    /**
     * Only type 1 changes siteId and reloads; any other type just copies the chosen name into the
     * field.
     */
    private void openSiteDialog(ArrayList<FilterListModel> sites, AutoCompleteTextView siteAutoComplete, int type, String title) {
        DeviceFilterFragment fragment = new DeviceFilterFragment(ODRequestListActivity.this, sites, title);
        fragment.setListener(new DeviceFilterFragment.OnDeviceSelectionListener() {
            @Override
            public void onDeviceSelected(FilterListModel model) {
                siteAutoComplete.setText(model.getName());
                if (type == 1) {
                    clearSiteIcon.setVisibility(View.VISIBLE);
                    siteId = model.getId();
                    System.out.println("siteListId" + siteId);
                    viewModel.loadRequests(ODRequestListActivity.this, 1, startDate, endDate, userRole, statusFilter, searchQuery, siteId);
                }
            }
        });
        fragment.show(getSupportFragmentManager(), DeviceFilterFragment.Companion.getTag());
    }

    /**
     * An empty siteId is sent as the site filter, and the clear icon is hidden until a site is
     * picked again through the dialog.
     */
    private void clearSiteInput(AutoCompleteTextView autoCompleteTextView, ImageView clearSiteIcon) {
        autoCompleteTextView.setText("");
        siteId = "";
        clearSiteIcon.setVisibility(View.GONE);
        viewModel.loadRequests(ODRequestListActivity.this, 1, startDate, endDate, userRole, statusFilter, searchQuery, siteId);
    }


    /**
     * Relies on layoutManager and scrollListener, which are created in setListeners, so
     * setListeners has to run before this method.
     */
    @Override
    public void setupAdapter() {
        recyclerView.addOnScrollListener(scrollListener);
        recyclerView.setLayoutManager(layoutManager);
        adapter = new OdRequestAdapter(this, requests, new OdRequestAdapter.OdRequestActionListener() {
            @Override
            public void onApprove(OdRequest request) {
                DialogUtils.showConfirmation(ODRequestListActivity.this, "Confirmation", "Do you want to approve OD request?", "Yes", new Runnable() {
                    @Override
                    public void run() {
                        // Stays 0 when the duration is missing, the literal text "null", or fails
                        // to parse, so the request is still sent with "0.0".
                        float duration = 0;
                        // Duration arrives as "hours:minutes" and is sent as decimal hours
                        if (request.getDuration() != null && !request.getDuration().isEmpty() && !request.getDuration().equalsIgnoreCase("null")) {
                            try {
                                String[] parts = request.getDuration().split(":");
                                // Hours plus minutes over 60: "2:30" gives 2 + 30/60 = 2.5 and
                                // "1:05" gives about 1.083; text without a colon throws on
                                // parts[1] and is caught, leaving 0.
                                duration = Integer.parseInt(parts[0]) + ((float)Integer.parseInt(parts[1]))/60;
                                Log.d("Duration", ""+duration);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }

                        // The status word is used as both remark and status, and the duration goes
                        // out as float text such as "2.5".
                        authorizeRequest(request.getId(), "Approved", "Approved", ""+duration, request);
                    }
                }, "No", null, false);
            }

            @Override
            public void onReject(OdRequest request) {
                DialogUtils.showConfirmation(ODRequestListActivity.this, "Confirmation", "Do you want to reject OD request?", "Yes",
                        new Runnable() {
                    @Override
                    public void run() {
                        Log.d("ODRequestListActivity", "onRejecyClick");
                        float duration = 0;
                        // Rejection converts and sends the duration the same way as approval.
                        if (request.getDuration() != null && !request.getDuration().isEmpty() && !request.getDuration().equalsIgnoreCase("null")) {
                            try {
                                String[] parts = request.getDuration().split(":");
                                duration = Integer.parseInt(parts[0]) + ((float)Integer.parseInt(parts[1]))/60;
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                        authorizeRequest(request.getId(), "Rejected", "Rejected", ""+duration, request);
                    }
                }, "No", null, false);
            }

            @Override
            public void onDetails(OdRequest request) {
                // Opens the approver detail screen for the tapped request; onRestart reloads page
                // 1 when the user comes back.
                startActivity(ODRequestDetailsForApproverActivity.createIntent(ODRequestListActivity.this, request));
            }
        });
        recyclerView.setAdapter(adapter);
        // Handles both a full reset (notifyDataSetChanged) and appended ranges, stopping the
        // refresh spinner and updating the empty state in either case.
        dataObserver = new RecyclerView.AdapterDataObserver() {
            @Override
            public void onChanged() {
                swipeRefresh.setRefreshing(false);
                // Passes true whenever the adapter holds any row, header rows included.
                progressOverlay.setEmptyState(adapter.getItemCount() != 0);
            }

            @Override
            public void onItemRangeInserted(int positionStart, int itemCount) {
                swipeRefresh.setRefreshing(false);
                progressOverlay.setEmptyState(adapter.getItemCount() != 0);
            }
        };
        adapter.registerAdapterDataObserver(dataObserver);
        viewModel.getRequestsLiveData().observe(this, new Observer<List<OdRequest>>() {
            @Override
            public void onChanged(List<OdRequest> odRequests) {
                swipeRefresh.setRefreshing(false);
                // A normal load replaces the list and resets the endless listener so page counting
                // starts over; a scroll-triggered load keeps the existing rows and appends the new
                // ones.
                if (!isPageLoading) {
                    requests.clear();
                    scrollListener.resetState();
                }
                // Group requests by date, newest date first, each group preceded by a header item
                Map<String,ArrayList<OdRequest>> map = new TreeMap<>();

                for (OdRequest r : odRequests){
                    if(!map.containsKey(r.getGroupKey())){
                        map.put(r.getGroupKey(),new ArrayList<OdRequest>());
                    }
                    // Within a group, requests keep the order in which the response listed them.
                    map.get(r.getGroupKey()).add(r);
                }
                ArrayList<String> groupKeys = new ArrayList<>(map.keySet());
                Collections.reverse(groupKeys);
                for (String groupKey : groupKeys){
                    // A header is an otherwise empty OdRequest flagged as a header that carries
                    // only the group key.
                    OdRequest header= new OdRequest();
                    header.setHeader(true);
                    header.setGroupKey(groupKey);
                    requests.add(header);
                    requests.addAll(map.get(groupKey));
                }
                // Triggers dataObserver.onChanged, which updates the empty state; the flags are
                // cleared after it so the next scroll can request another page.
                adapter.notifyDataSetChanged();
                isScrollLoading = false;
                isPageLoading = false;
            }
        });
        // bindViews always creates sites, so this check passes and the autocomplete is built from
        // the stored site list.
        if (sites != null) {
            setupSiteAutoComplete(sites, siteInput);
        }
        // First load for this screen when a token already exists; with no token, onCreate's
        // session check issues it instead.
        if (StringUtils.token != null && !StringUtils.token.isEmpty()) {
            viewModel.loadRequests(this, 1, startDate, endDate, userRole, statusFilter, searchQuery, siteId);
        }
    }

    @Override
    public void setupToolbar() {

    }

    @Override
    public void onClick(View view) {
        // Back, the status menu, the month picker, the site field and the site clear icon all
        // route through this single handler.
        switch (view.getId()) {
            case R.id.iv_toolbar_back_icon:
                onBackPressed();
                break;
            case R.id.iv_menu:
                PopupMenu popup = new PopupMenu(this, menuIcon);
                popup.setOnMenuItemClickListener(ODRequestListActivity.this);
                popup.inflate(R.menu.od_request_menu);
                popup.show();
                break;
            case R.id.tv_calender_filter:
                showMonthPicker();
                break;
            case R.id.atvSelectSite:
                showSitePicker();
                break;
            case R.id.ivSiteClear:
                clearSiteInput(siteInput, clearSiteIcon);
                break;
            default:
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The factory hands the ViewModel a repository built on this activity, so the ViewModel is
        // created before the layout is set.
        viewModel = ViewModelProviders.of(this, new AttendanceViewModel2.Factory(new AttendanceRepository(this))).get(AttendanceViewModel2.class);
        setContentView(R.layout.activity_hr_od_request_list);
        // With no token the session is validated first and the list loads on success; on failure
        // only an alert is shown and nothing is requested.
        if (StringUtils.token == null || StringUtils.token.isEmpty()) {
            progressOverlay.showLoading();
            SessionManager.validateSession(this, new SessionManager.SessionCallback() {
                @Override
                public void onSuccess(String message) {
                    progressOverlay.hideLoading();
                    viewModel.loadRequests(ODRequestListActivity.this, 1, startDate, endDate, userRole, statusFilter, searchQuery, siteId);
                }

                @Override
                public void onFailure(String error) {
                    progressOverlay.hideLoading();
                    DialogUtils.showAlert(ODRequestListActivity.this, "Failed", error, "Ok", null, true, false);
                }
            });
        }
    }

    @Override
    public boolean onMenuItemClick(MenuItem menuItem) {
        // Each choice stores the status order code as text and reloads page 1, keeping the current
        // dates, search text and site.
        switch (menuItem.getItemId()) {
            case R.id.item_approved:
                statusFilter = AppConstants.StatusType.APPROVED.getOrder() + "";
                viewModel.loadRequests(this, 1, startDate, endDate, userRole, statusFilter, searchQuery, siteId);
                return true;
            case R.id.item_partially_approved:
                statusFilter = AppConstants.StatusType.Partially_approved.getOrder() + "";
                viewModel.loadRequests(this, 1, startDate, endDate, userRole, statusFilter, searchQuery, siteId);
                return true;
            case R.id.item_pending:
                statusFilter = AppConstants.StatusType.PENDING.getOrder() + "";
                viewModel.loadRequests(this, 1, startDate, endDate, userRole, statusFilter, searchQuery, siteId);
                return false;
            case R.id.item_rejected:
                statusFilter = AppConstants.StatusType.REJECTED.getOrder() + "";
                viewModel.loadRequests(this, 1, startDate, endDate, userRole, statusFilter, searchQuery, siteId);
                return true;
            default:
                return false;
        }
    }

    @Override
    public void bindViews() {
        // Defaults the range to the current month: startDate is the first of the month, endDate is
        // today, and selectedMonth is the 1-based month number.
        Calendar cal = Calendar.getInstance();
        int year = cal.get(Calendar.YEAR);
        int month = cal.get(Calendar.MONTH) + 1;
        selectedMonth = month;
        cal.set(Calendar.DAY_OF_MONTH, 1);
        cal.set(Calendar.HOUR, 0);
        cal.set(Calendar.MINUTE, 0);
        cal.set(Calendar.SECOND, 0);
        startDate = dateFormat.format(cal.getTime());
        clearSiteIcon = findViewById(R.id.ivSiteClear);
        cal = Calendar.getInstance();
        endDate = dateFormat.format(cal.getTime());
        requests = new ArrayList<>();
        siteInput = findViewById(R.id.atvSelectSite);
        sites = new ArrayList<>();
        progressOverlay = new LoadingHelper(findViewById(R.id.root));
        swipeRefresh = findViewById(R.id.swipe_refresh);
        recyclerView = findViewById(R.id.rv_od_request_list);
        titleText = findViewById(R.id.tv_toolbar_title);
        dateFilterText = findViewById(R.id.tv_calender_filter);
        backIcon = findViewById(R.id.iv_toolbar_back_icon);
        menuIcon = findViewById(R.id.iv_menu);
        searchView = findViewById(R.id.search_view);

        // Sites come from the list saved in preferences, and the session's site is then
        // preselected in the field.
        if (sites != null) {
            sites.addAll(PrefUtils.getSites(this));
            preselectUserSite(sites);
        }
        titleText.setText("OD Requests");
    }

    @Override
    public void setListeners() {
        dateFilterText.setOnClickListener(this);
        dateFilterText.setText(DateUtils.formatMonth(selectedMonth));
        menuIcon.setOnClickListener(this);
        clearSiteIcon.setOnClickListener(this);
        siteInput.setOnClickListener(this);
        // The role is fixed to APPROVER, and the status filter starts as pending before any menu
        // choice.
        userRole = "APPROVER";
        statusFilter = AppConstants.StatusType.PENDING.getOrder() + "";
        backIcon.setOnClickListener(this);
        swipeRefresh.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                if (StringUtils.token != null && !StringUtils.token.isEmpty()) {
                    viewModel.loadRequests(ODRequestListActivity.this, 1, ODRequestListActivity.this.startDate, ODRequestListActivity.this.endDate, userRole, statusFilter, searchQuery, siteId);
                } else {
                    swipeRefresh.setRefreshing(false);
                    progressOverlay.setEmptyState(adapter.getItemCount() != 0);
                }
            }
        });
        observeErrors();
        layoutManager = new LinearLayoutManager(this);

        // Receives the next page number from the listener; while a page is already loading further
        // triggers return without a request.
        scrollListener = new EndlessScrollListener(layoutManager) {
            @Override
            public void onLoadMore(int page, int totalItemsCount, RecyclerView view) {
                if (isPageLoading)
                    return;
                isScrollLoading = true;
                isPageLoading = true;
                viewModel.loadRequests(ODRequestListActivity.this, page, ODRequestListActivity.this.startDate, ODRequestListActivity.this.endDate, userRole, statusFilter, searchQuery, siteId);
            }
        };

        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String query) {
                return false;
            }

            // Each text change, including deleting characters, reloads page 1 with the new query;
            // returning false leaves the SearchView's own handling in place.
            @Override
            public boolean onQueryTextChange(String newText) {
                searchQuery = newText;
                Log.d("ODRequestListActivity", searchQuery);
                if (StringUtils.token != null && !StringUtils.token.isEmpty()) {
                    viewModel.loadRequests(ODRequestListActivity.this, 1, ODRequestListActivity.this.startDate, ODRequestListActivity.this.endDate, userRole, statusFilter, searchQuery, siteId);
                }
                return false;
            }
        });

        // The close button clears the stored query and reloads before emptying the field and
        // dropping focus.
        ImageView searchClose = searchView.findViewById(R.id.search_close_btn);
        searchClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                searchQuery = "";
                if (StringUtils.token != null && !StringUtils.token.isEmpty()) {
                    viewModel.loadRequests(ODRequestListActivity.this, 1, ODRequestListActivity.this.startDate, ODRequestListActivity.this.endDate, userRole, statusFilter, searchQuery, siteId);
                }
                searchView.setQuery("", false);
                searchView.clearFocus();
            }
        });
    }

    /**
     * Reloads page 1 with the current filters whenever the activity comes back into view, for
     * example after the detail screen.
     */
    @Override
    protected void onRestart() {
        super.onRestart();
        if (StringUtils.token != null && !StringUtils.token.isEmpty()) {
            viewModel.loadRequests(ODRequestListActivity.this, 1, ODRequestListActivity.this.startDate, ODRequestListActivity.this.endDate, userRole, statusFilter, searchQuery, siteId);
        }
    }

    /**
     * Shows the loading overlay, builds the body from the request id, the session user, company
     * and site ids, and the given remark, status and duration, and posts it; a failure while
     * building the JSON is only printed, so the post goes ahead with the fields added so far.
     */
    public void authorizeRequest(String requestId, String remark, String status, String duration, OdRequest request) {
        progressOverlay.showLoading();
        JSONObject body = new JSONObject();
        try {
            body.put("id", requestId);
            body.put("userId", SessionManager.getUserId());
            body.put("companyId", SessionManager.getCompanyId());
            body.put("siteId", SessionManager.getSiteId());
            body.put("remarks", remark);
            body.put("status", status);
            body.put("duration", duration);
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Passes both the session access token and StringUtils.token to the API client along with
        // the body.
        SessionManager.getApiClient().postRequest(SessionManager.getAccessToken(), "http://api.example:81/api/payroll/v1/user/od-attendance/authorize", StringUtils.token,
                body, new ApiClient.ResponseListener() {
                    @Override
                    public void onError(VolleyError error) {
                        progressOverlay.hideLoading();
                        // A 401 response gets a fixed "Unauthorized" alert; any other error shows
                        // the Volley message, which can be null.
                        if (error.networkResponse != null && error.networkResponse.statusCode == 401) {
                            DialogUtils.showAlert(ODRequestListActivity.this, "Failed", "Unauthorized", "Ok", null, true, false);
                        } else {
                            DialogUtils.showAlert(ODRequestListActivity.this, "Failed", error.getMessage(), "Ok", null, true, false);
                        }
                    }

                    @Override
                    public void onSuccess(JSONObject response) {
                        progressOverlay.hideLoading();
                        Log.d("Response", response.toString());
                        // Success is judged by the responseCode field in the response body, not by
                        // the HTTP status; any other code shows responseDescription in a failure
                        // alert.
                        if (response.optInt("responseCode") == 200) {
                            String title = "Approved";
                            String message = "OD Request has been approved.";
                            int icon = R.drawable.approved;

                            // The title, message and icon follow the status sent: "Approved" and
                            // "Rejected" each get their own, and any other status shows the
                            // approved text with a warning icon.
                            if (status.equals("Approved")) {
                                title = "Approved";
                                message = "OD Request has been approved.";
                                icon = R.drawable.approved;
                            } else if (status.equals("Rejected")) {
                                title = "Rejected";
                                message = "OD Request has been rejected.";
                                icon = R.drawable.rejected;
                            } else {
                                title = "Approved";
                                message = "OD Request has been approved.";
                                icon = R.drawable.info_warning;
                            }
                            DialogUtils.showMessage(ODRequestListActivity.this,
                                    title, message, "Ok", new Runnable() {
                                        @Override
                                        public void run() {
                                            // The list is reloaded only after the user dismisses
                                            // the result dialog, and only when a token is present.
                                            if (StringUtils.token != null && !StringUtils.token.isEmpty()) {
                                                viewModel.loadRequests(ODRequestListActivity.this, 1, ODRequestListActivity.this.startDate, ODRequestListActivity.this.endDate, userRole, statusFilter, searchQuery, siteId);
                                            }
                                        }
                                    }, true, true, icon);
                        } else {
                            DialogUtils.showAlert(ODRequestListActivity.this, "Failed", response.optString("responseDescription"), "Ok", null, true, false);
                        }
                    }
                }, false);
    }

}
