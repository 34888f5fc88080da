/*
 * Shows a paged, filterable list of stock transfers with pull-to-refresh. Every load goes through
 * TransferViewModel, which is shared across the host activity. Refresh, scroll, search and filter
 * results each reset or advance the page in filterBuilder, call loadTransfers and pass the same
 * filter to bindFilter. The observed list then reaches the adapter through showTransfers. The
 * refreshing and loadingPage flags stop a new refresh or page request while one is in flight.
 * Setup needs initViews, setupListeners and prepareData to run in that order, since each reads
 * fields the previous one sets.
 */
package com.gardavik.fragments.stock;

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

public class StockTransfersFragment2 extends FilterHeaderFragment implements SwipeRefreshLayout.OnRefreshListener
{
	private LoadingHelper statusView;
	private SwipeRefreshLayout swipeRefresh;
	private EndlessScrollListener scrollListener;
	private LinearLayoutManager layoutManager;
	private RecyclerView.AdapterDataObserver dataObserver;
	private TransferAdapter adapter;
	private FilterParams.Builder filterBuilder;
	private TransferViewModel transferViewModel;
	/**
	 * Blocks onRefresh while a load is running. showTransfers clears it when a list arrives, and
	 * onLoadComplete clears it when a load fails.
	 */
	private boolean refreshing = false;
	/**
	 * Set while a next page is requested, so further onLoadMore calls are ignored until a list or
	 * an error arrives.
	 */
	private boolean loadingPage = false;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return inflater.inflate(R.layout.fragment_stock_transfers, container, false);
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// The same builder is mutated by every load, so its page, filter and query persist from
		// one request to the next.
		filterBuilder = new FilterParams.Builder();
		filterBuilder.setType(0);
		
