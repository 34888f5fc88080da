/*
 * Hosts daily and tanker diesel tabs in a ViewPager kept in step with a bottom navigation bar,
 * shows the current stock, and drives syncing of pending slips. setupViews observes the view
 * model's slip, error, stock and two count streams; the counts set hasPendingSlips and
 * hasPendingRequisition, which together with isSyncing decide when syncPendingSlips or
 * loadRequisitions runs from the observers, from onNetworkChanged and from the toolbar sync
 * button. Search input, activity results and errors are forwarded to both tab fragments, which are
 * kept in fields for that purpose.
 */
package com.gardavik.activities.store.diesel;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.lifecycle.ViewModelProviders;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.gardavik.activities.BaseActivity;
import com.gardavik.adapters.DieselPagerAdapter;
import com.gardavik.cleardekho.R;
import com.gardavik.venue.DieselStock;
import com.gardavik.fragments.store.diesel.DailyDieselFragment;
import com.gardavik.fragments.store.diesel.TankerDieselFragment;
import com.gardavik.helpers.SearchBar;
import com.gardavik.listeners.SimplePageChangeListener;
import com.gardavik.models.DieselSlip;
import com.gardavik.network.ApiError;
import com.gardavik.util.CommonUtils;
import com.gardavik.util.DialogUtils;
import com.gardavik.util.UiUtils;
import com.gardavik.util.ViewUtils;
import com.gardavik.viewmodels.store.diesel.DieselsViewModel;

import java.util.List;

public class DieselsActivity extends BaseActivity implements SearchBar.SearchListener {

    private DieselsViewModel viewModel;
    private ViewPager viewPager;
    private BottomNavigationView bottomNav;
    private DailyDieselFragment dailyFragment;
    private TankerDieselFragment tankerFragment;
    public static final String TAG6 = DieselsActivity.class.getCanonicalName();
    public static final String extraIsDailyRequisition = TAG6 + ".arg_extra_is_daily_requisition";
    /**
     * isSyncing stops overlapping syncs. Both pending flags let onNetworkChanged resume work
     * when the device reconnects.
     */
    private boolean hasPendingSlips = false, isSyncing = false, hasPendingRequisition = false;
    private ImageView syncButton;
    private SearchBar searchHelper;

    public static Intent createIntent(Context context) {
        return new Intent(context, DieselsActivity.class);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        viewModel = (DieselsViewModel) ViewModelProviders.of(this).get(DieselsViewModel.class);
        setContentView(R.layout.activity_diesels2);
    }

    @Override
    public void bindViews() {
        //setup search layout
        searchHelper = new SearchBar(findViewById(R.id.root), this);
        bottomNav = findViewById(R.id.bnv_diesel_type);
        viewPager = findViewById(R.id.view_pager);
    }

    @Override
    public void setListeners() {
        // Tab taps move the pager; the pager's own listener in setupExtras moves the tab highlight
        // back the other way.
        bottomNav.setOnNavigationItemSelectedListener(this::onNavItemSelected);
    }

    @Override
    public void setupExtras() {
        viewPager = findViewById(R.id.view_pager);
        bottomNav = findViewById(R.id.bnv_diesel_type);
        DieselPagerAdapter adapter = new DieselPagerAdapter(getSupportFragmentManager());
        // A limit of 3 exceeds the two pages, so both fragments stay alive while the user swipes
        // and can receive forwarded calls.
        viewPager.setOffscreenPageLimit(3);
        viewPager.addOnPageChangeListener(new SimplePageChangeListener() {
            @Override
            public void onPageSelected(int index) {
                // Page 0 selects the daily tab and any other index the tanker tab.
                bottomNav.setSelectedItemId(
                        index == 0
                                ? R.id.item_daily_diesel
                                : R.id.item_tanker_diesel
                );
            }
        });
        // The order added fixes the indices: 0 daily, 1 tanker, as onNavItemSelected and the page
        // listener expect.
        // After recreation the fragment manager already holds the restored tab fragments.
        dailyFragment = restoredFragment(DailyDieselFragment.class);
        tankerFragment = restoredFragment(TankerDieselFragment.class);
        // When no fragment was restored a new one is created and also stored in the field, so
        // forwarded calls reach the instance the pager shows.
        adapter.addFragment(dailyFragment != null ? dailyFragment : (dailyFragment = new DailyDieselFragment()), getResources().getString(R.string.daily_diesel));
        adapter.addFragment(tankerFragment != null ? tankerFragment : (tankerFragment = new TankerDieselFragment()), getResources().getString(R.string.tanker_diesel));
        viewPager.setAdapter(adapter);
    }

    @Override
    public void setupViews() {
        viewModel.getSelectedSlip().observe(this, this::openSlip);
        // Errors from the view model are handled by onStockSelected.
        viewModel.getErrorLiveData().observe(this, this::onStockSelected);
        viewModel.getStockLiveData().observe(this, this::updateStockLabel);
        viewModel.getPendingCountLiveData().observe(this, this::onPendingCountChanged);
        viewModel.getRequisitionCountLiveData().observe(this, this::onRequisitionCountChanged);
    }

    @Override
    public void setupToolbar() {
        setToolbarTitleAndSubtitle("Diesel", true, true);
        syncButton = findViewById(R.id.iv_toolbar_add_icon);
        syncButton.setImageResource(R.drawable.round_sync_disabled_white_24);
        syncButton.setOnClickListener(this);
    }

