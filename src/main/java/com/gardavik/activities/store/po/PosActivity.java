/*
 * Shows purchase orders in three tabs (local purchase at index 0, actual at 1, amended at 2), each
 * backed by its own list fragment in a ViewPager. PoViewModel, built with a PoRepository,
 * publishes a list per tab, which this screen turns into tab badges. It also publishes load errors
 * tagged with a tab index and slip messages shown in a dialog. Search input, activity results and
 * restarts are fanned out to all three fragments, and leaving the screen clears the shared
 * PoSelection.
 */
package com.gardavik.activities.store.po;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import androidx.lifecycle.ViewModelProviders;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;
import com.gardavik.activities.BaseActivity;
import com.gardavik.adapters.DieselPagerAdapter;
import com.gardavik.network.ApiError;
import com.gardavik.cleardekho.R;
import com.gardavik.data.store.po.PoRepository;
import com.gardavik.data.store.po.PoSelection;
import com.gardavik.fragments.po.PoListDefaultFragment;
import com.gardavik.fragments.po.PoListPrimaryFragment;
import com.gardavik.fragments.po.PoListSecondaryFragment;
import com.gardavik.models.DieselSlip;
import com.gardavik.models.store.po.PoItem;
import com.gardavik.util.DialogUtils;
import com.gardavik.util.StringUtils;
import com.gardavik.viewmodels.store.po.PoViewModel;
import com.gardavik.helpers.SearchBar;

import java.util.List;

public class PosActivity extends BaseActivity implements SearchBar.SearchListener {

    private PoViewModel viewModel;
    private TabLayout tabLayout;
    private PoListPrimaryFragment actualFragment;
    private PoListDefaultFragment localPurchaseFragment;
    private PoListSecondaryFragment amendedFragment;
    private SearchBar searchController;

    public static Intent createIntent(Context context) {
        return new Intent(context, PosActivity.class);
    }

    /**
     * The badge gets the list size and the count carried by the first item; a null or empty list
     * gives 0 and 0. For example, three items whose first item has count 12 give (3, 12).
     */
    private void updateLocalPurchaseTab(List<PoItem> poList) {
        StringUtils.setTabBadge(tabLayout, 0, getString(R.string.str_local_purchase),
                poList != null ? poList.size() : 0,
                poList != null && poList.size() > 0 ? poList.get(0).getCount() : 0);
    }

    private void updateActualTab(List<PoItem> poList) {
        StringUtils.setTabBadge(tabLayout, 1, getString(R.string.str_actual),
                poList != null ? poList.size() : 0,
                poList != null && poList.size() > 0 ? poList.get(0).getCount() : 0);
    }

    private void updateAmendedTab(List<PoItem> poList) {
        StringUtils.setTabBadge(tabLayout, 2, getString(R.string.str_amended),
                poList != null ? poList.size() : 0,
                poList != null && poList.size() > 0 ? poList.get(0).getCount() : 0);
    }

    /**
     * The error's tab index picks the fragment to notify; indices other than 0 to 2 are ignored.
     * The message is shown only when that fragment's menu is visible.
     */
    private void handleFragmentEvent(ApiError apiError) {
        if (apiError.getTab() == 0) {
            localPurchaseFragment.onLoadFailed(apiError);
            if (localPurchaseFragment.isMenuVisible())
                showMessage(apiError.getMessage());
        } else if (apiError.getTab() == 1) {
            actualFragment.onLoadFailed(apiError);
            if (actualFragment.isMenuVisible())
                showMessage(apiError.getMessage());
        } else if (apiError.getTab() == 2) {
            amendedFragment.onLoadFailed(apiError);
            if (amendedFragment.isMenuVisible())
                showMessage(apiError.getMessage());
        }
    }

    private void showSlip(DieselSlip message) {
        if (message != null) {
            DialogUtils.showSlipDialog(this, message.getTitle(), message.getMessage());
        }
    }

    @Override
    public void onSearchCleared() {
        // A cleared search sends null to each fragment, while onSearchEmpty sends an empty string,
        // so the fragments can tell the two cases apart.
        actualFragment.onSearch(null);
        localPurchaseFragment.onSearch(null);
        amendedFragment.onSearch(null);
    }

