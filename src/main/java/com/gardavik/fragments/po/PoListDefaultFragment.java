/*
 * Shows a paged, filterable list of orders of type 0 and opens a tapped order's details screen.
 * Every reload path follows the same steps: pull-to-refresh, load-more, search and a filter result
 * each change the FilterParams.Builder, push its build to PoViewModel, then call reloadPos. Lists
 * come back through the getDefaultPos observer into onPosLoaded, and a tapped order comes back
 * through getDefaultPo into onPoSelected. isLoading, isPaging and poRequested are the state those
 * callbacks share. initViews must run before setupListeners, and setupListeners before
 * prepareData, because each one uses objects the earlier one creates.
 */
package com.gardavik.fragments.po;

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

import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.gardavik.activities.FilterActivity;
import com.gardavik.activities.store.po.PoDetailsActivity;
import com.gardavik.adapters.store.po.PoAdapter;
import com.gardavik.data.store.po.PoSelection;
import com.gardavik.cleardekho.R;
import com.gardavik.fragments.FilterHeaderFragment;
import com.gardavik.helpers.LoadingHelper;
import com.gardavik.helpers.PermissionUtils;
import com.gardavik.listeners.EndlessScrollListener;
import com.gardavik.models.FilterParams;
import com.gardavik.models.store.po.Po;
import com.gardavik.models.store.po.PoItem;
import com.gardavik.network.ApiError;
import com.gardavik.util.Logger;
import com.gardavik.util.SessionManager;
import com.gardavik.util.StringUtils;
import com.gardavik.util.ViewUtils;
import com.gardavik.viewmodels.store.po.PoViewModel;

import java.util.List;

