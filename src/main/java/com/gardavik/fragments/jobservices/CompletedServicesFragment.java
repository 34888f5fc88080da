/*
 * Shows a paged, pull-to-refresh list of completed job services and opens a details screen for a
 * tapped one. Every load follows one path: a method sets the page, search or filter on the
 * RequestParams in filter, hands the built query to the activity-scoped ServicesViewModel and
 * calls requestServices. The list then arrives through getCompletedServices into showServices. A
 * tap sets detailsRequested and asks the view model for details, which come back through
 * getServiceDetails into handleServiceResult. The filter and details screens are started for a
 * result, and onActivityResult tells them apart by request code.
 */
package com.gardavik.fragments.jobservices;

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
import com.gardavik.activities.pnm.services.ServiceDetailsActivity;
import com.gardavik.adapters.pnm.services.ServicesAdapter;
import com.gardavik.cleardekho.R;
import com.gardavik.fragments.FilterHeaderFragment;
import com.gardavik.helpers.LoadingHelper;
import com.gardavik.listeners.EndlessScrollListener;
import com.gardavik.managers.pnm.services.ServiceHolder;
import com.gardavik.models.FilterParams;
import com.gardavik.models.RequestParams;
import com.gardavik.models.pnm.services.ServiceItem;
import com.gardavik.util.Logger;
import com.gardavik.util.SessionManager;
import com.gardavik.util.StringUtils;
import com.gardavik.util.ViewUtils;
import com.gardavik.viewmodels.pnm.services.ServicesViewModel;

import java.util.List;

public class CompletedServicesFragment extends FilterHeaderFragment implements SwipeRefreshLayout.OnRefreshListener {
    private LinearLayoutManager layoutManager;
    private SwipeRefreshLayout refreshLayout;
    private EndlessScrollListener scrollListener;
    private ServicesAdapter adapter;
    private RecyclerView.AdapterDataObserver dataObserver;
    private LoadingHelper stateView;
    /**
     * True from an onLoadMore request until showServices receives a list, so further scrolling in
     * that time asks for no new page.
     */
    private boolean loading = false;

    /**
     * Set when a tap here starts a details load. A details result kept from before the view was
     * recreated finds it unset and opens nothing.
     */
    private boolean detailsRequested = false;

    private ServicesViewModel viewModel;
    private RequestParams filter;

    private void launchServiceDetails() {
        Intent serviceDetails = new Intent(getContext(), ServiceDetailsActivity.class);
        // Request code 3234 lets onActivityResult recognize the return from this screen and reload
        // the list on RESULT_OK.
        startActivityForResult(serviceDetails, 3234);
    }

    /**
     * itemType is unused; only the position picks the item. The true argument matches this
     * completed list, and the answer arrives later in handleServiceResult.
     */
    private void onServiceClicked(int itemType, int itemPosition) {
        detailsRequested = true;
        viewModel.fetchServiceDetails(adapter.getItem(itemPosition), true);
    }

    private void showServices(List<ServiceItem> services) {
        loading = false;
        // The scroll listener's paging state is reset only for page 1, which onRefresh, a search
        // and a filter change all set.
        if (filter.build().getPage() == 1)
            scrollListener.resetState();
        adapter.updateServices(services);
    }

