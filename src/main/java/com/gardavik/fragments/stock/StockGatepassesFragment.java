/*
 * Displays the stock gatepass list: a paged RecyclerView fed by the items LiveData of the
 * activity-shared GatepassViewModel, with swipe refresh, keyword search and a filter screen opened
 * through SessionManager. Refresh, scrolling, search and filter results all edit one FilterParams
 * builder, pass the built filter to the view model and then call loadPage. Lists return through
 * showItems. Row taps load a single gatepass after a scope permission check, and the loaded item
 * returns to handleItemResult. Setup has to run as initViews, then setupListeners, then
 * prepareData, which also subscribes to the view model and starts the first load.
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

public class StockGatepassesFragment extends FilterHeaderFragment implements SwipeRefreshLayout.OnRefreshListener {
    /**
     * loading makes onRefresh ignore swipes while a request is flagged. loadingMore stops the
     * scroll listener from asking for another page. showItems and onLoadError clear both.
     */
    private boolean loading = false;
    private boolean loadingMore = false;

    /**
     * Obtained from the activity scope in onCreate, so every fragment of that activity asking for
     * GatepassViewModel shares this instance.
     */
    private GatepassViewModel viewModel;

    /**
     * Kept for the fragment's life and changed in place. Each setter adds to the earlier state, so
     * build() always carries the latest keyword, page and filter together.
     */
    private FilterParams.Builder filterParams;

    private SwipeRefreshLayout refreshLayout;
    private LoadingHelper statusView;
    private GatepassAdapter adapter;
    private EndlessScrollListener scrollListener;
    /**
     * Held in a field so onDestroyView removes the same observer that prepareData registered.
     */
    private RecyclerView.AdapterDataObserver dataObserver;
    private LinearLayoutManager layoutManager;

    private void showItems(List<Gatepass> gatepasses) {
        // A list arriving means the request has finished, so both flags are cleared. Otherwise
        // later swipes and scroll pages would stay blocked.
        loading = false;
        loadingMore = false;
        // The builder's current page decides this, not the request that produced the list. At page
        // 0 (refresh, search or filter change) the scroll listener is reset; at later pages it is
        // kept.
        if (filterParams.build().getPage() == 0)
            scrollListener.resetState();
        adapter.setItems(gatepasses);
    }

    private void handleItemResult(Gatepass updatedItem) {
        // A null item only clears the adapter's item loading. A non-null item that arrives while
        // isAwaitingResult() is true changes nothing.
        if (updatedItem == null) {
            adapter.stopItemLoading();
        } else if (!isAwaitingResult()) {
            // The repository singleton is updated first, then the adapter's loading is cleared and
            // onAfterAction runs.
            GatepassRepository.getInstance().update(updatedItem);
            adapter.stopItemLoading();
            onAfterAction();
        }
    }

    private void onAfterAction() {
    }

    private void onItemClicked(int id, int position) {
        // Either code 101 or code 102 at the row's scope id is enough to load the item. This list
        // passes false as loadItem's second argument.
        if (PermissionUtils.hasPermission(adapter.getItem(position).getScopeId(), 101) || PermissionUtils.hasPermission(adapter.getItem(position).getScopeId(), 102)) {
            viewModel.loadItem(adapter.getItem(position).getId(), false);
        } else {
            // No item is requested here, so no result will clear the adapter's item loading for
            // this tap, and it is cleared directly.
            DialogUtils.showMessage(getContext(), "You don't have permission to view this gatepass.");
            this.adapter.stopItemLoading();
        }
    }

    private void loadPage() {
        // Every load builds the builder's current state and passes it to bindFilter with the fixed
        // arguments 1 and 13, the same pair that onFilterClicked hands to openFilter.
        bindFilter(filterParams.build(), 1, 13);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Unregistering prevents the observer from touching refreshLayout and statusView of a view
        // that no longer exists.
        adapter.unregisterAdapterDataObserver(dataObserver);
    }

    @Override
    public void initViews(@NonNull final View view) {
        super.initViews(view);
        // refreshLayout and layoutManager are set here and used by setupListeners and prepareData,
        // so this method must run first.
        statusView = new LoadingHelper(view);
        layoutManager = new LinearLayoutManager(getContext());
        refreshLayout = view.findViewById(R.id.srl_gatepasses);
    }

    @Override
    public void setupListeners(@NonNull View view) {
        super.setupListeners(view);
        refreshLayout.setOnRefreshListener(this);
        // showItems and prepareData both use scrollListener, so this method must run before them.
        scrollListener = new EndlessScrollListener(layoutManager) {
            @Override
            public void onLoadMore(int page, int totalItemsCount, RecyclerView view) {
                // A further page request is dropped while one is pending. Only showItems or
                // onLoadError clears the flag.
                if (loadingMore)
                    return;

                // loading is set too, so a swipe during paging does nothing until the page
                // arrives.
                loading = true;
                loadingMore = true;
                adapter.setLoadingMore(true);
                // The listener's page is stored minus one. For example, listener page 2 becomes
                // filter page 1.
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
        // getView() is used without a check, so the fragment's view must already exist here.
        RecyclerView view = getView().findViewById(R.id.rv_gatepasses);

        view.addOnScrollListener(scrollListener);
        view.setLayoutManager(layoutManager);

        adapter = new GatepassAdapter(getContext(),
                (id, position) -> onItemClicked(id, position));
        // Only whole-list onChanged notifications reach this observer, because the other
        // AdapterDataObserver callbacks default to no-ops. Each one stops the swipe spinner and
        // tells statusView whether the adapter has any items.
        adapter.registerAdapterDataObserver(dataObserver = new RecyclerView.AdapterDataObserver() {
            @Override
            public void onChanged() {
                refreshLayout.setRefreshing(false);
                statusView.setHasItems(adapter.getItemCount() != 0);
            }
        });
        view.setAdapter(adapter);
        ViewUtils.addDivider(getContext(), view);

        // The observers are added only after the adapter exists, because showItems and
        // handleItemResult use it immediately. A LiveData that already holds a value delivers it
        // once this owner is started.
        viewModel.getItems().observe(this, this::showItems);
        viewModel.getItemResult().observe(this, this::handleItemResult);

        // The first load starts only after the observers are attached, so its result reaches
        // showItems.
        onRefresh();
    }

    @Override
    public void onFilterClicked() {
        // Unlike the gatepass list that checks permissions first, this list always opens the
        // filter with code 101. The result returns under request code 2737.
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
        // Only request codes 2737 and 2738 get handling of their own. Other request codes reach
        // only the superclass.
        if (requestCode == 2737) {
            if (resultCode == Activity.RESULT_OK) {
                FilterParams filter = data.getParcelableExtra(FilterActivity.EXTRA_FILTER);
                // The list reloads only when the filter screen reports a change, but the returned
                // filter is logged either way.
                if (filter.isChanged()) {
                    if (filter.isApplied()) {
                        // The page is set after mergeFilter, so the request starts at page 0
                        // whatever the merged filter carries. The builder is also marked filtered.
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
                        // Clearing the filter resets only the page and the filtered mark. Without
                        // a merge, the builder's other settings remain as they were.
                        viewModel.setFilter(filterParams
                                .setPage(0)
                                .setFiltered(false)
                                .build()
                        );
                        loadPage();
                        if (isMenuVisible())
                            statusView.showLoading("Removing filter...");
                    }
                    // Set after either branch, so swipes are ignored until the new list or an
                    // error clears the flag.
                    loading = true;
                }
                Logger.i(filter.toString());
            }
        } else if (requestCode == 2738) {
            if (resultCode == Activity.RESULT_OK) {
                if (isMenuVisible())
                    statusView.showLoading("Refreshing...");
                // This path reloads through the view model's refresh with the current filter
                // instead of loadPage, and it leaves the loading flag as it is.
                viewModel.refresh(this.filterParams.build());
            }
        }
    }

    @Override
    public void onRefresh() {
        // don't start load data if already loading data
        if (loading)
            return;

        // Page 0 makes showItems reset the scroll listener when this list arrives.
        loading = true;
        viewModel.setFilter(filterParams
                .setPage(0)
                .build()
        );
        loadPage();
    }

    public void onLoadError(ApiError exception) {
        loading = false;
        loadingMore = false;
        // The adapter's loading-more state is cleared along with both flags, so the next scroll or
        // swipe can start a new request. The ApiError is not inspected.
        adapter.setLoadingMore(false);
        if (refreshLayout.isRefreshing())
            refreshLayout.setRefreshing(false);
        statusView.showError();
    }

    /**
     * The keyword stays in the builder and applies to every later paging, refresh and filter load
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
        // The builder starts with list type 1. Page, keyword and filter settings are added to it
        // later by the handlers.
        filterParams = new FilterParams.Builder().setListType(1);
        // Activity scoping keeps the view model alive across this fragment's view lifecycle and
        // shares it with the activity's other fragments.
        viewModel = ViewModelProviders.of(getActivity()).get(GatepassViewModel.class);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_stock_gatepasses, container, false);
    }
}
