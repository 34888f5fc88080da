/*
 * Site picker. bindViews seeds the list from the site list saved in preferences, then onCreate
 * asks the view model to load sites. loadData observes four view-model streams: auth result, error
 * code, load result and the site list. Choosing a site enables submit, and submit writes that site
 * into the stored employee details and opens HomeActivity in a cleared task. Logout is confirmed
 * by dialog and reported through the auth result.
 */
package com.gardavik.activities;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;

import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProviders;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.button.MaterialButton;
import com.gardavik.adapters.SiteAdapter;
import com.gardavik.cleardekho.R;
import com.gardavik.helpers.LoadingHelper;
import com.gardavik.listeners.TextWatcherAdapter;
import com.gardavik.models.ApiResponse;
import com.gardavik.models.EmployeeDetails;
import com.gardavik.models.SitesResponse;
import com.gardavik.util.AppExecutors;
import com.gardavik.util.DialogUtils;
import com.gardavik.util.PrefUtils;
import com.gardavik.util.SessionManager;
import com.gardavik.viewmodels.SiteViewModel;

import java.util.ArrayList;

public class SitesActivity extends BaseActivity implements View.OnClickListener {
    public static final String CLASS_NAME = SitesActivity.class.getCanonicalName();
    public static final String EXTRA_FROM_LOGIN = CLASS_NAME + ".extra_from_login";

    private EditText searchField;
    private MaterialButton logoutButton, submitButton;
    private LoadingHelper stateView;
    private SiteAdapter adapter;
    private SiteViewModel viewModel;
    /**
     * The shared list. It is filled in bindViews, replaced on each sites emission and handed to
     * each new adapter; submit indexes into it with selectedPosition.
     */
    private ArrayList<SitesResponse.PnmStateItem> sites;

    /**
     * The checks in onClick and afterTextChanged treat -1 as no selection.
     */
    private int selectedPosition;
    /**
     * Holds the last non-null error code; handleLoadResult passes whether it is non-zero to
     * SessionManager.setSession.
     */
    private int errorCode;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        viewModel = ViewModelProviders.of(this).get(SiteViewModel.class);

        getIntent().getBooleanExtra(EXTRA_FROM_LOGIN, false);
        setContentView(R.layout.activity_sites);
        // stateView is created by bindViews inside setContentView, so this call must come after
        // it.
        stateView.show();
        viewModel.loadSites();
    }

    private void logout() {
        stateView.showLoading("Requesting logout...");
        viewModel.logout();
    }

    private void openHome() {
        Intent intent = new Intent(this, HomeActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        startActivity(intent);
    }

    private void scheduleHome() {
        // Opens the home screen 3000 ms later.
        AppExecutors.getInstance().postDelayed(this::openHome, 3000L);
    }

    /**
     * A null result is ignored. Code 161 stores state 2, which SplashActivity routes to home, sets
     * the session flag, and schedules home once the session reset completes. Any other code shows
     * the message as an alert.
     */
    private void handleAuthResult(ApiResponse apiResponse) {
        if (apiResponse != null) {
            if (apiResponse.getCode() == 161) {
                PrefUtils.putInt(this, PrefUtils.KEY_STATE, 2);
                PrefUtils.putBoolean(this, PrefUtils.KEY_SESSION_FLAG, true);
                viewModel.resetSession(this::scheduleHome);
            } else {
                stateView.showAlert(this, apiResponse.getMessage(), true);
            }
        }
    }

    /**
     * A null code is ignored, so the previous value is kept.
     */
    private void setErrorCode(Integer code) {
        if (code != null)
            errorCode = code;
    }

    /**
     * Code 161 clears the view model data and sends the user to LoginActivity in a cleared task.
     * Other codes show the message and the empty state.
     */
    private void handleLoadResult(ApiResponse apiResponse) {
        if (apiResponse != null) {
            if (apiResponse.getCode() == 161) {
                SessionManager.setSession(errorCode != 0, false);
                stateView.showErrorMessage(apiResponse.getMessage());
                stateView.hide();
                viewModel.clearData();
                Intent intent = new Intent(this, LoginActivity.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                startActivity(intent);
            } else {
                stateView.showErrorMessage(apiResponse.getMessage());
                stateView.showEmptyState();
            }
        }
    }

    /**
     * The first selection enables submit; viewId is not used.
     */
    private void onSiteSelected(int position, int viewId) {
        if (!submitButton.isEnabled())
            submitButton.setEnabled(true);
        selectedPosition = position;
    }

    @Override
    public void loadData() {
        // These observers are registered during setContentView, before onCreate calls loadSites,
        // so the load's results reach them.
        viewModel.getAuthResult().observe(this, this::handleAuthResult);
        viewModel.getErrorCode().observe(this, this::setErrorCode);
        viewModel.getLoadResult().observe(this, this::handleLoadResult);
        viewModel.getSites().observe(this, new Observer<ArrayList<SitesResponse.PnmStateItem>>() {
            @Override
            public void onChanged(ArrayList<SitesResponse.PnmStateItem> stateItemArrayList) {
                // Each emission replaces the list's contents and builds a fresh adapter around it.
                stateView.hide();
                sites.clear();
                sites.addAll(stateItemArrayList);
                Log.d("SiteListe",""+sites.size());
                setupAdapter();

            }
        });
    }

    @Override
    public void setupAdapter() {
        RecyclerView recyclerSites = findViewById(R.id.recycler_select_site);
        // The assignment keeps the field pointing at the adapter now shown, which the search
        // watcher filters.
        recyclerSites.setAdapter(adapter = new SiteAdapter(this, sites, this::onSiteSelected));
        stateView.reset();
    }

    @Override
    public void setupToolbar() {
        setSupportActionBar(findViewById(R.id.toolbar));
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_logout:
                DialogUtils.showLogoutDialog(this, this::logout);
                break;
            case R.id.btn_submit:
                if (selectedPosition == -1) {
                    DialogUtils.showMessageDialog(this, "Please select a site to proceed...");
                } else {
                    EmployeeDetails employeeDetails = PrefUtils.getEmployeeDetails(this);
                    employeeDetails.setSiteId(sites.get(selectedPosition).getId());
                    employeeDetails.setSiteName(sites.get(selectedPosition).getName());
                    PrefUtils.saveEmployeeDetails(this, employeeDetails);
                    Intent intent = new Intent(this, HomeActivity.class);
                    // Clearing the task means back cannot return to this picker.
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                    startActivity(intent);
                }
                break;
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void bindViews() {
        sites = new ArrayList<>();
        sites.clear();
        sites.addAll(SitesResponse.of(PrefUtils.getSiteList(this)));
        stateView = new LoadingHelper(findViewById(R.id.root));
        searchField = findViewById(R.id.et_searchbar_search);

        submitButton = findViewById(R.id.btn_submit);
        // Stays disabled until onSiteSelected runs.
        submitButton.setEnabled(false);
        logoutButton = findViewById(R.id.btn_logout);
    }

    @Override
    public void setListeners() {
        searchField.addTextChangedListener(new TextWatcherAdapter() {
            private void filterSites(Editable editable) {
                adapter.filter(editable.toString());
            }

            @Override
            public void afterTextChanged(Editable editable) {
                // If a site is selected, the selection is cleared and filtering waits 500 ms.
                // Otherwise the filter is applied at once.
                if (selectedPosition != -1) {
                    adapter.clearSelection();
                    selectedPosition = -1;
                    postDelayed2(() -> filterSites(editable), 500L);
                } else {
                    adapter.filter(editable.toString());
                }
            }
        });
        submitButton.setOnClickListener(this);
        logoutButton.setOnClickListener(this);
    }
}
