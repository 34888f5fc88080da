/*
 * Shows a paged, swipe-refreshable list of gatepasses fed by the permitted-item LiveData of an
 * activity-wide GatepassViewModel, with keyword search and a separate filter screen. Every load
 * follows one path: a handler edits the shared FilterParams builder, hands the built filter to the
 * view model, then loadPage passes it to bindFilter. The resulting list comes back through
 * LiveData to showItems. Tapping a row checks the row's scope against two permission codes before
 * asking the view model for that item, and the loaded item arrives in handleItemResult. The
 * loading and loadingMore flags are the state that refresh, paging, filtering and the result
 * handlers share.
 */
package com.gardavik.fragments.stock;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.CallSuper;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.lifecycle.ViewModelProviders;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.gardavik.activities.FilterActivity;
import com.gardavik.adapters.inventory.stock.GatepassAdapter;
import com.gardavik.attendance2.inventory.stock.GatepassRepository;
import com.gardavik.cleardekho.R;
import com.gardavik.fragments.FilterHeaderFragment;
import com.gardavik.helpers.LoadingHelper;
import com.gardavik.helpers.PermissionUtils;
import com.gardavik.listeners.EndlessScrollListener;
import com.gardavik.models.FilterParams;
import com.gardavik.models.inventory.stock.Gatepass;
import com.gardavik.network.ApiError;
import com.gardavik.util.DialogUtils;
import com.gardavik.util.Logger;
import com.gardavik.util.SessionManager;
import com.gardavik.util.StringUtils;
import com.gardavik.util.ViewUtils;
import com.gardavik.viewmodels.inventory.stock.GatepassViewModel;

import java.util.List;

public class PermittedGatepassesFragment extends FilterHeaderFragment implements SwipeRefreshLayout.OnRefreshListener {
    /**
     * loading makes onRefresh ignore swipes while a request is flagged. loadingMore stops the
     * scroll listener from asking for another page. showItems and onLoadError clear both.
     */
    private boolean loading = false;
    private boolean loadingMore = false;

    /**
     * Obtained from the activity's ViewModelProvider in onCreate, so this is the same
     * GatepassViewModel instance that any other fragment of that activity receives.
     */
    private GatepassViewModel viewModel;

    /**
     * One builder lasts for the fragment's whole life and is changed in place. Keyword, page and
     * filter settings accumulate in it, and every build() reflects all of them at once.
     */
    private FilterParams.Builder filterParams;

    private SwipeRefreshLayout refreshLayout;
    private LoadingHelper statusView;
    private GatepassAdapter adapter;
    private EndlessScrollListener scrollListener;
    /**
     * Held in a field so onDestroyView can unregister exactly the instance that prepareData
     * registered.
     */
    private RecyclerView.AdapterDataObserver dataObserver;
    private LinearLayoutManager layoutManager;

    @Override
    public void onViewPrepared(View view) {
        // Both observers use this fragment as lifecycle owner, so LiveData removes them when the
        // fragment is destroyed. The list feed drives showItems and the single-item feed drives
        // handleItemResult.
        viewModel.getPermittedItems().observe(this, this::showItems);
        viewModel.getPermittedItemResult().observe(this, this::handleItemResult);
    }

    private void showItems(List<Gatepass> items) {
        // A delivered list ends any pending load, so both flags are cleared first. If they were
        // not cleared, onRefresh and the scroll listener would stay blocked.
        loading = false;
        loadingMore = false;
        // The page is read from the builder's current state, not from the request that produced
        // the list. Page 0 means a refresh, search or filter change started the load, so the
        // scroll listener is reset. For page 1 or later it is left as it is.
        if (filterParams.build().getPage() == 0)
            scrollListener.resetState();
        adapter.setItems(items);
    }

