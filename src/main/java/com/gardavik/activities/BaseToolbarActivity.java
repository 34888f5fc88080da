/*
 * Base for toolbar screens: it builds the screen through a fixed chain of overridable hooks, fills
 * in the toolbar, and reacts to system and app broadcasts. onCreate creates the four broadcast
 * receivers and the actions fragment, and onStart and onStop register and unregister the
 * receivers. setupViews calls the subclass's abstract hooks in a set order, then pushes the
 * current network and location status into the same callbacks the receivers use. Most listener
 * callbacks are empty so subclasses override only what they use, while dialogs, snackbars and the
 * actions sheet are shared helpers.
 */
package com.gardavik.activities;

import android.content.IntentFilter;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.appcompat.app.AppCompatActivity;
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
import com.gardavik.listeners.LocationStatusListener;
import com.gardavik.listeners.LocationUpdateListener;
import com.gardavik.listeners.MessageListener;
import com.gardavik.listeners.NetworkStatusListener;
import com.gardavik.models.EmployeeDetails;
import com.gardavik.util.AnalyticsHelper;
import com.gardavik.util.DialogUtils;
import com.gardavik.util.NetworkUtils;
import com.gardavik.util.PrefUtils;
import com.gardavik.util.SessionManager;
import com.gardavik.util.StringUtils;
import com.gardavik.util.ViewUtils;

import java.util.List;

/**
 * Base Class for any Activity which requires a toolbar.
 * This class includes common implementation for all listeners also.
 */
