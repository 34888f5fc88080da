package com.gardavik.activities.weekOff;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.databinding.DataBindingUtil;
import androidx.lifecycle.ViewModelProviders;
import androidx.recyclerview.widget.LinearLayoutManager;

import com.gardavik.cleardekho.R;
import com.gardavik.databinding.FilterApproverBinding;
import com.gardavik.helpers.LoadingHelper;
import com.gardavik.model.weekoff.ApproverWeekOffModel;
import com.gardavik.models.filter.FilterListModel;
import com.gardavik.util.DateUtils;
import com.gardavik.viewmodels.weekoff.UserWeekOffViewModel;
import com.gardavik.weekoff2.ApproverWeekOffAdapter;
import com.gardavik.weekoff3.WeekOffViewModel;
import com.gardavik.widgets.mothpicker.dialog.MonthPickerDialog;

import java.util.ArrayList;
import java.util.Calendar;

/**
 * The approver's week-off requests of a month, filtered by department. A card opens the
 * employee's week to approve or reject.
 */
public final class ApproverWeekOffMainActivity extends AppCompatActivity implements View.OnClickListener {

    public static final Launcher Companion = new Launcher();
    private FilterApproverBinding binding;
    private UserWeekOffViewModel viewModel;
    private LoadingHelper contentManager;
    private final ArrayList<ApproverWeekOffModel> requests = new ArrayList<>();
    private final ArrayList<FilterListModel> departments = new ArrayList<>();
    private ApproverWeekOffAdapter adapter;
    /** 1 to 12. */
    private int month, year;
    private String departmentId = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        binding = DataBindingUtil.setContentView(this, R.layout.activity_approver_week_off_main);
        viewModel = ViewModelProviders.of(this, new UserWeekOffViewModel.UserWeekOffViewModelFactory(new WeekOffViewModel())).get(UserWeekOffViewModel.class);
        contentManager = new LoadingHelper(binding.rootLayout);
        Calendar calendar = Calendar.getInstance();
        month = calendar.get(Calendar.MONTH) + 1;
        year = calendar.get(Calendar.YEAR);
        binding.ivToolbarBackIcon.setOnClickListener(this);
        binding.ivFilter.setOnClickListener(this);
        adapter = new ApproverWeekOffAdapter(this, requests, model -> startActivity(ApplyForApproveWeekOffMainActivity.Companion
                .createIntent(this, model, month, year, Integer.parseInt(model.getWeek()))));
        binding.rvApproverWeekOff.setLayoutManager(new LinearLayoutManager(this));
        binding.rvApproverWeekOff.setAdapter(adapter);
        viewModel.getSearchResults().observe(this, list -> showRequests(list != null ? list : new ArrayList<>()));
        viewModel.getWeekOffStatus().observe(this, message -> showRequests(new ArrayList<>()));
        viewModel.getDepartments().observe(this, list -> {
            departments.clear();
            departments.addAll(list);
        });
        viewModel.fetchDepartments(this);
        loadRequests();
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        loadRequests();
    }

    @Override
    public void onClick(View view) {
        if (view == binding.ivToolbarBackIcon) {
            onBackPressed();
        } else if (view == binding.ivFilter) {
            showFilter();
        }
    }

    private void loadRequests() {
        binding.tvToolbarTitle.setText("Approve Week Off - " + DateUtils.getMonthName(month) + " " + year);
        contentManager.showLoading();
        viewModel.searchWeekOffs(this, String.valueOf(month), String.valueOf(year), departmentId, 1, 50, "", "", "");
    }

    private void showRequests(ArrayList<ApproverWeekOffModel> list) {
        contentManager.hideLoading();
        requests.clear();
        requests.addAll(list);
        adapter.notifyDataSetChanged();
    }

    /** Picks a department ("All" first); the neutral button picks the month instead. */
    private void showFilter() {
        String[] names = new String[departments.size() + 1];
        names[0] = "All";
        for (int i = 0; i < departments.size(); i++)
            names[i + 1] = departments.get(i).getName();
        new AlertDialog.Builder(this)
                .setTitle(R.string.filter)
                .setItems(names, (dialog, which) -> {
                    departmentId = which == 0 ? "" : departments.get(which - 1).getId();
                    loadRequests();
                })
                .setNeutralButton(R.string.select_month, (dialog, which) -> {
                    MonthPickerDialog picker = new MonthPickerDialog(this, (pickedMonth, pickedYear) -> {
                        month = pickedMonth + 1;
                        year = pickedYear;
                        loadRequests();
                    }, year, month - 1);
                    picker.setTitle("Select month");
                    picker.build().show();
                })
                .show();
    }

    /**
     * Builds the launch intent, used as ApproverWeekOffMainActivity.Companion.createIntent(context).
     */
    public static final class Launcher {
        private Launcher() {
        }

        public final Intent createIntent(Context context) {
            return new Intent(context, ApproverWeekOffMainActivity.class);
        }
    }
}
