/*
 * Lists stock transfers in a paged, swipe-refreshable RecyclerView fed by the items LiveData of an
 * activity-shared TransferViewModel, with keyword search and a filter screen. All load triggers
 * edit one FilterParams builder, set the built filter on the view model and call loadPage, and the
 * resulting lists arrive in showItems. Tapping a row checks two permission codes against the row's
 * scope before requesting that transfer, whose result is handled by handleItemResult and written
 * to TransferRepository. The loading and loadingMore flags coordinate refresh, paging and filter
 * changes. initViews, setupListeners and prepareData must run in that order.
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
import com.gardavik.adapters.inventory.stock.TransferAdapter;
import com.gardavik.attendance2.inventory.stock.TransferRepository;
import com.gardavik.cleardekho.R;
import com.gardavik.fragments.FilterHeaderFragment;
import com.gardavik.helpers.LoadingHelper;
import com.gardavik.helpers.PermissionUtils;
import com.gardavik.listeners.EndlessScrollListener;
import com.gardavik.models.FilterParams;
import com.gardavik.models.inventory.stock.Transfer;
import com.gardavik.network.ApiError;
import com.gardavik.util.DialogUtils;
import com.gardavik.util.Logger;
import com.gardavik.util.SessionManager;
import com.gardavik.util.StringUtils;
import com.gardavik.util.ViewUtils;
import com.gardavik.viewmodels.inventory.stock.TransferViewModel;

import java.util.List;

public class StockTransfersFragment extends FilterHeaderFragment implements SwipeRefreshLayout.OnRefreshListener {
    /**
     * loading makes onRefresh ignore swipes while a request is flagged. loadingMore stops the
     * scroll listener from asking for another page. showItems and onLoadError clear both.
     */
    private boolean loading = false;
    private boolean loadingMore = false;

    /**
     * Obtained in onCreate from the activity's provider, so all fragments of that activity share
     * this TransferViewModel.
     */
    private TransferViewModel viewModel;

    /**
     * One builder is reused for every request. Each handler changes only some fields, so the
     * keyword, filter and page set earlier carry over into later builds.
     */
    private FilterParams.Builder filterParams;

    private SwipeRefreshLayout refreshLayout;
    private LoadingHelper statusView;
    private TransferAdapter adapter;
    private EndlessScrollListener scrollListener;
    /**
     * Held in a field so onDestroyView can unregister the observer that prepareData created.
     */
    private RecyclerView.AdapterDataObserver dataObserver;
    private LinearLayoutManager layoutManager;

    private void showItems(List<Transfer> items) {
        // The arrival of a list ends the pending request, so both flags are cleared and later
        // swipes and scroll pages are accepted again.
        loading = false;
        loadingMore = false;
        // The page comes from the builder as it is now. Page 0 marks a fresh load from a refresh,
        // search or filter change and resets the scroll listener, while later pages keep its
        // state.
        if (filterParams.build().getPage() == 0)
            scrollListener.resetState();
        adapter.setItems(items);
    }

    private void handleItemResult(Transfer updatedItem) {
        // A null transfer only clears the adapter's item loading. A non-null one that arrives
        // while isAwaitingResult() is true causes no change.
        if (updatedItem == null) {
            adapter.stopItemLoading();
        } else if (!isAwaitingResult()) {
            // The updated transfer goes into the TransferRepository singleton before the adapter's
            // loading is cleared and onAfterAction runs.
            TransferRepository.getInstance().update(updatedItem);
            adapter.stopItemLoading();
            onAfterAction();
        }
    }

    private void onAfterAction() {
    }


    private void onItemClicked(int id, int position) {
        // The row's scope id must carry code 101 or code 102; either one lets the transfer load.
        if (PermissionUtils.hasPermission(adapter.getItem(position).getScopeId(), 101) || PermissionUtils.hasPermission(adapter.getItem(position).getScopeId(), 102)) {
            viewModel.loadItem(adapter.getItem(position).getId(), false);
        } else {
            // Because no request is made, no result will clear the adapter's item loading, so it
            // is cleared here.
            DialogUtils.showMessage(getContext(), "You don't have permission to view this transfer.");
            this.adapter.stopItemLoading();
        }
    }

    private void loadPage() {
        // All loads share this call. The builder's current state is built and passed with the
        // fixed pair 1 and 13, the same pair onFilterClicked gives openFilter.
        bindFilter(filterParams.build(),
                1, 13);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // After this call the observer no longer reaches refreshLayout and statusView of the
        // destroyed view.
        adapter.unregisterAdapterDataObserver(dataObserver);
    }

    @Override
    public void initViews(@NonNull final View view) {
        super.initViews(view);
        // The views and layoutManager set here are needed by setupListeners and prepareData, so
        // this method runs before them.
        statusView = new LoadingHelper(view);
        layoutManager = new LinearLayoutManager(getContext());
        refreshLayout = view.findViewById(R.id.srl_transfers);
    }

    @Override
    public void setupListeners(@NonNull View view) {
        super.setupListeners(view);
        refreshLayout.setOnRefreshListener(this);
        // scrollListener is used later by prepareData and showItems, so this method must run
        // before both.
        scrollListener = new EndlessScrollListener(layoutManager) {
            @Override
            public void onLoadMore(int page, int totalItemsCount, RecyclerView view) {
                // A further page request is ignored until showItems or onLoadError clears this
                // flag.
                if (loadingMore)
                    return;

                // loading is also set, so a swipe refresh during paging is skipped until the page
                // arrives.
                loading = true;
                loadingMore = true;
                adapter.setLoadingMore(true);
                // The listener's page is decremented before it is stored. For example, listener
                // page 4 becomes filter page 3.
                viewModel.setFilter(filterParams
                        .setPage(page - 1)
                        .build()
                );
                loadPage();
            }
        };
    }

    @Override
    public void observeData(@NonNull View view) {
    }

    @Override
    public void prepareData() {
        // getView() is dereferenced without a check, so the view must already exist when this
        // method runs.
        RecyclerView view = getView().findViewById(R.id.rv_transfers);

        view.addOnScrollListener(scrollListener);
        view.setLayoutManager(layoutManager);

        adapter = new TransferAdapter(getContext(),
                (id, position) -> onItemClicked(id, position));
        // The other AdapterDataObserver callbacks default to no-ops, so only whole-list changes
        // stop the swipe spinner and update statusView with whether any items are present.
        adapter.registerAdapterDataObserver(dataObserver = new RecyclerView.AdapterDataObserver() {
            @Override
            public void onChanged() {
                refreshLayout.setRefreshing(false);
                statusView.setHasItems(adapter.getItemCount() != 0);
            }
        });
        view.setAdapter(adapter);
        ViewUtils.addDivider(getContext(), view);

        // The observers are attached after the adapter is created, because their handlers use it
        // as soon as LiveData delivers a held value.
        viewModel.getItems().observe(this, this::showItems);
        viewModel.getItemResult().observe(this, this::handleItemResult);

        // The first load is started last so that its list is received by the observers above.
        onRefresh();
    }

    @Override
    public void onFilterClicked() {
        // Opens the filter screen with code 101 every time, without checking permissions first.
        // The result comes back under request code 2737.
        SessionManager.openFilter(getActivity(),
                1,
                13,
                101,
                new int[]{
                        2818,
                        2819,
                        2820
                },
                filterParams.build(),
                2737
        );
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request codes 2737 and 2738 are handled here. Any other request code goes only to the
        // superclass.
        if (requestCode == 2737) {
            if (resultCode == Activity.RESULT_OK) {
                FilterParams filter = data.getParcelableExtra(FilterActivity.EXTRA_FILTER);
                // A reload happens only if the filter screen reports a change, and the returned
                // filter is logged whether it changed or not.
                if (filter.isChanged()) {
                    // needs to filter items
                    if (filter.isApplied()) {
                        // Merging comes before setPage, so the request starts at page 0 no matter
                        // what the merged filter holds.
                        viewModel.setFilter(filterParams
                                .mergeFilter(filter)
                                .setPage(0)
                                .setFiltered(true)
                                .build()
                        );
                        loadPage();
                        if (isMenuVisible())
                            statusView.showLoading("Applying filter...");
                    } else {
                        // back the original filter
                        viewModel.setFilter(filterParams
                                .setPage(0)
                                .setFiltered(false)
                                .build()
                        );
                        // No merge happens in this branch, so only the page and the filtered mark
                        // change and every other builder setting stays.
                        loadPage();
                        if (isMenuVisible())
                            statusView.showLoading("Removing filter...");
                    }
                    // Set after both branches, so swipes are ignored until showItems or
                    // onLoadError clears the flag.
                    loading = true;
                }
                Logger.i(filter.toString());
            }
        } else if (requestCode == 2738) {
            if (resultCode == Activity.RESULT_OK) {
                if (isMenuVisible())
                    statusView.showLoading("Refreshing...");
                // This path reloads through the view model's refresh with the current filter,
                // without loadPage and without touching the loading flag.
                viewModel.refresh(this.filterParams.build());
            }
        }
    }

    @Override
    public void onRefresh() {
        // don't start load data if already loading data
        if (loading)
            return;

        // Resetting to page 0 makes showItems reset the scroll listener when the list arrives.
        loading = true;
        viewModel.setFilter(filterParams
                .setPage(0)
                .build()
        );
        loadPage();
    }

    public void onLoadError(ApiError exception) {
        // Clearing both flags after a failure lets the next swipe or scroll try again. The
        // ApiError is not examined, so every failure shows the same error state.
        loading = false;
        loadingMore = false;
        if (refreshLayout.isRefreshing())
            refreshLayout.setRefreshing(false);
        statusView.showError();
    }

    /**
     * The keyword stays in the builder, so paging, refresh and filter loads keep searching for it
     * until another search replaces it. The status text appears only while the fragment's menu is
     * visible.
     */
    public void search(String keyword) {
        if (isMenuVisible())
            statusView.showLoading(StringUtils.withKeyword(keyword, "Looking for transfers..."));
        viewModel.setFilter(filterParams.setKeyword(keyword)
                .setPage(0)
                .build());
        loadPage();
    }

    @CallSuper
    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The builder starts with list type 1. Page, keyword and filter values are added to it
        // later by the handlers.
        filterParams = new FilterParams.Builder().setListType(1);
        // Scoped to the activity, so the view model survives this fragment's view and is shared
        // with other fragments of the same activity.
        viewModel = ViewModelProviders.of(getActivity()).get(TransferViewModel.class);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_stock_transfers, container, false);
    }
}
