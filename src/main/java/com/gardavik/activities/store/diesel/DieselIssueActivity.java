/*
 * Shows one diesel issue slip and lets the user enter the issued quantity, an odometer or run-hour
 * reading (or a distance when the meter is defective), a fuel level and photo attachments, then
 * records the issue. Data arrives through the view model's stock, slip, GPS and error live data.
 * The first slip loaded sets isIssued and requiresReading and fills the form through refreshViews.
 * Pressing issue runs validateInputs, then checkRunningAndIssue, then confirmAndIssue, which saves
 * through the view model when the stock has a non-zero id and otherwise posts the slip to the
 * server after a network check. The reject button hands the slip to DieselRejectActivity and
 * passes its result back.
 */
package com.gardavik.activities.store.diesel;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.text.InputFilter;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.lifecycle.ViewModelProviders;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.button.MaterialButton;
import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;
import com.android.volley.VolleyError;
import com.gardavik.activities.FallbackCallbackActivity;
import com.gardavik.adapters.InsideFileAdapter;
import com.gardavik.cleardekho.R;
import com.gardavik.venue.Diesel;
import com.gardavik.venue.DieselStock;
import com.gardavik.venue.FileEntity;
import com.gardavik.helpers.AttachmentHelper;
import com.gardavik.helpers.LoadingHelper;
import com.gardavik.models.AttachedFile;
import com.gardavik.model.tracking.TrackingResult;
import com.gardavik.network.ApiClient;
import com.gardavik.network.ApiError;
import com.gardavik.network.FileUploader;
import com.gardavik.attendance2.sync.slips.DailySyncManager;
import com.gardavik.attendance2.sync.slips.DieselJsonBuilder;
import com.gardavik.util.CommonUtils;
import com.gardavik.util.PrefUtils;
import com.gardavik.util.StringUtils;
import com.gardavik.util.DateUtils;
import com.gardavik.util.ViewUtils;
import com.gardavik.util.SessionManager;
import com.gardavik.util.DialogUtils;
import com.gardavik.util.AppExecutors;
import com.gardavik.util.FileUtils;
import com.gardavik.util.AnalyticsHelper;
import com.gardavik.util.GeocoderUtils;
import com.gardavik.util.Logger;
import com.gardavik.viewmodels.store.diesel.DieselRejectViewModel;
import com.gardavik.services.LocationUpdateService;


import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Activity to provide interface to enter diesel issue details
 */
public class DieselIssueActivity extends FallbackCallbackActivity {

    /**
     * Log tag used by refreshViews and syncFilesToServer.
     */
    public static final String TAG5 = DieselIssueActivity.class.getCanonicalName();

    /**
     * Created in bindViews. It starts file picks, and while it reports busy the back key is
     * ignored.
     */
    private AttachmentHelper filePicker;

    private CheckBox odoDefectiveBox;
    private Button issueButton;
    /**
     * Set once, by the first non-null slip that onIssueSlipLoaded receives. Later emissions are
     * ignored.
     */
    private Diesel issueSlip;
    /**
     * Stays null until onStockLoaded gets a non-empty list. confirmAndIssue refuses to go on while
     * it is null, and a stock id of 0 sends the slip to the server instead of the local database.
     */
    private DieselStock stock;
    /**
     * Last GPS result from onGpsDataLoaded. updateLocation reads its coordinates, and null counts
     * as a 0, 0 position.
     */
    private TrackingResult location;

    private TextInputEditText requisitionNoEdit, assetCodeEdit, operatorEdit, vehicleNumberEdit,
            driverNameEdit, issueToEdit, quantityAvailableEdit, quantityGpsEdit,
            quantityRequestedEdit, quantityIssuedEdit, lastOdoEdit, currentOdoEdit,
            distanceEdit, currentFuelEdit, dateEdit;
    private TextInputLayout assetCodeLayout, operatorLayout, vehicleNumberLayout,
            driverNameLayout, issueToLayout, quantityGpsLayout,
            lastOdoLayout, currentOdoLayout, dateLayout;
    private LinearLayout odometerLayout, distanceLayout;
    private FrameLayout odometerFilesLayout, distanceFilesLayout, fuelFilesLayout;
    private ImageView addOdoFilesIcon, addDistFilesIcon, addFuelFilesIcon;

    /**
     * The same list is shared with filesAdapter, so every add here must be followed by a notify on
     * the adapter.
     */
    private ArrayList<AttachedFile> files;
    private InsideFileAdapter filesAdapter;
    private LoadingHelper loader;

    private DieselRejectViewModel viewModel;

    /**
     * Path handed over by onFileReady. onActivityResult turns it into an attachment when request
     * 13 returns OK.
     */
    private String pendingFilePath;
    /**
     * True for odometer or distance attachments and false for fuel attachments. It is set in
     * onClick and read both when the file comes back and when a permission grant repeats the pick.
     */
    private boolean isOdometerFile = true;
    /**
     * Holds the negation of slip.isIssuedAlready(). When it is false the form only shows stored
     * values, with the buttons and file adders hidden.
     */
    private boolean isIssued = false;
    /**
     * True only for non-tanker slips of issue type -2 or -1. It gates every reading and
     * odometer-image rule in validateInputs and saveIssueSlip.
     */
    private boolean requiresReading = true;
    private MaterialButton rejectButton;
    /**
     * Decides whether onBackPressed returns RESULT_OK or RESULT_CANCELED.
     */
    private boolean issuedSuccessfully = false;

