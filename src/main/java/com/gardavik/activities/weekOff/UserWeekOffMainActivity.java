/*
 * Lists week-off entries for one month, with a month filter, pull-to-refresh and a button that
 * opens the apply screen. onCreate binds the layout, seeds selectedYear and selectedMonth from
 * today, wires the listeners and the RecyclerView, starts the first load and then observes the
 * view model. Each load checks the network and the bearer token, then asks the view model to sync
 * week-offs for the selected month and year. Results come back through two LiveData streams that
 * refill or clear the shared userWeekOffList and switch the loading helper. Confirming a month in
 * the picker updates the selection and reloads.
 */
package com.gardavik.activities.weekOff;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;
import androidx.databinding.DataBindingUtil;
import androidx.lifecycle.ViewModelProviders;
import androidx.recyclerview.widget.LinearLayoutManager;

import com.gardavik.weekoff2.UserWeekOffAdapter;
import com.gardavik.cleardekho.R;
import com.gardavik.weekoff3.WeekOffViewModel;
import com.gardavik.databinding.WeekOffListBinding;
import com.gardavik.helpers.LoadingHelper;
import com.gardavik.model.weekoff.WeekOffDetail;
import com.gardavik.util.DateUtils;
import com.gardavik.util.NetworkUtils;
import com.gardavik.util.DialogUtils;
import com.gardavik.util.SessionManager;
import com.gardavik.util.StringUtils;
import com.gardavik.viewmodels.weekoff.UserWeekOffViewModel;
import com.gardavik.widgets.mothpicker.dialog.MonthPickerDialog;

import java.util.ArrayList;
import java.util.Calendar;

public final class UserWeekOffMainActivity extends AppCompatActivity implements View.OnClickListener {

    /**
     * Single shared launcher, so other screens build the Intent through createIntent instead of
     * naming this class.
     */
    public static final Launcher Companion = new Launcher();
    private WeekOffListBinding binding;
    private UserWeekOffViewModel userWeekOffViewModel;
    private LoadingHelper contentManager;
    /**
     * Backing list handed to the adapter in setupRecyclerView; it is cleared and refilled in
     * place, never replaced, so the adapter always sees the same instance.
     */
    private ArrayList<WeekOffDetail> userWeekOffList;
    private UserWeekOffAdapter userWeekOffListAdapter;
    private MonthPickerDialog monthPicker;
    /**
     * selectedMonth holds 1-12, not Calendar's zero-based month; both values are sent as strings
     * to syncWeekOffs.
     */
    private int selectedYear, selectedMonth;

    private final void initData() {
        userWeekOffViewModel = ViewModelProviders.of(this, new UserWeekOffViewModel.UserWeekOffViewModelFactory(new WeekOffViewModel())).get(UserWeekOffViewModel.class);
        // The list callbacks drive the screen state through this helper with showLoading,
        // hideLoading and showContent.
        contentManager = new LoadingHelper(findViewById(R.id.root));
        userWeekOffList = new ArrayList<WeekOffDetail>();
        Calendar calendar = Calendar.getInstance();
        selectedYear = calendar.get(Calendar.YEAR);
        // Example: when Calendar.MONTH is 2, selectedMonth becomes 3, the same 1-12 form that
        // onMonthPicked stores.
        selectedMonth = calendar.get(Calendar.MONTH) + 1;
        binding.tvCalendarFilter.setText(DateUtils.getMonthName(selectedMonth));
    }

    private final void setClickListeners() {
        binding.tvCalendarFilter.setOnClickListener(this);
        binding.ivToolbarBackIcon.setOnClickListener(this);
        binding.btnApplyWeekOff.setOnClickListener(this);
        binding.srlUserWeekOffList.setOnRefreshListener(() -> onRefreshData(UserWeekOffMainActivity.this));
    }

    private static final void onRefreshData(UserWeekOffMainActivity activity) {
        // The swipe spinner is stopped at once, and the loading helper serves as the progress
        // indicator until the view model answers.
        activity.binding.srlUserWeekOffList.setRefreshing(false);
        activity.contentManager.showLoading();
        activity.loadUserWeekOffList();
    }

    private final void observeViewModel() {
        // Registered after the first load in onCreate; LiveData hands its latest value to a newly
        // active observer, so an early result is still shown.
        userWeekOffViewModel.getWeekOffSchedules().observe(this, (listWeekOffData) -> {
            showUserWeekOffList(UserWeekOffMainActivity.this, listWeekOffData);
        });
        userWeekOffViewModel.getWeekOffStatus().observe(this, (msg) -> {
            onWeekOffListError(UserWeekOffMainActivity.this, msg);
        });
    }

    private static final void showUserWeekOffList(UserWeekOffMainActivity activity, ArrayList listWeekOffData) {
        activity.contentManager.hideLoading();
        // A null or empty result only hides the loading state, leaving the previous rows and
        // content state as they were.
        if (listWeekOffData != null && listWeekOffData.size() > 0) {
            activity.userWeekOffList.clear();
            activity.userWeekOffList.addAll(listWeekOffData);
            activity.userWeekOffListAdapter.notifyDataSetChanged();
            activity.contentManager.showContent(true);
        }
    }

    /**
     * The message text is not displayed; any status value empties the list and calls
     * showContent(false).
     */
    private static final void onWeekOffListError(UserWeekOffMainActivity activity, String msg) {
        activity.contentManager.hideLoading();
        activity.userWeekOffList.clear();
        activity.userWeekOffListAdapter.notifyDataSetChanged();
        activity.contentManager.showContent(false);
    }

    private final void setToolbarTitle() {
        binding.tvToolbarTitle.setText("Week Off List");
    }

