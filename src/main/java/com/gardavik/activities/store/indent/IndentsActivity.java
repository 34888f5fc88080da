/*
 * Lists indents in two pager tabs, open at index 0 and closed at index 1, each backed by its own
 * fragment. The view model is created in onCreate with an IndentRepository. Its open and closed
 * lists update each tab's title with a count and badge, its events are routed by tab index to the
 * matching fragment, and its dialog messages are shown as dialogs. Search queries, activity
 * results and the restart cleanup are all forwarded to both fragments. Back closes an open search
 * before it leaves the screen.
 */
package com.gardavik.activities.store.indent;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import androidx.lifecycle.ViewModelProviders;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;
import com.gardavik.activities.BaseActivity;
import com.gardavik.adapters.DieselPagerAdapter;
import com.gardavik.data.store.indent.AnalyticsTracker;
import com.gardavik.repository.store.indent.IndentRepository;
import com.gardavik.cleardekho.R;
import com.gardavik.fragments.indents.ArchivedIndentsFragment;
import com.gardavik.fragments.indents.IndentsFragment;
import com.gardavik.helpers.SearchBar;
import com.gardavik.models.DieselSlip;
import com.gardavik.models.store.indent.IndentSummary;
import com.gardavik.network.ApiError;
import com.gardavik.viewmodels.store.indent.IndentsViewModel;
import com.gardavik.util.StringUtils;
import com.gardavik.util.DialogUtils;

import java.util.List;

public class IndentsActivity extends BaseActivity implements SearchBar.SearchListener {
    /**
     * Kept so that search, events and activity results can be forwarded to the open tab;
     * closedFragment plays the same role for the closed tab.
     */
    private IndentsFragment openFragment;
    private ArchivedIndentsFragment closedFragment;

    private SearchBar searchToolbar;
    private IndentsViewModel viewModel;

    @Override
    public void bindViews() {
        // Search bar bound to the root view, with this activity receiving its query callbacks.
        searchToolbar = new SearchBar(
                findViewById(R.id.root),
                this);
    }

    @Override
    public void loadData() {
    }

    @Override
    public void setupToolbar() {
        setToolbarTitleAndSubtitle(
                "Indents",
                true,
                true);
    }

    @Override
    public void setListeners() {

    }

    @Override
    public void onSearchQueryChanged(String query) {
        // The query is applied to both tabs at once, so switching tabs keeps the same filter.
        openFragment.searchIndents(query);
        closedFragment.searchIndents(query);
    }

    @Override
    public void resetSearch() {
        // Passes null, whereas clearSearch passes an empty string; the fragments receive the
        // difference unchanged.
        openFragment.searchIndents(null);
        closedFragment.searchIndents(null);
    }

    @Override
    public void clearSearch() {
        openFragment.searchIndents("");
        closedFragment.searchIndents("");
    }

    @Override
    public void setupExtras() {
        TabLayout tabLayout = findViewById(R.id.tab_layout);
        ViewPager viewPager = findViewById(R.id.view_pager);

        DieselPagerAdapter pagerAdapter = new DieselPagerAdapter(getSupportFragmentManager());
        // After recreation the fragment manager already holds the restored tab fragments.
        openFragment = restoredFragment(IndentsFragment.class);
        closedFragment = restoredFragment(ArchivedIndentsFragment.class);
        // Fresh fragments are created only when none was restored.
        if (openFragment == null) {
            openFragment = new IndentsFragment();
        }
        if (closedFragment == null) {
            closedFragment = new ArchivedIndentsFragment();
        }

        // The order of addFragment calls fixes the tab indexes (open 0, closed 1), which the
        // setTabTitle calls and the switch in onTabCountsChanged rely on.
        pagerAdapter.addFragment(
                openFragment,
                getResources().getString(R.string.str_open));
        pagerAdapter.addFragment(
                closedFragment,
                getResources().getString(R.string.str_closed));

        viewPager.setAdapter(pagerAdapter);
        tabLayout.setupWithViewPager(viewPager, true);

        // Initial titles show zero counts until the LiveData delivers the lists.
        StringUtils.setTabTitle(
                tabLayout,
                0,
                getString(R.string.str_open),
                0,
                0);

        StringUtils.setTabTitle(
                tabLayout,
                1,
                getString(R.string.str_closed),
                0,
                0);

        viewModel.getOpenIndents().observe(this,
                indentSummaries ->
                        updateOpenTab(tabLayout, indentSummaries));

        viewModel.getClosedIndents().observe(this,
                indentSummaries ->
                        updateClosedTab(tabLayout, indentSummaries));

        viewModel.getEvents().observe(this,
                this::onTabCountsChanged);

        viewModel.getDialogMessage().observe(this,
                this::showError);
    }

