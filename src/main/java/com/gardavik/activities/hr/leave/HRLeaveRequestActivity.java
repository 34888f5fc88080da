/*
 * Shows an HR list of employee leave requests for one month, filtered by site, leave type and a
 * search text, and opens the approval trail of a tapped request. Every filter change calls
 * viewModel.fetchLeaveRequests with page 1 and the current values of selectedMonth, selectedYear,
 * selectedLeaveTypeId, searchQuery and selectedSiteId, while the endless scroll listener asks for
 * later pages. The isPaginating flag is shared between the fetch paths and the LiveData observer,
 * which uses it to decide whether returned rows replace the list or are appended to it. The first
 * fetch waits for an access token, which SessionManager generates when none is stored. The trail
 * is loaded here directly with a JSON POST and shown in a dialog.
 */
package com.gardavik.activities.hr.leave;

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

import com.gardavik.activities.BaseActivity;
import com.gardavik.cleardekho.R;
import com.gardavik.helpers.LoadingHelper;
import com.gardavik.models.filter.FilterListModel;
import com.gardavik.network.ApiClient;
import com.gardavik.listeners.EndlessScrollListener;
import com.gardavik.util.DateUtils;
import com.gardavik.util.DialogUtils;
import com.gardavik.util.PrefUtils;
import com.gardavik.util.SessionManager;
import com.gardavik.util.StringUtils;
import com.gardavik.viewmodels.leave.LeaveRequestViewModel;
import com.gardavik.viewmodels.leave.LeaveTypeViewModel;
import com.gardavik.constants.AppConstants;
import com.gardavik.adapters.sync.LeaveListAdapter;
import com.gardavik.fragments.search.DeviceFilterFragment;
import com.gardavik.fragments.dialogs.LeaveTrailDialog;
import com.gardavik.models.leave.LeaveRecord;
import com.gardavik.models.leave.LeaveType;
import com.gardavik.leave.LeaveDetailsViewModel;
import com.gardavik.leave.LeaveBalanceViewModel;
import com.gardavik.widgets.mothpicker.dialog.MonthPickerDialog;
import com.gardavik.widgets.mothpicker.dialog.MonthPickerDialog.OnMonthPickerDateSetListener;
import com.gardavik.widgets.mothpicker.dialog.MonthPickerDialog.OnMonthChangeListener;
import com.gardavik.widgets.mothpicker.dialog.MonthPickerDialog.OnMonthCancelListener;

import com.android.volley.NetworkResponse;
import com.android.volley.VolleyError;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Also implements PopupMenu.OnMenuItemClickListener for menu resources whose fixed item ids map
 * onto AppConstants.StatusType order values, next to the popup built at runtime from the fetched
 * leave types.
 */
public class HRLeaveRequestActivity extends BaseActivity implements PopupMenu.OnMenuItemClickListener {

    private TextView toolbarTitle;
    private SearchView searchView;
    private ImageView backIcon7,menuIcon,siteClearIcon;
    /**
     * Both start empty, and the empty string is what fetchLeaveRequests receives when no search
     * text or site has been chosen.
     */
    private String searchQuery = "",selectedSiteId = "";
    private TextView monthFilterView;
    private LeaveRequestViewModel viewModel;
    private RecyclerView recyclerView;
    private ArrayList<LeaveRecord> leaveList;

    /**
     * isPaginating is true only while a page beyond the first is in flight, from onLoadMore until
     * the observer has consumed the result.
     */
    private boolean isLoading,isPaginating = false;