    /**
     * Opens on the current month, and the current year is the latest year that can be picked.
     * currentMonth here is zero-based.
     */
    private final void showMonthPicker() {
        Calendar calendar = Calendar.getInstance();
        calendar.get(Calendar.DATE);
        int currentMonth = calendar.get(Calendar.MONTH);
        int currentYear = calendar.get(Calendar.YEAR);
        // The confirm listener gets the chosen month and year; the calendar captured here is then
        // changed by onMonthPicked.
        monthPicker = new MonthPickerDialog(this, (pickedMonth, pickedYear) -> {
            onMonthPicked(calendar, this, currentYear, pickedMonth, pickedYear);
        }, currentYear, currentMonth);
        monthPicker.setActivatedMonth(currentMonth);
        monthPicker.setActivatedYear(currentYear);
        monthPicker.setMaxYear(currentYear);
        monthPicker.setTitle("Select month");
        // These listeners only log or do nothing, so the selection is applied only when the dialog
        // is confirmed.
        monthPicker.setOnMonthChangedListener((monthIndex) -> {
            onMonthSelected(monthIndex);
        });
        monthPicker.setOnYearChangedListener((year) -> {
            onYearSelected(year);
        });
        monthPicker.build().show();
    }

    /**
     * Example: confirming the first month (index 0) sets selectedMonth to 1, sets the label to
     * DateUtils.getMonthName(1) and reloads the list for pickedYear.
     */
    private static final void onMonthPicked(Calendar calendar, UserWeekOffMainActivity activity, int currentYear, int pickedMonth, int pickedYear) {
        Log.d("Selected Year and Month", pickedYear + " " + pickedMonth);
        calendar.set(Calendar.YEAR, pickedYear);
        // The picker's month is zero-based; the API expects 1-12
        int month = pickedMonth + 1;
        calendar.set(Calendar.MONTH, month);
        calendar.set(Calendar.DAY_OF_MONTH, 0);
        calendar.set(Calendar.HOUR_OF_DAY, 0);
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);
        activity.selectedYear = pickedYear;
        activity.selectedMonth = month;
        WeekOffListBinding activityBinding;
        if (pickedYear == currentYear) {
            activityBinding = activity.binding;
        } else {
            activityBinding = activity.binding;
        }
        activityBinding.tvCalendarFilter.setText(DateUtils.getMonthName(month));
        activity.loadUserWeekOffList();
    }

    private static final void onMonthSelected(int monthIndex) {
        Log.d("Month Selected", "" + monthIndex);
    }

    private static final void onYearSelected(int year) {
    }

    /**
     * With no network, an alert whose OK button closes the screen is shown instead of loading;
     * with a network, the sync runs directly when a token is stored, or after refreshToken
     * succeeds.
     */
    private final void loadUserWeekOffList() {
        if (NetworkUtils.isNetworkAvailable(this)) {
            contentManager.showLoading();
            CharSequence bearerToken = StringUtils.bearerToken;
            if (!(bearerToken.length() == 0) && StringUtils.bearerToken != null) {
                userWeekOffViewModel.syncWeekOffs(this, String.valueOf(selectedMonth), String.valueOf(selectedYear));
            } else {
                // No token stored yet: obtain one before loading the list
                SessionManager.refreshToken(this, new SessionManager.SessionCallback() {
                    @Override
                    public void onSuccess(String token) {
                        // This runs in an anonymous class, so the view model is given
                        // UserWeekOffMainActivity.this as its context.
                        contentManager.showLoading();
                        userWeekOffViewModel.syncWeekOffs(UserWeekOffMainActivity.this, String.valueOf(selectedMonth), String.valueOf(selectedYear));
                    }

                    @Override
                    public void onFailure(String error) {
                        // When no token can be had, the loading state is dropped and no request is
                        // sent, so the list keeps its old contents.
                        contentManager.hideLoading();
                    }
                });
            }
        } else {
            DialogUtils.showAlertDialog(this, "No Internet Connection", "There is No Internet Connection, Please Connect and Try again Later.", "OK", () -> {
                // Finishing is the only way out of the dialog, since the list cannot load offline.
                closeScreen(UserWeekOffMainActivity.this);
            }, false, false);
        }

    }

    private static final void closeScreen(UserWeekOffMainActivity activity) {
        activity.finish();
    }

    /**
     * Must run after initData, because the adapter receives userWeekOffList, which initData
     * creates.
     */
    public final void setupRecyclerView() {
        binding.rvUserWeekOffList.setLayoutManager(new LinearLayoutManager(this));
        userWeekOffListAdapter = new UserWeekOffAdapter(this, userWeekOffList);

        binding.rvUserWeekOffList.setAdapter(userWeekOffListAdapter);
        userWeekOffListAdapter.notifyDataSetChanged();
    }

    @Override
    public void onClick(View view) {
        if (view == binding.tvCalendarFilter) {
            showMonthPicker();
        } else if (view == binding.ivToolbarBackIcon) {
            onBackPressed();
        } else if (view == binding.btnApplyWeekOff) {
            startActivity(ApplyWeekOffActivity.Companion.createIntent(this));
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // binding has to be set before initData, because initData writes the month label through
        // it.
        binding = DataBindingUtil.setContentView(this, R.layout.activity_user_week_off_main);
        initData();
        setToolbarTitle();
        setClickListeners();
        setupRecyclerView();
        loadUserWeekOffList();
        observeViewModel();
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        // Reloads whenever the activity comes back from being stopped, for example after the apply
        // screen closes, so the list shows what changed meanwhile.
        contentManager.showLoading();
        loadUserWeekOffList();
    }

    public static final class Launcher {
        private Launcher() {
        }

        public final Intent createIntent(Context context) {
            return new Intent(context, UserWeekOffMainActivity.class);
        }
    }
}
