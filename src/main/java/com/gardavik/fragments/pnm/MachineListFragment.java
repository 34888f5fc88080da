/*
 * Shows a paged, pull-to-refresh list of non-plant items from an activity-scoped PnmViewModel and
 * opens a details screen for a tapped item. Every reload path (swipe refresh, search, filter
 * result, scroll paging) changes the single filterRequest, passes its build() to viewModel.load,
 * then calls loadPage to rebind the filter header. Results come back through the view model's
 * machines LiveData into showItems, which hands them to the adapter; the adapter observer then
 * stops the refresh spinner and updates the empty state. A tap loads the full item through the
 * view model, and the selected-item callback opens StateDetailsActivity only for a load this
 * fragment asked for. prepareData relies on initViews and setupListeners having run first, since
 * it uses the swipe layout, status view, layout manager and scroll listener they create.
 */
package com.gardavik.fragments.pnm;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.lifecycle.ViewModelProviders;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.gardavik.activities.FilterActivity;
import com.gardavik.activities.pnm.state.StateDetailsActivity;
import com.gardavik.adapters.pnm.list.PnmAdapter;
import com.gardavik.attendance2.pnm.store.SelectionStore;
import com.gardavik.cleardekho.R;
import com.gardavik.fragments.FilterHeaderFragment;
import com.gardavik.helpers.LoadingHelper;
import com.gardavik.listeners.EndlessScrollListener;
import com.gardavik.models.FilterParams;
import com.gardavik.models.PnmRequest;
import com.gardavik.models.pnm.PnmItem;
import com.gardavik.util.Logger;
import com.gardavik.util.SessionManager;
import com.gardavik.util.StringUtils;
import com.gardavik.util.ViewUtils;
import com.gardavik.viewmodels.pnm.common.PnmViewModel;

import java.util.List;

