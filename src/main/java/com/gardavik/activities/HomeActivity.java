/*
 * Drives the home dashboard: onCreate obtains several view models and, when online, loads sites,
 * and the observers registered in onInitExtras chain further loads (user roles, open requests,
 * admin status, pending and unread counts, filter list), each of which refreshes the role-item
 * grid or the notification badge. It also reconciles locally stored attendance, adding a check-out
 * record when a check-in was left open from an earlier date, and starts OfflineAttendanceSync or a
 * full data sync from connectivity events and restarts. Launch extras route to requisition, indent
 * or PO detail fetches whose results open the matching details screen. The logout paths clear the
 * session and cached image files and then hand over to LoginActivity, passing hasPendingAttendance
 * or hasPendingSync to SessionManager.setLoggedOut.
 */
package com.gardavik.activities;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.Settings;
import android.util.Log;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;
import androidx.core.view.GravityCompat;
import androidx.databinding.DataBindingUtil;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProviders;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.VolleyError;
import com.google.android.gms.tasks.Task;
import com.google.android.material.snackbar.Snackbar;
import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.iid.InstanceIdResult;
import com.gardavik.activities.odexpense.ApproveODListActivity;
import com.gardavik.activities.store.indent.IndentDetailsActivity;
import com.gardavik.activities.store.po.PoDetailsActivity;
import com.gardavik.activities.store.requisition.RequisitionDetailsActivity;
import com.gardavik.adapters.DashboardAdapter;
import com.gardavik.adapters.DashboardAdminAdapter;
import com.gardavik.attendance.AttendanceImageUploader;
import com.gardavik.attendance.OfflineAttendanceSync;
import com.gardavik.cleardekho.R;
import com.gardavik.constants.AppConstants;
import com.gardavik.converter.DataConverter;
import com.gardavik.repository.AttendanceRepository;
import com.gardavik.attendance.AttendanceViewModel;
import com.gardavik.attendance2.DashboardViewModel;
import com.gardavik.attendance3.AttendanceDetailsViewModel;
import com.gardavik.attendance3.AttendanceImageRepository;
import com.gardavik.attendance3.AttendanceTrackingRepository;
import com.gardavik.attendance3.OfflineOdRepository;
import com.gardavik.leave.CompanyRepository;
import com.gardavik.data.store.indent.AnalyticsTracker;
import com.gardavik.data.store.po.PoSelection;
import com.gardavik.data.store.requisition.RequisitionStore;
import com.gardavik.databinding.DashboardContentBinding;
import com.gardavik.databinding.DrawerHomeBinding;
import com.gardavik.helpers.LoadingHelper;
import com.gardavik.helpers.PermissionUtils;
import com.gardavik.model.ItemModels.IdNamePathModel;
import com.gardavik.listeners.PermissionListener;
import com.gardavik.models.ApiResponse;
import com.gardavik.models.AttendanceObject;
import com.gardavik.models.DashboardItem;
import com.gardavik.models.EmployeeDetails;
import com.gardavik.models.attendance.AttendanceRecord;
import com.gardavik.model.attendance.AttendanceRecord2;
import com.gardavik.model.common.ListItem;
import com.gardavik.models.filter.FilterListModel;
import com.gardavik.models.roles.OpenRequest;
import com.gardavik.models.roles.RoleModel;
import com.gardavik.models.sites.SiteModel;
import com.gardavik.network.ApiClient;
import com.gardavik.services.LocationUpdateServiceNew;
import com.gardavik.sync.PendingSyncHelper;
import com.gardavik.util.DateUtils;
import com.gardavik.util.DialogUtils;
import com.gardavik.util.Logger;
import com.gardavik.util.NetworkUtils;
import com.gardavik.util.PdfDownloader;
import com.gardavik.util.PrefUtils;
import com.gardavik.util.SessionManager;
import com.gardavik.util.StringUtils;
import com.gardavik.util.ViewUtils;
import com.gardavik.viewmodels.AttendanceSyncViewModel;
import com.gardavik.viewmodels.CardsViewModel;
import com.gardavik.viewmodels.DbViewModel;
import com.gardavik.viewmodels.MarkAttendanceViewModel;
import com.gardavik.viewmodels.SiteViewModel;
import com.gardavik.widgets.BadgeDrawable;

import java.io.File;
import java.util.ArrayList;

public class HomeActivity extends BaseToolbarActivity implements DashboardAdapter.PendingSyncListener {

    /**
     * Canonical class name, used as the log tag and as the prefix of the extra keys below so they
     * cannot collide with other activities' extras.
     */
    public static final String TAG = HomeActivity.class.getCanonicalName();
    /**
     * Integer extra read by handleIntentExtras; its value picks the requisition, indent or PO
     * detail fetch, and an absent extra selects none.
     */
    public static final String EXTRA_CALLED_FROM = TAG + ".extra_called_from";
    /**
     * EXTRA_INT_1 and EXTRA_INT_2 go to every detail fetch, while EXTRA_INT_3 is read only by the
     * PO branch; absent values arrive as 0.
     */
    public static final String EXTRA_INT_1 = TAG + ".extra_int_1";
    public static final String EXTRA_INT_2 = TAG + ".extra_int_2";
    public static final String EXTRA_INT_3 = TAG + ".extra_int_3";

