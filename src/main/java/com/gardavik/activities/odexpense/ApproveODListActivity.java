package com.gardavik.activities.odexpense;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.lifecycle.ViewModelProviders;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.gardavik.activities.BaseActivity;
import com.gardavik.adapters.od.OdRequestAdapter;
import com.gardavik.cleardekho.R;
import com.gardavik.helpers.LoadingHelper;
import com.gardavik.models.hr.OdRequest;
import com.gardavik.repository.AttendanceRepository;
import com.gardavik.util.DateUtils;
import com.gardavik.util.DialogUtils;
import com.gardavik.viewmodels.hr.AttendanceViewModel2;
import com.gardavik.widgets.mothpicker.dialog.MonthPickerDialog;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Locale;
import java.util.TreeMap;

/**
 * The outdoor duties an approver decides on, one month at a time, under a header per day. A duty
 * opens with its expense in the approval screen, where it is approved or rejected.
 */
public final class ApproveODListActivity extends BaseActivity {
    public static final Companion Companion = new Companion();

    private final ArrayList<OdRequest> requests = new ArrayList<>();
    private final Calendar month = Calendar.getInstance();
    private AttendanceViewModel2 viewModel;
    private OdRequestAdapter adapter;
    private LoadingHelper loader;
    private SwipeRefreshLayout swipeRefresh;
    private TextView monthView;
    private RecyclerView list;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        viewModel = ViewModelProviders.of(this, new AttendanceViewModel2.Factory(new AttendanceRepository(this))).get(AttendanceViewModel2.class);
        setContentView(R.layout.activity_approve_od_list);
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        loadData();
    }

    @Override
    public void setupToolbar() {
        setToolbarTitle(getString(R.string.approve_od), false);
    }

    @Override
    public void bindViews() {
        loader = new LoadingHelper(findViewById(R.id.root));
        swipeRefresh = findViewById(R.id.swipe_refresh_layout);
        monthView = findViewById(R.id.tv_calender_filter);
        list = findViewById(R.id.rv_od_request);
    }

    @Override
    public void setListeners() {
        monthView.setOnClickListener(this);
        swipeRefresh.setOnRefreshListener(this::loadData);
    }

    @Override
    public void setupAdapter() {
        adapter = new OdRequestAdapter(this, requests, new OdRequestAdapter.OdRequestActionListener() {
            @Override
            public void onApprove(OdRequest request) {
                open(request);
            }

            @Override
            public void onReject(OdRequest request) {
                open(request);
            }

            @Override
            public void onDetails(OdRequest request) {
                open(request);
            }
        });
        list.setLayoutManager(new LinearLayoutManager(this));
        list.setAdapter(adapter);
    }

    @Override
    public void setupObservers() {
        viewModel.getRequestsLiveData().observe(this, odRequests -> {
            swipeRefresh.setRefreshing(false);
            requests.clear();
            TreeMap<String, ArrayList<OdRequest>> days = new TreeMap<>();
            for (OdRequest request : odRequests) {
                days.computeIfAbsent(request.getGroupKey(), day -> new ArrayList<>()).add(request);
            }
            for (String day : days.descendingKeySet()) {
                OdRequest header = new OdRequest();
                header.setHeader(true);
                header.setGroupKey(day);
                requests.add(header);
                requests.addAll(days.get(day));
            }
            adapter.notifyDataSetChanged();
            loader.setEmptyState(!requests.isEmpty());
        });
        viewModel.getErrorLiveData().observe(this, message -> {
            swipeRefresh.setRefreshing(false);
            DialogUtils.showMessage(this, message);
        });
    }

    @Override
    public void loadData() {
        monthView.setText(DateUtils.getMonthName(month.get(Calendar.MONTH) + 1) + " " + month.get(Calendar.YEAR));
        SimpleDateFormat day = new SimpleDateFormat("yyyy-MM-dd", Locale.US);
        Calendar from = (Calendar) month.clone();
        from.set(Calendar.DAY_OF_MONTH, 1);
        Calendar to = (Calendar) from.clone();
        to.set(Calendar.DAY_OF_MONTH, to.getActualMaximum(Calendar.DAY_OF_MONTH));
        viewModel.loadRequests(this, 1, day.format(from.getTime()), day.format(to.getTime()), "APPROVER", "", "", "");
    }

    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.tv_calender_filter) {
            new MonthPickerDialog(this, (pickedMonth, pickedYear) -> {
                month.set(pickedYear, pickedMonth, 1);
                loadData();
            }, month.get(Calendar.YEAR), month.get(Calendar.MONTH)).show();
        } else {
            super.onClick(view);
        }
    }

    private void open(OdRequest request) {
        startActivity(ODApprovalDetailActivity.createIntent(this, request, request.getExpenseModel()));
    }

    public static final class Companion {
        private Companion() {
        }

        /** The type the home screen passes is not used. */
        public Intent newIntent(Context context, int type) {
            return new Intent(context, ApproveODListActivity.class);
        }
    }
}
