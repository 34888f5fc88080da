package com.gardavik.fragments.store.diesel;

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

import com.gardavik.activities.store.diesel.DieselIssueActivity;
import com.gardavik.adapters.store.diesel.DieselRequisitionAdapter;
import com.gardavik.cleardekho.R;
import com.gardavik.data.store.diesel.DieselRepository;
import com.gardavik.fragments.BaseFragment;
import com.gardavik.helpers.LoadingHelper;
import com.gardavik.network.ApiError;
import com.gardavik.venue.Diesel;
import com.gardavik.viewmodels.store.diesel.DieselsViewModel;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * A tab of the diesel screen: the open requisitions kept on the device, daily or tanker ones,
 * narrowed by the search. A tap opens the issue screen on the requisition; a pull loads new
 * requisitions from the server.
 */
public abstract class DieselListFragment extends BaseFragment implements SwipeRefreshLayout.OnRefreshListener {
    private static final int REQUEST_ISSUE = 3601;
    private final boolean tanker;
    private DieselsViewModel viewModel;
    private SwipeRefreshLayout refreshLayout;
    private DieselRequisitionAdapter adapter;
    private LoadingHelper emptyState;
    private List<Diesel> requisitions = new ArrayList<>();
    private String query;

    protected DieselListFragment(boolean tanker) {
        this.tanker = tanker;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_diesel_requisitions, container, false);
    }

    @Override
    public void initViews(View view) {
        emptyState = new LoadingHelper(view);
        refreshLayout = view.findViewById(R.id.srl_diesel);
        RecyclerView recyclerView = view.findViewById(R.id.rv_diesel);
        recyclerView.setLayoutManager(new LinearLayoutManager(requireContext()));
        adapter = new DieselRequisitionAdapter(this::openIssue);
        recyclerView.setAdapter(adapter);
    }

    @Override
    public void setupListeners(View view) {
        refreshLayout.setOnRefreshListener(this);
    }

    @Override
    public void setupObservers() {
        viewModel = ViewModelProviders.of(requireActivity()).get(DieselsViewModel.class);
        viewModel.getRequisitions(tanker).observe(getViewLifecycleOwner(), list -> {
            requisitions = list;
            showRequisitions();
        });
    }

    @Override
    public void onRefresh() {
        viewModel.loadRequisitions();
    }

    private void showRequisitions() {
        List<Diesel> shown = new ArrayList<>();
        for (Diesel requisition : requisitions) {
            String text = (requisition.getRequisitionNo() + " " + requisition.getVehicleNumber() + " "
                    + requisition.getAssetCode() + " " + requisition.getIssueToName()).toLowerCase(Locale.US);
            if (query == null || text.contains(query.toLowerCase(Locale.US)))
                shown.add(requisition);
        }
        refreshLayout.setRefreshing(false);
        adapter.setItems(shown);
        emptyState.setHasData(!shown.isEmpty());
    }

    /** null or "" shows every requisition. */
    public void setSearchQuery(String query) {
        this.query = query;
        showRequisitions();
    }

    public void showError(ApiError error) {
        refreshLayout.setRefreshing(false);
        adapter.clearSelection();
    }

    private void openIssue(int action, int position) {
        DieselRepository.getInstance().select(adapter.getItem(position));
        launchActivity(new Intent(requireContext(), DieselIssueActivity.class), REQUEST_ISSUE);
    }

    /** An issue or rejection lowers the stock, so it is loaded again. */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == REQUEST_ISSUE) {
            clearPendingResult();
            adapter.clearSelection();
            if (resultCode == Activity.RESULT_OK)
                viewModel.loadStock();
        }
    }
}