    /**
     * Only ever dismissed, in onLocationStatusChanged, once location is reported enabled again.
     */
    private Snackbar snackbar;
    /**
     * Set in onCreateOptionsMenu and null before it, which is why every use of it sits inside a
     * try block.
     */
    private Menu optionsMenu;
    /**
     * Stays null until onDeviceTokenReceived succeeds; logoutUser passes whatever value it holds
     * at that moment.
     */
    private String deviceToken;
    private SiteViewModel homeViewModel;
    private LoadingHelper loadingHelper;
    private MarkAttendanceViewModel syncViewModel;
    /**
     * Built in onCreate under storageFolder and passed to syncViewModel.syncData by startDataSync.
     */
    private File imageFile;
    /**
     * Name of the app-specific external files directory holding the cached image files, and also
     * copied as the image folder on synthesized check-out records.
     */
    private String storageFolder = "RapidModel";
    private final String cacheFileName = AppConstants.userImagesFileName;
    private AttendanceSyncViewModel summaryViewModel;
    private CardsViewModel cardsViewModel;
    private DbViewModel attendanceViewModel;
    private DataConverter appRepository;
    /**
     * This list object is handed to cardsAdapter in onInitLayout, so onCardsLoaded refills it in
     * place instead of assigning a new list.
     */
    private ArrayList<DashboardItem> dashboardItems;
    private DashboardAdminAdapter cardsAdapter;
    private ArrayList<RoleModel> userRoleList;
    private DrawerHomeBinding binding;
    /**
     * Lets onNetworkChanged start a full data sync at most once; it is reset to true only when the
     * network type changes or drops to none.
     */
    private boolean firstSync = true;
    /**
     * Filled from the check-in state in onCheckInStateLoaded; locationEnabled mirrors the record's
     * checked-in flag.
     */
    private String locationName = "", locationCode = "";
    private boolean locationEnabled = false;
    private AlertDialog loaderDialog;
    private ProgressBar progressBar;
    private OfflineAttendanceSync syncManager;
    /**
     * Toggled by the admin-cards switcher menu item and kept in step with the admin cards layout's
     * visibility.
     */
    private boolean adminCardsVisible = false;
    /**
     * Set from the pending attendance count; together with hasPendingSync it tells
     * SessionManager.setLoggedOut whether unsynced data remains.
     */
    private boolean hasPendingAttendance = false;
    private boolean hasPendingSync = false;
    private boolean hasOpenRequests = false;
    /**
     * Set from the admin status live data and passed to every DashboardAdapter built afterwards.
     */
    private boolean isAdminUser = false;
    private int locationRequestCode = 998;
    private int storageRequestCode = 999;

    @Override
    public void initPresenter() {
        // The dialog built by showLoader is cancelled two lines later, so from here on progress
        // and errors are shown through loadingHelper.
        showLoader();
        // Created here, cancelled and cleared in onStop, and created again lazily by
        // onNetworkChanged when it is null.
        syncManager = new OfflineAttendanceSync(this);
        loaderDialog.cancel();
        // loadingHelper is created here and must exist before onCreate calls showLoading or hide
        // on it.
        loadingHelper = new LoadingHelper(binding.dashboardContent.loaderView);
        dashboardItems = new ArrayList<>();
    }

    private void onDeviceTokenReceived(Task<InstanceIdResult> task) {
        // On success the token is stored for a later logout and registered with the server; on
        // failure the exception is logged and deviceToken keeps its earlier value.
        if (task.isSuccessful()) {
            deviceToken = task.getResult().getToken();
            Log.d(TAG, "Device token received");
            homeViewModel.registerDeviceToken(deviceToken);
        } else Log.w("HomeActivity", task.getException());
    }

