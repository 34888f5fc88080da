/*
 * Base screen that the other activities extend. onCreate builds four broadcast receivers and the
 * actions sheet, each handed this activity as its listener. The overridden setContentView then
 * runs a fixed chain of setup hooks, which subclasses fill in, and pushes the current network and
 * location state through the same callbacks the receivers use. onStart registers the receivers and
 * onStop unregisters them, so broadcasts reach the listener methods only while the screen is
 * visible. Toolbar, snackbar, dialog and action-sheet helpers are shared by every subclass.
 */
package com.gardavik.activities;

import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.coordinatorlayout.widget.CoordinatorLayout;

import com.google.android.material.button.MaterialButton;
import com.google.android.material.snackbar.Snackbar;
import com.gardavik.broadcasts.LocationChangeBroadcast;
import com.gardavik.broadcasts.LocationProviderBroadcast;
import com.gardavik.broadcasts.NetworkBroadcast;
import com.gardavik.broadcasts.PermissionBroadcast;
import com.gardavik.cleardekho.R;
import com.gardavik.constants.AppConstants;
import com.gardavik.fragments.ActionButtonsFragment;
import com.gardavik.listeners.ActionListener;
import com.gardavik.listeners.BroadcastListener;
import com.gardavik.listeners.LocationUpdateListener;
import com.gardavik.listeners.MessageListener;
import com.gardavik.listeners.NetworkStatusListener;
import com.gardavik.models.EmployeeDetails;
import com.gardavik.util.AnalyticsHelper;
import com.gardavik.util.AppExecutors;
import com.gardavik.util.DialogUtils;
import com.gardavik.util.NetworkUtils;
import com.gardavik.util.PrefUtils;
import com.gardavik.util.SessionManager;
import com.gardavik.util.StringUtils;
import com.gardavik.util.ViewUtils;

import java.util.List;