    /**
     * Replaced in setListeners by the current year and a 1-based month (Calendar.MONTH plus one),
     * so a January start stores selectedMonth 1.
     */
    private int selectedYear = 0;
    private int selectedMonth = 0;
    private LoadingHelper loadingView;
    private EndlessScrollListener scrollListener;
    private SwipeRefreshLayout refreshLayout;
    private LinearLayoutManager layoutManager;
    private LeaveListAdapter leaveAdapter;
    private RecyclerView.AdapterDataObserver adapterObserver;
    private LeaveTypeViewModel lookupViewModel;
    private ArrayList<LeaveType> leaveTypes;
    /**
     * Null means no leave-type filter; any change of search, month or site resets it to null, so
     * only one narrowing by type is kept.
     */
    private String selectedLeaveTypeId;
    /**
     * Sites read from PrefUtils in bindViews, used both for the autocomplete dropdown and for the
     * picker fragment.
     */
    private ArrayList<FilterListModel> siteList;
    private AutoCompleteTextView siteInput;

    /**
     * Plain explicit intent with no extras; the screen takes no input and builds its filters
     * itself.
     */
    public static Intent createIntent(Context context){
        return new Intent(context,HRLeaveRequestActivity.class);
    }

    /**
     * Looks up the views, loads the stored site list and preselects the session's site, so
     * selectedSiteId may already be set before any fetch runs.
     */
    @Override
    public void bindViews() {
        leaveList = new ArrayList<>();
        siteInput = findViewById(R.id.atvSelectSite);
        siteList = new ArrayList<>();
        siteClearIcon = findViewById(R.id.ivSiteClear);
        loadingView = new LoadingHelper(findViewById(R.id.root));
        refreshLayout = findViewById(R.id.swipe_refresh_hr_request_list);
        recyclerView = findViewById(R.id.rv_hr_request_list);
        toolbarTitle = findViewById(R.id.tv_toolbar_title);
        monthFilterView = findViewById(R.id.tv_calender_filter);
        backIcon7 = findViewById(R.id.iv_toolbar_back_icon);
        searchView = findViewById(R.id.search_view);
        menuIcon = findViewById(R.id.iv_menu);
        // siteList was just assigned a new list, so this branch always runs.
        if(siteList !=null) {
            siteList.addAll(PrefUtils.getSiteList(this));
            preselectSite(siteList);
        }
        toolbarTitle.setText("Leave Requests");
    }

