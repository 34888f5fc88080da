/*
 * Shows the USER role's reimbursements for one month and lets the user pick another month, pull to
 * refresh, open an item's details, view its trail, add a reimbursement or open the approver
 * screen. The year and month fields hold the selected month, one-based, and each monthly fetch
 * builds a "1-month-year" string from them and converts it with DateUtils into the label passed to
 * the view model. loadData observes two view model streams: monthly lists refill the adapter's
 * backing list in place, and trail lists open a dialog only while trailRequested is set. Reloads
 * run on create, on restart, on swipe and after an accepted month pick.
 */
package com.gardavik.activities.reimbrusement;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.ViewModelProviders;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.gardavik.activities.BaseActivity;
import com.gardavik.adapters2.ReimbursementListAdapter;
import com.gardavik.cleardekho.R;
import com.gardavik.constants.AppConstants;
import com.gardavik.fragments.reimbursement.TrailDialog;
import com.gardavik.helpers.LoadingHelper;
import com.gardavik.models.reimbursement.ExpenseModel;
import com.gardavik.repository.reimbursement.ReimbursementRepository;
import com.gardavik.util.DateUtils;
import com.gardavik.util.MonthUtils;
import com.gardavik.util.StringUtils;
import com.gardavik.viewmodels.reimbursement.ReimbursementViewModel;
import com.gardavik.widgets.mothpicker.dialog.MonthPickerDialog;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;

public final class UserReimbursementActivity extends BaseActivity {

    public static final Companion Companion = new Companion();

    /**
     * Role sent with every fetch, handed to the adapter and passed to the details screen.
     */
    private String userType = AppConstants.UserRole.USER.toString();

    private ReimbursementViewModel viewModel;
    private TextView dateText;
    private RecyclerView recyclerView;
    /**
     * The adapter receives this same instance in setupAdapter, so onReimbursementsLoaded clears
     * and refills it rather than replacing it, or the adapter would keep showing the old list.
     */
    private ArrayList<ExpenseModel> reimbursements;
    private ReimbursementListAdapter adapter;

    private LoadingHelper progressHelper;
    /**
     * Selected year and one-based month, first set from the clock in setListeners and then by
     * onMonthSelected; every fetch reads them.
     */
    private int year;
    private int month;
    private SwipeRefreshLayout swipeRefresh;
    private TextView approverView;
    /**
     * Set just before a trail fetch and cleared by the first trail emission after it, so other
     * emissions, such as the last value LiveData replays to a new observer, open no dialog.
     */
    private boolean trailRequested;

    private void initState() {

    }

    @Override
    public void loadData() {
        if (viewModel != null) {
            LiveData liveData = viewModel.reimbursementsLiveData();
            if (liveData != null) {
                // Observed with this activity as lifecycle owner, so callbacks arrive only while
                // it is active and stop when it is destroyed.
                liveData.observe(this, list -> UserReimbursementActivity.onReimbursementsLoaded(this, (ArrayList) list));
            }
        }
        if (viewModel != null) {
            LiveData liveData = viewModel.trailLiveData();
            if (liveData != null) {
                liveData.observe(this, list -> UserReimbursementActivity.onTrailLoaded(this, (ArrayList) list));
            }
        }
    }

    private void loadReimbursements(String id) {
        if (progressHelper != null) {
            progressHelper.show();
        }
        if (viewModel != null) {
            // The flag must be set before the fetch so that onTrailLoaded accepts the reply.
            trailRequested = true;
            viewModel.fetchTrail(id, userType, "");
        }
    }

    /**
     * Re-fetches whatever month and year are currently selected; the swipe-to-refresh listener
     * calls this.
     */
    private static final void reloadForSelectedMonth(UserReimbursementActivity activity) {
        if (activity.viewModel != null) {
            String monthLabel = DateUtils.getFormattedDate("1-" + activity.month + "-" + activity.year, "dd-MM-yyyy", "MMM-yyyy");
            activity.viewModel.fetchMonthly(activity, monthLabel, activity.userType, false, "");
        }

    }

    @Override
    public void setupAdapter() {
        // Created before the adapter because the adapter is given this exact list instance.
        this.reimbursements = new ArrayList<>();
        if (this.recyclerView != null) {
            this.recyclerView.setLayoutManager(new LinearLayoutManager(this));
        }

        ReimbursementListAdapter.ReimbursementClickListener clickListener = new ReimbursementListAdapter.ReimbursementClickListener() {
            @Override
            public void onCallerClick(String reimbursementId) {
                UserReimbursementActivity activity = UserReimbursementActivity.this;
                // Opens the details screen for the tapped item, passing its id and the role.
                activity.startActivity(ReimbursementDetailsActivity.companion.createIntent(activity, reimbursementId,
                        activity.userType));
            }

            @Override
            public void onTrailClick(String reimbursementId) {
                // A trail tap shows progress and requests the trail; the dialog appears later in
                // onTrailLoaded.
                UserReimbursementActivity.this.loadReimbursements(reimbursementId);
            }
        };
        this.adapter = new ReimbursementListAdapter(this.reimbursements, this.userType, clickListener);
        if (this.recyclerView != null) {
            this.recyclerView.setAdapter(this.adapter);
        }

    }