    private void handleServiceResult(ServiceItem service) {
        // When both lists share one activity they also share this view model, so a details answer
        // can come from a tap in the pending list. isCompleted and detailsRequested together keep
        // this fragment from opening it. Example: a pending service arriving here takes the else
        // branch and only hides the item's progress.
        if (service != null && service.isCompleted() && detailsRequested) {
            detailsRequested = false;
            // The intent carries no extras, so the service is handed on through the ServiceHolder
            // singleton and must be stored before the launch.
            ServiceHolder.getInstance().setService(service);
            adapter.hideItemProgress();
            launchServiceDetails();
        } else {
            adapter.hideItemProgress();
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Unregisters the same instance that prepareData registered, so prepareData must have run
        // first to set adapter and dataObserver.
        adapter.unregisterAdapterDataObserver(dataObserver);
    }

    @Override
    public void initViews(View rootView) {
        super.initViews(rootView);
        stateView = new LoadingHelper(rootView);
        // Must exist before setupListeners, because the scroll listener built there takes it, and
        // so does the RecyclerView in prepareData.
        layoutManager = new LinearLayoutManager(getContext());
        refreshLayout = rootView.findViewById(R.id.srl_pnm);
    }

    @Override
    public void setupListeners(View rootView) {
        super.setupListeners(rootView);
        refreshLayout.setOnRefreshListener(this);
        scrollListener = new EndlessScrollListener(layoutManager) {
            @Override
            public void onLoadMore(int page, int totalItemsCount, RecyclerView view) {
                Logger.i("page = " + page + "; totalItemsCount = " + totalItemsCount);
                // Drops this callback while a page is still loading; only showServices clears the
                // flag.
                if (loading) return;
                loading = true;
                adapter.setLoading(true);
                viewModel.setQuery(filter.setPage(page).build());
                requestServices();
            }
        };
    }

    @Override
    public void observeData(View rootView) {
    }

    @Override
    public void prepareData() {
        // Reads layoutManager and scrollListener, so initViews and setupListeners must already
        // have run.
        RecyclerView recyclerView = getView().findViewById(R.id.rv_pnm);
        recyclerView.addOnScrollListener(scrollListener);
        recyclerView.setLayoutManager(layoutManager);
        adapter = new ServicesAdapter(getContext(), true,
                (itemType, itemPosition) -> onServiceClicked(itemType, itemPosition));
        // Kept in dataObserver so the same instance reaches onDestroyView. It stops the refresh
        // spinner and shows the empty state when the adapter holds 0 items.
        adapter.registerAdapterDataObserver(dataObserver = new RecyclerView.AdapterDataObserver() {
            @Override
            public void onChanged() {
                refreshLayout.setRefreshing(false);
                stateView.showContent(adapter.getItemCount() != 0);
            }
        });
        recyclerView.setAdapter(adapter);
        // Decorate recycler view;
        ViewUtils.decorate(getContext(), recyclerView);

        // Both observers follow this fragment's lifecycle; the lambda parameter named payments
        // holds service items.
        viewModel.getCompletedServices().observe(this, payments -> showServices(payments));
        viewModel.getServiceDetails().observe(this, model -> handleServiceResult(model));

        // Load data
        onRefresh();
    }

    @Override
    public void onFilterClicked() {
        // Request code 3233 marks the filter screen's result in onActivityResult, and the current
        // query is sent along as its starting state.
        SessionManager.openFilter(getActivity(), 2, 15, 0, filter.build(), 3233);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 3233) {
            if (resultCode == Activity.RESULT_OK) {
                FilterParams appliedFilter = data.getParcelableExtra(FilterActivity.EXTRA_FILTER);
                // Only a changed filter reloads, back at page 1. Applying stores the new
                // FilterParams, while removing never calls setFilter and only clears the applied
                // flag. The loading message appears only when isMenuVisible is true.
                if (appliedFilter.hasChanged()) {
                    if (appliedFilter.isApplied()) {
                        viewModel.setQuery(filter.setFilter(appliedFilter).setPage(1).setFilterApplied(true).build());
                        requestServices();
                        if (isMenuVisible()) stateView.showLoading("Applying filter...");
                    } else {
                        viewModel.setQuery(filter.setPage(1).setFilterApplied(false).build());
                        requestServices();
                        if (isMenuVisible()) stateView.showLoading("Removing filter...");
                    }
                }
                Logger.i(appliedFilter.toLogString(2, 15));
            }
        } else if (requestCode == 3234) {
            if (resultCode == Activity.RESULT_OK) {
                onRefresh();
            }
        }
    }

    /**
     * Keeps the term in filter and restarts at page 1, so showServices also resets the scroll
     * state.
     */
    public void searchServices(String searchTerm) {
        if (isMenuVisible()) stateView.showLoading(StringUtils.searchMessage(searchTerm, "Looking for Job Services..."));
        viewModel.setQuery(filter.setSearch(searchTerm).setPage(1).build());
        requestServices();
    }

    public void requestServices() {
        // The view model already holds this query from setQuery, which every caller runs first.
        super.bindFilter(filter.build(), 2, 15);
    }

    @Override
    public void onRefresh() {
        // Pull to refresh and the first load both restart at page 1 and keep the current search
        // and filter.
        viewModel.setQuery(filter.setPage(1).build());
        requestServices();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // setCompleted(true) is what limits every query here to completed services. The view model
        // is scoped to the activity, not to this fragment.
        filter = new RequestParams().setCompleted(true);
        viewModel = ViewModelProviders.of(getActivity()).get(ServicesViewModel.class);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_pnm, container, false);
    }
}
