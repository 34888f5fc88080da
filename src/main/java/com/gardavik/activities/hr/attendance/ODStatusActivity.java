/*
 * Shows OD requests for one month and one status filter, grouped under header rows, and pages more
 * in as the list scrolls. Every fetch goes through viewModel.fetchOdRequests with the shared
 * fromDate, toDate, userType and statusFilter fields, and every result comes back through the
 * observer set in setupAdapter. That observer either replaces requestList or merges a further page
 * into it. The loadingMore flag decides which: the scroll listener sets it, and the result
 * observer, the error observer and each page-1 request clear it. Requests go out only while
 * StringUtils.authToken is non-empty; otherwise onCreate refreshes the token and then fetches page
 * 1.
 */
package com.gardavik.activities.hr.attendance;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.PopupMenu;
import android.widget.TextView;

import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProviders;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.gardavik.activities.BaseActivity;
import com.gardavik.cleardekho.R;
import com.gardavik.constants.AppConstants;
import com.gardavik.repository.AttendanceRepository;
import com.gardavik.helpers.LoadingHelper;
import com.gardavik.listeners.EndlessScrollListener;
import com.gardavik.models.hr.OdRequest;
import com.gardavik.util.DialogUtils;
import com.gardavik.util.DateUtils;
import com.gardavik.util.SessionManager;
import com.gardavik.util.StringUtils;
import com.gardavik.viewmodels.hr.AttendanceViewModel2;
import com.gardavik.widgets.mothpicker.dialog.MonthPickerDialog;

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

/**
 * Acts as its own click and popup-menu listener; onClick and onMenuItemClick dispatch on view and
 * item ids.
 */
public class ODStatusActivity extends BaseActivity implements PopupMenu.OnMenuItemClickListener{
    private RecyclerView recyclerView;
    private ImageView backIcon,menuIcon;
    private AttendanceViewModel2 viewModel;
    private LoadingHelper loadingHelper;
    private ArrayList<OdRequest> requestList;
    /**
     * True only while a scroll-triggered page is in flight; it blocks further page requests and
     * tells the result observer to merge rather than replace.
     */
    private boolean loadingMore = false;
    private TextView titleView, filterView;
    /**
     * selectedMonth is 1-based (January is 1), as passed to DateUtils.getMonthName; selectedYear
     * is set only by the month picker.
     */
    private int selectedMonth = 0, selectedYear;
    private String fromDate, toDate, userType, statusFilter;
    /**
     * Only year, month and day reach the request strings, so the hour, minute and second fields
     * set on calendars elsewhere do not change the range sent.
     */
    private SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd", Locale.US);
    private SwipeRefreshLayout swipeRefreshLayout;
    private com.gardavik.adapters.od.OdRequestAdapter2 adapter;
    private RecyclerView.AdapterDataObserver adapterObserver;
    private LinearLayoutManager layoutManager;
    private EndlessScrollListener scrollListener;
    private boolean pageLoading;

    public static Intent createIntent(Context context) {
        return new Intent(context, ODStatusActivity.class);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The factory hands the view model an AttendanceRepository built on this activity, and the
        // same view model instance is returned across configuration changes of this activity.
        viewModel = ViewModelProviders.of(this, new AttendanceViewModel2.Factory(new AttendanceRepository(this)))
                .get(AttendanceViewModel2.class);

        setContentView(R.layout.activity_hr_od_status);

        // With no token, this callback is the path that loads data, requesting page 1 with
        // whatever range and filter are set when the refresh finishes.
        if (StringUtils.authToken==null || StringUtils.authToken.isEmpty()){
            loadingHelper.show();
            SessionManager.refreshToken(this, new SessionManager.SessionCallback() {
                @Override
                public void onSuccess(String token) {
                    loadingHelper.hide();
                    viewModel.fetchOdRequests(ODStatusActivity.this, 1,fromDate, toDate, userType, statusFilter, "", "");
                }

                @Override
                public void onFailure(String message) {
                    loadingHelper.hide();
                    DialogUtils.showAlert(ODStatusActivity.this, "Failed", message , "Ok", null, true, false);
                }
            });
        }
    }