    @Override
    public void setupToolbar() {
        setToolbarTitleAndSubtitle("Purchase Orders", true, true);
    }

    @Override
    public void onSearch(String query) {
        actualFragment.onSearch(query);
        localPurchaseFragment.onSearch(query);
        amendedFragment.onSearch(query);
    }

    @Override
    public void setupExtras() {
        tabLayout = findViewById(R.id.tab_layout);
        ViewPager viewPager = findViewById(R.id.view_pager);
        // A limit of 3 is enough to keep all three tab fragments alive while the user switches
        // tabs.
        viewPager.setOffscreenPageLimit(3);
        // After recreation the fragment manager already holds the restored tab fragments.
        localPurchaseFragment = restoredFragment(PoListDefaultFragment.class);
        actualFragment = restoredFragment(PoListPrimaryFragment.class);
        amendedFragment = restoredFragment(PoListSecondaryFragment.class);
        // A new fragment is created only for a tab that was not restored, so restored state is not
        // replaced.
        if (localPurchaseFragment == null) {
            localPurchaseFragment = new PoListDefaultFragment();
        }
        if (actualFragment == null) {
            actualFragment = new PoListPrimaryFragment();
        }
        if (amendedFragment == null) {
            amendedFragment = new PoListSecondaryFragment();
        }
        DieselPagerAdapter adapter = new DieselPagerAdapter(getSupportFragmentManager());
        adapter.addFragment(localPurchaseFragment, getString(R.string.str_local_purchase));
        adapter.addFragment(actualFragment, getString(R.string.str_actual));
        adapter.addFragment(amendedFragment, getString(R.string.str_amended));
        viewPager.setAdapter(adapter);
        tabLayout.setupWithViewPager(viewPager, true);
        // Each badge starts at zero until its list arrives from the view model.
        StringUtils.setTabBadge(tabLayout, 0, getString(R.string.str_local_purchase), 0, 0);
        StringUtils.setTabBadge(tabLayout, 1, getString(R.string.str_actual), 0, 0);
        StringUtils.setTabBadge(tabLayout, 2, getString(R.string.str_amended), 0, 0);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Every fragment gets the result, and each one decides whether the request code concerns
        // it.
        actualFragment.onActivityResult(requestCode, resultCode, data);
        localPurchaseFragment.onActivityResult(requestCode, resultCode, data);
        amendedFragment.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onBackPressed() {
        // Back closes an open search first; only when no search is shown does it clear the
        // selection and leave.
        if (searchController.isSearchShown())
            searchController.hideSearch();
        else {
            PoSelection.clearSelection();
            super.onBackPressed();
        }
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.iv_toolbar_search_icon) {
            searchController.showSearch(2);
            searchController.focusSearch();
        } else {
            super.onClick(v);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        PoViewModel.Factory viewModelFactory = new PoViewModel.Factory(new PoRepository());
        viewModel = ViewModelProviders.of(this, viewModelFactory).get(PoViewModel.class);
        setContentView(R.layout.activity_pos_2);
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        // Each fragment drops any result still pending when the activity comes back to the
        // foreground.
        actualFragment.clearPendingResult();
        localPurchaseFragment.clearPendingResult();
        amendedFragment.clearPendingResult();
    }

    @Override
    public void setupViews() {
        viewModel.getLocalPurchaseList().observe(this, this::updateLocalPurchaseTab);
        viewModel.getActualList().observe(this, this::updateActualTab);
        viewModel.getAmendedList().observe(this, this::updateAmendedTab);
        viewModel.getFragmentEvent().observe(this, this::handleFragmentEvent);
        viewModel.getMessage().observe(this, this::showSlip);
    }

    @Override
    public void onSearchEmpty() {
        actualFragment.onSearch("");
        localPurchaseFragment.onSearch("");
        amendedFragment.onSearch("");
    }

    @Override
    public void bindViews() {
        searchController = new SearchBar(findViewById(R.id.root), this);
    }

    @Override
    public void setListeners() {

    }
}