    private void handleItemResult(Gatepass updatedItem) {
        // A null result only clears the adapter's item loading. A non-null item that arrives while
        // isAwaitingResult() is true causes no change at all.
        if (updatedItem == null) {
            adapter.stopItemLoading();
        } else if (!isAwaitingResult()) {
            // The updated item is written to the GatepassRepository singleton before the adapter's
            // loading is cleared and onAfterAction runs.
            GatepassRepository.getInstance().update(updatedItem);
            adapter.stopItemLoading();
            onAfterAction();
        }
    }

    private void onAfterAction() {
    }

    private void onItemClicked(int id, int position) {
        // Opening a row requires code 101 or code 102 for that row's scope id, and either one is
        // enough. This list passes true as loadItem's second argument.
        if (PermissionUtils.hasPermission(adapter.getItem(position).getScopeId(), 101) || PermissionUtils.hasPermission(adapter.getItem(position).getScopeId(), 102)) {
            viewModel.loadItem(adapter.getItem(position).getId(), true);
        } else {
            // No loadItem call is made here, so no result arrives for this tap, and the adapter's
            // item loading has to be cleared directly.
            DialogUtils.showMessage(getContext(), "You don't have permission to view this gatepass.");
            this.adapter.stopItemLoading();
        }
    }

    private void loadPage() {
        // Every load goes through this method. The builder's current state is built fresh and
        // passed with the fixed arguments 1 and 13, the same pair that onFilterClicked passes to
        // openFilter.
        bindFilter(filterParams.build(), 1, 13);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Unregistering stops the observer, which touches refreshLayout and statusView of the
        // destroyed view, from running on later adapter changes.
        adapter.unregisterAdapterDataObserver(dataObserver);
    }

    @Override
    public void initViews(@NonNull final View view) {
        super.initViews(view);
        // This method must run before setupListeners and prepareData, because both of them use
        // refreshLayout and layoutManager, which are set here.
        statusView = new LoadingHelper(view);
        layoutManager = new LinearLayoutManager(getContext());
        refreshLayout = view.findViewById(R.id.srl_gatepasses);
    }

    @Override
    public void setupListeners(@NonNull View view) {
        super.setupListeners(view);
        refreshLayout.setOnRefreshListener(this);
        // scrollListener is created here and is later used by prepareData and showItems, so
        // setupListeners has to run before either of them.
        scrollListener = new EndlessScrollListener(layoutManager) {
            @Override
            public void onLoadMore(int page, int totalItemsCount, RecyclerView view) {
                // A page request that comes while another one is pending is dropped. Only
                // showItems or onLoadError clears the flag.
                if (loadingMore)
                    return;

                // Setting loading as well turns a swipe refresh during paging into a no-op until
                // the page arrives.
                loading = true;
                loadingMore = true;
                adapter.setLoadingMore(true);
                // The listener's page number is lowered by one before it is stored. For example, a
                // listener page of 3 becomes filter page 2.
                viewModel.setFilter(filterParams
                        .setPage(page - 1)
                        .build()
                );
                loadPage();
            }
        };
    }

    @Override
    public void onInitData(@NonNull View view) {
        // The first load goes through onRefresh, so it is skipped if a load is already flagged.
        onRefresh();
    }

    @Override
    public void prepareData() {
        // getView() is dereferenced directly, so this method requires the fragment's view to exist
        // already.
        RecyclerView view = getView().findViewById(R.id.rv_gatepasses);

        view.addOnScrollListener(scrollListener);
        view.setLayoutManager(layoutManager);

        adapter = new GatepassAdapter(getContext(),
                this::onItemClicked);
        // AdapterDataObserver's other callbacks default to no-ops, so only whole-list onChanged
        // notifications stop the swipe spinner and tell statusView whether any items are present.
        adapter.registerAdapterDataObserver(dataObserver = new RecyclerView.AdapterDataObserver() {
            @Override
            public void onChanged() {
                refreshLayout.setRefreshing(false);
                statusView.setHasItems(adapter.getItemCount() != 0);
            }
        });
        view.setAdapter(adapter);
        ViewUtils.addSpacing(getContext(), view);

    }