    /**
     * Reached from the confirmation in checkNetworkAndConfirm. In that case the stock id is 0, so
     * saveIssueSlip ends in submitIssueSlip, and its return value is not needed.
     */
    private void confirmIssue() {
        saveIssueSlip();
    }

    /**
     * Runs after the local save. Dismissing the success dialog leaves the screen through
     * onBackPressed, which reports RESULT_OK.
     */
    private void showIssuedAndExit() {
        loader.dismiss();
        DialogUtils.showSuccessDialog(this, true,
                "Requisition issued successfully.", this::onBackPressed);
    }

    /**
     * Local-save path. On success the flag is set first, so leaving by any route reports OK, and
     * the dialog is scheduled through postDelayed2 with 1000. On failure the loader and both
     * buttons are restored so the user can retry.
     */
    private void finishIssueAfterSave() {
        if (saveIssueSlip()) {
            issuedSuccessfully = true;
            postDelayed2(this::showIssuedAndExit, 1000);
        } else {
            loader.dismiss();
            issueButton.setEnabled(true);
            rejectButton.setEnabled(true);
        }
    }

    /**
     * Fills the form from issueSlip. It relies on files and filesAdapter from setupAdapter,
     * because slips that are already issued append their stored files here.
     */
    private void refreshViews() {
        Logger.debug(TAG5, "onDataUpdated: " + issueSlip.toString());

        // Base visibility is set first, and the type switch below then hides fields that do not
        // apply.
        ViewUtils.setVisible(!isIssued, dateLayout);
        ViewUtils.setVisible(!issueSlip.isTanker(), odometerLayout);
        ViewUtils.hide(distanceLayout);

        // For a slip that is already issued, input controls are hidden and only stored data is
        // shown.
        if (!isIssued) {
            ViewUtils.hide(quantityGpsLayout, odometerFilesLayout, fuelFilesLayout,
                    distanceFilesLayout, issueButton, rejectButton);
            ViewUtils.enable(odoDefectiveBox);
        }

        // Issue types without a case leave the type-specific fields as they are.
        switch (issueSlip.getIssueType()) {
            case -2: // Asset
                // The title ends in "Issued" when isIssued is false and in "Issue" when it is
                // true. The same rule is used for each type.
                setToolbarTitle("Asset - " + (!isIssued ? "Issued" : "Issue"), true);

                ViewUtils.hide(vehicleNumberLayout, driverNameLayout, issueToLayout, odoDefectiveBox);
                lastOdoLayout.setHint("Last run hours");
                lastOdoEdit.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.new_diesel_run_hrs_icon, 0);
                currentOdoLayout.setHint("Current run hours");
                currentOdoEdit.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.new_diesel_run_hrs_icon, 0);

                if (!isIssued) {
                    // Shows the distance layout when the stored slip is marked defective and the
                    // odometer layout otherwise.
                    ViewUtils.toggleVisibility(issueSlip.isOdoDefective(), distanceLayout, odometerLayout);
                }

                assetCodeEdit.setText(issueSlip.getAssetCode());

                // Falls back to the supervisor name, with a matching hint, only when the driver
                // name is blank. If both are blank the field stays empty.
                if (StringUtils.isBlank(issueSlip.getDriverName())) {
                    if (!StringUtils.isBlank(issueSlip.getSupervisorName())) {
                        operatorEdit.setHint("Supervisor Name");
                        operatorEdit.setText(issueSlip.getSupervisorName());
                    }
                } else {
                    operatorEdit.setText(issueSlip.getDriverName());
                }

                lastOdoEdit.setText(StringUtils.formatDouble(issueSlip.getLastOdometer()));

                ViewUtils.setReadOnly(assetCodeEdit, operatorEdit, lastOdoEdit);
                break;
            case -1:// Vehicle
                setToolbarTitle("Vehicle - " + (!isIssued ? "Issued" : "Issue"), true);

                ViewUtils.hide(operatorLayout, issueToLayout);
                // The asset code row is shown only when the vehicle slip carries one.
                ViewUtils.setVisible(!StringUtils.isBlank(issueSlip.getAssetCode()), assetCodeLayout);

                if (!isIssued) {
                    ViewUtils.toggleVisibility(issueSlip.isOdoDefective(), distanceLayout, odometerLayout);
                }

                assetCodeEdit.setText(issueSlip.getAssetCode());
                vehicleNumberEdit.setText(issueSlip.getVehicleNumber());

                if (StringUtils.isBlank(issueSlip.getDriverName())) {
                    if (!StringUtils.isBlank(issueSlip.getSupervisorName())) {
                        driverNameEdit.setHint("Supervisor Name");
                        driverNameEdit.setText(issueSlip.getSupervisorName());
                    }
                } else {
                    driverNameEdit.setText(issueSlip.getDriverName());
                }

                lastOdoEdit.setText(StringUtils.formatDouble(issueSlip.getLastOdometer()));

                if (!isIssued) {
                    // setChecked also fires onOdoDefectiveChanged when listeners are attached. The
                    // hide and show that follow leave the odometer layout visible whatever that
                    // toggle chose.
                    odoDefectiveBox.setChecked(issueSlip.isOdoDefective());
                    ViewUtils.hide(distanceLayout);
                    ViewUtils.show(odometerLayout);
                }

