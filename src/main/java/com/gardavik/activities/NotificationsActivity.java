/*
 * Lists notifications with search and pull-to-refresh. The view model is built from the repository
 * singleton before setContentView starts the base hooks. bindViews creates the loading and search
 * helpers, and setupAdapter attaches the list, observes the view model and requests the unfiltered
 * list. An adapter data observer switches between content and empty state, and tapping an item
 * opens its details screen.
 */
package com.gardavik.activities;

import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.Toast;

import androidx.appcompat.widget.Toolbar;
import androidx.lifecycle.ViewModelProviders;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.gardavik.adapters.NotificationAdapter;
import com.gardavik.cleardekho.R;
import com.gardavik.helpers.LoadingHelper;
import com.gardavik.helpers.SearchBar;
import com.gardavik.attendance2.NotificationRepository;
import com.gardavik.viewmodels.NotificationViewModel;

public class NotificationsActivity extends BaseActivity implements SearchBar.SearchListener, SwipeRefreshLayout.OnRefreshListener {

    private SwipeRefreshLayout swipeRefresh;

    private SearchBar searchBar;
    private LoadingHelper stateView;
    private NotificationViewModel viewModel;
    private NotificationAdapter adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must come before setContentView, because setupAdapter, which setContentView calls,
        // observes this view model.
        viewModel = ViewModelProviders.of(this, new NotificationViewModel.Factory(NotificationRepository.getInstance(this))).get(NotificationViewModel.class);
        setContentView(R.layout.activity_notifications);
    }

    private void updateEmptyState() {
        // Shows content when there is at least one item, otherwise the empty state, then stops the
        // refresh spinner.
        stateView.showContent(adapter.getItemCount() != 0);
        swipeRefresh.setRefreshing(false);
    }

    /**
     * viewId is not used; position indexes the adapter's current items.
     */
    private void openNotification(int position, int viewId) {
        Intent intent = new Intent(this, NotificationDetailsActivity.class);
        intent.putExtra(NotificationDetailsActivity.EXTRA_NOTIFICATION, adapter.getItem(position));
        startActivity(intent);
    }
    @Override
    public void loadData() {

    }

    @Override
    public void setupAdapter() {
        RecyclerView recyclerRequests = findViewById(R.id.recycler_notifications);
        recyclerRequests.setLayoutManager(new LinearLayoutManager(this));
        adapter = new NotificationAdapter(this, this::openNotification);
        // On each full data change, stops the spinner if it is running and picks content or empty
        // state from the new item count.
        adapter.registerAdapterDataObserver(new RecyclerView.AdapterDataObserver() {
            @Override
            public void onChanged() {
                if (swipeRefresh.isRefreshing())
                    swipeRefresh.setRefreshing(false);
                stateView.showContent(adapter.getItemCount() != 0);
            }
        });
        recyclerRequests.setAdapter(adapter);

        viewModel.getNotifications().observe(this, adapter::updateItems);
        // A null query asks for the unfiltered list, the same as clearing or resetting the search.
        viewModel.search(null);
    }

    @Override
    public void setupToolbar() {
        setToolbarTitle("Notifications", false);

        // The toolbar is made the support action bar so that the options menu below appears on it.
        Toolbar toolbar = findViewById(R.id.toolbar_);
        setSupportActionBar(toolbar);
    }


    @Override
    public void onSearchQuery(String text) {
        // A NumberFormatException from the search brings up a toast; any other exception is only
        // printed.
        try {
            viewModel.search(text);
        } catch (Exception e) {
            e.printStackTrace();
            if (e instanceof NumberFormatException) {
                Toast.makeText(NotificationsActivity.this, "Please enter requisition number to search!", Toast.LENGTH_SHORT).show();
            }
        }
    }

    @Override
    public void onSearchCleared() {
        viewModel.search(null);
    }

    @Override
    public void onSearchReset() {
        viewModel.search(null);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_options_search, menu);
        return true;
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        // Only the search item is shown; the more item from the same menu stays hidden.
        menu.findItem(R.id.item_search).setVisible(true);
        menu.findItem(R.id.item_more).setVisible(false);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.item_search) {
            searchBar.setSearchType(2);
            searchBar.openSearch();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onRefresh() {
        // After LoadingHelper.DELAY_MILLIS, updateEmptyState stops the spinner and recomputes the
        // empty state from whatever items the adapter holds by then.
        stateView.setEnabled(false);
        viewModel.refresh();
        postDelayed2(this::updateEmptyState, LoadingHelper.DELAY_MILLIS);
    }

    @Override
    public void onBackPressed() {
        // An open search bar takes the back press before the base handling, which would otherwise
        // call clearSession.
        if (searchBar.isSearchOpen())
            searchBar.closeSearch();
        else
            super.onBackPressed();
    }

    @Override
    public void bindViews() {
        // Both helpers wrap the same root view.
        stateView = new LoadingHelper(findViewById(R.id.root));
        searchBar = new SearchBar(findViewById(R.id.root));
        swipeRefresh = findViewById(R.id.srl_notifications);
    }

    @Override
    public void setListeners() {
        searchBar.setSearchListener(this);
        swipeRefresh.setOnRefreshListener(this);
    }
}