public class PoListDefaultFragment extends FilterHeaderFragment
        implements SwipeRefreshLayout.OnRefreshListener {

    /**
     * Obtained from the activity's ViewModelProvider, so every fragment of the same activity gets
     * this instance and it outlives this fragment's view.
     */
    private PoViewModel poViewModel;

    /**
     * Holds type, page, keyword and filter for every request. It is created in onCreate, so these
     * values survive the view being destroyed and rebuilt while the fragment lives.
     */
    private FilterParams.Builder filterBuilder;

    private SwipeRefreshLayout refreshLayout;
    private LoadingHelper emptyState;
    private LinearLayoutManager layoutManager;
    private FloatingActionButton addButton;

    private EndlessScrollListener scrollListener;
    private PoAdapter adapter;
    private RecyclerView.AdapterDataObserver dataObserver;

    /**
     * Blocks a pull-to-refresh while any load is pending, including a page load. onPosLoaded and
     * onLoadFailed clear it.
     */
    private boolean isLoading = false;
    /**
     * True from a load-more until onPosLoaded or onLoadFailed. onLoadMore returns early while it
     * is set, so only one page is fetched at a time.
     */
    private boolean isPaging = false;
    /**
     * Set when a tap here starts loading an order. An order kept from before the view was recreated
     * finds it unset and opens nothing.
     */
    private boolean poRequested = false;

    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        filterBuilder = new FilterParams.Builder();
        // The type 0 set here is the same value onPoAction passes to loadPo.
        filterBuilder.setPoType(0);
        poViewModel = ViewModelProviders.of(requireActivity()).get(PoViewModel.class);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_pos_2, container, false);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Detaches the observer made in prepareData, which refers to this view's refreshLayout and
        // emptyState. adapter is assigned in prepareData, so that method must have run first.
        adapter.unregisterAdapterDataObserver(dataObserver);
    }

    @Override
    public void initViews(View rootView) {
        super.initViews(rootView);
        emptyState = new LoadingHelper(rootView);
        // Created here so that setupListeners can hand it to EndlessScrollListener and prepareData
        // can put it on the RecyclerView; both must use the same instance.
        layoutManager = new LinearLayoutManager(requireContext());
        refreshLayout = rootView.findViewById(R.id.srl_pos);
        addButton = rootView.findViewById(R.id.fab_add_po);
        // Hidden once per view creation; setupListeners still attaches its click listener.
        addButton.hide();
    }

    @Override
    public void setupListeners(View rootView) {
        super.setupListeners(rootView);

        addButton.setOnClickListener(this);
        refreshLayout.setOnRefreshListener(this);
        scrollListener = new EndlessScrollListener(layoutManager) {
            @Override
            public void onLoadMore(int page, int totalItemsCount, RecyclerView view) {
                if (isPaging)
                    return;

                // Setting isLoading as well means a pull-to-refresh during a page fetch is
                // ignored.
                isLoading = true;
                isPaging = true;
                adapter.setLoadingMore(true);
                // The listener's page is lowered by one before it goes into the filter, so page 3
                // from the listener requests filter page 2.
                filterBuilder.setPage(page - 1);
                poViewModel.setFilterParams(filterBuilder.build());
                reloadPos();
            }
        };
    }

    @Override
    public void observeData(View rootView) {

    }

    @Override
    public void prepareData() {
        RecyclerView rvList = (RecyclerView) requireView().findViewById(R.id.rv_pos);
        // scrollListener comes from setupListeners; adding it here ties load-more paging to this
        // list.
        rvList.addOnScrollListener(scrollListener);
        rvList.setLayoutManager(layoutManager);

        adapter = new PoAdapter(
                requireContext(),
                this::onPoAction
        );
        // The observer is kept in a field so that onDestroyView can unregister the same instance.
        adapter.registerAdapterDataObserver(dataObserver = new RecyclerView.AdapterDataObserver() {
            @Override
            public void onChanged() {
                refreshLayout.setRefreshing(false);
                // On each full data change the spinner stops and the empty state follows the item
                // count, e.g. 0 items shows the empty view and 5 items hides it.
                emptyState.setHasData(adapter.getItemCount() != 0);
            }
        });
        rvList.setAdapter(adapter);
        ViewUtils.setupList(requireContext(), rvList);

        // The ViewModel outlives the view, so a list it already holds is delivered again to
        // onPosLoaded once this observer becomes active.
        poViewModel.getDefaultPos().observe(this, this::onPosLoaded);
        poViewModel.getDefaultPo().observe(this, this::onPoSelected);
        // Starts the first load at page 0, unless isLoading is still set from a pending load, in
        // which case nothing new is requested.
        onRefresh();
    }

    @Override
    public void onFilterClicked() {
        // Opens the filter screen with the current filter. 3505 is the request code that
        // onActivityResult matches to read the result back.
        SessionManager.openFilter(
                requireActivity(),
                1,
                3,
                7,
                new int[]{
                        2818,
                        2819,
                        2820
                },
                filterBuilder.build(),
                3505
        );
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if (requestCode == 3505) {
            if (resultCode == Activity.RESULT_OK) {
                FilterParams filterParams = data.getParcelableExtra(FilterActivity.EXTRA_FILTER);

                // An unchanged result reloads nothing and leaves isLoading as it was.
                if (filterParams.isChanged()) {
                    if (filterParams.isApplied()) {
                        // Applying copies the returned filter into the builder and restarts at
                        // page 0, so the list reloads from its first page.
                        filterBuilder.setFilter(filterParams);
                        filterBuilder.setPage(0);
                        filterBuilder.setFilterApplied(true);
                        poViewModel.setFilterParams(filterBuilder.build());
                        reloadPos();
                        // The loading message appears only while isMenuVisible() is true;
                        // otherwise the reload runs without it.
                        if (isMenuVisible())
                            emptyState.showLoading("Applying filter...");
                    } else {
                        // Removing keeps the stored filter values in the builder, clears only the
                        // applied flag, and again restarts at page 0.
                        filterBuilder.setPage(0);
                        filterBuilder.setFilterApplied(false);
                        poViewModel.setFilterParams(filterBuilder.build());
                        reloadPos();
                        if (isMenuVisible())
                            emptyState.showLoading("Removing filter...");
                    }

                    // Set after the reload starts, so a pull-to-refresh is dropped until this
                    // reload answers.
                    isLoading = true;
                }
                Logger.i(filterParams.toString());
            }
        } else if (requestCode == 3328) {
            if (resultCode == Activity.RESULT_OK) {
                if (isMenuVisible())
                    emptyState.showLoading("Refreshing...");
                poViewModel.refresh(filterBuilder.build());
            }
        }
    }

    @Override
    public void onRefresh() {
        // A second refresh while a load is pending is dropped; the answer to the pending load ends
        // it.
        if (isLoading)
            return;

        isLoading = true;
        // Page 0 here is also what makes onPosLoaded reset the scroll listener.
        filterBuilder.setPage(0);
        poViewModel.setFilterParams(filterBuilder.build());
        reloadPos();
    }

    /**
     * Clears both flags and the adapter's load-more state, stops the spinner, then shows the error
     * view.
     */
    public void onLoadFailed(ApiError e) {
        isLoading = false;
        isPaging = false;
        adapter.setLoadingMore(false);
        if (refreshLayout.isRefreshing())
            refreshLayout.setRefreshing(false);

        emptyState.showError();
    }

    /**
     * A search neither checks nor sets isLoading. The keyword stays in the builder, so later
     * refreshes and pages use it too.
     */
    public void onSearch(String keyword) {
        if (isMenuVisible())
            emptyState.showLoading(StringUtils.getSearchMessage(keyword, "Looking for pos..."));

        filterBuilder.setKeyword(keyword);
        filterBuilder.setPage(0);
        poViewModel.setFilterParams(filterBuilder.build());
        reloadPos();
    }

    private void onPosLoaded(List pos) {
        isLoading = false;
        isPaging = false;
        // The page read here is the one last set on the builder, so resetState runs after any
        // page-0 request (refresh, search or filter change) but not after a load-more.
        if (filterBuilder.build().getPage() == 0)
            scrollListener.resetState();
        adapter.addItems(pos);
    }

    /**
     * A null Po only clears the selection. A non-null Po is ignored while isAwaitingResult() is
     * true or when no tap here asked for it.
     */
    private void onPoSelected(Po po) {
        if (po != null) {
            if (isAwaitingResult() || !poRequested)
                return;

            poRequested = false;
            PoSelection.getInstance().setPo(po);
            adapter.resetSelection();
            openPoDetails();
        } else {
            adapter.resetSelection();
        }
    }

    /**
     * Checks permission against the tapped row's code. If granted, marks the request as coming
     * from here and asks the ViewModel to load that order with type 0; the result arrives in
     * onPoSelected. If denied, the row's selection is cleared.
     */
    private void onPoAction(int action, int position) {
        if (PermissionUtils.checkPermission(requireContext(), "You don't have permission to view this po.",
                adapter.getItem(position).getCode(), 25)) {
            final PoItem item = adapter.getItem(position);
            poRequested = true;
            poViewModel.loadPo(item.getId(), item.getCode(), 0);
        } else {
            adapter.resetSelection();
        }
    }

    private void reloadPos() {
        // Each reload path calls this after setFilterParams, passing bindFilter the same built
        // filter with the fixed arguments 1 and 3.
        super.bindFilter(filterBuilder.build(), 1, 3);
    }

    /**
     * Launched with request code 3328 so the result returns to onActivityResult. PoSelection was
     * filled just before this in onPoSelected; the intent adds only extra_po_type set to 1.
     */
    private void openPoDetails() {
        Intent intent = new Intent(requireContext(), PoDetailsActivity.class);
        intent.putExtra("extra_po_type", 1);
        launchActivity(
                intent,
                3328
        );
    }
}