    @Override
    public void bindViews() {
        // The default range runs from day 1 of the current month to today; on the 17th, for
        // example, fromDate is day 01 and toDate is day 17 of this month.
        Calendar calendar = Calendar.getInstance();
        int year = calendar.get(Calendar.YEAR);
        int month = calendar.get(Calendar.MONTH);

        // Calendar.MONTH is 0-based, so a MONTH of 2 becomes selectedMonth 3.
        selectedMonth = month+1;

        calendar.set(Calendar.DAY_OF_MONTH,1);
        calendar.set(Calendar.HOUR,0);
        calendar.set(Calendar.MINUTE,0);
        calendar.set(Calendar.SECOND,0);

        fromDate = dateFormat.format(calendar.getTime());

        Calendar calendar_to = Calendar.getInstance();
        toDate = dateFormat.format(calendar_to.getTime());

        requestList = new ArrayList<>();

        loadingHelper = new LoadingHelper(findViewById(R.id.root));
        recyclerView = findViewById(R.id.rv_od_status);
        backIcon = findViewById(R.id.iv_toolbar_back_icon);
        menuIcon = findViewById(R.id.iv_menu);
        swipeRefreshLayout = findViewById(R.id.swipe_refresh);
        titleView = findViewById(R.id.tv_toolbar_title);
        filterView = findViewById(R.id.tv_calender_filter);

        titleView.setText("OD Listing");
    }

    @Override
    public void setupToolbar() {

    }