    /**
     * Sets the initial month filter, wires clicks to onClick, and creates the pull-to-refresh,
     * scroll-paging and search handlers; observeData runs here, so lookupViewModel and viewModel
     * must already exist.
     */
    @Override
    public void setListeners() {
        Calendar today = Calendar.getInstance();
        selectedYear = today.get(Calendar.YEAR);
        // Calendar.MONTH is 0-based, so one is added to keep selectedMonth 1-based as the label
        // and the fetch expect, for example March gives 2 + 1 = 3.
        selectedMonth = today.get(Calendar.MONTH) + 1;
        monthFilterView.setOnClickListener(this);
        monthFilterView.setText(DateUtils.getMonthName(selectedMonth));
        backIcon7.setOnClickListener(this);
        siteInput.setOnClickListener(this);
        menuIcon.setOnClickListener(this);
        siteClearIcon.setOnClickListener(this);
        refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Clearing the flag makes the observer replace the list rather than append the
                // refreshed first page to it.
                isPaginating = false;
                viewModel.fetchLeaveRequests(HRLeaveRequestActivity.this, 1, selectedMonth, selectedYear, selectedLeaveTypeId, searchQuery, selectedSiteId);
                // The spinner is stopped and the empty view toggled right away, from the item
                // count before the new data arrives; the adapter observer toggles it again when
                // the data changes.
                refreshLayout.setRefreshing(false);
                loadingView.toggleEmptyView(leaveAdapter.getItemCount() != 0);
            }
        });
        observeData();
        layoutManager = new LinearLayoutManager(this);
        // The listener is created here but only attached to the RecyclerView in setupAdapter,
        // together with the same layoutManager.
        scrollListener = new EndlessScrollListener(layoutManager) {
            @Override
            public void onLoadMore(int page, int totalItemsCount, RecyclerView view) {
                // Drops a further load-more event while a page request is still pending, so the
                // same page is not asked for twice.
                if (isPaginating) return;
                isLoading = true;
                isPaginating = true;
                viewModel.fetchLeaveRequests(HRLeaveRequestActivity.this, page, selectedMonth, selectedYear,selectedLeaveTypeId, searchQuery,selectedSiteId);
            }
        };
        // Submitting does nothing extra, because every keystroke already triggers a search.
        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String s) {
                return false;
            }

            // Each change of text fetches page 1 with the new query and drops the leave-type
            // filter by passing null; without a stored token no request is sent.
            @Override
            public boolean onQueryTextChange(String s) {
                searchQuery = s;
                selectedLeaveTypeId = null;
                Log.d("HRLeaveRequestActivity",searchQuery);
                String token = StringUtils.accessToken;
                if(token!=null && !token.isEmpty()) {
                    viewModel.fetchLeaveRequests(HRLeaveRequestActivity.this, 1, selectedMonth, selectedYear,null, searchQuery,selectedSiteId);
                }
                return false;
            }
        });
        // Overrides the search view's own close button, so clearing the text also reloads the
        // unsearched list before collapsing the view.
        ImageView closeButton = searchView.findViewById(R.id.search_close_btn);
        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                searchQuery = "";
                selectedLeaveTypeId = null;
                String token = StringUtils.accessToken;
                if(token!=null && !token.isEmpty()) {
                    viewModel.fetchLeaveRequests(HRLeaveRequestActivity.this, 1, selectedMonth, selectedYear,null, searchQuery,selectedSiteId);
                }
                // setQuery is called with submit false, so it does not submit the emptied query
                // again.
                searchView.setQuery("",false);
                searchView.onActionViewCollapsed();
            }
        });
    }

    /**
     * Central click handler for the site field, site clear icon, month label, back icon and the
     * leave-type menu icon, all registered in setListeners.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.atvSelectSite:
                showSiteList();
                break;
            case R.id.ivSiteClear:
                clearSite(siteInput, siteClearIcon);
                break;
            case R.id.tv_calender_filter:
                showMonthPicker();
                break;
            case R.id.iv_toolbar_back_icon:
                onBackPressed();
                break;
            case R.id.iv_menu:
                // Builds a popup with one entry per fetched leave type: group i, item id i + 1,
                // order i, titled with the type name, so the menu is empty until fetchLeaveTypes
                // has delivered.
                PopupMenu popupMenu = new PopupMenu(HRLeaveRequestActivity.this, menuIcon);
                for(int i = 0; i < leaveTypes.size(); i++){
                    popupMenu.getMenu().add(i, i+1, i, leaveTypes.get(i).getName());
                }
                popupMenu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
                    @Override
                    public boolean onMenuItemClick(MenuItem item) {
                        // The chosen entry is matched back to its LeaveType by comparing titles
                        // without case, and the id found becomes selectedLeaveTypeId.
                        for (int i = 0; i < leaveTypes.size(); i++) {
                            LeaveType leaveType = leaveTypes.get(i);
                            if (item.getTitle().toString().equalsIgnoreCase(leaveType.getName())) {
                                selectedLeaveTypeId = String.valueOf(leaveType.getId());
                                // This fetch sends an empty search text instead of searchQuery,
                                // but searchQuery keeps its value for later fetches.
                                viewModel.fetchLeaveRequests(HRLeaveRequestActivity.this, 1, selectedMonth, selectedYear,  selectedLeaveTypeId,"",selectedSiteId);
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
     * Maps fixed menu item ids to the order value of the matching StatusType, stored as a string
     * type id, then fetches page 1 with the other filters kept; nothing is fetched without a
     * token.
     */
    @Override
    public boolean onMenuItemClick(MenuItem item) {
        switch (item.getItemId()){
            case R.id.casual_leave:
                String token = StringUtils.accessToken;
                if(token != null && !token.isEmpty()) {
                    selectedLeaveTypeId = "" + AppConstants.StatusType.CASUAL_LEAVE.getOrder();
                    viewModel.fetchLeaveRequests(HRLeaveRequestActivity.this, 1, selectedMonth, selectedYear,  selectedLeaveTypeId,searchQuery,selectedSiteId);
                }
                return true;
            case R.id.item_compensatory_off:
                token = StringUtils.accessToken;
                if(token != null && !token.isEmpty()) {
                    selectedLeaveTypeId = "" + AppConstants.StatusType.COMPENSATORY_OFF.getOrder();
                    viewModel.fetchLeaveRequests(HRLeaveRequestActivity.this, 1, selectedMonth, selectedYear,  selectedLeaveTypeId,searchQuery,selectedSiteId);
                }
                break;
            case R.id.item_sick_leave:
                token = StringUtils.accessToken;
                if(token != null && !token.isEmpty()) {
                    selectedLeaveTypeId = "" + AppConstants.StatusType.SICK_LEAVE.getOrder();
                    viewModel.fetchLeaveRequests(HRLeaveRequestActivity.this, 1, selectedMonth, selectedYear,  selectedLeaveTypeId,searchQuery,selectedSiteId);
                }
                return true;
            case R.id.item_earned_leave:
                token = StringUtils.accessToken;
                if(token != null && !token.isEmpty()) {
                    selectedLeaveTypeId = "" + AppConstants.StatusType.EARNED_LEAVE.getOrder();
                    viewModel.fetchLeaveRequests(HRLeaveRequestActivity.this, 1, selectedMonth, selectedYear,  selectedLeaveTypeId,searchQuery,selectedSiteId);
                }
                return true;
        }
        return false;
    }

    /**
     * Builds both view models through factories before setContentView, then loads page 1 and the
     * leave types right away when a token exists, or after SessionManager has generated one.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Created here before any observer can fire, since observeData appends to this list and
        // the popup menu reads it.
        leaveTypes = new ArrayList<>();
        LeaveDetailsViewModel newLeaveVM = new LeaveDetailsViewModel(this);
        LeaveRequestViewModel.LeaveRequestViewModelFactory factory = new LeaveRequestViewModel.LeaveRequestViewModelFactory(newLeaveVM);
        // The factory wraps a LeaveDetailsViewModel built with this activity, and
        // ViewModelProviders keys the instance to this activity.
        viewModel = ViewModelProviders.of(this,factory).get(LeaveRequestViewModel.class);
        LeaveBalanceViewModel leaveBalanceVM = new LeaveBalanceViewModel(this);
        LeaveTypeViewModel.LeaveTypeViewModelFactory lookupFactory = new LeaveTypeViewModel.LeaveTypeViewModelFactory(leaveBalanceVM);
        // Same pattern for the leave-type lookup, with a LeaveBalanceViewModel passed through its
        // factory.
        lookupViewModel = ViewModelProviders.of(this,lookupFactory).get(LeaveTypeViewModel.class);
        setContentView(R.layout.activity_hr_request);
        String token = StringUtils.accessToken;
        if(token!=null && !token.isEmpty()) {
            loadingView.hideLoading();
            // At this point selectedMonth and selectedYear hold whatever setListeners has put
            // there; no leave type is selected, so null is passed.
            viewModel.fetchLeaveRequests(HRLeaveRequestActivity.this, 1,selectedMonth,selectedYear,null,searchQuery,selectedSiteId);
            lookupViewModel.fetchLeaveTypes();
        }else {
            // no token stored yet: obtain one before loading the lists
            loadingView.showLoading();
            // The requests run only from the success callback, once a token has been obtained.
            SessionManager.generateToken(this, new SessionManager.SessionCallback() {
                @Override
                public void onSuccess(String token) {
                    loadingView.hideLoading();
                    viewModel.fetchLeaveRequests(HRLeaveRequestActivity.this, 1,selectedMonth,selectedYear,null,searchQuery,selectedSiteId);
                    lookupViewModel.fetchLeaveTypes();
                }

                @Override
                public void onFailure(String message) {
                    loadingView.hideLoading();
                    DialogUtils.showMessage(HRLeaveRequestActivity.this,message);
                }
            });
        }
    }

    /**
     * Attaches the paging listener, creates the adapter over the shared leaveList, and connects
     * the leave-request LiveData to it.
     */
    @Override
    public void setupAdapter() {
        recyclerView.addOnScrollListener(scrollListener);
        recyclerView.setLayoutManager(layoutManager);
        leaveAdapter = new LeaveListAdapter(HRLeaveRequestActivity.this, leaveList, new LeaveListAdapter.OnLeaveItemClickListener() {
            @Override
            public void onItemClick(int requestId) {
                // Tapping a row loads the approval trail of that request id for the currently
                // selected site.
                fetchLeaveTrail(requestId +"",selectedSiteId);
            }
        });
        recyclerView.setAdapter(leaveAdapter);
        // Both callbacks stop the refresh spinner and switch the empty view by whether the adapter
        // holds any row, after full reloads and after inserted ranges alike.
        adapterObserver = new RecyclerView.AdapterDataObserver() {
            @Override
            public void onChanged() {
                refreshLayout.setRefreshing(false);
                loadingView.toggleEmptyView(leaveAdapter.getItemCount() != 0);
            }

            @Override
            public void onItemRangeInserted(int positionStart, int itemCount) {
                refreshLayout.setRefreshing(false);
                loadingView.toggleEmptyView(leaveAdapter.getItemCount() != 0);
            }
        };
        leaveAdapter.registerAdapterDataObserver(adapterObserver);
        viewModel.getLeaveRequests().observe(this, new Observer<List<LeaveRecord>>() {
            @Override
            public void onChanged(List<LeaveRecord> leaveData) {
                // a new query replaces the list, a further page is appended
                if(!isPaginating) {
                    // A first-page result, from any filter change or refresh, replaces the list,
                    // and resetState restarts the scroll listener's page counting so paging starts
                    // over from this result.
                    leaveList.clear();
                    scrollListener.resetState();
                }
                // When the result is a further page it is appended after the rows already shown,
                // so one list grows page by page.
                leaveList.addAll(leaveData);
                leaveAdapter.notifyDataSetChanged();
                isLoading = false;
                // Both flags are cleared once a result is in, so the next scroll can ask for
                // another page and the next fetch is treated as a fresh query unless onLoadMore
                // sets them again.
                isPaginating = false;
            }
        });
        // Fills the autocomplete with site names; this also selects the session's site again, as
        // preselectSite already did in bindViews.
        if(siteList != null) populateSiteDropdown(siteList, siteInput);
    }

    /**
     * Coming back to the screen reloads page 1 with all filters as they were, so changes made
     * elsewhere show up.
     */
    @Override
    protected void onRestart() {
        super.onRestart();
        String token = StringUtils.accessToken;
        if(token != null && !token.isEmpty()){
            viewModel.fetchLeaveRequests(HRLeaveRequestActivity.this, 1, selectedMonth, selectedYear,  selectedLeaveTypeId,searchQuery,selectedSiteId);
        }
    }

    @Override
    public void setupToolbar() {
    }

    /**
     * The leave types feed the popup menu in onClick; errors of the leave-request view model hide
     * the loader and show a dialog.
     */
    private void observeData(){
        lookupViewModel.getLeaveTypes().observe(this, new Observer<ArrayList<LeaveType>>() {
            @Override
            public void onChanged(ArrayList<LeaveType> leaveTypeList) {
                if (leaveTypeList != null){
                    // Each delivered list is appended to leaveTypes, which is never cleared here.
                    leaveTypes.addAll(leaveTypeList);
                }
            }
        });
        viewModel.getErrorMessage().observe(this, new Observer<String>() {
            @Override
            public void onChanged(String s) {
                loadingView.hideLoading();
                DialogUtils.showErrorMessage(HRLeaveRequestActivity.this,s,true);
            }
        });
    }

    /**
     * Opens a month picker starting at the current month and year, with years from 2017 up to one
     * year after today.
     */
    private void showMonthPicker(){
        final Calendar today = Calendar.getInstance();
        today.get(Calendar.DATE);
        int currentMonth = today.get(Calendar.MONTH);
        int currentyear = today.get(Calendar.YEAR);
        Calendar nextCalendar = new GregorianCalendar();
        nextCalendar.setTime(new Date());
        nextCalendar.add(Calendar.YEAR, 1);
        nextCalendar.get(Calendar.MONTH);
        int nextYear = nextCalendar.get(Calendar.YEAR);
        // The picker hands back a 0-based month, as the initial currentMonth from Calendar.MONTH
        // also is.
        MonthPickerDialog builder = new MonthPickerDialog(HRLeaveRequestActivity.this, new OnMonthPickerDateSetListener() {
            @Override
            public void onDateSet(int month, int year) {
                Log.d("Selected Year and Month", year+" "+(month));
                today.set(Calendar.YEAR,year);
                today.set(Calendar.MONTH, (month + 1));
                today.set(Calendar.DAY_OF_MONTH,0);
                today.set(Calendar.HOUR_OF_DAY, 0);
                today.set(Calendar.MINUTE, 0);
                today.set(Calendar.SECOND, 0);
                today.set(Calendar.MILLISECOND, 0);
                isPaginating = false;
                selectedLeaveTypeId = null;
                selectedYear = year;
                // Stored 1-based, so a picker month 2 becomes selectedMonth 3 and the label shows
                // the name for 3.
                selectedMonth = (month+1);
                monthFilterView.setText(DateUtils.getMonthName(selectedMonth));
                String token = StringUtils.accessToken;
                if (token != null && !token.isEmpty()) {
                    // A month change resets the leave type and pages, and sends an empty search
                    // text, while the site filter stays.
                    viewModel.fetchLeaveRequests(HRLeaveRequestActivity.this, 1, selectedMonth, selectedYear,null, "",selectedSiteId);
                }
            }
        }, currentyear, (currentMonth));
        builder.setActivatedMonth(6);
        builder.setMinYear(2017);
        // This second call replaces the value set just above, so the current month is the one
        // highlighted.
        builder.setActivatedMonth(currentMonth);
        // nextYear is today plus one year, so the picker reaches into the following year.
        builder.setMaxYear(nextYear);
        builder.setTitle("Select month");
        builder.setOnMonthChangedListener(new OnMonthChangeListener() {
            @Override
            public void onMonthChanged(int selectedMonth) {
                Log.d("Month Selected", ""+ selectedMonth);
            }
        });
        builder.setOnMonthCancelListener(new OnMonthCancelListener() {
            @Override
            public void onCancel(int selectedMonth) {

            }
        });
        MonthPickerDialog dialog = builder.build();
        dialog.show();
    }

    /**
     * Shows the loader, posts a JSON body describing the request to the leave-trace endpoint with
     * the access token, and shows the returned trail entries in a LeaveTrailDialog.
     */
    public void fetchLeaveTrail(String leaveId, String siteId){
        loadingView.showLoading();
        JSONObject leaveTrailBody = new JSONObject();
        try {
            leaveTrailBody.put("userId", SessionManager.getUserId());
            leaveTrailBody.put("companyId", SessionManager.getCompanyId());
            // An empty or null site id falls back to the session's site, so the body always
            // carries a siteId.
            if(!StringUtils.nullToEmpty(siteId).equals("")){
                leaveTrailBody.put("siteId",siteId.trim());
            }else{
                leaveTrailBody.put("siteId",SessionManager.getSiteId());
            }
            leaveTrailBody.put("leaveId",leaveId);
            // The request is always made with userType ADMIN from this screen.
            leaveTrailBody.put("userType","ADMIN");
        }catch (Exception e){
            e.printStackTrace();
        }

        SessionManager.getApiClient()
                .postRequest(SessionManager.getAppContext(),
                        "http://api.example:81/api/payroll/v1/leave/emp-leave-trace",
                        StringUtils.accessToken, leaveTrailBody, new ApiClient.ResponseListener() {
                            @Override
                            public void onSuccess(JSONObject response) {
                                loadingView.hideLoading();
                                Log.d("Response", response.toString());
                                // Only a body with responseCode 200 counts as success, whatever
                                // the HTTP status; any other code shows responseDescription in a
                                // failure dialog.
                                if (response.optInt("responseCode") == 200) {
                                    JSONObject dataObj = response.optJSONObject("data");
                                    if (dataObj != null) {
                                        // A missing empLeaveTraceData array yields an empty list,
                                        // which ends in the no-trail alert rather than an empty
                                        // dialog.
                                        JSONArray jsonArray = dataObj.optJSONArray("empLeaveTraceData");
                                        ArrayList<LeaveRecord> trailList = new ArrayList<>();
                                        if (jsonArray != null) {
                                            for (int i = 0; i < jsonArray.length(); i++) {
                                                JSONObject object = jsonArray.optJSONObject(i);
                                                if (object != null) {
                                                    LeaveRecord trail = new LeaveRecord();
                                                    trail.setId(object.optInt("id"));
                                                    trail.setApprovedFromDate(object.optString("approvedFromDate"));
                                                    trail.setApprovedToDate(object.optString("approvedToDate"));
                                                    trail.setCreatedOn(object.optString("createdOn"));
                                                    trail.setLeaveStatus(object.optString("leaveStatus"));
                                                    trail.setRemarks(object.optString("remarks"));
                                                    trail.setUpdatedBy(object.optString("updatedBy"));
                                                    // The level object is optional, so the level name
                                                    // and code stay unset when it is absent.
                                                    JSONObject levelObj = object.optJSONObject("level");
                                                    if (levelObj != null) {
                                                        trail.setLevelName(levelObj.optString("name"));
                                                        trail.setLevelCode(levelObj.optString("code"));
                                                    }
                                                    trailList.add(trail);
                                                }
                                            }
                                        }
                                        // A success response without a data object shows nothing
                                        // beyond hiding the loader.
                                        if (trailList.size() > 0) {
                                            LeaveTrailDialog dialog = LeaveTrailDialog.newInstance(trailList, 0);
                                            dialog.show(getSupportFragmentManager(), "Leave Trail");
                                        } else {
                                            DialogUtils.showAlertDialog(HRLeaveRequestActivity.this, "Leave Trail", "No Leave Trail Available!", "Ok", null, false, false);
                                        }
                                    }
                                }else{
                                    loadingView.hideLoading();
                                    DialogUtils.showAlertDialog(HRLeaveRequestActivity.this,"Failed",response.optString("responseDescription"),"Ok",null,true,false);
                                }
                            }

                            @Override
                            public void onError(VolleyError error) {
                                loadingView.hideLoading();
                                NetworkResponse response = error.networkResponse;
                                if (response != null && response.statusCode == 401) {
                                    DialogUtils.showAlertDialog(HRLeaveRequestActivity.this,"Failed","Unauthorized","Ok",null,true,false);
                                }else{
                                    DialogUtils.showAlertDialog(HRLeaveRequestActivity.this,"Failed",getString(R.string.network_failed_message),"Ok",null,true,false);
                                }
                            }
                        }, false);
    }

    /**
     * Loads the site names into the autocomplete, preselects the session's site, and refetches
     * page 1 when a suggestion is picked.
     */
    private void populateSiteDropdown(ArrayList<FilterListModel> list, AutoCompleteTextView atv){
        ArrayList<String> siteArray = new ArrayList<>();
        if (list != null){
            for (int i = 0; i < list.size(); i++){
                siteArray.add(list.get(i).getName());
            }
        }
        ArrayAdapter<String> siteListAdapter = new ArrayAdapter<>(this, android.R.layout.simple_dropdown_item_1line, siteArray);
        atv.setAdapter(siteListAdapter);
        // Suggestions start after one typed character.
        atv.setThreshold(1);
        // Ids are compared trimmed and without case, and the last matching entry wins if several
        // match.
        for (int i = 0; i < list.size(); i++) {
            if (list.get(i).getId().trim().equalsIgnoreCase(String.valueOf(SessionManager.getSiteId()).trim())) {
               selectedSiteId = list.get(i).getId();
                atv.setText(list.get(i).getName());
            }
        }
        // The dropdown is shown on every focus change, when the field gains focus and also when it
        // loses it.
        atv.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                atv.showDropDown();
            }
        });
        atv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                for (int i = 0; i < list.size(); i++) {
                    // The site id is found by matching the text now in the field to a site name,
                    // so two sites with the same name resolve to the later one.
                    if (atv.getText().toString().equalsIgnoreCase(list.get(i).getName())) {
                        selectedSiteId = list.get(i).getId();
                    }
                }
                System.out.println("siteListId" + selectedSiteId);
                // Picking a site drops the leave-type filter but keeps the search text.
                selectedLeaveTypeId = null;
                viewModel.fetchLeaveRequests(HRLeaveRequestActivity.this, 1, selectedMonth, selectedYear, null, searchQuery, selectedSiteId);
            }
        });
    }

    /**
     * Opens the site picker only when at least one site is stored, else tells the user with a
     * toast.
     */
    private void showSiteList(){
        if(siteList != null && siteList.size() > 0){
            showSitePicker(siteList, siteInput, 1, "Select Site");
        }else{
            Toast.makeText(HRLeaveRequestActivity.this, "No Sites Available To Show", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Mode 1 is the site filter: the pick sets selectedSiteId, shows the clear icon and reloads
     * page 1; other modes only write the name into the field.
     */
    private void showSitePicker(ArrayList<FilterListModel> list, final AutoCompleteTextView atv, final int mode, String title){
        DeviceFilterFragment fragment = new DeviceFilterFragment(HRLeaveRequestActivity.this, list, title);
        fragment.setListener(new DeviceFilterFragment.OnDeviceSelectionListener() {
            @Override
            public void onDeviceSelected(FilterListModel item) {
                atv.setText(item.getName());
                if(mode == 1){
                    siteClearIcon.setVisibility(View.VISIBLE);
                    selectedSiteId = item.getId();
                    System.out.println("siteListId" + selectedSiteId);
                    selectedLeaveTypeId = null;
                    viewModel.fetchLeaveRequests(HRLeaveRequestActivity.this, 1, selectedMonth, selectedYear, null,searchQuery,selectedSiteId);
                }
            }
        });
        fragment.show(getSupportFragmentManager(),DeviceFilterFragment.Companion.getTag());
    }

    /**
     * Clears the field and the site id and hides the icon, without fetching again; the next fetch
     * sends an empty site id.
     */
    private void clearSite(AutoCompleteTextView atv, ImageView ivCancel){
        atv.setText("");
        selectedSiteId = "";
        ivCancel.setVisibility(View.GONE);
    }

    /**
     * Uses the same trimmed, case-insensitive id match as populateSiteDropdown, so the session's
     * site is selected as soon as the views are bound.
     */
    private void preselectSite(ArrayList<FilterListModel> list){
        if (list != null && list.size() > 0){
            for (int i = 0; i < list.size(); i++){
                // String.valueOf turns a null session site id into the text null, which then
                // simply matches no site.
                if (list.get(i).getId().trim().equalsIgnoreCase(String.valueOf(SessionManager.getSiteId()).trim())){
                    selectedSiteId = list.get(i).getId();
                    siteInput.setText(list.get(i).getName());
                }
            }
        }
    }
}