                ViewUtils.setReadOnly(assetCodeEdit, vehicleNumberEdit, driverNameEdit, lastOdoEdit);
                break;
            case 2:
            case 1: // Contract or Employee
                // Type 1 is titled Contractual and type 2 Employee. Both hide every equipment and
                // reading field, which matches requiresReading being false for them.
                setToolbarTitle((issueSlip.getIssueType() == 1 ? "Contractual - " : "Employee - ") +
                                (!isIssued ? "Issued" : "Issue"),
                        true);

                ViewUtils.hide(assetCodeLayout, operatorLayout, vehicleNumberLayout,
                        driverNameLayout, lastOdoLayout, odoDefectiveBox, odometerLayout);

                issueToEdit.setText(issueSlip.getIssueToName());

                ViewUtils.setReadOnly(issueToEdit);
                break;
        }

        requisitionNoEdit.setText(StringUtils.formatId(issueSlip.getRequisitionNo()));
        quantityRequestedEdit.setText(StringUtils.formatDouble(issueSlip.getRequestedQty()));

        ViewUtils.setReadOnly(requisitionNoEdit, quantityRequestedEdit);

        // Stored quantities, readings, date and files are shown only for slips that are already
        // issued. For others, history is requested only when an update time is recorded.
        if (!isIssued) {
            quantityIssuedEdit.setText(StringUtils.formatDouble(issueSlip.getIssueQuantity()));
            currentOdoEdit.setText(StringUtils.formatDouble(issueSlip.getCurrentOdometer()));
            currentFuelEdit.setText(StringUtils.formatDouble(issueSlip.getCurrentFuel()));
            distanceEdit.setText(StringUtils.formatDouble(issueSlip.getDistance()));
            StringUtils.setTextOrHint(dateEdit, DateUtils.formatDate(issueSlip.getIssueDate()), "-");

            ViewUtils.setReadOnly(quantityIssuedEdit, distanceEdit, currentOdoEdit, currentFuelEdit, dateEdit);

            // Added only once per activity, because onIssueSlipLoaded runs refreshViews for the
            // first slip alone.
            files.addAll(issueSlip.getFiles());
            filesAdapter.notifyDataSetChanged();
        } else if (issueSlip.getUpdatedAt() != 0L) {
            viewModel.loadHistory(issueSlip.getEquipmentIdValue(), issueSlip.getUpdatedAt());
        }
    }

    /**
     * Shown for rule breaks, while showError from the base class is used for empty fields. The
     * user stays on the screen in both cases.
     */
    private void showWarning(String message) {
        DialogUtils.showWarning(this, message);
    }

    /**
     * Used for server outcomes. Closing the dialog leaves the screen through onBackPressed.
     */
    private void showError2(String errorMessage) {
        DialogUtils.showErrorDialog(this, true, errorMessage, this::onBackPressed);
    }

    /**
     * Uploads the attachments of one issue slip. A blank paths value does nothing. Otherwise paths
     * must be a JSON array of objects with a "path" key, and entries with a blank path are
     * skipped.
     */
    private void syncFilesToServer(FileEntity fileEntity) {
        Logger.info(TAG5, "syncFilesToServer: " + fileEntity.toString());
        if (!StringUtils.isBlank(fileEntity.getPaths())) {
            try {
                // This local list shadows the activity's files field. It holds only the files sent
                // in this upload, so only those are deleted on success.
                ArrayList<File> files = new ArrayList<>();

                JSONArray pathsJsonArr = new JSONArray(fileEntity.getPaths());
                String path;
                for (int i = 0; i < pathsJsonArr.length(); i++) {
                    path = pathsJsonArr.optJSONObject(i).optString("path");
                    if (!StringUtils.isBlank(path)) {
                        files.add(FileUtils.getFile(SessionManager.getContext(), path));
                    }
                }

                HashMap<String, String> params = new HashMap<>();
                params.put("REQUEST_TYPE_SENT", "DAILY_ISSUE_SLIP_FILES");
                params.put("issue_slip_id", StringUtils.formatId(fileEntity.getIssueSlipId()));

                // The error handler records the entity for a later retry. It inserts the entity if
                // no row exists for the slip id, otherwise it clears the pending flag on the
                // existing row. The success handler marks the slip synced, deletes the uploaded
                // local files and triggers a background sync.
                FileUploader.ImageUploadRequest uploadRequest =
                        new FileUploader.ImageUploadRequest(
                                error -> {
                                    Logger.error(TAG5, "syncFilesToServer.onErrorResponse: " + error.getLocalizedMessage());
                                    SessionManager.executeInTransaction(() -> {
                                        if (SessionManager.getDatabase().getIssueSlipDao().countBySlipId(fileEntity.getIssueSlipId()) == 0) {
                                            SessionManager.getDatabase().getIssueSlipDao().insertSlip(fileEntity);
                                        } else {
                                            SessionManager.getDatabase().getIssueSlipDao().setPending(fileEntity.getIssueSlipId(), false);
                                        }
                                    });
                                },
                                response -> {
                                    Logger.info(TAG5, "syncFilesToServer.onResponse: " + response);
                                    SessionManager.executeInTransaction(() -> {
                                        SessionManager.getDatabase().getIssueSlipDao().markSynced(fileEntity.getIssueSlipId());
                                        FileUtils.deleteFiles(files);
                                        AppExecutors.getInstance().executeBackground(() -> DailySyncManager.getInstance().syncNow());
                                    });
                                },
                                files,
                                "http://erp-services.example/Services/V1",
                                145,
                                params
                        );
                SessionManager.getRequestQueue().add(uploadRequest);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Fills latitude, longitude and GPS distance on issueSlip. The arrays let the lambda write
     * values, since captured locals must be effectively final.
     */
    private void updateLocation() {
        final double[] distance = {0};

        double[] savedLatLon = PrefUtils.getSavedLocation(this);
        final double[] deviceLatLon = new double[]{location == null ? 0 : location.getLatitude(),
                location == null ? 0 : location.getLongitude()};
        // Starts from the position saved in preferences. The requestLocation callback may
        // overwrite it, but only values written before the check below take effect in this call.
        final double[] currentLatLon = new double[]{savedLatLon[0], savedLatLon[1]};
        try {
            LocationUpdateService.requestLocation(
                    location -> {
                        currentLatLon[0] = location != null ? location.getLatitude() : currentLatLon[0];
                        currentLatLon[1] = location != null ? location.getLongitude() : currentLatLon[1];
                    }
            );
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Distance is computed only when all four coordinates are non-zero. For example, a missing
        // GPS result gives device 0, 0, so the GPS distance stays 0.
        if (deviceLatLon[0] != 0 && deviceLatLon[1] != 0 && currentLatLon[0] != 0 && currentLatLon[1] != 0) {
            distance[0] = GeocoderUtils.distanceBetween(currentLatLon[0], currentLatLon[1], deviceLatLon[0], deviceLatLon[1]);
        }

        issueSlip.setLatitude(currentLatLon[0]);
        issueSlip.setLongitude(currentLatLon[1]);
        issueSlip.setGpsDistance(distance[0]);
    }

    /**
     * Buttons are disabled and the loader shown before validation, and each failure path below
     * re-enables them.
     */
    private void onIssueClicked() {
        issueButton.setEnabled(false);
        rejectButton.setEnabled(false);

        loader.show();

        if (validateInputs()) {
            checkRunningAndIssue();
        } else {
            loader.dismiss();
            issueButton.setEnabled(true);
            rejectButton.setEnabled(true);
        }
    }

    /**
     * Running hours are the current reading minus the last reading. For example, 1250 − 1200 = 50.
     * With a defective meter the typed distance is the running, as saveIssueSlip stores it.
     * A min and max of 0 means no band is set, so the status becomes 4, and a value inside the
     * band gives 3. A value outside the band asks for confirmation and returns early. Only
     * accepting that dialog goes on, with status 1 for low or 2 for high.
     */
    private void checkRunningAndIssue() {
        // Get running hours since last check
        double runningHours = requiresReading && odoDefectiveBox.isChecked() ? CommonUtils.parseDoubleSafe(distanceEdit.getText().toString().trim())
                : CommonUtils.parseDoubleSafe(currentOdoEdit.getText().toString()) - issueSlip.getLastOdometer();

        // When requiresReading is false, the current reading field minus the last reading is still
        // used, so any band on such a slip is judged against that value.
        Runnable callback;
        String message;
        if (issueSlip.getMinRunning() == 0 && issueSlip.getMaxRunning() == 0) {
            issueSlip.setRunningStatus(4);
        } else if (runningHours < issueSlip.getMinRunning()) {
            // The out-of-range branches leave the loader shown and the buttons disabled while the
            // dialog is up.
            callback = (Runnable) this::proceedWithLowRunning;
            message = "Running for the equipment is less than expected minimum value. Do you still want to continue?";
            showDialog(message, callback);
            return;
        } else if (runningHours > issueSlip.getMaxRunning()) {
            callback = (Runnable) this::proceedWithHighRunning;
            message = "Running for the equipment is higher than expected maximum value. Do you still want to continue?";
            showDialog(message, callback);
            return;
        } else {
            issueSlip.setRunningStatus(3);
        }

        // Reached only with status 4 or 3 set. Out-of-band cases arrive here through
        // proceedWithLowRunning or proceedWithHighRunning.
        confirmAndIssue();
    }

    /**
     * Copies the form into issueSlip, lowers the cached stock and then stores or submits the slip.
     * It returns true once the store or submit call has been made, and an exception anywhere gives
     * a toast and false.
     */
    private boolean saveIssueSlip() {
        try {
            double issueQuantity;
            if (requiresReading) {
                // A working meter stores the typed reading with distance 0. A defective meter
                // stores last plus typed distance, for example 1200 + 50 = 1250, and keeps 50 as
                // the distance.
                if (!odoDefectiveBox.isChecked()) {
                    issueSlip.setCurrentOdometer(CommonUtils.parseDoubleSafe(currentOdoEdit.getText().toString().trim()));
                    issueSlip.setDistanceValue(0);
                    issueSlip.setOdoDefective(false);
                } else {
                    // The variable reused here holds the distance only for this branch, and is
                    // reassigned to the issued quantity below.
                    issueQuantity = CommonUtils.parseDoubleSafe(distanceEdit.getText().toString().trim());
                    issueSlip.setCurrentOdometer(issueSlip.getLastOdometer() + issueQuantity);
                    issueSlip.setDistanceValue(issueQuantity);
                    issueSlip.setOdoDefective(true);
                }
            }

            issueSlip.setCurrentFuel(CommonUtils.parseDoubleSafe(currentFuelEdit.getText().toString().trim()));

            issueQuantity = CommonUtils.parseDoubleSafe(quantityIssuedEdit.getText().toString().trim());
            issueSlip.setIssueQuantity(issueQuantity);

            issueSlip.setPending(false);
            issueSlip.setIssuedBy(PrefUtils.getPrefs(this).getUserId());
            issueSlip.setIssuedName(PrefUtils.getPrefs(this).getUserName());
            issueSlip.setStockId(stock.getStockId());
            issueSlip.setIssuedDate(DateUtils.currentDate());
            updateLocation();

            // The new stock is the current stock minus the issued quantity, for example 500 − 40 =
            // 460. It is applied before the slip is saved or sent.
            viewModel.updateStock(stock.getStockId(), stock.getQuantity() - issueQuantity);

            // A stock id of 0 means the slip is posted directly to the server. Any other id is
            // saved to the database with the current online flag.
            if (stock.getStockId() != 0) {
                viewModel.saveIssueSlipToDb(issueSlip, isOnlineNow());
            } else {
                submitIssueSlip(issueSlip);
            }

            return true;
        } catch (Exception e) {
            e.printStackTrace();
            showToast(StringUtils.getErrorMessage(e));
        }

        return false;
    }

    /**
     * Request code 43978 is matched in onActivityResult, which passes the reject screen's result
     * code on and finishes this screen.
     */
    private void openRejectScreen() {
        Intent intent = new Intent(this, DieselRejectActivity.class);

        intent.putExtra(DieselRejectActivity.extraDieselKey, issueSlip);

        startActivityForResult(intent, 43978);
    }

    /**
     * Checks run in a fixed order, and the first failure shows its message and returns false.
     * Reading and odometer-image rules apply only when requiresReading is true, and the
     * defective-meter box chooses between the reading rules and the distance rules.
     */
    private boolean validateInputs() {
        String type = "Odometer";
        if (issueSlip.getIssueType() == -2) {
            type = "Running hour";
        }

        if (StringUtils.isEmptyText(quantityIssuedEdit)) {
            showError("Issue quantity cannot be empty!");
            return false;
        } else if (CommonUtils.isEmptyNumber(quantityIssuedEdit)) {
            showWarning("Issue quantity cannot be zero!");
            return false;
        } else if (CommonUtils.isGreater(CommonUtils.getTextDouble(quantityIssuedEdit), issueSlip.getRequestedQty())) {
            showWarning("Issue quantity cannot exceed requested quantity!");
            return false;
        } else if (requiresReading && !odoDefectiveBox.isChecked() && StringUtils.isEmptyText(currentOdoEdit)) {
            showError(type + " reading cannot be empty!");
            return false;
        } else if (requiresReading && !odoDefectiveBox.isChecked() && CommonUtils.isEmptyNumber(currentOdoEdit)) {
            showWarning(type + " reading cannot be zero!");
            return false;
        } else if (requiresReading && !odoDefectiveBox.isChecked() && CommonUtils.isGreater(issueSlip.getLastOdometer(), CommonUtils.getTextDouble(currentOdoEdit))) {
            showWarning("Current " + type.toLowerCase() + " reading cannot be less than last " + type.toLowerCase() + " reading!");
            return false;
        } else if (requiresReading && odoDefectiveBox.isChecked() && StringUtils.isEmptyText(distanceEdit)) {
            showError("Distance travelled cannot be empty!");
            return false;
        } else if (requiresReading && odoDefectiveBox.isChecked() && CommonUtils.isEmptyNumber(distanceEdit)) {
            showWarning("Distance travelled cannot be zero!");
            return false;
        } else if (StringUtils.isEmptyText(currentFuelEdit)) {
            showError("Fuel level reading cannot be empty!");
            return false;
        } else if (CommonUtils.isEmptyNumber(currentFuelEdit)) {
            showWarning("Fuel level reading cannot be zero!");
            return false;
        } else if (requiresReading && !issueSlip.hasOdometerImages()) {
            showWarning("Add " + type.toLowerCase() + " image(s)!");
            return false;
        } else if (!issueSlip.hasFuelImages()) {
            showWarning("Add fuel level reading image(s)!");
            return false;
        } else {
            return true;
        }
    }

    /**
     * Used only when the stock id is 0. Offline, it restores the buttons and reports no
     * connection. Online, OK goes to confirmIssue and cancel leaves the screen.
     */
    private void checkNetworkAndConfirm() {
        if (!isOnlineNow()) {
            loader.dismiss();
            issueButton.setEnabled(true);
            rejectButton.setEnabled(true);

            DialogUtils.showMessage(this, getString(R.string.no_internet_connection));
        } else {
            DialogUtils.showConfirmDialog(this,
                    issueSlip.isTanker() ? getString(R.string.alert_issuing_tanker) : getString(R.string.alert_issuing_vehicles),
                    getString(R.string.ok),
                    this::confirmIssue,
                    getString(R.string.cancel),
                    this::onBackPressed);
        }
    }

    /**
     * Final step before saving. Without loaded stock it stops with a pending-stock warning and
     * re-enables the buttons.
     */
    private void confirmAndIssue() {
        if (stock == null) {
            loader.dismiss();
            issueButton.setEnabled(true);
            rejectButton.setEnabled(true);
            showWarning(getString(R.string.stock_update_pending));
            return;
        }
        loader.showWithMessage("Processing issue slip...");
        // A non-zero stock id confirms and saves locally without a network check. Otherwise the
        // network is checked before the server post.
        if (stock.getStockId() != 0) {
            DialogUtils.showConfirmDialog(this,
                    issueSlip.isTanker() ? getString(R.string.alert_issuing_tanker) : getString(R.string.alert_issuing_vehicles),
                    getString(R.string.ok),
                    this::finishIssueAfterSave,
                    getString(R.string.cancel),
                    this::onBackPressed);
        } else {
            checkNetworkAndConfirm();
        }
    }

    /**
     * Creates the shared attachment list and its adapter. It calls loader.stop, so the loader must
     * already exist from bindViews. The adapter gets isIssued as it is at this moment.
     */
    @Override
    public void setupAdapter() {
        files = new ArrayList<>();

        RecyclerView filesRecycler = findViewById(R.id.rv_files);

        filesRecycler.setLayoutManager(new LinearLayoutManager(this));

        filesAdapter = new InsideFileAdapter(this, files, filesRecycler, isIssued, this::onItemChanged);
        filesRecycler.setAdapter(filesAdapter);

        filesAdapter.notifyDataSetChanged();

        loader.stop();
    }

    /**
     * Keeps the first stock entry. A zero or negative quantity shows the pending-stock text as a
     * hint, and an empty or null list shows it as text and leaves stock unchanged.
     */
    private void onStockLoaded(List<DieselStock> stockList) {
        ViewUtils.setInputType(new InputFilter[0], 8192, quantityAvailableEdit);
        if (stockList != null && stockList.size() > 0 && stockList.get(0) != null) {
            stock = stockList.get(0);
            StringUtils.setTextOrHint(quantityAvailableEdit,
                    stockList.get(0).getQuantity() > 0 ? StringUtils.formatDouble(stock.getQuantity()) : null,
                    getString(R.string.stock_update_pending));
        } else {
            quantityAvailableEdit.setText(getString(R.string.stock_update_pending));
        }

        ViewUtils.setReadOnly(quantityAvailableEdit);
    }

    /**
     * The issueSlip null check keeps later emissions from resetting the form or adding its files a
     * second time.
     */
    private void onIssueSlipLoaded(Diesel slip) {
        if (slip != null && issueSlip == null) {
            issueSlip = slip;

            isIssued = !slip.isIssuedAlready();
            requiresReading = !slip.isTanker() && (slip.getIssueType() == -2 || slip.getIssueType() == -1);

            refreshViews();
        }
    }

    /**
     * Null results are ignored, so the "not available" text from loadData stays until real GPS
     * data arrives.
     */
    private void onGpsDataLoaded(TrackingResult result) {
        if (result != null) {
            location = result;

            ViewUtils.setInputType(new InputFilter[0], 8192, quantityGpsEdit);
            quantityGpsEdit.setText(StringUtils.formatDouble(result.getQuantity()));
            ViewUtils.setReadOnly(quantityGpsEdit);
        }
    }

    /**
     * The error is cleared after every event, null included.
     */
    private void onErrorEvent(ApiError error) {
        if (error != null) {
            showError(error.getMessage());
        }

        viewModel.clearError();
    }

    /**
     * Status 1 marks running below the band and status 2 above it. Both are set only after the
     * user accepts the warning dialog.
     */
    private void proceedWithLowRunning() {
        issueSlip.setRunningStatus(1);
        confirmAndIssue();
    }

    private void proceedWithHighRunning() {
        issueSlip.setRunningStatus(2);
        confirmAndIssue();
    }

    /**
     * Posts the slip as a single-item data array. Contract slips use the contract JSON shape and
     * all others the vehicle shape. A JSON build failure is only printed, and the request is still
     * sent.
     */
    public void submitIssueSlip(Diesel slip) {
        if (!isOnlineNow()) {
            loader.dismiss();
            issueButton.setEnabled(true);
            rejectButton.setEnabled(true);

            DialogUtils.showMessage(this, getString(R.string.no_internet_connection));
        } else {
            List<Diesel> dataList = new ArrayList<>();
            dataList.add(slip);

            JSONObject requestJson = new JSONObject();
            try {
                requestJson.put("REQUEST_TYPE_SENT", "DAILY_ISSUE_SLIP");
                JSONArray dataJsonArr = new JSONArray();
                for (Diesel intent : dataList) {
                    dataJsonArr.put(intent.isContract() ?
                            DieselJsonBuilder.getInstance().buildContractJson(intent) :
                            DieselJsonBuilder.getInstance().buildVehicleJson(intent));
                }
                requestJson.put("data", dataJsonArr);
            } catch (Exception e) {
                e.printStackTrace();
            }

            // Both callbacks first restore the loader and buttons. A transport error shows a
            // generic message and leaves the screen when the dialog closes.
            SessionManager.getRequestQueue().sendRequest(requestJson, new ApiClient.ResponseListener() {
                @Override
                public void onError(VolleyError error) {
                    loader.dismiss();
                    issueButton.setEnabled(true);
                    rejectButton.setEnabled(true);

                    showError2("Something went wrong!");
                }

                @Override
                public void onSuccess(JSONObject response) {
                    loader.dismiss();
                    issueButton.setEnabled(true);
                    rejectButton.setEnabled(true);

                    // "status" 200 lets the returned slips be written back. "res_code" 200 decides
                    // whether success is shown. Each of the other combinations ends in an error
                    // dialog carrying the server message.
                    if (response.optInt("status") == 200) {
                        final JSONArray slips = response.optJSONArray("data");

                        // Runs on the IO executor while the dialog below is shown. Each returned
                        // slip updates its stock and slip rows by contractor, employee or vehicle
                        // flag, keyed by issue_to or equipment_id and date_on.
                        AppExecutors.getInstance().getIoExecutor().execute(() -> {
                            if (!DateUtils.isEmptyArray(slips)) {
                                long slipId;
                                int equipmentId, issueTo;
                                boolean isContract, isEmployee;
                                String syncedDate;

                                JSONObject data;
                                for (int i = 0; i < slips.length(); i++) {
                                    data = slips.optJSONObject(i);
                                    slipId = data.optLong("issue_slip_id");
                                    equipmentId = data.optInt("equipment_id");
                                    issueTo = data.optInt("issue_to");
                                    isContract = data.optInt("is_diesel_requisition_for_contractor") == 1;
                                    isEmployee = data.optInt("is_diesel_requisition_for_employee") == 1;
                                    syncedDate = data.optString("date_on");

                                    if (isContract) {
                                        SessionManager.getDatabase().getStockDao().updateContractStock(issueTo, syncedDate);

                                        SessionManager.getDatabase().getIssueSlipDao().updateContractSlip(slipId, issueTo, syncedDate);
                                    } else if (isEmployee) {
                                        SessionManager.getDatabase().getStockDao().updateEmployeeStock(issueTo, syncedDate);

                                        SessionManager.getDatabase().getIssueSlipDao().updateEmployeeSlip(slipId, issueTo, syncedDate);
                                    } else {
                                        SessionManager.getDatabase().getStockDao().updateVehicleStock(equipmentId, syncedDate);

                                        SessionManager.getDatabase().getIssueSlipDao().updateVehicleSlip(slipId, equipmentId, syncedDate);
                                    }

                                    // Every returned id gets a file entity built from the
                                    // submitted slip. Its attachments are then uploaded under that
                                    // server id.
                                    FileEntity fileEntity = slip.createFileEntity();
                                    fileEntity.setIssueSlipId((int) slipId);
                                    syncFilesToServer(fileEntity);
                                }

                                AppExecutors.getInstance().executeBackground(() ->
                                        DailySyncManager.getInstance().syncNow());
                            }
                        });

                        if (response.optInt("res_code") == 200) {
                            // The flag is set before the dialog, so leaving through it reports
                            // RESULT_OK.
                            issuedSuccessfully = true;
                            DialogUtils.showSuccessDialog(DieselIssueActivity.this, true,
                                    "Requisition issued successfully.",
                                    DieselIssueActivity.this::onBackPressed);
                        } else {
                            showError2(response.optString("message"));
                        }
                    } else {
                        showError2(response.optString("message"));
                    }
                }
            }, false);
        }
    }

    /**
     * Switches between the distance entry and the odometer entry. validateInputs and saveIssueSlip
     * read the same checkbox to decide which one counts.
     */
    private void onOdoDefectiveChanged(CompoundButton buttonView, boolean isChecked) {
        ViewUtils.toggleVisibility(isChecked, distanceLayout, odometerLayout);
    }

    @Override
    public void onItemChanged(final int index) {
        // Opens the tapped attachment by its index in the shared list.
        startActivity(FileUtils.createFileIntent(this, "DIESEL", files.get(index)));
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request 13 is handled as a returning file. It needs pendingFilePath from onFileReady,
        // and the "Odometer " or "Fuelmeter " label comes from isOdometerFile. The file is added
        // both to the slip, for the image checks, and to the shown list.
        if (requestCode == 13) {
            if (resultCode == Activity.RESULT_OK) {
                final String fileName = FileUtils.getFileName(pendingFilePath);
                final AttachedFile attachedFile = new AttachedFile(fileName, pendingFilePath, isOdometerFile ? "Odometer " : "Fuelmeter ");
                issueSlip.addFile(attachedFile);
                files.add(attachedFile);
                filesAdapter.notifyDataSetChanged();
            }
        } else if (requestCode == 43978) {
            setResult(resultCode);
            finish();
        }
    }

    /**
     * Back is ignored while the file picker is busy. Otherwise the loader stops and the result
     * reports whether an issue succeeded.
     */
    @Override
    public void onBackPressed() {
        if (filePicker.isBusy()) {
            return;
        }

        loader.stop();
        setResult(issuedSuccessfully ? Activity.RESULT_OK : Activity.RESULT_CANCELED);
        super.onBackPressed();
    }

    @Override
    public void loadData() {
        // The GPS field shows "not available" until onGpsDataLoaded replaces it.
        issueButton.setText(getString(R.string.issue));
        rejectButton.setText(getString(R.string.reject));
        quantityGpsEdit.setText(getString(R.string.not_available));
        ViewUtils.setReadOnly(quantityGpsEdit);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_positive:
                onIssueClicked();
                break;
            case R.id.btn_negative:
                openRejectScreen();
                break;
            // Odometer and distance attachments share the "ODO_" prefix and both count as odometer
            // images.
            case R.id.iv_addOdoFiles:
            case R.id.iv_addDistFiles:
                isOdometerFile = true;
                filePicker.pickFile("ODO_");
                break;
            case R.id.iv_addFuelFiles:
                isOdometerFile = false;
                filePicker.pickFile("FUEL_");
                break;
            default:
                super.onClick(v);
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The view model is obtained before the layout is set, because the view setup methods
        // observe its live data.
        viewModel = ViewModelProviders.of(this).get(DieselRejectViewModel.class);

        setContentView(R.layout.activity_diesel_issue2);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Requests tagged with this activity are cancelled only when it is really finishing, not
        // when it is recreated.
        if (isFinishing()) {
            ApiClient.getInstance(this).cancel(this);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        // Only a grant for request code 10 repeats the pick, with the prefix taken from the last
        // chosen file kind. Denials do nothing.
        if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            if (requestCode == 10) {
                filePicker.pickFile(isOdometerFile ? "ODO_" : "FUEL_");
            }
        }
    }

    @Override
    public void onFileReady(String filePath, File file) {
        // Only remembers the path. The attachment is created once request 13 returns OK.
        pendingFilePath = filePath;
    }

    @Override
    public void setupToolbar() {

    }

    @Override
    public void setupViews() {
        // Each live data stream feeds one handler: stock fills the available quantity, the slip
        // fills the form, GPS fills the GPS field and location, and errors show a dialog.
        viewModel.getStockLiveData().observe(this, this::onStockLoaded);
        viewModel.getIssueSlipLiveData().observe(this, this::onIssueSlipLoaded);
        viewModel.getGpsLiveData().observe(this, this::onGpsDataLoaded);
        viewModel.getErrorLiveData().observe(this, this::onErrorEvent);
    }

    @Override
    public void bindViews() {
        // The loader is built first, because setupAdapter and every issue path use it.
        loader = new LoadingHelper(findViewById(R.id.root));
        loader.attach();

        filePicker = new AttachmentHelper(this, this);

        requisitionNoEdit = findViewById(R.id.tiet_noRequisition);
        assetCodeLayout = findViewById(R.id.til_assetCode);
        assetCodeEdit = findViewById(R.id.tiet_assetCode);
        operatorLayout = findViewById(R.id.til_operator);
        operatorEdit = findViewById(R.id.tiet_operator);
        vehicleNumberLayout = findViewById(R.id.til_vehicleNumber);
        vehicleNumberEdit = findViewById(R.id.tiet_vehicleNumber);
        driverNameLayout = findViewById(R.id.til_driverName);
        driverNameEdit = findViewById(R.id.tiet_driverName);
        issueToLayout = findViewById(R.id.til_issueTo);
        issueToEdit = findViewById(R.id.tiet_issueTo);
        quantityAvailableEdit = findViewById(R.id.tiet_quantityAvailable);
        quantityGpsLayout = findViewById(R.id.til_quantityGps);
        quantityGpsEdit = findViewById(R.id.tiet_quantityGps);
        quantityRequestedEdit = findViewById(R.id.tiet_quantityRequested);
        quantityIssuedEdit = findViewById(R.id.tiet_quantityIssued);
        // The issued quantity, current reading and distance fields share the same number input
        // filters.
        quantityIssuedEdit.setFilters(AnalyticsHelper.getNumberInputFilters());
        lastOdoLayout = findViewById(R.id.til_readingLastOdo);
        lastOdoEdit = findViewById(R.id.tiet_readingLastOdo);
        odoDefectiveBox = findViewById(R.id.cb_odoDefective);

        odometerLayout = findViewById(R.id.ll_layoutOdometer);
        currentOdoLayout = findViewById(R.id.til_readingCurrentOdo);
        currentOdoEdit = findViewById(R.id.tiet_readingCurrentOdo);
        currentOdoEdit.setFilters(AnalyticsHelper.getNumberInputFilters());
        odometerFilesLayout = findViewById(R.id.fl_layoutAddOdoFiles);
        addOdoFilesIcon = findViewById(R.id.iv_addOdoFiles);
        distanceLayout = findViewById(R.id.ll_layoutDistance);
        distanceEdit = findViewById(R.id.tiet_distanceCovered);
        distanceEdit.setFilters(AnalyticsHelper.getNumberInputFilters());
        distanceFilesLayout = findViewById(R.id.fl_layoutAddDistFiles);
        addDistFilesIcon = findViewById(R.id.iv_addDistFiles);

        currentFuelEdit = findViewById(R.id.tiet_readingCurrentFuel);
        fuelFilesLayout = findViewById(R.id.fl_layoutAddFuelFiles);
        addFuelFilesIcon = findViewById(R.id.iv_addFuelFiles);
        dateLayout = findViewById(R.id.til_dateIssuedOn);
        dateEdit = findViewById(R.id.tiet_dateIssuedOn);

        issueButton = findViewById(R.id.btn_positive);
        rejectButton = findViewById(R.id.btn_negative);
        // The reject button starts hidden, and refreshViews hides both buttons for slips that are
        // already issued.
        ViewUtils.hide(rejectButton);
    }

    @Override
    public void setListeners() {
        // Both odometer and distance adders, the fuel adder and both buttons are routed to
        // onClick. The checkbox has its own handler.
        addOdoFilesIcon.setOnClickListener(this);
        addDistFilesIcon.setOnClickListener(this);
        addFuelFilesIcon.setOnClickListener(this);
        issueButton.setOnClickListener(this);
        rejectButton.setOnClickListener(this);
        odoDefectiveBox.setOnCheckedChangeListener(this::onOdoDefectiveChanged);
    }
}