    /**
     * The count is the list size and the badge comes from the first summary, so a null or empty
     * list gives 0 for both. For example, three summaries whose first has badge 2 give count 3 and
     * badge 2.
     */
    private void updateOpenTab(TabLayout tabLayout, List indentSummaries) {
        StringUtils.setTabTitle(
                tabLayout,
                0,
                getString(R.string.str_open),
                indentSummaries != null ? indentSummaries.size() : 0,
                indentSummaries != null && indentSummaries.size() > 0 ? ((IndentSummary) indentSummaries.get(0)).getBadgeCount() : 0);
    }

    /**
     * Same as updateOpenTab, but for the closed tab at index 1.
     */
    private void updateClosedTab(TabLayout tabLayout, List indentSummaries) {
        StringUtils.setTabTitle(
                tabLayout,
                1,
                getString(R.string.str_closed),
                indentSummaries != null ? indentSummaries.size() : 0,
                indentSummaries != null && indentSummaries.size() > 0 ? ((IndentSummary) indentSummaries.get(0)).getBadgeCount() : 0);
    }

    /**
     * Each error goes to the fragment of its tab. The message is shown only when that fragment's
     * menu is visible, and unknown tab indexes are ignored.
     */
    private void onTabCountsChanged(ApiError pendingCount) {
        switch (pendingCount.getTabIndex()) {
            case 1:
                closedFragment.onRefreshEvent(pendingCount);
                if (!closedFragment.isMenuVisible()) {
                    return;
                }
                break;
            case 0:
                openFragment.onRefreshEvent(pendingCount);
                if (!openFragment.isMenuVisible()) {
                    return;
                }
                break;
            default:
                return;
        }

        showMessage(pendingCount.getMessage());
    }

    private void showError(DieselSlip dieselSlip) {
        // Null values are ignored, so an empty LiveData emission shows no dialog.
        if (dieselSlip != null) {
            DialogUtils.showMessage(
                    this,
                    dieselSlip.getTitle(),
                    dieselSlip.getMessage());
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Both fragments receive every result unchanged.
        openFragment.onActivityResult(
                requestCode,
                resultCode,
                data);

        closedFragment.onActivityResult(
                requestCode,
                resultCode,
                data);
    }

    @Override
    public void onBackPressed() {
        // Back first closes an open search; only a second press leaves the screen.
        if (searchToolbar.isOpen()) {
            searchToolbar.close();
        } else {
            // AnalyticsTracker is reset only when the screen is actually being left.
            AnalyticsTracker.reset();
            super.onBackPressed();
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.iv_toolbar_search_icon:
                searchToolbar.open();
                break;

            default:
                super.onClick(view);
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The factory supplies the view model with a repository built for this context.
        viewModel = ViewModelProviders.of(
                this,
                new IndentsViewModel.IndentsViewModelFactory(
                        new IndentRepository(this)))
                .get(IndentsViewModel.class);
        setContentView(R.layout.activity_indents);
    }

    public static Intent createIntent(Context context) {
        return new Intent(context, IndentsActivity.class);
    }

    @Override
    protected void onRestart() {
        super.onRestart();

        // Each fragment's pending result is cleared whenever the activity restarts.
        openFragment.clearPendingResult();
        closedFragment.clearPendingResult();
    }
}