    @Override
    public void setListeners() {
        // statusFilter holds the status order number as a string, and the list starts on pending
        // requests.
        userType = "USER";
        statusFilter = AppConstants.StatusType.PENDING.getOrder()+"";

        filterView.setText(DateUtils.getMonthName(selectedMonth));

        backIcon.setOnClickListener(this);
        menuIcon.setOnClickListener(this);
        filterView.setOnClickListener(this);

        // Pull-to-refresh does not fetch again; it stops the spinner and shows content or the
        // empty state from the adapter's current count, so it relies on setupAdapter having
        // created the adapter.
        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                swipeRefreshLayout.setRefreshing(false);
                loadingHelper.setContentVisible(adapter.getItemCount() != 0);
            }
        });

        observeErrors();

        layoutManager = new LinearLayoutManager(this);
        // Built here but attached in setupAdapter, on the same layoutManager the list uses, so its
        // position checks match the visible rows.
        scrollListener = new EndlessScrollListener(layoutManager) {
            @Override
            public void onLoadMore(int page, int totalItemsCount, RecyclerView view) {
                // Drops scroll callbacks that arrive while an earlier page is still pending, so
                // only one page request is outstanding at a time.
                if (loadingMore) {
                    return;
                }
                pageLoading = true;
                loadingMore = true;
                // The listener's page is the server page: page 1 is always the initial or filter
                // load, so the first scroll asks for page 2.
                viewModel.fetchOdRequests(ODStatusActivity.this, page, fromDate, toDate, userType, statusFilter, "", "");
            }
        };
    }

    private void observeErrors() {
        // Any error hides the loader and clears loadingMore, so the next scroll can request a page
        // again.
        viewModel.getErrorMessage().observe(this, new Observer<String>() {
            @Override
            public void onChanged(String message) {
                loadingHelper.hide();
                loadingMore = false;
                DialogUtils.showMessage(ODStatusActivity.this, message);
            }
        });
    }

    /**
     * Scans from the end and returns the index of the last row, header or item, with this key, or
     * -1 if the key is absent. For rows [header A, a1, a2, header B, b1] and key A it returns 2,
     * so new A items go in at index 3.
     */
    private int lastIndexOfGroup(String key) {
        for (int i = requestList.size() - 1; i >= 0; i--) {
            if (key.equals(requestList.get(i).getGroupKey())) {
                return i;
            }
        }
        return -1;
    }

    private void showMonthPicker() {
        // cal starts at now; mMonth (0-based) and mYear are the month and year the picker opens
        // on.
        final Calendar cal = Calendar.getInstance();
        int day = cal.get(Calendar.DAY_OF_MONTH);
        int mMonth = cal.get(Calendar.MONTH);
        int mYear = cal.get(Calendar.YEAR);

        // maxYear is the year one year from now and becomes the picker's upper bound.
        Calendar calendar1 = new GregorianCalendar();
        Date date1 = new Date();
        calendar1.setTime(date1);
        calendar1.add(Calendar.YEAR, 1);
        int maxMonth = calendar1.get(Calendar.MONTH);
        int maxYear = calendar1.get(Calendar.YEAR);

        Calendar calendar2 = new GregorianCalendar();
        Date date2 = new Date();
        calendar2.setTime(date2);
        calendar2.add(Calendar.MONTH, -6);
        int minMonth = calendar2.get(Calendar.MONTH);
        int minYear = calendar2.get(Calendar.YEAR);

        MonthPickerDialog builder = new MonthPickerDialog(ODStatusActivity.this, new MonthPickerDialog.OnMonthPickerDateSetListener() {
            @Override
            public void onDateSet(int selectedMonths, int selectedYears) {
                // selectedMonths is 0-based here, as cal.set(Calendar.MONTH) below expects.
                Log.d("Selected Year and Month", selectedYears + " " + selectedMonths);

                // The outer cal is moved to midnight on day 1 of the chosen month, which gives
                // fromDate.
                cal.set(Calendar.YEAR,selectedYears);
                cal.set(Calendar.MONTH,selectedMonths);
                cal.set(Calendar.DAY_OF_MONTH,1);
                cal.set(Calendar.HOUR_OF_DAY,0);
                cal.set(Calendar.MINUTE,0);
                cal.set(Calendar.SECOND,0);
                cal.set(Calendar.MILLISECOND,0);

                selectedYear = selectedYears;
                // Stored 1-based to match bindViews and DateUtils.getMonthName.
                selectedMonth = selectedMonths+1;


                fromDate = dateFormat.format(cal.getTime());

                // Outside the current month the range ends on the last moment of the chosen month
                Calendar cal = Calendar.getInstance();
                // This cal is a fresh current time that shadows the outer one, so when the current
                // month is chosen toDate stays today.
                if (cal.get(Calendar.MONTH)!=selectedMonths || cal.get(Calendar.YEAR)!=selectedYears) {
                    // Day 1 is set before the year and month so that a day such as 31 is not
                    // rolled into the following month when the target month is shorter.
                    cal.set(Calendar.DAY_OF_MONTH,1);
                    cal.set(Calendar.YEAR,selectedYears);
                    cal.set(Calendar.MONTH,selectedMonths);
                    // getActualMaximum gives the length of the chosen month, for example 30 for
                    // April or 29 for a leap-year February.
                    cal.set(Calendar.DAY_OF_MONTH,cal.getActualMaximum(Calendar.DATE));
                    cal.set(Calendar.HOUR_OF_DAY,23);
                    cal.set(Calendar.MINUTE,59);
                    cal.set(Calendar.SECOND,59);
                    cal.set(Calendar.MILLISECOND,999);
                }

                toDate = dateFormat.format(cal.getTime());

                filterView.setText(DateUtils.getMonthName(selectedMonth));

                // loadingMore is cleared so the page-1 result replaces the list instead of merging
                // into it.
                if (StringUtils.authToken!=null && !StringUtils.authToken.isEmpty()) {
                    loadingMore = false;
                    viewModel.fetchOdRequests(ODStatusActivity.this, 1,fromDate, toDate, userType, statusFilter, "", "");
                }
            }
        }, mYear, mMonth);
        builder.setSelectedMonth(6);
        // The picker allows years from 2017 up to next year.
        builder.setMinYear(2017);
        builder.setMaxYear(maxYear);
        builder.setSelectedMonth(mMonth);
        builder.setTitle("Select month");
        builder.setOnMonthChangeListener(new MonthPickerDialog.OnMonthChangeListener() {
            @Override
            public void onMonthChanged(int selectedMonth) {
                Log.d("Month Selected", "" + selectedMonth);
            }
        });
        builder.setOnMonthCancelListener(new MonthPickerDialog.OnMonthCancelListener() {
            @Override
            public void onCancel(int value) {
            }
        });
        // build() creates the dialog from these settings, and the choice arrives in onDateSet
        // above.
        builder.build().show();
    }

    @Override
    public void setupAdapter() {
        // scrollListener and layoutManager are created in setListeners, so that method has to run
        // before this one.
        recyclerView.addOnScrollListener(scrollListener);
        recyclerView.setLayoutManager(layoutManager);
        adapter = new com.gardavik.adapters.od.OdRequestAdapter2(ODStatusActivity.this, requestList, new com.gardavik.adapters.od.OdRequestAdapter2.OnItemClickListener() {
            @Override
            public void onItemClick(OdRequest request) {
                // Passes both the request and its id to the detail screen.
                startActivity(ODRequestDetailsActivity.createIntent(ODStatusActivity.this, request, request.getId(), "2"));
            }
        });
        recyclerView.setAdapter(adapter);

        // Keeps the spinner off and toggles the empty state after a full refresh or an insert;
        // notifyDataSetChanged in the observer below reaches onChanged.
        adapterObserver = new RecyclerView.AdapterDataObserver() {
            @Override
            public void onChanged() {
                swipeRefreshLayout.setRefreshing(false);
                loadingHelper.setContentVisible(adapter.getItemCount() != 0);
            }

            @Override
            public void onItemRangeInserted(int positionStart, int itemCount) {
                swipeRefreshLayout.setRefreshing(false);
                loadingHelper.setContentVisible(adapter.getItemCount() != 0);
            }
        };

        adapter.registerAdapterDataObserver(adapterObserver);

        viewModel.getOdRequests().observe(this, new Observer<List<OdRequest>>() {
            @Override
            public void onChanged(List<OdRequest> odList) {
                // A page-1 result replaces the list. A page appended while loadingMore is set is
                // merged into the existing rows.
                if (!loadingMore) {
                    // resetState is called together with the clear so the scroll listener's state
                    // matches the new, shorter list.
                    requestList.clear();
                    scrollListener.resetState();
                }

                // Group requests by key, newest key first
                Map<String, ArrayList<OdRequest>> items = new TreeMap<>();

                // TreeMap keeps keys in ascending string order, and each bucket keeps the server's
                // order of its requests.
                for (OdRequest od : odList) {
                    if (!items.containsKey(od.getGroupKey())) {
                        items.put(od.getGroupKey(), new ArrayList<OdRequest>());
                    }
                    items.get(od.getGroupKey()).add(od);
                }

                // Reversing the ascending keys gives descending order; keys B, A, C come out as C,
                // B, A.
                ArrayList<String> keys = new ArrayList<>(items.keySet());
                Collections.reverse(keys);

                for (String key : keys) {
                    // A key already shown from an earlier page gets its new rows right after its
                    // last row and no second header. For rows [header B, b1] and a page with keys
                    // B and A, b2 goes to index 2, then header A and its items are appended.
                    int last = lastIndexOfGroup(key);
                    if (last >= 0) {
                        requestList.addAll(last + 1, items.get(key));
                        continue;
                    }
                    // add header
                    OdRequest header = new OdRequest();
                    header.setHeader(true);
                    header.setGroupKey(key);
                    // Header rows carry only the flag and the key, and they count toward the
                    // adapter's item total.
                    requestList.add(header);
                    // add items
                    requestList.addAll(items.get(key));
                }
                // Triggers adapterObserver.onChanged, which updates the empty state.
                adapter.notifyDataSetChanged();

                pageLoading = false;
                // Cleared after every result, so the next result is treated as a fresh load unless
                // a scroll sets the flag again.
                loadingMore = false;
            }
        });

        // Page-1 load when a token exists; without one, the token refresh started in onCreate does
        // it.
        if (StringUtils.authToken!=null && !StringUtils.authToken.isEmpty()) {
            viewModel.fetchOdRequests(ODStatusActivity.this, 1, fromDate, toDate, userType, statusFilter, "", "");
        }

    }

    @Override
    public void onClick(View v) {
        // Back leaves the screen, the menu icon opens the status popup anchored to itself, and the
        // month label opens the month picker.
        switch (v.getId()){
            case R.id.iv_toolbar_back_icon:
                onBackPressed();
                break;
            case R.id.iv_menu:
                PopupMenu popupMenu = new PopupMenu(ODStatusActivity.this, menuIcon);
                popupMenu.setOnMenuItemClickListener(this);
                popupMenu.inflate(R.menu.od_request_menu);
                popupMenu.show();
                break;
            case R.id.tv_calender_filter:
                showMonthPicker();
                break;
        }
    }

    @Override
    public boolean onMenuItemClick(MenuItem item) {
        // Each status item clears loadingMore and reloads page 1 with the current month range;
        // without a token neither the filter nor the list changes.
        switch (item.getItemId()) {
            case R.id.item_approved:
                if (StringUtils.authToken!=null && !StringUtils.authToken.isEmpty()) {
                    statusFilter = AppConstants.StatusType.APPROVED.getOrder()+"";
                    loadingMore = false;
                    viewModel.fetchOdRequests(ODStatusActivity.this, 1,fromDate, toDate, userType, statusFilter, "", "");
                }
                return true;
            case R.id.item_partially_approved:
                if (StringUtils.authToken!=null && !StringUtils.authToken.isEmpty()) {
                    statusFilter = AppConstants.StatusType.Partially_approved.getOrder()+"";
                    loadingMore = false;
                    viewModel.fetchOdRequests(ODStatusActivity.this, 1,fromDate, toDate, userType, statusFilter, "", "");
                }
                return true;
            case R.id.item_pending:
                if (StringUtils.authToken!=null && !StringUtils.authToken.isEmpty()) {

                    statusFilter = AppConstants.StatusType.PENDING.getOrder()+"";
                    loadingMore = false;
                    viewModel.fetchOdRequests(ODStatusActivity.this, 1,fromDate, toDate, userType, statusFilter, "", "");
                }
                return false;
            case R.id.item_rejected:
                if (StringUtils.authToken!=null && !StringUtils.authToken.isEmpty()) {
                    statusFilter = AppConstants.StatusType.REJECTED.getOrder() + "";
                    loadingMore = false;
                    viewModel.fetchOdRequests(ODStatusActivity.this, 1,fromDate, toDate, userType, statusFilter, "", "");
                }
                return true;
            // Items not listed here are not consumed.
            default: return false;
        }
    }
}
