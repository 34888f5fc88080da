/*
 * Shows a paged, filterable, searchable list of requisitions backed by an activity-scoped
 * RequisitionViewModel. One FilterParams.Builder holds the page, filter and query; every load
 * builds from it and then calls requestPage to push the same params to the filter header. Lists
 * arrive through getRequisitions into showRequisitions and the adapter. A tapped row is checked
 * for permission, then fetched, and openRequisition opens details when the selected requisition
 * changes. The add button picks a department before starting the add screen, and OK results from
 * the add or details screens reload the list from its first page.
 */
package com.gardavik.fragments.requisition;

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
import com.gardavik.activities.store.requisition.RequisitionAddActivity;
import com.gardavik.activities.store.requisition.RequisitionDetailsActivity;
import com.gardavik.adapters.store.requisition.RequisitionAdapter;
import com.gardavik.cleardekho.R;
import com.gardavik.data.store.requisition.RequisitionStore;
import com.gardavik.fragments.FilterHeaderFragment;
import com.gardavik.helpers.LoadingHelper;
import com.gardavik.helpers.PermissionUtils;
import com.gardavik.listeners.DepartmentPickListener;
import com.gardavik.listeners.EndlessScrollListener;
import com.gardavik.model.common.DepartmentItem;
import com.gardavik.models.FilterParams;
import com.gardavik.models.store.requisition.ValidationResult;
import com.gardavik.network.ApiError;
import com.gardavik.util.DialogUtils;
import com.gardavik.util.Logger;
import com.gardavik.util.SessionManager;
import com.gardavik.util.StringUtils;
import com.gardavik.util.ViewUtils;
import com.gardavik.viewmodels.store.requisition.RequisitionViewModel;

import java.util.ArrayList;
import java.util.List;

public class RequisitionListFragment2 extends FilterHeaderFragment implements SwipeRefreshLayout.OnRefreshListener {
    /**
     * Request codes that onActivityResult uses to tell the filter, details and add screens apart.
     */
    private static final int REQUEST_FILTER = 2721;
    private static final int REQUEST_DETAILS = 2722;
    private static final int REQUEST_ADD = 2723;

    private FloatingActionButton fabAdd;
    private LoadingHelper progressView;
    private SwipeRefreshLayout refreshLayout;

    /**
     * A single builder that is changed in place by every load, so a filter or query set once stays
     * in effect for later pages and refreshes until it is replaced.
     */
    private FilterParams.Builder queryBuilder;

    private LinearLayoutManager layoutManager;
    private EndlessScrollListener scrollListener;
    private RequisitionAdapter adapter;
    private RecyclerView.AdapterDataObserver adapterObserver;

    private RequisitionViewModel viewModel;
    /**
     * loading drops refreshes while a load is in flight, and loadingMore drops overlapping page
     * loads. Both are cleared in showRequisitions, when a list arrives, and in onDataLoaded.
     */
    private boolean loading = false, loadingMore = false;
    /**
     * The value the selected-requisition LiveData already held before this view observed it.
     * LiveData replays that value to a new observer, and openRequisition uses this field to skip
     * reopening details for it.
     */
    private ValidationResult staleRequisition;

    @Override
    public void initViews(View root) {
        super.initViews(root);
        progressView = new LoadingHelper(root);
        layoutManager = new LinearLayoutManager(getContext());

        refreshLayout = (SwipeRefreshLayout) root.findViewById(R.id.srl_requisitions);
        fabAdd = (FloatingActionButton) root.findViewById(R.id.fab_add_requisition);
    }

    @Override
    public void setupListeners(View root) {
        super.setupListeners(root);
        fabAdd.setOnClickListener(this);
        refreshLayout.setOnRefreshListener(this);

        scrollListener = new EndlessScrollListener(layoutManager) {
            @Override
            public void onLoadMore(int page, int totalItemsCount, RecyclerView view) {
                // A page load already in flight makes further scroll triggers do nothing until a
                // list arrives or onDataLoaded runs.
                if (loadingMore) {
                    return;
                }

                loading = true;
                loadingMore = true;
                adapter.setLoadingMore(true);

                // The listener's page number is shifted down by one for the query, so listener
                // page 2 requests query page 1.
                viewModel.load(queryBuilder
                        .setPage(page - 1)
                        .build()
                );
                requestPage();
            }
        };
    }