    @Override
    public void setupToolbar() {
    }

    /**
     * Stops the swipe spinner, hides progress, replaces the list contents and redraws the whole
     * list; setEmptyState then receives true when the list has items and false when it is empty.
     */
    private static final void onReimbursementsLoaded(UserReimbursementActivity activity, ArrayList list) {
        Log.d("InActivity", "OnSuccess=> " + list);
        if (activity.swipeRefresh != null) {
            activity.swipeRefresh.isRefreshing();
            activity.swipeRefresh.setRefreshing(false);
        }

        if (activity.progressHelper != null) {
            activity.progressHelper.hide();
        }

        if (activity.reimbursements != null) {
            activity.reimbursements.clear();
        }

        if (activity.reimbursements != null) {
            activity.reimbursements.addAll(list);
        }

        if (activity.adapter != null) {
            activity.adapter.notifyDataSetChanged();
        }

        if (activity.progressHelper != null) {
            boolean hasItems;
            if (list.size() > 0) {
                hasItems = true;
            } else {
                hasItems = false;
            }

            activity.progressHelper.setEmptyState(hasItems);
        }

    }

    /**
     * Hides the progress shown by loadReimbursements and opens a new dialog for each emission that
     * answers a trail request made by this activity instance.
     */
    private static final void onTrailLoaded(UserReimbursementActivity activity, ArrayList list) {
        // Progress is hidden before the flag check, so any trail emission clears it.
        if (activity.progressHelper != null) {
            activity.progressHelper.hide();
        }

        if (!activity.trailRequested) {
            return;
        }
        // Cleared before showing so later emissions of the same stream do not open another dialog.
        activity.trailRequested = false;
        TrailDialog trailDialog = new TrailDialog();
        trailDialog.setTrailList(list).show(activity.getSupportFragmentManager(), "Trail");
    }

    /**
     * currentMonth is zero-based here, while the activity stores month one-based.
     */
    private final void showMonthPicker() {
        Calendar today = Calendar.getInstance();
        today.get(Calendar.DATE);
        int currentMonth = today.get(Calendar.MONTH);
        int currentYear = today.get(Calendar.YEAR);
        Calendar nextYear = new GregorianCalendar();
        nextYear.setTime(new Date());
        nextYear.add(Calendar.YEAR, 1);
        nextYear.get(Calendar.MONTH);
        Calendar sixMonthsAgo = new GregorianCalendar();
        sixMonthsAgo.setTime(new Date());
        sixMonthsAgo.add(Calendar.MONTH, -6);
        sixMonthsAgo.get(Calendar.MONTH);
        sixMonthsAgo.get(Calendar.YEAR);
        // The picker opens on the current year and zero-based month; the callback receives those
        // values and the today Calendar to check and record the choice.
        MonthPickerDialog monthPickerDialog = new MonthPickerDialog(this,
                (selectedMonth, selectedYear) -> onMonthSelected(currentYear, currentMonth, this, today, selectedMonth, selectedYear),
                currentYear, currentMonth);
        monthPickerDialog.setMonth(6);
        monthPickerDialog.setMinYear(2020);
        monthPickerDialog.setYear(currentYear);
        monthPickerDialog.setMonth(currentMonth);
        monthPickerDialog.setTitle("Select month");
        monthPickerDialog.setOnMonthChangeListener(value -> onMonthChanged(value));
        monthPickerDialog.setOnConfirmListener(value -> onConfirm(value));
        monthPickerDialog.build().show();
    }

    private static final void onMonthChanged(int value) {
        Log.d("Month Selected", "" + value);
    }

    private static final void onConfirm(int value) {
    }

    @Override
    public void bindViews() {
        ((TextView) this.findViewById(R.id.tv_toolbar_title)).setText("Reimbursement");

        new ArrayList<>();
        dateText = findViewById(R.id.tv_select_date);
        swipeRefresh = findViewById(R.id.swipe_refresh_layout);
        approverView = findViewById(R.id.tv_approver);
        // LoadingHelper is built on the root view and handles the progress and empty states for
        // this screen.
        progressHelper = new LoadingHelper(findViewById(R.id.root));
        recyclerView = findViewById(R.id.rv_reimbursement_list);
        ((FloatingActionButton) this.findViewById(R.id.fab_add)).setOnClickListener(this);

        if (swipeRefresh != null) {
            // A swipe reloads the currently selected month, not the current calendar month.
            swipeRefresh.setOnRefreshListener(() -> reloadForSelectedMonth(UserReimbursementActivity.this));
        }
    }

