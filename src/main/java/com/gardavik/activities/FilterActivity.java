package com.gardavik.activities;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.lifecycle.ViewModelProviders;

import com.gardavik.cleardekho.R;
import com.gardavik.fragments.FilterValuesFragment;
import com.gardavik.models.FilterParams;
import com.gardavik.viewmodel.FilterViewModel;

/**
 * The filter screen of the store, P&amp;M and job services lists: a column of filter groups
 * (tabs) and the choices of the selected one. Apply returns the edited filter under EXTRA_FILTER;
 * Clear returns it emptied.
 */
public class FilterActivity extends BaseActivity {
    public static final String EXTRA_FILTER = "extra_filter";
    public static final String EXTRA_FILTER_PARAMS = EXTRA_FILTER;
    private static final String EXTRA_MODULE = "extra_module";
    private static final String EXTRA_SUB_MODULE = "extra_sub_module";
    private static final String EXTRA_PERMISSION = "extra_permission";
    private static final String EXTRA_TABS = "extra_tabs";

    private FilterViewModel viewModel;
    private LinearLayout tabsView;

    /**
     * tabs names the filter groups of a store list: 2818 site, 2819 department, 2820 the date
     * range. Without them the groups follow the sub-module (14 P&amp;M, 15 job services).
     */
    public static Intent createIntent(Context context, int module, int subModule, int permission, int[] tabs, FilterParams params) {
        return new Intent(context, FilterActivity.class)
                .putExtra(EXTRA_MODULE, module)
                .putExtra(EXTRA_SUB_MODULE, subModule)
                .putExtra(EXTRA_PERMISSION, permission)
                .putExtra(EXTRA_TABS, tabs)
                .putExtra(EXTRA_FILTER, params);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = getIntent();
        viewModel = ViewModelProviders.of(this).get(FilterViewModel.class);
        viewModel.init(intent.getIntExtra(EXTRA_MODULE, 1), intent.getIntExtra(EXTRA_SUB_MODULE, 0),
                intent.getIntExtra(EXTRA_PERMISSION, 0), intent.getParcelableExtra(EXTRA_FILTER));
        setContentView(R.layout.activity_filter);
        if (savedInstanceState == null)
            getSupportFragmentManager().beginTransaction().replace(R.id.fl_filter_values, new FilterValuesFragment()).commit();
    }

    @Override
    public void setupToolbar() {
        setToolbarTitle(getString(R.string.store_filter_title), false);
    }

    @Override
    public void bindViews() {
        tabsView = findViewById(R.id.ll_filter_tabs);
    }

    @Override
    public void setListeners() {
        findViewById(R.id.btn_apply_filter).setOnClickListener(this);
        findViewById(R.id.btn_clear_filter).setOnClickListener(this);
    }

    @Override
    public void setupViews() {
        int[] tabs = getIntent().getIntArrayExtra(EXTRA_TABS);
        if (viewModel.getModule() == 1) {
            for (int group : tabs) {
                if (group == 2818) addTab(2560, R.string.store_filter_site);
                else if (group == 2819) addTab(2561, R.string.store_filter_department);
                else if (group == 2820) {
                    addTab(2562, R.string.store_filter_from_date);
                    addTab(2563, R.string.store_filter_to_date);
                }
            }
        } else if (viewModel.getSubModule() == 14) {
            addTab(2560, R.string.store_filter_site);
            addTab(2592, R.string.store_filter_state);
            addTab(2593, R.string.store_filter_category);
        } else {
            addTab(2578, R.string.store_filter_service_request);
            addTab(2576, R.string.store_filter_service_type);
            addTab(2577, R.string.store_filter_service_state);
            addTab(2592, R.string.store_filter_state);
        }
    }

    private void addTab(int tabId, int label) {
        TextView tab = (TextView) getLayoutInflater().inflate(R.layout.row_filter_tab, tabsView, false);
        tab.setId(tabId);
        tab.setText(label);
        tab.setOnClickListener(this);
        tabsView.addView(tab);
    }

    @Override
    public void setupObservers() {
        viewModel.getSelectedTab().observe(this, selected -> {
            for (int i = 0; i < tabsView.getChildCount(); i++)
                tabsView.getChildAt(i).setSelected(tabsView.getChildAt(i).getId() == selected);
        });
        if (viewModel.getSelectedTab().getValue() == null && tabsView.getChildCount() > 0)
            viewModel.selectTab(tabsView.getChildAt(0).getId());
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.btn_clear_filter) {
            viewModel.clear();
            finishWithFilter();
        } else if (v.getId() == R.id.btn_apply_filter) {
            finishWithFilter();
        } else if (v.getParent() == tabsView) {
            viewModel.selectTab(v.getId());
        } else {
            super.onClick(v);
        }
    }

    private void finishWithFilter() {
        setResult(RESULT_OK, new Intent().putExtra(EXTRA_FILTER, viewModel.getResult()));
        finish();
    }
}
