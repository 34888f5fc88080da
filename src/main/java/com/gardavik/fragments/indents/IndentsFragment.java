/*
 * Shows current indents (query type 0) in a swipe-to-refresh RecyclerView, paging through an
 * activity-scoped IndentsViewModel on scroll and opening a details screen for a tapped row. Every
 * load sets fields on queryBuilder, passes the built params to the view model and calls bindFilter
 * through loadIndents. The indent list and details LiveData drive showIndents and onIndentUpdated,
 * and onRefreshEvent ends the loading state. initViews must set the layout manager and refresh
 * layout before setupListeners builds the scroll listener, and prepareData uses both.
 */
package com.gardavik.fragments.indents;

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
import com.gardavik.activities.store.indent.IndentDetailsActivity;
import com.gardavik.adapters.store.indent.IndentsAdapter;
import com.gardavik.cleardekho.R;
import com.gardavik.data.store.indent.IndentSession;
import com.gardavik.network.ApiError;
import com.gardavik.fragments.FilterHeaderFragment;
import com.gardavik.helpers.LoadingHelper;
import com.gardavik.helpers.PermissionUtils;
import com.gardavik.listeners.EndlessScrollListener;
import com.gardavik.models.FilterParams;
import com.gardavik.models.store.indent.IndentEntity;
import com.gardavik.util.Logger;
import com.gardavik.util.SessionManager;
import com.gardavik.util.StringUtils;
import com.gardavik.util.ViewUtils;
import com.gardavik.viewmodels.store.indent.IndentsViewModel;

import java.util.List;

public class IndentsFragment extends FilterHeaderFragment implements SwipeRefreshLayout.OnRefreshListener {

    private SwipeRefreshLayout refreshLayout;
    private IndentsAdapter adapter;
    private LoadingHelper statusView;
    private LinearLayoutManager layoutManager;
    private EndlessScrollListener scrollListener;
    /**
     * Lives as long as the fragment and is built from on every load, so an earlier search text or
     * filter carries into later refreshes and pages.
     */
    private FilterParams.Builder queryBuilder;
    /**
     * Shared by every fragment of the host activity that asks for IndentsViewModel, so details
     * emitted here may come from another fragment's request.
     */
    private IndentsViewModel viewModel;

    /**
     * Set while a next-page request runs so onLoadMore does not start another; showIndents and
     * onRefreshEvent reset it.
     */
    private boolean loading = false;
    /**
     * Set when a tap here starts a details load. Only then may a loaded indent open the details
     * screen.
     */
    private boolean awaitingIndent = false;
    /**
     * Held so onDestroyView removes the same observer prepareData added.
     */
    private RecyclerView.AdapterDataObserver dataObserver;

    /**
     * The framework recreates fragments through a public no-argument constructor.
     */
    public IndentsFragment() {

    }

    /**
     * Request code 2978 marks the details screen's result; 2977 is used for the filter screen.
     */
    private void openIndentDetails() {
        launchActivity(new Intent(requireContext(), IndentDetailsActivity.class), 2978);
    }

    /**
     * The row at pos supplies both the permissions checked against 4 and the id to load; a refusal
     * returns the row from its active state.
     */
    private void onIndentActionClicked(int id, int pos) {
        if (PermissionUtils.hasPermission(requireContext(), "You don't have permission to view this indent.",
                adapter.getItem(pos).getPermissions(), 4)) {
            //get indent details
            awaitingIndent = true;
            viewModel.loadIndentDetails(adapter.getItem(pos).getId(), true);
        } else {
            //reset the item if action not allowed
            adapter.resetActiveItem();
        }
    }

    /**
     * Replaces the adapter's items with the full list. When the built query reports page 0, the
     * scroll listener is reset so the next scroll pages from the start.
     */
    private void showIndents(List indents) {
        loading = false;
        if (queryBuilder.build().getPage() == 0)
            scrollListener.resetState();
        adapter.setItems(indents);
    }

    /**
     * Null means nothing loaded and only resets the active row. A non-null indent opens details
     * only when awaitingIndent is set and isAwaitingResult() is false; clearing the flag first
     * keeps a re-delivered LiveData value from opening a second screen.
     */
    private void onIndentUpdated(IndentEntity indentEntity) {
        if (indentEntity != null) {
            if (!isAwaitingResult() && awaitingIndent) {
                awaitingIndent = false;
                // The indent reaches the details screen through the IndentSession singleton, not
                // through Intent extras.
                IndentSession.getInstance().setIndent(indentEntity);
                adapter.resetActiveItem();
                openIndentDetails();
            }
        } else {
            //reset the item if no indent was loaded
            adapter.resetActiveItem();
        }
    }