public abstract class BaseToolbarActivity extends AppCompatActivity
        implements View.OnClickListener, ActionListener, MessageListener, NetworkStatusListener, LocationStatusListener, LocationUpdateListener {
    /**
     * Used as the log tag in onNetworkChanged and as the tag under which the actions fragment is
     * shown.
     */
    public static final String CLASS_NAME = BaseActivity.class.getCanonicalName();

    /**
     * Created in onCreate so they exist before onStart registers them; each one forwards its
     * broadcast to this activity's listener callbacks.
     */
    private PermissionBroadcast appReceiver;
    private NetworkBroadcast networkReceiver;
    private LocationProviderBroadcast locationReceiver;
    private LocationChangeBroadcast secondaryReceiver;

    /**
     * Assigned only in applyToolbar, so it stays null until a toolbar is applied; users of it
     * null-check.
     */
    private ImageView backIcon;
    /**
     * Assigned in setupViews and null if the layout has no such button, which setActionsVisible
     * and setControlsEnabled tolerate.
     */
    private MaterialButton actionsButton;
    private ActionButtonsFragment actionsFragment;

    //region Content State
    public void onInitState() {
    }

    /**
     * Re-runs the whole setupViews chain, including setupContent and the presenter hooks, not just
     * a data reload.
     */
    public void refresh() {
        setupViews();
    }

    public void onInitLayout() {
    }

    //endregion

    //region Permission

    @Override
    public void onPermissionChanged() {
        // The alert's callback logs the session out, so the user is signed out once they
        // acknowledge the permission change.
        DialogUtils.showAlertWithCallback(this,
                getString(R.string.alert_erp_permission_change),
                SessionManager::logout);
    }

    //endregion

    //region Setup

    public void setupSearchIcon() {
        ViewUtils.showView(findViewById(R.id.iv_toolbar_search_icon));
        findViewById(R.id.iv_toolbar_search_icon).setOnClickListener(this);
    }

    public void setupExtras() {
    }

    public void onInitExtras() {
    }

    /**
     * Order matters: subclasses create the presenter before binding views, then layout, state and
     * data hooks, then extras. The final two calls deliver the current connectivity and location
     * state, so a screen sees initial values without waiting for a broadcast.
     */
    public void setupViews() {

        actionsButton = findViewById(R.id.btn_show_actions);
        if (actionsButton != null) {
            actionsButton.setOnClickListener(this);
        }

        setupContent();

        initPresenter();
        bindViews();
        onInitLayout();
        onInitState();
        onInitData();

        setupExtras();
        onInitExtras();

        onNetworkChanged(NetworkUtils.isNetworkAvailable(this));
        onLocationStatusChanged(NetworkUtils.isLocationEnabled(this));
    }

    /**
     * With isUser true, any passed subtitle is replaced by the current user's display name. The
     * subtitle is upper-cased, so "ops" shows as "OPS", and a null subtitle shows as empty text.
     * isNotify reveals the search icon.
     */
    public void applyToolbar(String title, String subtitle, boolean isUser, boolean isNotify) {
        backIcon = findViewById(R.id.iv_toolbar_back_icon);
        if (backIcon != null) {
            backIcon.setOnClickListener(this);
        }

        if (isUser) {
            subtitle = getCurrentUser().getDisplayName();
        }
        StringUtils.setText(findViewById(R.id.tv_toolbar_title), title);
        StringUtils.setText(findViewById(R.id.tv_toolbar_subtitle), subtitle != null ? subtitle.toUpperCase() : "");

        if (isNotify) {
            setupSearchIcon();
        }
    }

    /**
     * Never shows the search icon, and because the subtitle is passed as null it is blank unless
     * isUser is true.
     */
    public void setTitle(String title, boolean isUser) {
        setTitleWithFlags(title, isUser, false);
    }

    public void setTitleWithFlags(String title, boolean isUser, boolean isNotify) {
        applyToolbar(title, null, isUser, isNotify);
    }

    //endregion

    //region Lifecycle

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        appReceiver = new PermissionBroadcast(this);
        networkReceiver = new NetworkBroadcast(this);
        locationReceiver = new LocationProviderBroadcast(this);
        secondaryReceiver = new LocationChangeBroadcast(this);
        actionsFragment = new ActionButtonsFragment(this);
    }

    @Override
    protected void onStart() {
        super.onStart();
        // These four registrations are undone in onStop; registering in one method without
        // unregistering in the other would leak a receiver or make unregisterReceiver throw.
        registerReceiver(appReceiver, new IntentFilter(AppConstants.BroadcastActions.permissionChangedAction));
        registerReceiver(secondaryReceiver, new IntentFilter(AppConstants.BroadcastActions.locationChangedAction));
        registerReceiver(networkReceiver, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
        registerReceiver(locationReceiver, new IntentFilter(LocationManager.PROVIDERS_CHANGED_ACTION));
    }

    @Override
    protected void onStop() {
        super.onStop();
        unregisterReceiver(appReceiver);
        unregisterReceiver(secondaryReceiver);
        unregisterReceiver(networkReceiver);
        unregisterReceiver(locationReceiver);
    }

    @Override
    protected void onRestart() {
        super.onRestart();
    }

    public void onInitData() {
    }

    public abstract void initPresenter();

    public abstract void bindViews();

    public abstract void setupContent();

    //endregion

    //region Broadcasts

    @Override
    public void onMessageReceived(String message) {

    }

    //endregion

    //region Connectivity

    @Override
    public void onNetworkChanged(boolean connected) {
        Log.i(CLASS_NAME, "onNetworkBroadcast: " + connected);
    }

    @Override
    public void onLocationStatusChanged(boolean enabled) {
    }

    //endregion

    //region Management

    public EmployeeDetails getCurrentUser() {
        return PrefUtils.getEmployee(this);
    }

    //endregion

    //region Actions

    @Override
    public void onAlert(String message) {
    }

    @Override
    public void onMessage(String message) {
    }

    @Override
    public void onStatus(String message) {
    }

    @Override
    public void onLocationUpdate(double latitude, double longitude) {
    }

    //endregion

    //region Others

    public void showError(String error) {
        // Passing no action makes showDialog show a plain message with no follow-up callback.
        showDialog(error, null);
    }

    public void showSnackbarMessage(String message) {
        // Shown with LENGTH_LONG and no extra bottom margin.
        showSnackbar(message, true, false);
    }

    public void showDialog(String message, Runnable action) {
        // A non-null action selects the dialog variant that runs it; null falls back to a plain
        // message.
        if (action != null) {
            DialogUtils.showMessageWithAction(this, message, action);
        } else {
            DialogUtils.showMessage(this, message);
        }
    }

    public void hideKeyboard() {
        AnalyticsHelper.hideKeyboard(this);
    }

    public void updateList(List<String> fileNames, boolean isMultiDoc) {
        // A null or empty list hides the actions button. A non-empty list only updates the
        // fragment's options and leaves the button's visibility unchanged.
        if (fileNames != null && fileNames.size() != 0) {
            actionsFragment.setOptions(fileNames, isMultiDoc);
        } else {
            setActionsVisible(false);
        }
    }

    public void setActionsVisible(boolean visible) {
        if (actionsButton != null) {
            ViewUtils.setVisible(visible, actionsButton);
        }
    }

    /**
     * Both controls are null-checked because they are only looked up in applyToolbar and
     * setupViews.
     */
    public void setControlsEnabled(boolean isEnabled) {
        if (backIcon != null) {
            backIcon.setEnabled(isEnabled);
        }
        if (actionsButton != null) {
            actionsButton.setEnabled(isEnabled);
        }
    }

    private void showSnackbar(String message, boolean isLong, boolean padding) {
        // isLong false gives LENGTH_INDEFINITE, so the snackbar stays until dismissed. R.id.root
        // must exist in the current layout.
        Snackbar snackbar = Snackbar.make(findViewById(R.id.root),
                message, isLong ? Snackbar.LENGTH_LONG : Snackbar.LENGTH_INDEFINITE);
        if (padding) {
            View view = snackbar.getView();
            ViewGroup.MarginLayoutParams params =
                    (CoordinatorLayout.LayoutParams) view.getLayoutParams();
            // Adds 56 to the snackbar's existing bottom margin rather than replacing it.
            params.bottomMargin += 56;
            view.setLayoutParams(params);
        }
        snackbar.show();
    }

    @Override
    public void onRefresh() {
    }

    @Override
    public void onBackPressed() {
        // Hides the keyboard before the default back handling. The toolbar back icon also routes
        // here, so it behaves the same as the system back key.
        hideKeyboard();
        super.onBackPressed();
    }

    @Override
    public void onClick(View v) {
        // Handle Back icon pressed
        if (v.getId() == R.id.iv_toolbar_back_icon)
            onBackPressed();
            // Handle Action Button Clicked
        else if (v.getId() == R.id.btn_show_actions)
            actionsFragment.show(getSupportFragmentManager(), CLASS_NAME);
    }

    //endregion

}