public abstract class BaseActivity extends AppCompatActivity implements View.OnClickListener,
        ActionListener,
        LocationUpdateListener,
        NetworkStatusListener,
        BroadcastListener,
        MessageListener {

    /**
     * Used both as the log tag and as the fragment tag when the actions sheet is shown.
     */
    public static final String TAG = BaseActivity.class.getCanonicalName();

    private ImageView backIcon;
    private MaterialButton actionsButton;

    /**
     * The four receivers are created in onCreate and must exist before onStart registers them.
     */
    private PermissionBroadcast closeReceiver;
    private NetworkBroadcast networkReceiver;
    private LocationProviderBroadcast locationReceiver;
    private LocationChangeBroadcast sessionReceiver;

    /**
     * Built once per activity instance; showActions fills its options and the actions button shows
     * it.
     */
    private ActionButtonsFragment actionsSheet;

    /**
     * Last known connectivity, kept by onNetworkChanged and read through isOnlineNow.
     */
    private boolean isOnline = false;

    // Activity Lifecycle Methods and Overriding

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Each receiver gets this activity, which implements the listener interfaces declared on
        // the class.
        closeReceiver = new PermissionBroadcast(this);
        networkReceiver = new NetworkBroadcast(this);
        locationReceiver = new LocationProviderBroadcast(this);
        sessionReceiver = new LocationChangeBroadcast(this);
        actionsSheet = new ActionButtonsFragment(this);
    }

    /**
     * Subclasses call this from their own onCreate after super.onCreate, so the receivers and
     * sheet already exist. The hooks run in a fixed order. bindViews must find every view the
     * later hooks touch, and loadData runs last so the adapter and observers are already in place.
     */
    @Override
    public void setContentView(int layoutResId) {
        super.setContentView(layoutResId);
        // Not every layout has this button, so a null here is allowed and every later use checks
        // for it.
        actionsButton = findViewById(R.id.btn_show_actions);
        if (actionsButton != null)
            actionsButton.setOnClickListener(this);
        setupToolbar();
        bindViews();
        setListeners();
        setupAdapter();
        setupExtras();
        setupViews();
        setupObservers();
        loadData();
        // Seeds the online flag and location state before any broadcast arrives.
        onNetworkChanged(NetworkUtils.isOnline(this));
        onLocationStatusChanged(NetworkUtils.isLocationOn(this));
    }

    @Override
    protected void onRestart() {
        super.onRestart();
    }

    @Override
    protected void onStart() {
        super.onStart();
        // The first two filters use app-defined actions and the last two use system actions. These
        // four registrations must stay in step with the unregistrations in onStop, because
        // unregistering a receiver that was never registered throws IllegalArgumentException.
        registerReceiver(closeReceiver, new IntentFilter(AppConstants.BroadcastActions.permissionChangedAction));
        registerReceiver(sessionReceiver, new IntentFilter(AppConstants.BroadcastActions.locationChangedAction));
        registerReceiver(networkReceiver, new IntentFilter("android.net.conn.CONNECTIVITY_CHANGE"));
        registerReceiver(locationReceiver, new IntentFilter("android.location.PROVIDERS_CHANGED"));
    }

    @Override
    protected void onStop() {
        super.onStop();
        unregisterReceiver(closeReceiver);
        unregisterReceiver(sessionReceiver);
        unregisterReceiver(networkReceiver);
        unregisterReceiver(locationReceiver);
    }

    @Override
    public void onBackPressed() {
        // Every back press, including one from the toolbar back icon through onClick, calls
        // clearSession before the default handling.
        clearSession();
        super.onBackPressed();
    }

    @Override
    public void onClick(View v) {
        // The back icon is wired in setupToolbarTitle and the actions button in setContentView.
        if (v.getId() == R.id.iv_toolbar_back_icon) {
            onBackPressed();
        } else if (v.getId() == R.id.btn_show_actions) {
            actionsSheet.show(getSupportFragmentManager(), TAG);
        }
    }

    @Override
    public void onLocationUpdate(double latitude, double longitude) {
    }

    @Override
    public void onPermissionChanged() {
        // The dialog's callback calls SessionManager.logout.
        DialogUtils.showAlertDialog(this, getString(R.string.alert_erp_permission_change), SessionManager::logout);
    }

    @Override
    public void onMessage(String message) {

    }

    @Override
    public void onAlert(String message) {

    }

    @Override
    public void onStatus(String message) {

    }

    @Override
    public void onMessageReceived(String message) {

    }

    @Override
    public void onDataChanged() {

    }

    @Override
    public void onNetworkChanged(boolean statusQ) {
        Log.i(TAG, "onNetworkBroadcast: " + statusQ);
        isOnline = statusQ;
    }

    @Override
    public void onLocationStatusChanged(boolean isLocationOn) {
    }

    private void registerNetworkReceiver() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            registerReceiver(networkReceiver, new IntentFilter("android.net.conn.CONNECTIVITY_CHANGE"));
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            registerReceiver(networkReceiver, new IntentFilter("android.net.conn.CONNECTIVITY_CHANGE"));
        }
    }

    /**
     * If durationSort is true the snackbar stays for LENGTH_LONG; if false it stays until
     * dismissed. With aboveButton the bottom margin grows by 56 pixels. The cast holds only when
     * Snackbar attaches to a CoordinatorLayout.
     */
    private void showSnackbar(String message, boolean durationSort, boolean aboveButton) {
        Snackbar snackbar = Snackbar.make(findViewById(R.id.root), message, durationSort ? Snackbar.LENGTH_LONG : Snackbar.LENGTH_INDEFINITE);
        if (aboveButton) {
            View view = snackbar.getView();
            CoordinatorLayout.LayoutParams params = (CoordinatorLayout.LayoutParams) view.getLayoutParams();
            params.bottomMargin += 56;
            view.setLayoutParams(params);
        }
        snackbar.show();
    }

    /**
     * The three required hooks, called in this order by setContentView.
     */
    public abstract void setupToolbar();

    public abstract void bindViews();

    public abstract void setListeners();

    /**
     * Optional hooks that do nothing by default.
     */
    public void setupAdapter() {

    }

    public void setupExtras() {

    }

    public void setupViews() {

    }

    public void loadData() {

    }

    public void setupObservers() {

    }

    /**
     * Runs the action after the given delay in milliseconds, through the shared AppExecutors
     * instance.
     */
    public void postDelayed2(Runnable action, long delay) {
        AppExecutors.getInstance().postDelayed(action, delay);
    }



    public boolean isOnlineNow() {
        return isOnline;
    }

    public void setupSearchIcon() {
        ViewUtils.show(findViewById(R.id.iv_toolbar_search_icon));
        findViewById(R.id.iv_toolbar_search_icon).setOnClickListener(this);
    }

    public void setToolbarTitleWithSubtitle(String title, String subtitle) {
        setupToolbarTitle(title, subtitle, false, false);
    }

    public void setToolbarTitle(String title, boolean isUserProfile) {
        setToolbarTitleAndSubtitle(title, isUserProfile, false);
    }

    /**
     * With isUserProfile the subtitle argument is replaced by the stored display name. The
     * subtitle is upper-cased and null becomes an empty string, so "site a" shows as "SITE A".
     */
    public void setupToolbarTitle(String title, String subtitle, boolean isUserProfile, boolean showSearchIcon) {
        // The back icon is looked up here and not in setContentView, so setBackEnabled only
        // affects it after one of the title setters has run.
        backIcon = findViewById(R.id.iv_toolbar_back_icon);
        if (backIcon != null)
            backIcon.setOnClickListener(this);
        if (isUserProfile) {
            subtitle = getUserPrefs().getDisplayName();
        }

        StringUtils.setText((TextView) findViewById(R.id.tv_toolbar_title), title);
        StringUtils.setText((TextView) findViewById(R.id.tv_toolbar_subtitle), subtitle != null ? subtitle.toUpperCase() : "");

        if (showSearchIcon) {
            setupSearchIcon();
        }
    }
    public void setToolbarTitleAndSubtitle(String title, boolean isUserProfile, boolean showSearchIcon) {
        setupToolbarTitle(title, null, isUserProfile, showSearchIcon);
    }



    /**
     * Reads the stored employee details again on every call.
     */
    public EmployeeDetails getUserPrefs() {
        return PrefUtils.getEmployeeDetails(this);
    }

    public void clearSession() {
        AnalyticsHelper.reset(this);
    }

    public void showToast(String message) {
        showDialog(message, null);
    }

    public void showMessage(String message) {
        showSnackbar(message, true, false);
    }

    public void hideKeyboard(EditText focusedView) {
        AnalyticsHelper.hideKeyboard(this, focusedView);
    }

    public void showError(String message) {
        ViewUtils.showToast(this, message);
    }

    public void showDialogMessage(String message) {
        showDialog(message, null);
    }

    /**
     * With a callback an action dialog is shown; without one, a plain message dialog.
     */
    public void showDialog(String message, Runnable callback) {
        if (callback != null)
            DialogUtils.showActionDialog(this, message, callback);
        else
            DialogUtils.showMessageDialog(this, message);
    }

    /**
     * A null or empty list hides the actions button. Otherwise the options go to the sheet, and
     * the button's visibility is left as it is.
     */
    public void showActions(List<String> options, boolean shouldCallDialog) {
        if (options == null || options.size() == 0) {
            setActionsVisible(false);
        } else {
            actionsSheet.setOptions(options, shouldCallDialog);
        }
    }

    public void setActionsVisible(boolean show) {
        if (actionsButton != null)
            ViewUtils.setVisible(show, actionsButton);
    }

    /**
     * Each view is null-checked, since either may be absent from the layout or not yet looked up.
     */
    public void setBackEnabled(boolean show) {
        if (backIcon != null)
            backIcon.setEnabled(show);
        if (actionsButton != null)
            actionsButton.setEnabled(show);
    }

    /**
     * The fragment of exactly this class that the fragment manager restored when the screen was
     * recreated, or null on a first start.
     */
    protected <T extends Fragment> T restoredFragment(Class<T> type) {
        // The class must match exactly, so subclasses of the type are skipped. The first match in
        // the manager's list wins.
        for (Fragment fragment : getSupportFragmentManager().getFragments()) {
            if (fragment.getClass() == type)
                return type.cast(fragment);
        }
        return null;
    }
}