    @Override
    public void onInitData(View root) {
        // The first load goes through onRefresh, so it sets the loading guard like a
        // pull-to-refresh.
        onRefresh();
    }

    @Override
    public void prepareData() {
        RecyclerView requisitionsView = (RecyclerView) getView().findViewById(R.id.rv_requisitions);
        requisitionsView.addOnScrollListener(scrollListener);
        requisitionsView.setLayoutManager(layoutManager);

        adapter = new RequisitionAdapter(getContext(), (id, position) -> checkAndOpen(id, position));
        // The observer is kept in a field so onDestroyView can unregister it. On each full change
        // it stops the refresh spinner and tells the progress view whether any rows exist.
        adapter.registerAdapterDataObserver(adapterObserver = new RecyclerView.AdapterDataObserver() {
            @Override
            public void onChanged() {
                refreshLayout.setRefreshing(false);
                progressView.setHasContent(adapter.getItemCount() != 0);
            }
        });

        requisitionsView.setAdapter(adapter);
        ViewUtils.setupList(getContext(), requisitionsView);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        adapter.unregisterAdapterDataObserver(adapterObserver);
    }

    @Override
    public void onFilterClicked() {
        // Opens the filter screen with the current params; its answer comes back under
        // REQUEST_FILTER.
        SessionManager.openFilter(
                getActivity(),
                1,
                1,
                1,
                new int[] {2818, 2819, 2820},
                queryBuilder.build(),
                REQUEST_FILTER
        );
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.fab_add_requisition) {
            showDepartmentPicker();
        } else {
            super.onClick(v);
        }
    }

    private void showDepartmentPicker() {
        // get requisition-able departments
        ArrayList<DepartmentItem> items = PermissionUtils.getInstance().getDepartments(
                1,
                2,
                new int[] {4}
        );

        // The department chosen in the dialog is stored on the view model, and onDone checks for
        // it there before starting the add screen.
        DialogUtils.pickDepartment(getActivity(), items, new DepartmentPickListener() {
            @Override
            public void onDepartmentSelected(DepartmentItem item) {
                viewModel.setDepartment(item);
            }

            @Override
            public void onDone() {
                if (viewModel.hasDepartment()) {
                    Intent intent = new Intent(getActivity(), RequisitionAddActivity.class);
                    intent.putExtra(RequisitionAddActivity.EXTRA_DEPARTMENT, viewModel.getDepartment());

                    startActivityForResult(intent, REQUEST_ADD);
                } else {
                    DialogUtils.showMessage(getActivity(), "You have not selected any department. Please select a department to continue.");
                }
            }
        });
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        switch (requestCode) {
            case REQUEST_FILTER:
                // A cancelled filter screen leaves the query as it was.
                if (resultCode != Activity.RESULT_OK) {
                    break;
                }

                FilterParams filterParams = data.getParcelableExtra(FilterActivity.EXTRA_FILTER);

                // An unchanged filter triggers no load and is only logged. Applying a filter
                // stores it and marks the query filtered, while removing one only clears the flag.
                // Both cases go back to page 0.
                if (filterParams.isChanged()) {
                    if (filterParams.isApplied()) {
                        viewModel.load(queryBuilder
                                .setPage(0)
                                .setFilter(filterParams)
                                .setFiltered(true)

                                .build()
                        );

                        requestPage();

                        if (isMenuVisible()) {
                            progressView.showLoading("Applying filter...");
                        }
                    } else {
                        viewModel.load(queryBuilder
                                .setPage(0)
                                .setFiltered(false)

                                .build()
                        );

                        requestPage();

                        if (isMenuVisible()) {
                            progressView.showLoading("Removing filter...");
                        }
                    }

                    // Pull-to-refresh is ignored from here until the new list or onDataLoaded
                    // clears the flag.
                    loading = true;
                }

                Logger.i(filterParams.toString());
                break;
            case REQUEST_ADD:
                // The department is cleared whatever the result, so the next add starts with none
                // selected. The case then falls through to the details handling below.
                viewModel.setDepartment(null);
            case REQUEST_DETAILS:
                // Only an OK result reloads the current query from its first page.
                if (resultCode != Activity.RESULT_OK) {
                    break;
                }

                if (isMenuVisible()) {
                    progressView.showLoading("Refreshing...");
                }

                // This path uses reload rather than load and does not call requestPage, so the
                // header keeps its params.
                viewModel.reload(queryBuilder.setPage(0).build());
                break;
        }
    }

    @Override
    public void onViewPrepared(View root) {
        // This must be read before the observers below are attached, because attaching replays the
        // current value at once.
        staleRequisition = viewModel.getSelectedRequisition().getValue();
        viewModel.getRequisitions().observe(this, this::showRequisitions);
        viewModel.getSelectedRequisition().observe(this, this::openRequisition);
    }

    @Override
    public void onRefresh() {
        // A refresh during any load is dropped rather than queued.
        if (loading) {
            return;
        }

        loading = true;

        viewModel.load(queryBuilder
                .setPage(0)
                .build()
        );

        requestPage();
    }

    /**
     * Resets both flags, stops the swipe spinner if it is showing, and hides the progress view.
     */
    public void onDataLoaded(ApiError err) {
        // Both loading flags are reset here too, so a failed load does not block later loads.
        loading = false;
        loadingMore = false;
        if (refreshLayout.isRefreshing()) {
            refreshLayout.setRefreshing(false);
        }

        progressView.hide();
    }

    private void requestPage() {
        // Rebinds the header to the builder's current params after each load request.
        super.bindFilter(queryBuilder.build(), 1, 1);
    }

    public void search(String query) {
        if (isMenuVisible()) {
            // The loading text is the query itself, or the fallback text that
            // StringUtils.orDefault picks.
            progressView.showLoading(StringUtils.orDefault(query, "Looking for requisitions..."));
        }

        // The query stays in the builder, so later scroll pages and refreshes keep searching for
        // it.
        viewModel.load(queryBuilder
            .setQuery(query)
            .setPage(0)

            .build()
        );

        requestPage();
    }

    private void showRequisitions(List<ValidationResult> requisitions) {
        loading = false;
        loadingMore = false;

        // Only a first-page result resets the scroll listener, so paging restarts after a refresh,
        // search or filter, while later pages keep counting.
        if (queryBuilder.build().getPage() == 0)
            scrollListener.resetState();
        adapter.setItems(requisitions);
    }

    private void openDetails() {
        launchActivity(new Intent(getContext(), RequisitionDetailsActivity.class), REQUEST_DETAILS);
    }

    private void openRequisition(ValidationResult requisition) {
        // Reference equality matches only the exact replayed object. The field is cleared after
        // one match, so a later emission of the same object opens details normally.
        if (requisition != null && requisition == staleRequisition) {
            staleRequisition = null;
            adapter.clearSelection();
        } else if (requisition != null) {
            // While isAwaitingResult reports true, a new selection opens nothing, so a second
            // emission cannot launch details twice.
            if (isAwaitingResult()) {
                return;
            }

            // The requisition is handed to RequisitionStore before the details screen starts, and
            // the row highlight is cleared.
            RequisitionStore.getInstance().setRequisition(requisition);
            adapter.clearSelection(); openDetails();
        } else {
            adapter.clearSelection();
        }
    }

    private void checkAndOpen(int requisitionId, int position) {
        // Permission is checked against the tapped row's department; if it is denied, the
        // selection is cleared and nothing is fetched.
        if (PermissionUtils.checkPermission(
                getContext(), "You don't have permission to view this requisition.",
                adapter.getItem(position).getDepartmentId(),
                3
        )) {
            // Opening is left to openRequisition, which observes getSelectedRequisition.
            viewModel.fetchRequisition(adapter.getItem(position).getId(), true);
        } else {
            adapter.clearSelection();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The builder is created in onCreate rather than with the view, so page, filter and query
        // survive view recreation.
        queryBuilder = new FilterParams.Builder().setMode(0);
        // Scoped to the activity, not to this fragment, so the department and list
        // state last as long as that owner.
        viewModel = ViewModelProviders.of(getActivity()).get(RequisitionViewModel.class);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_requisitions, container, false);
    }
}