    @Override
    public void loadData() {
        viewModel.loadStock();
    }

    private void openSlip(DieselSlip dieselSlip) {
        if (dieselSlip != null)
            DialogUtils.showInfoDialog(this, dieselSlip.getTitle(), dieselSlip.getMessage());
    }

    /**
     * On an error, ends a running sync and its progress, shows the message, passes the error to
     * both tabs and asks the view model to reload stock.
     */
    private void onStockSelected(ApiError error) {
        if (error != null) {
            if (isSyncing) {
                isSyncing = false;
                ViewUtils.dismissProgress();
            }
            showMessage(error.getMessage());
            if (dailyFragment != null) {
                dailyFragment.showError(error);
            }
            if (tankerFragment != null) {
                tankerFragment.showError(error);
            }
            viewModel.reloadStock();
        }
    }

    private void updateStockLabel(List<DieselStock> dieselStocks) {
        // Only the first stock entry is used: with quantity above zero its name and quantity are
        // shown; with quantity zero its name shows beside "Update pending...."; an empty or null
        // list shows "Stock Available" with the same pending text.
        if (dieselStocks != null && dieselStocks.size() > 0 && dieselStocks.get(0) != null) {
            CommonUtils.setTextSafe((TextView) findViewById(R.id.tv_stock_label), dieselStocks.get(0).getName());
            // The stock code is kept in a shared static field on CommonUtils, outside this
            // activity.
            CommonUtils.lastStockName = dieselStocks.get(0).getCode();
            if (dieselStocks.get(0).getQuantity() > 0d) {
                CommonUtils.setQuantityText((TextView) findViewById(R.id.tv_stock), dieselStocks.get(0).getQuantity());
                return;
            }
        } else {
            CommonUtils.setTextSafe((TextView) findViewById(R.id.tv_stock_label), "Stock Available");
        }
        CommonUtils.setTextSafe((TextView) findViewById(R.id.tv_stock), "Update pending....");
    }

    private void onPendingCountChanged(Integer count) {
        // A null count is treated as zero; the sync button is enabled only while slips are
        // pending.
        hasPendingSlips = count != null && count > 0;
        UiUtils.setSyncEnabled(hasPendingSlips, syncButton);
        // A count dropping to zero is what ends a successful sync and its progress; an error
        // ends a failed one.
        if (!hasPendingSlips && isSyncing) {
            isSyncing = false;
            ViewUtils.dismissProgress();
        }
        // Starts a sync automatically only when slips are pending, none is already running and the
        // device is online.
        if (hasPendingSlips && !isSyncing && isOnlineNow()) {
            syncPendingSlips();
        }
    }

    private void onRequisitionCountChanged(Integer count) {
        hasPendingRequisition = count != null && count > 0;
        // A null or zero count loads nothing.
        if (hasPendingRequisition && isOnlineNow()) {
            viewModel.loadRequisitions();
        }
    }

    private boolean onNavItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.item_daily_diesel) {
            viewPager.setCurrentItem(0, true);
            return true;
        } else if (item.getItemId() == R.id.item_tanker_diesel) {
            viewPager.setCurrentItem(1, true);
            return true;
        }
        return false;
    }


    private void syncPendingSlips() {
        // The flag is set before progress is shown and the sync starts, so triggers from the
        // observer, the network callback or the button are ignored until the count drops to zero
        // or an error arrives.
        isSyncing = true;
        UiUtils.showProgress(this, "Syncing pending slips...");
        viewModel.syncSlips();
    }

    @Override
    public void onNetworkChanged(boolean connected) {
        super.onNetworkChanged(connected);
        // On reconnect, resumes slip syncing and requisition loading that were skipped while
        // offline.
        if (connected && hasPendingSlips && !isSyncing) {
            syncPendingSlips();
        }
        if (connected && hasPendingRequisition) {
            viewModel.loadRequisitions();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Forwarded to both tabs since either may have started the returning activity; both fields
        // are assigned in setupExtras.
        dailyFragment.onActivityResult(requestCode, resultCode, data);
        tankerFragment.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onBackPressed() {
        // Back first closes an open search bar and only leaves the screen when none is shown.
        if (searchHelper.isSearchVisible()) {
            searchHelper.hideSearch();
        } else {
            super.onBackPressed();
        }
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.iv_toolbar_search_icon) {
            searchHelper.showSearch();
        } else if (v.getId() == R.id.iv_toolbar_add_icon) {
            // The button does nothing while offline, while nothing is pending or while a sync is
            // already running.
            if (isOnlineNow() && hasPendingSlips && !isSyncing) {
                syncPendingSlips();
            }
        } else {
            super.onClick(v);
        }
    }

    @Override
    public void clearSearch() {
        // clearSearch passes null to both tabs, while resetSearch below passes an empty string;
        // each tab handles the difference.
        dailyFragment.setSearchQuery(null);
        tankerFragment.setSearchQuery(null);
    }

    @Override
    public void applySearch(String query) {
        dailyFragment.setSearchQuery(query);
        tankerFragment.setSearchQuery(query);
    }

    @Override
    public void resetSearch() {
        dailyFragment.setSearchQuery("");
        tankerFragment.setSearchQuery("");
    }
}