public class MachineListFragment extends FilterHeaderFragment
    implements SwipeRefreshLayout.OnRefreshListener {

    private SwipeRefreshLayout swipeRefresh;
    private LoadingHelper statusView;
    private LinearLayoutManager layoutManager;
    private EndlessScrollListener scrollListener;

    private PnmAdapter adapter;
    private RecyclerView.AdapterDataObserver adapterObserver;

    private PnmViewModel viewModel;
    /**
     * Query state shared by every load path: onCreate creates it with plant set to false, refresh,
     * search and filter changes reset its page to 1, and onLoadMore sets it to the scrolled page.
     */
    private PnmRequest filterRequest;

    /**
     * True from the moment onLoadMore starts a page load until showItems receives a result.
     */
    private boolean isLoading = false;

    /**
     * Set when a tap starts a detail load here. Only then may a selected item open the details
     * screen.
     */
    private boolean awaitingItem = false;

    @Override
    public void initViews(View root) {
        super.initViews(root);
        ViewUtils.setup(
            root.findViewById(R.id.mcv_filter)
        );

        statusView = new LoadingHelper(root);
        layoutManager = new LinearLayoutManager(getContext());
        swipeRefresh = root.findViewById(R.id.srl_pnm);
    }

    @Override
    public void setupListeners(View root) {
        super.setupListeners(root);
        swipeRefresh.setOnRefreshListener(this);
        scrollListener = new EndlessScrollListener(layoutManager) {
            @Override
            public void onLoadMore(int page, int totalItemsCount, RecyclerView view) {
                Logger.i("page = " + page + "; totalItemsCount = " + totalItemsCount);
                // Drops scroll callbacks while a page is still in flight, so one page is requested
                // at a time.
                if (isLoading) {
                    return;
                }

                isLoading = true;
                adapter.setLoading(true);

                // Page and running total come from the scroll listener, e.g. page 3 with 40 items
                // already shown; query and filter stay as the last refresh, search or filter
                // change left them.
                filterRequest.setPage(page);
                filterRequest.setTotalCount(totalItemsCount);
                viewModel.load(filterRequest.build());
                loadPage();
            }
        };
    }

    @Override
    public void observeData(View view) {

    }

    @Override
    public void prepareData() {
        RecyclerView rvPnm = getView().findViewById(R.id.rv_pnm);
        rvPnm.addOnScrollListener(scrollListener);
        rvPnm.setLayoutManager(layoutManager);

        // A new adapter is built each time prepareData runs; row taps arrive in onItemClicked.
        adapter = new PnmAdapter(getContext(), (type, position) ->
            onItemClicked(type, position)
        );
        // Only onChanged is overridden, so range notifications such as notifyItemInserted reach
        // the default no-op methods and neither end the refresh nor update the empty state.
        adapter.registerAdapterDataObserver(
            adapterObserver = new RecyclerView.AdapterDataObserver() {
                @Override
                public void onChanged() {
                    swipeRefresh.setRefreshing(false);
                    statusView.showContent(adapter.getItemCount() != 0);
                }
            }
        );

        rvPnm.setAdapter(adapter);

        // Both observers are tied to the fragment's lifecycle, not the view's.
        viewModel.getMachines().observe(this,
            pnmItems -> showItems(pnmItems));

        // The selected item lives in the activity-scoped view model, so this callback can fire for
        // loads started elsewhere; onItemLoaded filters those out.
        viewModel.getSelectedItem().observe(this,
            pnmItem -> onItemLoaded(pnmItem));

        // Requests page 1 as soon as the list is wired up.
        onRefresh();
    }

    @Override
    public void onFilterClicked() {
        // The request code passed here must match the first case in onActivityResult.
        SessionManager.openFilter(getActivity(),
            2,
            14,
            0,
            filterRequest.build(),
            3505);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case 3505:
                if (resultCode == Activity.RESULT_OK) {
                    // Assumes data is non-null whenever the result is OK.
                    FilterParams filterParams =
                        data.getParcelableExtra(FilterActivity.EXTRA_FILTER);

                    // An unmodified result is only logged. Clearing the filter keeps the previous
                    // FilterParams on the request and just sets the applied flag to false; both
                    // branches restart at page 1.
                    if (filterParams.isModified()) {
                        if (filterParams.hasActiveFilters()) {
                            filterRequest.setFilter(filterParams);
                            filterRequest.setPage(1);
                            filterRequest.setFilterApplied(true);
                            viewModel.load(filterRequest.build());
                            loadPage();

                            if (isMenuVisible()) {
                                statusView.showLoading("Applying filter...");
                            }
                        } else {
                            filterRequest.setPage(1);
                            filterRequest.setFilterApplied(false);
                            viewModel.load(filterRequest.build());
                            loadPage();

                            if (isMenuVisible()) {
                                statusView.showLoading("Removing filter...");
                            }
                        }
                    }
                    Logger.i(filterParams.describe(
                        2,
                        14));
                }
                break;

            // Result of the details screen opened by openStateDetails; only an OK result reloads
            // page 1.
            case 3506:
                if (resultCode == Activity.RESULT_OK) {
                    onRefresh();
                }
                break;
        }
    }

    /**
     * The query stays on filterRequest, so later refreshes and scroll pages keep using it until
     * search is called again.
     */
    public void search(String query) {
        if (isMenuVisible()) {
            statusView.showLoading(StringUtils.format(query, "Looking for Machines..."));
        }
        filterRequest.setQuery(query);
        filterRequest.setPage(1);
        viewModel.load(filterRequest.build());
        loadPage();
    }

    /**
     * Rebinds the superclass filter header from the current request; each load path calls it right
     * after viewModel.load.
     */
    public void loadPage() {
        super.bindFilter(filterRequest.build(),
            2,
            14);
    }

    /**
     * Runs both on the swipe gesture and directly from prepareData and onActivityResult.
     */
    @Override
    public void onRefresh() {
        filterRequest.setPage(1);
        viewModel.load(filterRequest.build());
        loadPage();
    }

    private void showItems(List<PnmItem> pnmItems) {
        // A page of 1 means the list was restarted by refresh, search or a filter change, so the
        // scroll listener is reset before the new items are submitted; later pages leave it
        // counting.
        isLoading = false;
        if (filterRequest.build().getPage() == 1)
            scrollListener.resetState();
        adapter.submitItems(pnmItems);
    }

    /**
     * pnmType is unused. A null item at the tapped position only clears the adapter's loading
     * state; otherwise the flag is set before loadItem so the resulting callback is recognised.
     */
    private void onItemClicked(int pnmType, int pos) {
        if (adapter.getItem(pos) != null) {
            awaitingItem = true;
            viewModel.loadItem(adapter.getItem(pos));
        } else {
            adapter.clearLoading();
        }
    }

    private void onItemLoaded(PnmItem pnmItem) {
        if (pnmItem != null) {
            // Only machine items open the details screen from this list
            if (!pnmItem.isPlant() && !isAwaitingResult() && awaitingItem) {
                awaitingItem = false;
                SelectionStore.getInstance().setSelectedItem(pnmItem);
                adapter.clearLoading();

                openStateDetails();
            }
        } else {
            // A null item ends the pending tap and the adapter's loading state.
            awaitingItem = false;
            adapter.clearLoading();
        }
    }

    private void openStateDetails() {
        // Uses 3506 so onActivityResult reloads the list when the details screen returns OK.
        launchActivity(
            new Intent(getContext(), StateDetailsActivity.class),
            3506);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        PnmRequest request = new PnmRequest();
        request.setPlant(false);
        filterRequest = request;
        // Scoped to the activity, so other fragments of the same activity get the same instance.
        viewModel = ViewModelProviders.of(getActivity())
            .get(PnmViewModel.class);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(
            R.layout.fragment_pnm,
            container,
            false);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // The adapter and observer are fields that outlive the view; unregistering stops the
        // observer from touching the old swipe layout and status view, and prepareData registers a
        // new one for the next view.
        adapter.unregisterAdapterDataObserver(adapterObserver);
    }
}
