package com.gardavik.activities.store.requisition;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import androidx.lifecycle.ViewModelProviders;

import com.gardavik.activities.BaseActivity;
import com.gardavik.cleardekho.R;
import com.gardavik.fragments.requisition.RequisitionListFragment2;
import com.gardavik.helpers.SearchBar;
import com.gardavik.util.DialogUtils;
import com.gardavik.viewmodels.store.requisition.RequisitionViewModel;

/**
 * The requisitions screen (store tile 1): the requisitions list with its search, filter and the
 * button that raises a new requisition.
 */
public class RequisitionsActivity extends BaseActivity implements SearchBar.SearchListener {
    private RequisitionListFragment2 fragment;
    private SearchBar searchBar;

    public static Intent createIntent(Context context) {
        return new Intent(context, RequisitionsActivity.class);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_store_list);
        fragment = (RequisitionListFragment2) getSupportFragmentManager().findFragmentById(R.id.fl_container);
        if (fragment == null) {
            fragment = new RequisitionListFragment2();
            getSupportFragmentManager().beginTransaction().add(R.id.fl_container, fragment).commit();
        }
    }

    @Override
    public void setupToolbar() {
        setToolbarTitleAndSubtitle("Requisitions", true, true);
    }

    @Override
    public void bindViews() {
        searchBar = new SearchBar(findViewById(R.id.root), this);
    }

    @Override
    public void setListeners() {
    }

    @Override
    public void setupObservers() {
        ViewModelProviders.of(this).get(RequisitionViewModel.class).getError().observe(this, error -> {
            fragment.onDataLoaded(error);
            DialogUtils.showMessage(this, error.getMessage());
        });
    }

    @Override
    public void onSearch(String text) {
        fragment.search(text);
    }

    @Override
    public void onSearchEmpty() {
        fragment.search("");
    }

    @Override
    public void onSearchCleared() {
        fragment.search(null);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.iv_toolbar_search_icon)
            searchBar.showSearch();
        else
            super.onClick(v);
    }

    @Override
    public void onBackPressed() {
        if (searchBar.isSearchOpen())
            searchBar.closeSearch();
        else
            super.onBackPressed();
    }

    /** The filter screen answers the activity; the list gets its result. */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        fragment.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        fragment.clearPendingResult();
    }
}