		// Scoped to the activity, so the view model and its data outlive this fragment's view and
		// are shared with other fragments of that activity.
		transferViewModel = ViewModelProviders.of(getActivity()).get(TransferViewModel.class);
	}
	
	@Override
	public void onViewPrepared(View view) {
		transferViewModel.getTransfers().observe(this, this::showTransfers);
		transferViewModel.getTransfer().observe(this, this::onTransferChanged);
	}
	
	private void showTransfers(List transfers) {
		// A list means either kind of load has finished, so both guards are released.
		refreshing = loadingPage = false;
		// A first page starts the scroll listener's page count again.
		if (filterBuilder.build().getPage() == 0)
			scrollListener.resetState();
		adapter.setTransfers(transfers);
	}
	
	private void onTransferChanged(Transfer transfer) {
		if (transfer != null) {
			// A non-null transfer is stored in TransferRepository only when isAwaitingResult is
			// false; in every path the adapter selection is cleared.
			if (!isAwaitingResult()) {
				TransferRepository.getInstance().setTransfer(transfer);
				adapter.clearSelection();
				onSaveComplete();
			}
		} else {
			adapter.clearSelection();
		}
	}
	
	private void onSaveComplete() {
	}
	
	private void onTransferClicked(int id, int position) {
	// Viewing needs either of two permission codes checked against the item's owner id.
	if (PermissionUtils.hasPermission(adapter.getItem(position).getOwnerId(), 101) ||
				PermissionUtils.hasPermission(adapter.getItem(position).getOwnerId(), 102)) {
			// Uses the item's own id, not the clicked id parameter; the loaded transfer arrives
			// through onTransferChanged.
			transferViewModel.loadTransfer(adapter.getItem(position).getId(), true);
		} else {
			DialogUtils.showMessage(getContext(), "You don't have permission to view this transfer.");
			adapter.clearSelection();
		}
	}
	
	private void requestTransfers() {
		// Passes the current filter with the same pair of values that onFilterClicked gives
		// openFilter.
		super.bindFilter(filterBuilder.build(), 1, 13);
	}
	
	@Override
	public void initViews(View view) {
		super.initViews(view);
		statusView = new LoadingHelper(view);
		layoutManager = new LinearLayoutManager(getContext());
		swipeRefresh = view.findViewById(R.id.srl_transfers);
	}
	
	@Override
	public void setupListeners(View view) {
		super.setupListeners(view);
		swipeRefresh.setOnRefreshListener(this);
		scrollListener = new EndlessScrollListener(layoutManager) {
			@Override
			public void onLoadMore(int page, int totalItemsCount, RecyclerView view) {
				if (!loadingPage) {
					// refreshing is set too, so a pull-to-refresh can't start a first-page load
					// while a later page is on its way.
					refreshing = loadingPage = true;
					adapter.setLoading(true);
					// The listener's page is shifted down by one, so a listener page of 3 asks the
					// filter for page 2.
					filterBuilder.setPage(page - 1);
					transferViewModel.loadTransfers(filterBuilder.build());
					requestTransfers();
				}
				
			}
		};
	}
	
	@Override
	public void onInitData(View view) {
		onRefresh();
	}
	
	@Override
	public void prepareData() {
		// Needs layoutManager from initViews and scrollListener from setupListeners to be set
		// already.
		RecyclerView rv = getView().findViewById(R.id.rv_transfers);
		rv.addOnScrollListener(scrollListener);
		rv.setLayoutManager(layoutManager);
		adapter = new TransferAdapter(getContext(), this::onTransferClicked);
		// The observer is kept in dataObserver so onDestroyView can unregister the same instance.
		adapter.registerAdapterDataObserver(dataObserver = new RecyclerView.AdapterDataObserver() {
			@Override
			public void onChanged() {
				swipeRefresh.setRefreshing(false);
				// Any adapter change ends the refresh spinner and passes showContent whether the
				// list has any items.
				statusView.showContent(adapter.getItemCount() != 0);
			}
		});
		rv.setAdapter(adapter);
		ViewUtils.setupRecyclerView(getContext(), rv);
	}
	
	@Override
	public void onFilterClicked() {
		// Takes the first of two permission codes held, checked with 0 as the first argument. A
		// result of 0 means neither is held, and the filter screen is not opened.
		int requestPermission = PermissionUtils.hasPermission(0, 101)
				? 101 : PermissionUtils.hasPermission(0,
				102) ? 102 : 0;
		
		if (requestPermission != 0)
			SessionManager.openFilter(getActivity(), 1, 13,
					requestPermission, new int[]{2818, 2819, 2820}
					, filterBuilder.build(), 2721);
	}
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// 2721 is the request code used when opening the filter screen
		if (requestCode == 2721) {
			if (resultCode == Activity.RESULT_OK) {
				FilterParams filter = data.getParcelableExtra(FilterActivity.EXTRA_FILTER);
				// An unchanged filter triggers no reload, but the filter is logged either way.
				if (filter.hasChanged()) {
					if (filter.isApplied()) {
						// The page goes back to 0 so the new filter starts from its first page.
						filterBuilder.setPage(0);
						filterBuilder.setFilter(filter);
						filterBuilder.setApplied(true);
						transferViewModel.loadTransfers(filterBuilder.build());
						requestTransfers();
						if (isMenuVisible())
							statusView.showLoading("Applying filter...");
					} else {
						filterBuilder.setPage(0);
						filterBuilder.setApplied(false);
						transferViewModel.loadTransfers(filterBuilder.build());
						requestTransfers();
						if (isMenuVisible())
							statusView.showLoading("Removing filter...");
					}
					// Blocks pull-to-refresh until the filtered list or an error arrives.
					refreshing = true;
				}
				Logger.i(filter.toString());
			}
		} else if (requestCode == 2722) {
			// This result reloads with the current filter as it stands and leaves refreshing
			// untouched.
			if (resultCode == Activity.RESULT_OK) {
				if (isMenuVisible())
					statusView.showLoading("Refreshing...");
				transferViewModel.reloadTransfers(filterBuilder.build());
			}
		}
	}
	
	@Override
	public void onDestroyView() {
		super.onDestroyView();
		adapter.unregisterAdapterDataObserver(dataObserver);
	}
	
	@Override
	public void onRefresh() {
		// Reloads page 0, but only when no refresh, filter load or page load holds refreshing.
		if (!refreshing) {
			refreshing = true;
			filterBuilder.setPage(0);
			transferViewModel.loadTransfers(filterBuilder.build());
			requestTransfers();
		}
	}
	
	public void onLoadComplete(ApiError error) {
		// The flags are reset here only on failure; on success showTransfers resets them when the
		// list arrives.
		if (error != null)
			refreshing = loadingPage = false;
		if (swipeRefresh.isRefreshing())
			swipeRefresh.setRefreshing(false);
		statusView.hideLoading();
	}
	
	public void searchTransfers(String query) {
		// The loading text is the query, with a fixed fallback supplied through
		// StringUtils.orDefault, and it appears only when isMenuVisible is true.
		if (isMenuVisible())
			statusView.showLoading(StringUtils.orDefault(query, "Looking for transfers..."));
		filterBuilder.setSearchQuery(query);
		// A search restarts at page 0 and keeps the query in filterBuilder, so later page loads
		// stay within it.
		filterBuilder.setPage(0);
		transferViewModel.loadTransfers(filterBuilder.build());
		requestTransfers();
	}
}
