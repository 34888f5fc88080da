package com.gardavik.activities.hr.leave;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.lifecycle.ViewModelProviders;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.gardavik.activities.BaseActivity;
import com.gardavik.adapters.sync.LeaveListAdapter;
import com.gardavik.cleardekho.R;
import com.gardavik.helpers.LoadingHelper;
import com.gardavik.leave.LeaveBalanceViewModel;
import com.gardavik.models.leave.LeaveRecord;
import com.gardavik.models.leave.LeaveType;
import com.gardavik.util.DateUtils;
import com.gardavik.util.DialogUtils;
import com.gardavik.viewmodels.leave.LeaveTypeViewModel;
import com.gardavik.widgets.mothpicker.dialog.MonthPickerDialog;
import com.google.android.material.tabs.TabLayout;

import java.util.ArrayList;
import java.util.Calendar;

/**
 * The HR requests of tiles 503 and 504, on two tabs: "Requests For Me" leads to the leave
 * requests the employee handles; "Apply" lists the employee's own leaves of a month with what is
 * left and applied of each leave type, opens one, and applies for a new one.
 */
public class HRRequestMainActivity extends BaseActivity {
    private static final String EXTRA_TAB = "TAB";

    private TabLayout tabLayout;
    private View requestsView, applyView;
    private TextView monthFilterView, balanceView;
    private LoadingHelper loadingView;
    private LeaveTypeViewModel viewModel;
    private final ArrayList<LeaveRecord> myLeaves = new ArrayList<>();
    private LeaveListAdapter adapter;
    private int selectedMonth, selectedYear;

    /** Tab 0 is "Requests For Me", tab 1 "Apply". */
    public static Intent createIntent(Context context, int tab) {
        return new Intent(context, HRRequestMainActivity.class).putExtra(EXTRA_TAB, tab);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        viewModel = ViewModelProviders.of(this, new LeaveTypeViewModel.LeaveTypeViewModelFactory(new LeaveBalanceViewModel(this)))
                .get(LeaveTypeViewModel.class);
        Calendar today = Calendar.getInstance();
        selectedMonth = today.get(Calendar.MONTH) + 1;
        selectedYear = today.get(Calendar.YEAR);
        setContentView(R.layout.activity_hr_request_main);
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        if (applyView.getVisibility() == View.VISIBLE)
            loadLeaves();
    }

    @Override
    public void setupToolbar() {
        setToolbarTitle("Requests", false);
    }

    @Override
    public void bindViews() {
        tabLayout = findViewById(R.id.tab_layout);
        requestsView = findViewById(R.id.ll_requests_for_me);
        applyView = findViewById(R.id.ll_apply);
        monthFilterView = findViewById(R.id.tv_calender_filter);
        balanceView = findViewById(R.id.tv_leave_balance);
        loadingView = new LoadingHelper(findViewById(R.id.root));
        RecyclerView recyclerView = findViewById(R.id.rv_my_leaves);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        adapter = new LeaveListAdapter(this, myLeaves, this::openLeave);
        recyclerView.setAdapter(adapter);
    }

    @Override
    public void setListeners() {
        findViewById(R.id.tv_leave_requests).setOnClickListener(this);
        findViewById(R.id.btn_apply_leave).setOnClickListener(this);
        monthFilterView.setOnClickListener(this);
        tabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                showTab(tab.getPosition());
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {
            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {
            }
        });
    }

    @Override
    public void setupObservers() {
        viewModel.getMyLeaves().observe(this, leaves -> {
            loadingView.hideLoading();
            myLeaves.clear();
            myLeaves.addAll(leaves);
            adapter.notifyDataSetChanged();
            loadingView.showContent(!myLeaves.isEmpty());
        });
        viewModel.getBalances().observe(this, balances -> {
            StringBuilder text = new StringBuilder();
            for (LeaveType type : balances)
                text.append(type.getName()).append(": ").append(type.getLeaveCount()).append(" left, ")
                        .append(type.getAppliedCount()).append(" applied\n");
            balanceView.setText(text.toString().trim());
        });
        viewModel.getErrorMessage().observe(this, message -> {
            loadingView.hideLoading();
            DialogUtils.showErrorMessage(this, message, true);
        });
    }

    @Override
    public void loadData() {
        TabLayout.Tab tab = tabLayout.getTabAt(getIntent().getIntExtra(EXTRA_TAB, 0));
        if (tab.isSelected())
            showTab(tab.getPosition());
        tab.select();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_leave_requests:
                startActivity(HRLeaveRequestActivity.createIntent(this));
                break;
            case R.id.btn_apply_leave:
                startActivity(ApplyForLeaveActivity.createIntent(this, "1", null));
                break;
            case R.id.tv_calender_filter:
                MonthPickerDialog picker = new MonthPickerDialog(this, (month, year) -> {
                    selectedMonth = month + 1;
                    selectedYear = year;
                    loadLeaves();
                }, selectedYear, selectedMonth - 1);
                picker.setTitle("Select month");
                picker.build().show();
                break;
            default:
                super.onClick(v);
        }
    }

    private void showTab(int tab) {
        requestsView.setVisibility(tab == 0 ? View.VISIBLE : View.GONE);
        applyView.setVisibility(tab == 1 ? View.VISIBLE : View.GONE);
        if (tab == 1)
            loadLeaves();
    }

    private void loadLeaves() {
        monthFilterView.setText(DateUtils.getMonthName(selectedMonth) + " " + selectedYear);
        loadingView.showLoading();
        viewModel.fetchMyLeaves(this, selectedMonth, selectedYear);
    }

    private void openLeave(int leaveId) {
        for (LeaveRecord leave : myLeaves) {
            if (leave.getId() == leaveId)
                startActivity(ApplyForLeaveActivity.createIntent(this, "2", leave));
        }
    }
}
