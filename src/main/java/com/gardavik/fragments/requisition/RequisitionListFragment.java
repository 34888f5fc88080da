/*
 * Shows a paged, filterable list of requisitions backed by an activity-scoped
 * RequisitionViewModel. A single FilterParams.Builder holds the type, page, query and filter
 * state. Pull-to-refresh, scrolling, searching and the filter screen each adjust it, push the
 * built filter to the view model and call requestPage, which binds the filter to the filter
 * header. The refreshing and loadingMore flags block overlapping loads and are cleared when a list
 * arrives or a request fails. Tapping an item checks permission and loads its details; once they
 * arrive for that tap, they are stored in RequisitionStore and the details activity opens, and an
 * OK result from it triggers a refresh.
 */
package com.gardavik.fragments.requisition;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.Nullable;
import androidx.lifecycle.ViewModelProviders;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.gardavik.activities.FilterActivity;
import com.gardavik.activities.store.requisition.RequisitionDetailsActivity;
import com.gardavik.adapters.store.requisition.RequisitionAdapter;
import com.gardavik.cleardekho.R;
import com.gardavik.data.store.requisition.RequisitionStore;
import com.gardavik.fragments.FilterHeaderFragment;
import com.gardavik.helpers.LoadingHelper;
import com.gardavik.helpers.PermissionUtils;
import com.gardavik.listeners.EndlessScrollListener;
import com.gardavik.models.FilterParams;
import com.gardavik.models.store.requisition.ValidationResult;
import com.gardavik.network.ApiError;
import com.gardavik.util.Logger;
import com.gardavik.util.SessionManager;
import com.gardavik.util.StringUtils;
import com.gardavik.util.ViewUtils;
import com.gardavik.viewmodels.store.requisition.RequisitionViewModel;

import java.util.List;

public class RequisitionListFragment extends FilterHeaderFragment implements SwipeRefreshLayout.OnRefreshListener {

    private RequisitionViewModel viewModel;
    private FilterParams.Builder filterBuilder;
    private RequisitionAdapter adapter;
    private SwipeRefreshLayout refreshLayout;
    private EndlessScrollListener scrollListener;
    private LinearLayoutManager layoutManager;
    private RecyclerView.AdapterDataObserver adapterObserver;
    private LoadingHelper progressView;
    /**
     * refreshing blocks a new pull-to-refresh and loadingMore blocks a new page load. Both are
     * reset in showRequisitions and onRequestError.
     */
    private boolean refreshing = false, loadingMore = false;
    /**
     * Marks that a details request started by a tap is pending.
     */
    private boolean detailsRequested = false;