    @Override
    public void onInitExtras() {
        // Registers every live-data observer for this activity; the sites observer starts the
        // chain of role, count, unread and filter loads, and the role, open-request and admin
        // observers each rebuild the role grid with the newest state.
        homeViewModel.getSessionLiveData().observe(this, response -> {
            handleSessionResponse(response);
        });
        syncViewModel.getLiveData().observe(this, this::onCheckInStateLoaded);
        cardsViewModel.getDashboardItems().observe(this, this::onCardsLoaded);
        summaryViewModel.getRecords().observe(this, this::onRecordsLoaded);
        homeViewModel.getPendingCount().observe(this, this::onPendingCountChanged);
        // Any pending-sync count above zero asks PendingSyncHelper to run at once; a null or zero
        // count does nothing.
        homeViewModel.getPendingSyncLiveData().observe(this, aBoolean -> {
            if (aBoolean != null && aBoolean > 0) PendingSyncHelper.scheduleNow();
        });
        homeViewModel.getSitesLiveData().observe(this, new Observer<ArrayList<SiteModel>>() {
            @Override
            public void onChanged(ArrayList<SiteModel> siteModels) {
                // The "attendance_checkin" preference becomes true only for a non-empty site list;
                // for example three sites store true, while an empty or null list stores false.
                if (siteModels != null) {
                    PrefUtils.putBoolean(HomeActivity.this, "attendance_checkin", siteModels.size() > 0);
                } else
                    PrefUtils.putBoolean(HomeActivity.this, "attendance_checkin", false);

                // Loading the sites is the step that triggers the remaining dashboard loads below,
                // so they run only after the sites response arrives.
                loadingHelper.hide();
                loadDashboardLists();
                homeViewModel.loadUserRoles(HomeActivity.this);
                homeViewModel.loadPendingCount();
                homeViewModel.loadPendingSyncCount();
                homeViewModel.loadUnreadCount(SessionManager.getUserId(), SessionManager.getCompanyId(), SessionManager.getDeviceId());
                DateUtils.toServerFormat("yyyy-MM-dd'T'HH:mm:ss.SSSZ", "yyyy-MM-dd'T'HH:mm:ss.SSSZ", DateUtils.formatMillis(System.currentTimeMillis(), "yyyy-MM-dd'T'HH:mm:ss.SSSZ"));

                homeViewModel.loadFilterList(HomeActivity.this);
            }
        });

        homeViewModel.getErrorLiveData().observe(this, new Observer<VolleyError>() {
            @Override
            public void onChanged(VolleyError errors) {
                // Errors only stop the loading indicator; the error itself is not shown here.
                loadingHelper.hide();
            }
        });


        homeViewModel.getRoleLiveData().observe(this, new Observer<ArrayList<OpenRequest>>() {
            @Override
            public void onChanged(ArrayList<OpenRequest> openRequests) {
                loadingHelper.hide();
                // A null or empty list of open requests clears hasOpenRequests, which
                // loadDashboardLists later passes to PermissionUtils.
                if (openRequests != null) {
                    hasOpenRequests = openRequests.size() > 0;
                } else hasOpenRequests = false;
                // Admin status is requested only after the open requests arrive, so isAdminUser is
                // set after hasOpenRequests.
                homeViewModel.loadAdminStatus();
            }
        });

        homeViewModel.getUserRoles().observe(this, new Observer<ArrayList<RoleModel>>() {
            @Override
            public void onChanged(ArrayList<RoleModel> roleModels) {
                // The list is stored even when null or empty, so loadDashboardLists can receive a
                // null role list; role preferences are written only for a non-empty list.
                userRoleList = roleModels;
                if (userRoleList != null && userRoleList.size() > 0) applyUserRoles(userRoleList);
                loadingHelper.hide();
                loadDashboardLists();
            }
        });

        homeViewModel.getAdminLiveData().observe(this, new Observer<Boolean>() {
            @Override
            public void onChanged(Boolean aBoolean) {
                loadingHelper.hide();
                // The admin flag is unboxed here and then used to rebuild the role grid.
                isAdminUser = aBoolean;
                loadDashboardLists();
            }
        });

        homeViewModel.getLogoutLiveData().observe(this, logout -> {
            if (logout) {
                // Passes false as the second argument to setLoggedOut, whereas
                // handleSessionResponse and logoutUser pass true.
                SessionManager.setLoggedOut(hasPendingAttendance || hasPendingSync, false);
                homeViewModel.clearSession();
                // Cached image files are deleted before LoginActivity starts, and finish() removes
                // this screen from the back stack.
                deleteCacheFiles();
                startActivity(new Intent(HomeActivity.this, LoginActivity.class));
                finish();
            }
        });

        homeViewModel.getUnreadCount().observe(this, new Observer<String>() {
            @Override
            public void onChanged(String count) {
                System.out.println("unread Count" + count);
                try {
                    // A blank count is skipped, and a non-numeric one throws
                    // NumberFormatException, which is caught and printed, so the badge keeps its
                    // previous value; "5" puts 5 on the badge.
                    if (!StringUtils.trimOrEmpty(count).equals("")) {
                        updateNotificationBadge(Integer.parseInt(count));
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
        homeViewModel.getFilterList().observe(this, new Observer<ArrayList<FilterListModel>>() {
            @Override
            public void onChanged(ArrayList<FilterListModel> filterListModels) {
                // Only non-empty lists are saved, so an empty or null response leaves the
                // previously saved filter list in place.
                if (filterListModels != null && filterListModels.size() > 0)
                    PrefUtils.saveFilterList(HomeActivity.this, filterListModels);
            }
        });
    }

    private void handleSessionResponse(ApiResponse response) {
        // A null response is ignored.
        if (response == null) return;
        // Status code 161 ends the session and returns to LoginActivity; every other status shows
        // the message in an error dialog and keeps the user here.
        if (response.getStatusCode() == 161) {
            SessionManager.setLoggedOut(hasPendingAttendance || hasPendingSync, true);
            loadingHelper.setErrorMessage(response.getMessage());
            loadingHelper.clearError();
            homeViewModel.clearSession();
            Intent intent = new Intent(HomeActivity.this, LoginActivity.class);
            startActivity(intent);
            finish();
        } else {
            loadingHelper.setErrorMessage(response.getMessage());
            loadingHelper.showErrorDialog();
        }
    }

    private void onCheckInStateLoaded(AttendanceRecord attendanceRecord) {
        // A null record is ignored; otherwise the location fields and check-in flag are cached
        // before the stale-date reconciliation runs.
        if (attendanceRecord != null) {
            locationName = attendanceRecord.getLocationName();
            locationCode = attendanceRecord.getLocationCode();
            locationEnabled = attendanceRecord.isCheckedIn();

            syncAttendanceForDate(attendanceRecord);


        }
    }

    private void onCardsLoaded(ArrayList<DashboardItem> list) {
        // A null or empty list keeps the cards already shown rather than clearing them.
        if (list != null && list.size() > 0) {
            dashboardItems.clear();
            dashboardItems.addAll(list);
            cardsAdapter.notifyDataSetChanged();
        }
    }

    private void onRecordsLoaded(ArrayList<AttendanceRecord> attendanceRecordArrayList) {
        if (attendanceRecordArrayList != null) {
            attendanceRecordArrayList.size();
        }
    }

    private void onPendingCountChanged(Integer pendingCount) {
        if (pendingCount != null) {
            // Pending work is recorded first, so logout can report unsynced attendance even when
            // scheduling is skipped below.
            hasPendingAttendance = pendingCount > 0;
            if (hasPendingAttendance) {
                // When a job is already scheduled and unfinished, the method returns so a second
                // job is not added; a completed job is cancelled first and then scheduled again.
                if (PendingSyncHelper.isScheduled()) {
                    if (PendingSyncHelper.isCompleted()) PendingSyncHelper.cancel();
                    else return;
                }
                PendingSyncHelper.schedule();
            }
        }
    }

    /**
     * The view argument is not used; the toolbar's navigation click closes the start-side drawer.
     */
    private void closeDrawer(View view) {
        binding.drawerLayout.closeDrawer(GravityCompat.START);
    }

    private void showLoader() {
        View customView = getLayoutInflater().inflate(R.layout.layout_dahsboard_loader, null);
        progressBar = new ProgressBar(HomeActivity.this);
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.FILL_PARENT,
                LinearLayout.LayoutParams.FILL_PARENT);
        progressBar.setLayoutParams(params);
        // The progress bar is added only if ll_progress_bar is found in the current layout;
        // otherwise it stays detached.
        LinearLayout progress = (LinearLayout) findViewById(R.id.ll_progress_bar);
        if (progress != null)
            progress.addView(progressBar);

        // The second argument of AlertDialog.Builder is a theme resource id, passed here as the
        // literal 5.
        AlertDialog.Builder builder = new AlertDialog.Builder(this, 5);
        builder.setView(customView);
        loaderDialog = builder.create();
        loaderDialog.show();

    }

    private void applyUserRoles(ArrayList<RoleModel> userRoleModels) {
        if (userRoleModels != null) {
            // Role names are checked in turn: an exact "User" (after trimming) skips the admin
            // block; a name that is neither "User" nor "Admin" in any case is skipped entirely; an
            // "Admin" name is saved as the admin role, loads the admin cards and shows the
            // switcher, then falls through to also be saved as the user role.
            for (int i = 0; i < userRoleModels.size(); i++) {
                RoleModel userRoleModel = userRoleModels.get(i);
                if (!StringUtils.trimOrEmpty(userRoleModel.getRoleName()).equals("User")) {
                    if (!userRoleModel.getRoleName().equalsIgnoreCase("Admin")) continue;
                    PrefUtils.saveAdminRole(HomeActivity.this, userRoleModel);
                    cardsViewModel.loadCards(this);
                    try {
                        // The options menu may not exist yet; the exception is caught so role
                        // saving continues and the switcher simply stays hidden.
                        optionsMenu.findItem(R.id.item_switcher_admin_cards).setVisible(true);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                // Admins are stored as users too
                PrefUtils.saveUserRole(HomeActivity.this, userRoleModel);
            }
        }
    }

    private void loadDashboardLists() {
        // Builds a new adapter on every call from the current hasOpenRequests, userRoleList and
        // isAdminUser, so it always reflects the latest of those three values.
        DashboardContentBinding binder = binding.dashboardContent;


        try {
            ArrayList<ListItem> users = PermissionUtils.getInstance().getItems(hasOpenRequests, userRoleList);
            // A null item list becomes empty, giving an empty two-column grid instead of an
            // exception.
            if (users == null) users = new ArrayList<>();
            ViewUtils.setVisible(true, binder.roleItemsLayout);
            DashboardAdapter dashboardItemsAdapter = new DashboardAdapter(this, users, false, userRoleList, isAdminUser, this);
            dashboardItemsAdapter.registerAdapterDataObserver(new RecyclerView.AdapterDataObserver() {
                @Override
                public void onChanged() {
                }
            });
            binder.rvRoleItems.setLayoutManager(new GridLayoutManager(this, 2));
            binder.rvRoleItems.setAdapter(dashboardItemsAdapter);
        } catch (Exception e) {
            // Any failure is printed, and the grid keeps whatever adapter it already had.
            e.printStackTrace();
        }
    }

    private void onPermissionsGranted() {

    }

    private void startLocationService() {
        Intent intent = new Intent(this, LocationUpdateServiceNew.class);
        try {
            // From Android O onward a service started while the app may be in the background must
            // go through startForegroundService; older versions use startService.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                ContextCompat.startForegroundService(this, intent);
            } else {
                startService(intent);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * When the stored check-in is from an earlier day and no local records exist,
     * stores a default record for that day and syncs it if online.
     *
     * @param record Attendance record to sync
     */
    private void syncAttendanceForDate(AttendanceRecord record) {

        try {

            if (record != null) {
                if (record.isCheckedIn()) {
                    // Works on a copy of the stored records and acts only when none exist, so a
                    // device that already holds local records is left to shouldSyncAttendance.
                    ArrayList<AttendanceRecord2> records = new ArrayList<>(attendanceViewModel.getRecords());
                    if (records.size() == 0) {
                        // A blank check-in time is skipped, because no date can be derived from
                        // it.
                        if (!StringUtils.trimOrEmpty(record.getCheckInTime()).equalsIgnoreCase("")) {
                            // Only the day-of-month is kept, for logging.
                            String checkInday = DateUtils.reformat(DateUtils.convertFormat("yyyy-MM-dd'T'HH:mm:ss.SSSZ", "yyyy-MM-dd'T'HH:mm:ss.SSSZ", record.getCheckInTime()), "yyyy-MM-dd'T'HH:mm:ss.SSSZ", "dd");
                            // Reduced to yyyy-MM-dd so it can be compared directly with today's
                            // date in the same format.
                            String checkInTime = DateUtils.reformat(DateUtils.convertFormat("yyyy-MM-dd'T'HH:mm:ss.SSSZ", "yyyy-MM-dd'T'HH:mm:ss.SSSZ", record.getCheckInTime()), "yyyy-MM-dd'T'HH:mm:ss.SSSZ", "yyyy-MM-dd");

                            String currentDate = DateUtils.formatMillis(System.currentTimeMillis(), "yyyy-MM-dd");
                            System.out.println("checkInDay" + checkInday);
                            System.out.println("currentDate" + currentDate);

                            // Any difference between the full yyyy-MM-dd dates counts as another
                            // day.
                            if (!currentDate.equals(checkInTime)) {
                                // createDefaultAttendance returns true on every completed path, so
                                // sync starts whenever the device is online; it uses a fresh
                                // OfflineAttendanceSync rather than syncManager.
                                if (createDefaultAttendance(checkInTime, record))
                                    if (NetworkUtils.isConnected(this))
                                        new OfflineAttendanceSync(this).startSync();
                            }
                        }
                    }

                }
            }
        } catch (Exception e) {
            // Parse or storage failures are printed and the reconciliation is skipped for this
            // call.
            e.printStackTrace();
        }

    }

    /**
     * Closes a check-in left open from an earlier day before syncing.
     */
    private boolean shouldSyncAttendance() {
        // Every path that completes returns true: a last record that is not pending, has both
        // halves, has no check-in, or was checked in today falls through to true, and a pending
        // check-in from an earlier date gets a check-out written through updateExistingAttendance
        // first.
        String currentDate = DateUtils.formatMillis(System.currentTimeMillis(), "yyyy-MM-dd");
        System.out.println("currentDate " + currentDate);
        if (attendanceViewModel.getRecords() != null) {
            if (attendanceViewModel.getRecords().size() > 0) {
                // Only the most recent stored record is inspected.
                int index = attendanceViewModel.getLastIndex();
                AttendanceRecord2 record2 = attendanceViewModel.getRecord(index);
                if (record2 != null) {
                    AttendanceObject checkInObject = appRepository.fromJson(record2.getCheckInJson());
                    AttendanceObject checkOutObject = appRepository.fromJson(record2.getCheckOutJson());

                    if (record2.isPending()) {
                        if (checkInObject != null && checkOutObject != null) {
                            return true;
                        } else if (checkInObject != null && checkOutObject == null) {
                            // The stored check-in time is parsed with a literal 'Z' suffix pattern
                            // and reduced to yyyy-MM-dd for comparison with today.
                            String checkInDate = DateUtils.convertFormat("yyyy-MM-dd'T'HH:mm:ss'Z'", "yyyy-MM-dd", checkInObject.getDateTime());

                            String checkInday = DateUtils.reformat(checkInDate, "yyyy-MM-dd", "dd");

                            // For example, a check-in stamped on the previous day gives a
                            // different yyyy-MM-dd string from today, so the open check-in is
                            // closed; one from today is left open.
                            if (!currentDate.equals(checkInDate)) {
                                System.out.println("checkindate " + checkInday);
                                System.out.println("calen 2 " + currentDate);
                                return updateExistingAttendance(index, checkInObject, checkInDate);
                            }
                        }
                    }
                }
            }
        }
        return true;
    }

    private boolean updateExistingAttendance(int index, AttendanceObject checkInObject, String checkInDate) {
        // The saved check-in state is flipped to the opposite of the stored check-in's flag, its
        // time cleared and its status set to 0, so the next attendance action starts fresh.
        if (PrefUtils.getAttendanceRecord(this) != null) {
            AttendanceRecord record = PrefUtils.getAttendanceRecord(this);
            record.setCheckedIn(!(checkInObject.isCheckIn()));
            record.setCheckInTime("");
            record.setStatus(0);
            PrefUtils.saveAttendanceRecord(this, record);

        }

        // The check-out mirrors the check-in's location, image, device and status fields but
        // carries the opposite check-in flag.
        AttendanceObject object = new AttendanceObject();
        object.setCheckIn(!(checkInObject.isCheckIn()));
        object.setLatLng(checkInObject.getLatLng());
        object.setAddress(checkInObject.getAddress());
        object.setImageName(checkInObject.getImageName());

        // When AppConstants.attendanceType is 2, the outdoor and range flags are forced false and no
        // site is copied.
        if (AppConstants.attendanceType == 2) {
            object.setOutdoor(false);
            object.setWithinRange(false);
        } else {
            object.setWithinRange(checkInObject.isWithinRange());
            object.setOutdoor(checkInObject.isOutdoor());
            object.setSite(checkInObject.getSite());
        }

        object.setImageFolder(storageFolder);
        // The synced flag is copied from the check-in, so the new check-out starts with the same
        // synced state as its check-in.
        object.setSynced(checkInObject.isSynced());
        object.setDistance(checkInObject.getDistance());
        object.setAutoMarked(checkInObject.isAutoMarked());
        object.setAccuracy(checkInObject.getAccuracy());
        object.setAttendanceType(checkInObject.getAttendanceType());
        object.setStatusCode(checkInObject.getStatusCode());
        object.setDeviceInfo(checkInObject.getDeviceInfo());
        // Only the bare yyyy-MM-dd date is stored, so the synthesized check-out carries no time of
        // day.
        object.setDateTime(checkInDate);
        // The record is fetched again by index and overwritten in place, so the check-in JSON it
        // already holds is kept.
        AttendanceRecord2 record2 = attendanceViewModel.getRecord(index);
        record2.setCheckOutJson(appRepository.toJson(object));
        attendanceViewModel.saveRecord(record2);
        return true;
    }

    private boolean createDefaultAttendance(String checkInDate, AttendanceRecord record) {
        // Same preference reset as updateExistingAttendance: the flag is flipped and the time and
        // status cleared.
        if (PrefUtils.getAttendanceRecord(this) != null) {
            AttendanceRecord record1 = PrefUtils.getAttendanceRecord(this);
            record1.setCheckedIn(!(record.isCheckedIn()));
            record1.setCheckInTime("");
            record1.setStatus(0);
            PrefUtils.saveAttendanceRecord(this, record1);
        }

        AttendanceObject object;
        object = new AttendanceObject();
        // Placeholder check-out: the opposite check-in flag, zero coordinates, a fixed address
        // text and empty image and device fields mark it as synthesized rather than captured.
        object.setCheckIn(!(record.isCheckedIn()));
        object.setLatLng(new double[]{0.0, 0.0});
        object.setAddress("Address Not Found");
        object.setImageName("");

        // Both branches clear the outdoor and range flags; only the second also sets the site to
        // null.
        if (AppConstants.attendanceType == 2) {
            object.setOutdoor(false);
            object.setWithinRange(false);
        } else {
            object.setWithinRange(false);
            object.setOutdoor(false);
            object.setSite(null);
        }

        object.setImageFolder("");
        object.setSynced(false);
        object.setDistance(0);
        object.setAutoMarked(false);
        object.setAccuracy(0.0);

        object.setAttendanceType(record.getAttendanceType());
        // The status code string is chosen from the record's attendance type: "7" when that type
        // is 2, otherwise "1".
        object.setStatusCode(record.getAttendanceType() == 2 ? "7" : "1");

        object.setDeviceInfo("");


        object.setDateTime(checkInDate);
        // A new pending record holding only the check-out JSON is saved, and no check-in JSON is
        // set on it.
        AttendanceRecord2 record2 = new AttendanceRecord2();
        record2.setPending(true);
        record2.setCheckOutJson(appRepository.toJson(object));
        attendanceViewModel.saveRecord(record2);

        // Returns true on every completed path; a failure surfaces as an exception in the caller.
        return true;


    }

    private void deleteCacheFiles() {
        String imgFileName = AppConstants.imagesFileName;
        // Nothing is deleted, and nothing is shown, when the permission check fails.
        if (SessionManager.checkPermissions(this, true)) {
            if (isExternalStorageMounted()) {
                // Both the general and the user image caches live in the same storageFolder
                // directory; a missing file is skipped.
                File imgFile = new File(getExternalFilesDir(storageFolder), imgFileName);
                File imgUserFile = new File(getExternalFilesDir(storageFolder), AppConstants.userImagesFileName);
                if (imgFile.exists()) imgFile.delete();
                if (imgUserFile.exists()) imgUserFile.delete();
            } else
                Toast.makeText(this, "External Storage Not Available For RW", Toast.LENGTH_SHORT).show();
        }
    }

    private void checkPendingUploads() {
        AttendanceImageRepository imageRepository = new AttendanceImageRepository(this);
        OfflineOdRepository odRepository = new OfflineOdRepository(this);

        // Images are uploaded only when image records exist and the OD queue is empty; a null from
        // either repository skips the upload.
        if (imageRepository.getAll() != null && odRepository.getAll() != null) {
            if (imageRepository.getAll().size() > 0 && odRepository.getAll().size() == 0) {
                new AttendanceImageUploader(this).upload();
            }
        }
    }

    private void handleIntentExtras(Intent intent) {
        // 2464 is the default when the extra is absent and matches no branch, so a plain launch
        // fetches nothing.
        int i_calledFrom = intent.getIntExtra(EXTRA_CALLED_FROM, 2464);

        // Each branch shows a progress dialog, then fetches details for the current employee; its
        // callback reaches the main thread through the matching on*Result method.
        if (i_calledFrom == 2465) {
            loadingHelper.showProgressDialog();
            RequisitionStore.fetchDetails(this,
                    intent.getIntExtra(EXTRA_INT_1, 0),
                    intent.getIntExtra(EXTRA_INT_2, 0),
                    PrefUtils.getEmployeeDetails(this).getEmployeeId(),
                    this::onRequisitionResult);
        } else if (i_calledFrom == 2466) {
            loadingHelper.showProgressDialog();
            AnalyticsTracker.fetchDetails(this,
                    intent.getIntExtra(EXTRA_INT_1, 0),
                    intent.getIntExtra(EXTRA_INT_2, 0),
                    PrefUtils.getEmployeeDetails(this).getEmployeeId(),
                    this::onIndentResult);
        } else if (i_calledFrom == 2467) {
            loadingHelper.showProgressDialog();
            // Only the PO fetch takes the third integer extra.
            PoSelection.fetchDetails(this,
                    intent.getIntExtra(EXTRA_INT_1, 0),
                    intent.getIntExtra(EXTRA_INT_2, 0),
                    intent.getIntExtra(EXTRA_INT_3, 0),
                    PrefUtils.getEmployeeDetails(this).getEmployeeId(),
                    this::onPoResult);
        }
    }

    private void startDataSync() {
        // Offline calls do nothing.
        if (NetworkUtils.isConnected(this)) {
            // A null or empty auth token triggers a session refresh first and the sync runs only
            // in its success callback; a refresh error is ignored.
            if (StringUtils.authToken == null || StringUtils.authToken.isEmpty()) {
                SessionManager.refreshSession(this, new SessionManager.SessionCallback() {
                    @Override
                    public void onSessionSuccess(String authToken) {
                        // lastModified is the current time formatted and then converted to the
                        // server format before being sent with imageFile.
                        String lastModified = DateUtils.toServerFormat("yyyy-MM-dd'T'HH:mm:ss.SSSZ", "yyyy-MM-dd'T'HH:mm:ss.SSSZ", DateUtils.formatMillis(System.currentTimeMillis(), "yyyy-MM-dd'T'HH:mm:ss.SSSZ"));
                        syncViewModel.syncData(HomeActivity.this, String.valueOf(lastModified), imageFile, 1);
                    }

                    @Override
                    public void onSessionError(String error) {

                    }
                });
            } else {
                String lastModified = DateUtils.toServerFormat("yyyy-MM-dd'T'HH:mm:ss.SSSZ", "yyyy-MM-dd'T'HH:mm:ss.SSSZ", DateUtils.formatMillis(System.currentTimeMillis(), "yyyy-MM-dd'T'HH:mm:ss.SSSZ"));
                syncViewModel.syncData(HomeActivity.this, String.valueOf(lastModified), imageFile, 1);
            }
        }
    }

    private boolean isExternalStorageMounted() {
        String state = Environment.getExternalStorageState();
        // Only MEDIA_MOUNTED matches, so read-only mounted storage counts as unavailable.
        if (state.equalsIgnoreCase(Environment.MEDIA_MOUNTED)) return true;
        return false;
    }

    private void onRequisitionDetailsResult(boolean success, final String message) {
        // The progress dialog is dismissed only on success; a failure shows the message dialog
        // instead.
        if (success) {
            loadingHelper.dismiss();
            startActivity(new Intent(this, RequisitionDetailsActivity.class));
        } else {
            DialogUtils.showMessage(this, message);
        }
    }

    private void onRequisitionResult(boolean success, final String message) {
        // Fetch callbacks may arrive on a worker thread, and dialogs and startActivity must run on
        // the UI thread, so the result is re-posted with runOnUiThread.
        runOnUiThread(() -> onRequisitionDetailsResult(success, message));
    }

    private void onIndentDetailsResult(boolean success, final String message) {
        if (success) {
            loadingHelper.dismiss();
            startActivity(new Intent(this, IndentDetailsActivity.class));
        } else {
            DialogUtils.showMessage(this, message);
        }
    }

    private void onIndentResult(boolean success, final String message) {
        runOnUiThread(() -> onIndentDetailsResult(success, message));
    }

    private void onPoDetailsResult(boolean success, final String message) {
        if (success) {
            loadingHelper.dismiss();
            startActivity(new Intent(this, PoDetailsActivity.class));
        } else {
            DialogUtils.showMessage(this, message);
        }
    }

    private void onPoResult(boolean success, final String message) {
        runOnUiThread(() -> onPoDetailsResult(success, message));
    }

    @Override
    public void onInitLayout() {
        DashboardContentBinding dashboardContentBinding = binding.dashboardContent;
        try {
            // The admin cards adapter shares the dashboardItems list, which onCardsLoaded later
            // refills.
            cardsAdapter = new DashboardAdminAdapter(this, dashboardItems);
            dashboardContentBinding.rvAdminCards.setLayoutManager(new GridLayoutManager(this, 2));
            dashboardContentBinding.rvAdminCards.setAdapter(cardsAdapter);
        } catch (Exception e) {
            e.printStackTrace();
        }

        try {
            EmployeeDetails employeeDetails = PrefUtils.getEmployeeDetails(this);
            // Roles count as available only when employee details exist and hold a non-empty role
            // list.
            boolean roleAvailable = employeeDetails != null && (employeeDetails.getRoles() != null && employeeDetails.getRoles().size() > 0);

            ArrayList<ListItem> users = PermissionUtils.getInstance().getMainItems(roleAvailable);
            if (users == null) users = new ArrayList<>();
            // The main items layout is hidden here whatever the list contains.
            ViewUtils.setVisible(false, dashboardContentBinding.mainItemsLayout);
            // userRoleList and isAdminUser are read only at construction, so later role or admin
            // updates do not rebuild the main and other grids.
            DashboardAdapter dashboardItemsAdapter = new DashboardAdapter(this, users, true, userRoleList, isAdminUser, this);
            dashboardItemsAdapter.registerAdapterDataObserver(new RecyclerView.AdapterDataObserver() {
                @Override
                public void onChanged() {
                    // Any data change in this adapter marks the content as shown.
                    loadingHelper.setContentShown(true);
                }
            });
            dashboardContentBinding.rvMainItems.setLayoutManager(new GridLayoutManager(this, 2));
            dashboardContentBinding.rvMainItems.setAdapter(dashboardItemsAdapter);
        } catch (Exception e) {
            e.printStackTrace();
        }

        try {
            ArrayList<ListItem> users = PermissionUtils.getInstance().getOtherItems();
            if (users == null) users = new ArrayList<>();
            // The other-items section is visible only when it has at least one item.
            ViewUtils.setVisible(users.size() > 0, dashboardContentBinding.otherItemsLayout);
            DashboardAdapter dashboardItemsAdapter = new DashboardAdapter(this, users, true, userRoleList, isAdminUser, this);
            dashboardItemsAdapter.registerAdapterDataObserver(new RecyclerView.AdapterDataObserver() {
                @Override
                public void onChanged() {
                    loadingHelper.setContentShown(true);
                }
            });
            dashboardContentBinding.rvOtherItems.setLayoutManager(new GridLayoutManager(this, 2));
            dashboardContentBinding.rvOtherItems.setAdapter(dashboardItemsAdapter);
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Builds the role grid with whatever role and admin state is held at this point; the role
        // and admin observers rebuild it when their data arrives.
        loadDashboardLists();
    }

    @Override
    public void bindViews() {


    }

    @Override
    public void setupContent() {


        Toolbar toolbar = findViewById(R.id.toolbar);
        // The company name is shown upper-cased as the toolbar subtitle when it is present.
        if (getCurrentUser().getCompanyName() != null) {
            toolbar.setSubtitle(getCurrentUser().getCompanyName().toUpperCase());
        }
        toolbar.setSubtitleTextColor(getResources().getColor(R.color.subtitle_color));
        setSupportActionBar(toolbar);
        // The navigation click closes the drawer rather than opening it.
        toolbar.setNavigationOnClickListener(view -> closeDrawer(view));

    }

    public void openItemDetails(IdNamePathModel item) {
        // Delegates to PdfDownloader, which receives loadingHelper.
        new PdfDownloader(loadingHelper).handleDocumentClick(this, item);
    }

    public void confirmLogout() {
        // Logout runs only after the user confirms in the dialog.
        DialogUtils.showLogoutConfirmation(this, () -> logoutUser());
    }

    private void logoutUser() {
        // The observer added next is empty, so navigation to LoginActivity does not wait for the
        // unregister result.
        homeViewModel.unregisterDeviceToken(deviceToken);
        homeViewModel.getUnregisterLiveData().observe(this, new Observer<Boolean>() {
            @Override
            public void onChanged(Boolean aBoolean) {

            }
        });
        Intent intent = new Intent(HomeActivity.this, LoginActivity.class);
        // The session is marked logged out with the pending-data flag before it is cleared, and
        // the cache files are removed before leaving.
        SessionManager.setLoggedOut(hasPendingAttendance || hasPendingSync, true);
        homeViewModel.clearSession();
        deleteCacheFiles();
        startActivity(intent);
        finish();
    }

    public void updateNotificationBadge(int count) {
        try {
            // Expects the notifications icon to be a LayerDrawable holding an
            // ic_notification_count layer; a missing menu or a different drawable type throws and
            // is caught below.
            LayerDrawable icon = (LayerDrawable) optionsMenu.findItem(R.id.item_notifications).getIcon();
            Drawable badgeDrawable = icon.findDrawableByLayerId(R.id.ic_notification_count);
            BadgeDrawable badge;
            // Reuse drawable if possible
            if (badgeDrawable instanceof BadgeDrawable) {
                badge = (BadgeDrawable) badgeDrawable;
            } else {
                badge = new BadgeDrawable(this);
            }
            // A count of 0 hides the badge; its text is still set from the formatted count.
            if (count == 0) {
                badge.setVisible(false, false);
            }
            badge.setCount(StringUtils.formatCount(count));
            // mutate() gives this icon its own drawable state, so changing the layer does not
            // alter other users of the same icon resource.
            icon.mutate();
            icon.setDrawableByLayerId(R.id.ic_notification_count, badge);
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    public void openDrawer() {
        binding.drawerLayout.openDrawer(GravityCompat.START);
    }

    @Override
    public void onNetworkChanged(boolean isConnected) {
        super.onNetworkChanged(isConnected);
        Log.d("Internet Status", String.valueOf(isConnected));

        OfflineOdRepository repository = new OfflineOdRepository(this);
        AttendanceTrackingRepository trackingRepository = new AttendanceTrackingRepository(this);
        // A change from the stored network type, or having no network, resets the retry count,
        // saves the new type, cancels queued attendance-module requests and clears syncRunning and
        // firstSync, so the code below can start over.
        if (NetworkUtils.getNetworkType(HomeActivity.this) != PrefUtils.getInt(this, PrefUtils.KEY_NETWORK_TYPE) || (NetworkUtils.getNetworkType(this) == NetworkUtils.TYPE_NONE)) {
            AppConstants.retryCount = 0;
            PrefUtils.putInt(HomeActivity.this, PrefUtils.KEY_NETWORK_TYPE, NetworkUtils.getNetworkType(HomeActivity.this));

            ApiClient.getInstance(this)
                    .getRequestQueue()
                    .cancelAll(AppConstants.attendanceModule);
            AppConstants.syncRunning = false;
            firstSync = true;
        }
        // While syncRunning is true the call only clears the flag, so the next connectivity event
        // can start a sync.
        if (!AppConstants.syncRunning) {
            Log.d("CALL FOR SYNCING", String.valueOf(isConnected));
            if (repository.getAll() != null) {
                // Online with queued OD records: the flag is set first, then a stale open check-in
                // is closed before syncManager, created lazily if onStop cleared it, starts
                // syncing.
                if (isConnected && repository.getAll().size() > 0) {

                    AppConstants.syncRunning = true;
                    if (syncManager == null) {
                        syncManager = new OfflineAttendanceSync(this);
                    }
                    if (shouldSyncAttendance())
                        syncManager.startSync();
                } else {
                    // Otherwise a stale check-in is still closed, and the full data sync runs once
                    // only when both the tracking and OD queues are empty.
                    shouldSyncAttendance();
                    if (trackingRepository.getAll() != null && repository.getAll() != null) {
                        if (trackingRepository.getAll().size() == 0 && repository.getAll().size() == 0) {
                            if (firstSync) {
                                firstSync = false;
                                startDataSync();
                            }
                        }
                    }
                }
            }

        } else AppConstants.syncRunning = false;
    }

    @Override
    public void onLocationStatusChanged(boolean isEnabled) {
        super.onLocationStatusChanged(isEnabled);
        if (isEnabled) {
            // The snackbar is dismissed only when location turns on and it is currently shown.
            if (snackbar != null && snackbar.isShown()) {
                snackbar.dismiss();
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int responseCode, Intent intent) {
        super.onActivityResult(requestCode, responseCode, intent);
        // A cancelled result is logged and ignored before the request code is checked.
        if (responseCode == RESULT_CANCELED) {
            Logger.warn(TAG, "onActivityResult: Request denied! " + intent);
            return;
        }

        boolean success = false;
        // Only request codes 8 and 9 returning RESULT_OK reach onPermissionsGranted; any other
        // code does nothing.
        if (requestCode == 8) success = responseCode == RESULT_OK;
        else if (requestCode == 9) success = responseCode == RESULT_OK;
        if (success) onPermissionsGranted();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The view models are obtained before the layout is bound, and each factory receives the
        // repository or helper its view model works on.
        homeViewModel = ViewModelProviders.of(this).get(SiteViewModel.class);
        homeViewModel.init();
        imageFile = new File(getExternalFilesDir(storageFolder), cacheFileName);

        syncViewModel = ViewModelProviders.of(this, new MarkAttendanceViewModel.Factory(new AttendanceDetailsViewModel(HomeActivity.this))).get(MarkAttendanceViewModel.class);
        summaryViewModel = ViewModelProviders.of(this, new AttendanceSyncViewModel.DashboardViewModelFactory(new CompanyRepository(this))).get(AttendanceSyncViewModel.class);
        cardsViewModel = ViewModelProviders.of(this, new CardsViewModel.Factory(new DashboardViewModel())).get(CardsViewModel.class);
        attendanceViewModel = ViewModelProviders.of(this, new DbViewModel.Factory(new OfflineOdRepository(this))).get(DbViewModel.class);
        appRepository = new DataConverter();
        // The layout is bound before setupViews, since the code that follows reaches views through
        // binding.
        binding = (DrawerHomeBinding) DataBindingUtil.setContentView(this, R.layout.activity_home);
        setupViews();
        new AttendanceViewModel(new AttendanceRepository(this));
        Logger.info(TAG, SessionManager.getSessionInfo());
        // Online starts with the sites load that drives the other dashboard loads; offline only
        // shows a toast and hides the loader.
        if (NetworkUtils.isConnected(this)) {
            loadingHelper.showLoading();
            homeViewModel.loadSites(this);
        } else {

            Toast.makeText(this, getString(R.string.no_internet_connection), Toast.LENGTH_SHORT).show();
            loadingHelper.hide();

        }


        // The launch intent's extras are handled here; later intents reach handleIntentExtras
        // through onNewIntent.
        handleIntentExtras(getIntent());

        if (SessionManager.checkPermissions(this, true)) onPermissionsGranted();

        // An ongoing trip restarts the location service; onRestart repeats this check.
        if (PrefUtils.getBoolean(HomeActivity.this, "is_trip_ongoing")) {
            startLocationService();
        }

        // The token arrives asynchronously, so deviceToken can still be null while the screen is
        // in use.
        FirebaseInstanceId.getInstance().getInstanceId().addOnCompleteListener(task -> onDeviceTokenReceived(task));

        // Offline, the stale check-in check runs straight from the saved record; online, it runs
        // from onCheckInStateLoaded when the check-in state arrives.
        if (!NetworkUtils.isConnected(this)) {
            AttendanceRecord attendanceRecord;
            if ((attendanceRecord = PrefUtils.getAttendanceRecord(this)) != null)
                syncAttendanceForDate(attendanceRecord);
        }

    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        super.onCreateOptionsMenu(menu);

        MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.menu_options_notification, menu);

        // The menu is kept for the badge and admin switcher updates, which happen later outside
        // this callback.
        optionsMenu = menu;
        return true;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        handleIntentExtras(intent);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        Intent startIntent = null;
        switch (item.getItemId()) {
            case R.id.item_location:
                // Opens the OD approval list, passing 1 to its factory method.
                startIntent = ApproveODListActivity.Companion.newIntent(this, 1);
                startActivity(startIntent);
                return true;

            case R.id.item_notifications:
                startIntent = new Intent(this, HRMNotificationActivity.class);
                startActivity(startIntent);
                return true;

            case R.id.item_switcher_admin_cards:
                // The switcher flips adminCardsVisible and keeps the icon and admin cards layout
                // in step with it.
                if (!adminCardsVisible) {
                    adminCardsVisible = true;
                    item.setIcon(R.drawable.toggle_on_new);
                    binding.dashboardContent.adminCardsLayout.setVisibility(View.VISIBLE);
                } else {
                    adminCardsVisible = false;
                    item.setIcon(R.drawable.toggle_off_new);
                    binding.dashboardContent.adminCardsLayout.setVisibility(View.GONE);
                }
                return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           String permissions[],
                                           int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // The request code is not checked; permissions are checked again through SessionManager
        // with 9, and a refusal shows the rationale.
        if (SessionManager.hasPermissions(this, 9))
            onPermissionsGranted();
        else {
            SessionManager.showPermissionRationale(this, SessionManager.REQUIRED_PERMISSIONS, new PermissionListener() {
                @Override
                public void onPermissionDenied(String[] deniedPermissions) {
                    // If the user refuses again, the app's system settings page is opened through
                    // a package URI so permissions can be granted there.
                    Intent i = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                    i.setData(Uri.fromParts("package", getPackageName(), null));
                    startActivity(i);
                }
            });
        }
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        // Preferences are reloaded first, so the trip flag and the other values read below reflect
        // changes made while the activity was stopped.
        PrefUtils.reload(this);
        if (PrefUtils.getBoolean(HomeActivity.this, "is_trip_ongoing")) {
            startLocationService();
        }

        AttendanceTrackingRepository repository = new AttendanceTrackingRepository(this);
        OfflineOdRepository conveyanceRepository = new OfflineOdRepository(this);

        checkPendingUploads();

        // A full data sync runs only when both the tracking and OD queues are empty; a null from
        // either repository skips it.
        if (repository.getAll() != null && conveyanceRepository.getAll() != null) {
            if (repository.getAll().size() == 0 && conveyanceRepository.getAll().size() == 0) {
                startDataSync();
            }
        }

        homeViewModel.loadFilterList(this);
        homeViewModel.loadUnreadCount(SessionManager.getUserId(), SessionManager.getCompanyId(), SessionManager.getDeviceId());
        // This observer skips blank counts and catches parse errors.
        homeViewModel.getUnreadCount().removeObservers(this);
        homeViewModel.getUnreadCount().observe(this, new Observer<String>() {
            @Override
            public void onChanged(String s) {
                System.out.println("unread Count" + s);
                try {
                    if (!StringUtils.trimOrEmpty(s).equals("")) {
                        updateNotificationBadge(Integer.parseInt(s));
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }

            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        Log.d("HomeActivity", "onResume");
    }


    @Override
    protected void onStop() {
        super.onStop();
        // A manager is created only so that cancel() always has a target; it is cleared
        // afterwards, and onNetworkChanged creates a new one when needed.
        if (syncManager == null)
            syncManager = new OfflineAttendanceSync(this);
        syncManager.cancel();
        syncManager = null;
    }

    @Override
    public void onPendingSync() {
        // The adapter's pending-sync callback only writes a log entry.
        Log.d(TAG, "onPendingAttendanceClick");
    }

}
