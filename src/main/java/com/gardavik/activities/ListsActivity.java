package com.gardavik.activities;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.gardavik.cleardekho.R;
import com.gardavik.fragments.BaseFragment;
import com.gardavik.helpers.SearchBar;
import com.gardavik.util.ViewUtils;
import com.google.android.material.tabs.TabLayout;

import java.util.ArrayList;
import java.util.List;

/**
 * A screen of store, P&amp;M or job services lists, one per tab (no tabs for a single list), with
 * the search bar. The filter screen answers this activity, so results go on to every list.
 */
public abstract class ListsActivity extends BaseActivity implements SearchBar.SearchListener {
    private final List<BaseFragment> lists = new ArrayList<>();
    private final List<String> titles = new ArrayList<>();
    private SearchBar searchBar;

    protected abstract String getScreenTitle();

    /** Adds the lists with addList, in tab order. */
    protected abstract void addLists();

    /** Passes the search text on to the lists; null when the search was closed. */
    protected abstract void search(String text);

    protected void addList(BaseFragment list, String title) {
        lists.add(list);
        titles.add(title);
    }

    @SuppressWarnings("unchecked")
    protected <T extends BaseFragment> T getList(int index) {
        return (T) lists.get(index);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        addLists();
        // After recreation the fragment manager already holds the restored lists.
        for (int i = 0; i < lists.size(); i++) {
            BaseFragment restored = restoredFragment(lists.get(i).getClass());
            if (restored != null)
                lists.set(i, restored);
        }
        setContentView(R.layout.activity_store_lists);
    }

    @Override
    public void setupToolbar() {
        setToolbarTitleAndSubtitle(getScreenTitle(), true, true);
    }

    @Override
    public void bindViews() {
        searchBar = new SearchBar(findViewById(R.id.root), this);
        ViewPager pager = findViewById(R.id.view_pager);
        pager.setOffscreenPageLimit(lists.size());
        pager.setAdapter(new FragmentPagerAdapter(getSupportFragmentManager()) {
            @NonNull
            @Override
            public Fragment getItem(int position) {
                return lists.get(position);
            }

            @Override
            public int getCount() {
                return lists.size();
            }

            @Override
            public CharSequence getPageTitle(int position) {
                return titles.get(position);
            }
        });
        TabLayout tabs = findViewById(R.id.tab_layout);
        tabs.setupWithViewPager(pager);
        ViewUtils.setVisible(lists.size() > 1, tabs);
    }

    @Override
    public void setListeners() {
    }

    @Override
    public void onSearch(String text) {
        search(text);
    }

    @Override
    public void onSearchEmpty() {
        search("");
    }

    @Override
    public void onSearchCleared() {
        search(null);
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

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        for (BaseFragment list : lists)
            list.onActivityResult(requestCode, resultCode, data);
    }

    /** Back from a details screen, the lists may open the next one. */
    @Override
    protected void onRestart() {
        super.onRestart();
        for (BaseFragment list : lists)
            list.clearPendingResult();
    }
}