    @Override
    public void onRefresh() {
        if (refreshing) return;
        refreshing = true;
        // A refresh always restarts from page 0 with the current filter.
        filterBuilder.setPage(0);
        viewModel.setFilter(filterBuilder.build());
        requestPage();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_requisitions, container, false);
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        FilterParams.Builder builder = new FilterParams.Builder();
        builder.setType(1);
        filterBuilder = builder;
        // Scoped to the activity, so the list and details LiveData are shared with anything else
        // in that activity that uses this view model, and they outlive this fragment's view.
        viewModel = ViewModelProviders.of(getActivity()).get(RequisitionViewModel.class);
    }

    @Override
    public void initViews(View view) {
        super.initViews(view);

        progressView = new LoadingHelper(view);
        layoutManager = new LinearLayoutManager(getContext());
        refreshLayout = view.findViewById(R.id.srl_requisitions);

        FloatingActionButton fabAdd = view.findViewById(R.id.fab_add_requisition);
        ViewUtils.setFabVisible(fabAdd, false);
    }

    @Override
    public void setupListeners(View view) {
        super.setupListeners(view);
        refreshLayout.setOnRefreshListener(this);

        scrollListener = new EndlessScrollListener(layoutManager) {
            @Override
            public void onLoadMore(int nextPage, int totalItemsCount, RecyclerView view) {
                if (loadingMore) return;
                // Setting refreshing as well means a pull-to-refresh started during a page load is
                // ignored.
                refreshing = loadingMore = true;
                adapter.setLoadingMore(true);
                // The builder's page is one less than the listener's page number; for example,
                // nextPage 3 requests page 2.
                filterBuilder.setPage(nextPage - 1);
                viewModel.setFilter(filterBuilder.build());
                requestPage();
            }
        };
    }

    @Override
    public void observeData(View view) {

    }

    @Override
    public void prepareData() {
        RecyclerView recyclerView = getView().findViewById(R.id.rv_requisitions);
        recyclerView.addOnScrollListener(scrollListener);
        recyclerView.setLayoutManager(layoutManager);

        adapter = new RequisitionAdapter(getContext(), (s, position) -> onItemClick(s, position));
        // Any full data change stops the refresh spinner and switches the loading helper between
        // its empty and content states by item count.
        adapter.registerAdapterDataObserver(adapterObserver = new RecyclerView.AdapterDataObserver() {
            @Override
            public void onChanged() {
                refreshLayout.setRefreshing(false);
                progressView.setHasContent(adapter.getItemCount() != 0);
            }
        });
        recyclerView.setAdapter(adapter);
        ViewUtils.addDivider(getContext(), recyclerView);

        // Observed with the view's lifecycle owner, so these observers go away with the view.
        viewModel.getRequisitions().observe(getViewLifecycleOwner(), list -> showRequisitions(list));
        viewModel.getDetails().observe(getViewLifecycleOwner(), result -> onDetailsLoaded(result));

        // The first page is requested only once the adapter and observers exist, so its result has
        // somewhere to go.
        onRefresh();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // The observer refers to this view's refreshLayout and progressView, so it is detached
        // together with the view.
        adapter.unregisterAdapterDataObserver(adapterObserver);
    }

    @Override
    public void onFilterClicked() {
        // Opens the filter screen with the current filter. Its result returns under request code
        // 2737.
        SessionManager.openFilter(getActivity(), 1,1,1, new int[]{ 2818, 2819, 2820},  filterBuilder.build(), 2737);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 2737) {
            if (resultCode == Activity.RESULT_OK) {
                final FilterParams filter = data.getParcelableExtra(FilterActivity.EXTRA_FILTER);
                if (filter.isChanged()) {
                    // A changed filter that has filters is copied into the builder, while one
                    // without filters only clears the applied flag. Both restart at page 0.
                    if (filter.hasFilters()) {
                        filterBuilder.copyFrom(filter);
                        filterBuilder.setPage(0);
                        filterBuilder.setFilterApplied(true);
                        viewModel.setFilter(filterBuilder.build());
                        requestPage();
                        if (isMenuVisible()) progressView.showLoading("Applying filter...");
                    } else {
                        filterBuilder.setPage(0);
                        filterBuilder.setFilterApplied(false);
                        viewModel.setFilter(filterBuilder.build());
                        requestPage();
                        if (isMenuVisible()) progressView.showLoading("Removing filter...");
                    }
                    // Set after the request is made, so a pull-to-refresh during the filter load
                    // is ignored.
                    refreshing = true;
                }
                Logger.i(filter.toString());
            }
        } else if (requestCode == 2738 && resultCode == Activity.RESULT_OK) {
            if (isMenuVisible()) progressView.showLoading("Refreshing...");
            viewModel.refresh(filterBuilder.build());
        }
    }

    public void onRequestError(ApiError error) {
        refreshing = loadingMore = false;
        if (refreshLayout.isRefreshing()) refreshLayout.setRefreshing(false);
        progressView.hideLoading();
    }

    public void applySearch(String query) {
        // The loading message shows only while this fragment's menu is visible. It uses the query,
        // or a default text via StringUtils.orDefault.
        if (isMenuVisible())
            progressView.showLoading(StringUtils.orDefault(query, "Looking for requisitions..."));
        filterBuilder.setQuery(query);
        filterBuilder.setPage(0);
        viewModel.setFilter(filterBuilder.build());
        requestPage();
    }

    private void requestPage() {
        // Binds a freshly built FilterParams from the current builder state to the filter header.
        super.bindFilter(filterBuilder.build(), 1, 1);
    }

    private void onItemClick(int s, int position) {
        // Checks the tapped item's permissions. On success the flag is set before loading so the
        // delivered details are accepted; otherwise the row selection is cleared.
        if (PermissionUtils.checkPermission(getContext(), "You don't have permission to view this requisition.", adapter.getItem(position).getPermissions(), 3)) {
            detailsRequested = true;
            viewModel.loadDetails(adapter.getItem(position).getId(), false);
        } else adapter.resetSelection();
    }

    private void showRequisitions(List list) {
        refreshing = loadingMore = false;
        adapter.setItems(list);
    }

    private void onDetailsLoaded(final ValidationResult result) {
        if (result != null) {
            // A value not answering a tap in this fragment is a redelivery and is ignored.
            if (!detailsRequested) return;
            detailsRequested = false;
            // The flag is already cleared at this point, so details skipped here while a result is
            // awaited are not opened later by a redelivery.
            if (isAwaitingResult()) return;
            // The Intent below carries no extras; the loaded requisition is put in
            // RequisitionStore before the activity starts.
            RequisitionStore.getInstance().setRequisition(result);
            adapter.resetSelection();
            openRequisitionDetails();
        } else adapter.resetSelection();
    }

    private void openRequisitionDetails() {
        startActivityForResult(new Intent(getContext(), RequisitionDetailsActivity.class), 2738);
    }

}