    @Override
    public void setListeners() {
        //setOnClick listener
        ((ImageView) findViewById(R.id.iv_toolbar_back_icon)).setOnClickListener(this);
        if (approverView != null) {
            approverView.setOnClickListener(this);
        }

        Calendar now = Calendar.getInstance();
        int currentYear = now.get(Calendar.YEAR);
        year = currentYear;

        // Calendar.MONTH is zero-based, so January (0) is stored as 1.
        int currentMonth = now.get(Calendar.MONTH) + 1;
        this.month = currentMonth;

        if (dateText != null) {
            dateText.setText(MonthUtils.getMonthName(currentMonth));
        }

        if (dateText != null) {
            dateText.setOnClickListener(this);
        }

    }

    @Override
    public void onClick(View view) {
        // A null view maps to id 0, which matches none of the branches, so nothing happens.
        int id = view != null ? view.getId() : 0;
        if (id == R.id.iv_toolbar_back_icon) {
            onBackPressed();
        } else if (id == R.id.tv_select_date) {
            showMonthPicker();
        } else if (id == R.id.fab_add) {
            startActivity(AddReimbursementActivity.Companion.createIntent(this));
        } else if (id == R.id.tv_approver) {
            startActivity(ApproverReimbursementActivity.Companion.createIntent(this));
        }

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The view model is created through a factory that gives it a repository built with this
        // activity as context; ViewModelProviders returns the same instance across configuration
        // changes.
        viewModel = ViewModelProviders.of(this, new ReimbursementViewModel.Factory(new ReimbursementRepository(this))).get(ReimbursementViewModel.class);
        initState();
        setContentView(R.layout.activity_user_reimbursement);
        if (viewModel != null) {
            String monthLabel = DateUtils.getFormattedDate("1-" + month + "-" + year, "dd-MM-yyyy", "MMM-yyyy");
            viewModel.fetchMonthly(this, monthLabel, userType, false, "");
        }
    }

    @Override
    protected void onRestart() {

        super.onRestart();
        // Re-fetches the selected month each time the activity returns from being stopped, such as
        // after coming back from the add, details or approver screens it starts.
        if (viewModel != null) {
            String monthLabel = DateUtils.getFormattedDate("1-" + month + "-" + year, "dd-MM-yyyy", "MMM-yyyy");
            viewModel.fetchMonthly(this, monthLabel, userType, false, "");
        }
    }

    // Months from the picker are zero-based; a month after the current one in the current year is rejected.
    private static final void onMonthSelected(int currentYear, int currentMonth, UserReimbursementActivity activity, Calendar selectedDate, int selectedMonth, int selectedYear) {
        Log.d("Selected Year and Month", selectedYear + " " + selectedMonth);
        // Rejects a pick in the current year when selectedMonth - 1 is at least currentMonth: with
        // currentMonth 5, a selectedMonth of 6 gives 5 and is rejected, while 5 gives 4 and is
        // accepted.
        if (currentYear == selectedYear && selectedMonth - 1 >= currentMonth) {
            Toast.makeText(activity, "Please select previous or current month", Toast.LENGTH_SHORT).show();
        } else {
            selectedDate.set(Calendar.YEAR, selectedYear);
            // The stored month is the picker's value plus one, matching the one-based month field.
            int month = selectedMonth + 1;
            selectedDate.set(Calendar.MONTH, month);
            selectedDate.set(Calendar.DAY_OF_MONTH, 0);
            selectedDate.set(Calendar.HOUR_OF_DAY, 0);
            selectedDate.set(Calendar.MINUTE, 0);
            selectedDate.set(Calendar.SECOND, 0);
            selectedDate.set(Calendar.MILLISECOND, 0);
            // Fields are updated before the label and the fetch, which both read the new month and
            // year.
            activity.year = selectedYear;
            activity.month = month;
            if (activity.dateText != null) {
                activity.dateText.setText(MonthUtils.getMonthName(month));
            }

            // The fetch runs only when a bearer token is present and non-empty; without one the
            // month and label still change but no reload happens.
            CharSequence token = StringUtils.bearerToken;
            if (token != null) {
                if (token.length() > 0) {
                    if (activity.viewModel != null) {
                        String monthLabel = DateUtils.getFormattedDate("1-" + activity.month + "-" + activity.year, "dd-MM-yyyy", "MMM-yyyy");
                        activity.viewModel.fetchMonthly(activity, monthLabel, activity.userType, false, "");
                    }
                }
            }
        }
    }

    /**
     * Holds the intent factory; the private constructor leaves the static Companion field as its
     * only instance.
     */
    public static final class Companion {
        private Companion() {
        }

        public final Intent createIntent(Context context) {
            return new Intent(context, UserReimbursementActivity.class);
        }

    }
}