    /**
     * The view model's params are set by each caller first, so bindFilter gets the matching query.
     */
    private void loadIndents() {
        super.bindFilter(queryBuilder.build(), 1, 2);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_indents, container, false);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Type 0 distinguishes this list's query from the archived list's type 1.
        queryBuilder = new FilterParams.Builder().setType(0);
        viewModel = ViewModelProviders.of(requireActivity()).get(IndentsViewModel.class);
    }

    /**
     * A fresh adapter and observer are made in prepareData each time, so this one must be
     * unregistered before its adapter is dropped.
     */
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        adapter.unregisterAdapterDataObserver(dataObserver);
    }

    @Override
    public void initViews(View view) {
        super.initViews(view);
        statusView = new LoadingHelper(view);
        layoutManager = new LinearLayoutManager(requireContext());
        refreshLayout = view.findViewById(R.id.srl_indents);
    }

    @Override
    public void setupListeners(View view) {
        super.setupListeners(view);
        refreshLayout.setOnRefreshListener(this);
        // Skips while a page is loading. The offset sent is totalItemsCount - 1, so 30 loaded rows
        // give offset 29.
        scrollListener = new EndlessScrollListener(layoutManager) {
            @Override
            public void onLoadMore(int page, int totalItemsCount, RecyclerView view) {
                if (!loading) {
                    loading = true;
                    adapter.setLoading(true);
                    viewModel.setFilterParams(queryBuilder
                            .setOffset(totalItemsCount-1)
                            .build());
                    loadIndents();
                }
            }
        };
    }

    /**
     * Left empty because prepareData attaches the observers after the adapter they write to
     * exists.
     */
    @Override
    public void observeData(View view) {
        //implicitly done in prepareData for skipping unnecessary observers
    }

    /**
     * The adapter must be ready before the LiveData observers attach, as a held value can reach
     * showIndents at once; onRefresh then triggers the first load.
     */
    @Override
    public void prepareData() {
        RecyclerView recyclerView = requireView().findViewById(R.id.rv_indents);
        recyclerView.addOnScrollListener(scrollListener);
        recyclerView.setLayoutManager(layoutManager);

        adapter = new IndentsAdapter(requireContext(), (actionId, pos) -> onIndentActionClicked(actionId, pos));
        // Stops the spinner on each data change and hides the content when the adapter holds 0
        // items.
        adapter.registerAdapterDataObserver(dataObserver = new RecyclerView.AdapterDataObserver() {
            @Override
            public void onChanged() {
                refreshLayout.setRefreshing(false);
                statusView.setContentVisible(adapter.getItemCount() != 0);
            }
        });
        recyclerView.setAdapter(adapter);
        ViewUtils.addDivider(requireContext(), recyclerView);

        //initialize common observers
        viewModel.getIndentList().observe(this, indents -> showIndents(indents));
        viewModel.getIndentDetails().observe(this, indent -> onIndentUpdated(indent));

        //--important--
        //after everything is initialized now load the data
        onRefresh();
    }

    /**
     * The filter screen reports back under request code 2977.
     */
    @Override
    public void onFilterClicked() {
        SessionManager.openFilter(requireActivity(), 1, 2, 17, queryBuilder.build(), 2977);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Nothing reloads unless the filter changed. New filters are stored with offset 0 and the
        // filtered flag on; a cleared filter sets offset 0 and turns the flag off. Progress text
        // shows only while isMenuVisible() is true; the params are logged in both cases.
        if (requestCode == 2977) {
            if (resultCode == Activity.RESULT_OK) {
                FilterParams filterParams = data.getParcelableExtra(FilterActivity.EXTRA_FILTER_PARAMS);
                if (filterParams.isChanged()) {
                    if (filterParams.hasFilters()) {
                        viewModel.setFilterParams(queryBuilder
                                .setFilter(filterParams)
                                .setOffset(0)
                                .setFiltered(true)
                                .build());
                        loadIndents();
                        if (isMenuVisible())
                            statusView.showProgress("Applying filter...");
                    } else {
                        viewModel.setFilterParams(queryBuilder
                                .setOffset(0)
                                .setFiltered(false)
                                .build());
                        loadIndents();
                        if (isMenuVisible())
                            statusView.showProgress("Removing filter...");
                    }
                }
                Logger.i(filterParams.toString());
            }
        } else if (requestCode == 2978) {
            if (resultCode == Activity.RESULT_OK) {
                //refresh
                if (isMenuVisible())
                    statusView.showProgress("Refreshing...");
                viewModel.refresh(queryBuilder.build());
            }
        }
    }

    /**
     * Ignores the error; resets loading so paging can resume, then stops the spinner and hides
     * progress.
     */
    public void onRefreshEvent(ApiError error) {
        loading = false;
        if (refreshLayout.isRefreshing())
            refreshLayout.setRefreshing(false);
        statusView.hideProgress();
    }

    /**
     * Resets the offset to 0 for pull-to-refresh and the first load, keeping any search and
     * filter.
     */
    @Override
    public void onRefresh() {
        viewModel.setFilterParams(queryBuilder.setOffset(0).build());
        loadIndents();
    }

    /**
     * Each search starts again from offset 0; the progress message appears only while
     * isMenuVisible() is true.
     */
    public void searchIndents(String input) {
        if (isMenuVisible())
            statusView.showProgress(StringUtils.formatSearchMessage(input, "Looking for indents..."));
        viewModel.setFilterParams(queryBuilder
                .setSearchQuery(input)
                .setOffset(0)
                .build());
        loadIndents();
    }
}