    @Override
    public void onFilterClicked() {
        // Takes the first code the user holds at scope 0, checking 101 before 102. A user with
        // both codes gets 101, a user with only 102 gets 102, and a user with neither gets 0.
        int requestPermission = PermissionUtils.hasPermission(0, 101) ?
                101 : PermissionUtils.hasPermission(0, 102) ? 102 : 0;
        // With 0 the filter screen is not opened. Otherwise its result returns to onActivityResult
        // under request code 2721.
        if (requestPermission != 0)
            SessionManager.openFilter(getActivity(),
                    1,
                    13,
                    requestPermission,
                    new int[]{
                            2818,
                            2819,
                            2820
                    },
                    filterParams.build(),
                    2721
            );
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only request codes 2721 and 2722 are handled here. Any other request code reaches only
        // the superclass.
        if (requestCode == 2721) {
            if (resultCode == Activity.RESULT_OK) {
                FilterParams filter = data.getParcelableExtra(FilterActivity.EXTRA_FILTER);
                // Nothing reloads unless the filter screen reports a change, but the returned
                // filter is logged in either case.
                if (filter.isChanged()) {
                    if (filter.isApplied()) {
                        // When the filter is applied, the page is reset to 0, the returned filter
                        // is merged into the builder and the builder is marked filtered.
                        viewModel.setFilter(filterParams
                                .setPage(0)
                                .mergeFilter(filter)
                                .setFiltered(true)
                                .build()
                        );
                        loadPage();
                        if (isMenuVisible())
                            statusView.showLoading("Applying filter...");
                    } else {
                        // When the filter is cleared, only the page and the filtered mark are
                        // reset. No merge happens, so every other setting in the builder stays as
                        // it was.
                        viewModel.setFilter(filterParams
                                .setPage(0)
                                .setFiltered(false)
                                .build()
                        );
                        loadPage();
                        if (isMenuVisible())
                            statusView.showLoading("Removing filter...");
                    }
                    // loading is set after both branches, so swipes are ignored until showItems or
                    // onLoadError clears it.
                    loading = true;
                }
                Logger.i(filter.toString());
            }
        } else if (requestCode == 2722) {
            if (resultCode == Activity.RESULT_OK) {
                if (isMenuVisible())
                    statusView.showLoading("Refreshing...");
                // This path reloads through the view model's refresh with the current filter
                // instead of loadPage, and it does not touch the loading flag.
                viewModel.refresh(this.filterParams.build());
            }
        }
    }

    @Override
    public void onRefresh() {
        // don't start load data if already loading data
        if (loading)
            return;

        // The page is reset to 0 so that showItems resets the scroll listener when this list
        // arrives.
        loading = true;
        viewModel.setFilter(filterParams
                .setPage(0)
                .build()
        );
        loadPage();
    }

    /**
     * Clearing both flags lets the next swipe or scroll start a new request after a failure. The
     * ApiError is not read, so every failure shows the same error state.
     */
    public void onLoadError(ApiError exception) {
        loading = false;
        loadingMore = false;
        if (refreshLayout.isRefreshing())
            refreshLayout.setRefreshing(false);
        statusView.showError();
    }

    /**
     * The keyword stays in the builder, so later paging, refresh and filter loads keep using it
     * until another search replaces it. The loading text appears only while this fragment's menu
     * is visible.
     */
    public void search(String keyword) {
        if (isMenuVisible())
            statusView.showLoading(StringUtils.withKeyword(keyword, "Looking for gatepasses..."));
        viewModel.setFilter(filterParams.setKeyword(keyword)
                .setPage(0)
                .build());
        loadPage();
    }

    @CallSuper
    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The builder starts with list type 0. Page, keyword and filter settings are added to it
        // later by the handlers.
        filterParams = new FilterParams.Builder().setListType(0);
        // Scoping the view model to the activity lets it outlive this fragment's view, and its
        // LiveData are then observed in onViewPrepared.
        viewModel = ViewModelProviders.of(getActivity()).get(GatepassViewModel.class);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_stock_gatepasses, container, false);
    }
}
