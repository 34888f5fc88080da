package com.gardavik.orders;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.gardavik.activities.store.diesel.DieselIssueActivity;
import com.gardavik.activities.store.diesel.DieselRejectActivity;
import com.gardavik.data.store.diesel.DieselRepository;
import com.gardavik.activities.store.diesel.DieselsActivity;
import com.gardavik.cleardekho.R;
import com.gardavik.fragments.store.diesel.TankerDieselFragment;
import com.gardavik.util.SessionManager;
import com.google.gson.JsonObject;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import backend.Backend;

import static com.gardavik.TestSupport.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/**
 * Diesel: the stock and the open requisitions kept on the device, a slip issued, and slips issued
 * offline synced once the screen is back online.
 */
@RunWith(RobolectricTestRunner.class)
public class DieselTest {
    private static final List<ActivityController<?>> SCREENS = new ArrayList<>();
    private NetworkInfo network;

    @Before
    public void setUp() throws Exception {
        freshBackend();
        signIn("supervisor", "super123");
        SessionManager.getDatabase().clearAllTables();
        shadowOf((Application) context()).grantPermissions(Manifest.permission.CAMERA);
        network = ((ConnectivityManager) context().getSystemService(Context.CONNECTIVITY_SERVICE)).getActiveNetworkInfo();
        resetFileProvider();
    }

    /** The screens of a test end with it, so none of them syncs the next test's slips. */
    @After
    public void tearDown() {
        for (ActivityController<?> screen : SCREENS)
            screen.pause().stop().destroy();
        SCREENS.clear();
    }

    private static <T extends Activity> T open(Class<T> screen, Intent intent) {
        ActivityController<T> controller = Robolectric.buildActivity(screen, intent).setup();
        SCREENS.add(controller);
        return controller.get();
    }

    /** Each screen asks its own connectivity service, which then tells the screens the change. */
    private void setOnline(boolean online, Activity... screens) {
        for (Activity screen : screens)
            shadowOf((ConnectivityManager) screen.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(online ? network : null);
        context().sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        idle();
    }

    private static RecyclerView list(DieselsActivity activity, boolean tanker) {
        for (Fragment fragment : activity.getSupportFragmentManager().getFragments()) {
            if (fragment instanceof TankerDieselFragment == tanker)
                return fragment.requireView().findViewById(R.id.rv_diesel);
        }
        return null;
    }

    private static DieselsActivity openDiesels() {
        DieselsActivity activity = open(DieselsActivity.class, DieselsActivity.createIntent(context()));
        waitFor(() -> list(activity, false).getAdapter().getItemCount() == 3);
        return activity;
    }

    /** Opens the issue screen on a daily requisition (0 vehicle, 1 asset, 2 contractual) once it shows the stock. */
    private static DieselIssueActivity openIssue(DieselsActivity diesels, int position) {
        listRow(list(diesels, false), position).performClick();
        DieselIssueActivity activity = open(DieselIssueActivity.class, shadowOf(diesels).getNextStartedActivityForResult().intent);
        waitFor(() -> ((EditText) activity.findViewById(R.id.tiet_quantityAvailable)).length() > 0);
        return activity;
    }

    private static void set(Activity activity, int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    /** Takes a meter photo as the camera would. */
    private static void photo(DieselIssueActivity activity, int button) {
        activity.findViewById(button).performClick();
        waitFor(() -> shadowOf(activity).peekNextStartedActivityForResult() != null);
        shadowOf(activity).receiveResult(shadowOf(activity).getNextStartedActivityForResult().intent, Activity.RESULT_OK, null);
    }

    private static void issue(DieselIssueActivity activity) {
        set(activity, R.id.tiet_quantityIssued, "30");
        set(activity, R.id.tiet_readingCurrentFuel, "12");
        photo(activity, R.id.iv_addFuelFiles);
        activity.findViewById(R.id.btn_positive).performClick();
        idle();
        latestDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
    }

    private static JsonObject slip(int requisitionId) {
        return Backend.state().find("dieselSlips", "requisition_id", requisitionId);
    }

    @Test
    public void theScreenShowsTheStockAndTheRequisitionsOfEachTab() {
        DieselsActivity activity = openDiesels();
        waitFor(() -> list(activity, true).getAdapter().getItemCount() == 1
                && "5000 Ltrs".equals(((TextView) activity.findViewById(R.id.tv_stock)).getText().toString()));

        assertEquals("HSD tank, North Yard", ((TextView) activity.findViewById(R.id.tv_stock_label)).getText().toString());
        activity.findViewById(R.id.iv_toolbar_search_icon).performClick();
        ((EditText) activity.findViewById(R.id.et_search_bar)).setText("mh12ab");
        assertEquals(1, list(activity, false).getAdapter().getItemCount());
    }

    @Test
    public void issuingKeepsTheSlipAndSyncsItWithItsPhoto() {
        DieselsActivity diesels = openDiesels();
        DieselIssueActivity activity = openIssue(diesels, 2);
        issue(activity);
        waitFor(() -> slip(103) != null && slip(103).has("files"));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));

        assertTrue(ShadowDialog.getShownDialogs().stream().anyMatch(dialog -> dialog instanceof AlertDialog
                && "Requisition issued successfully.".equals(((TextView) dialog.findViewById(android.R.id.message)).getText().toString())));
        assertEquals(30, slip(103).get("issue_quantity").getAsDouble(), 0);
        assertEquals("issued", Backend.state().find("dieselRequisitions", "id", 103).get("status").getAsString());
        assertEquals(4970, Backend.state().find("dieselStock", "stockId", 1).get("quantity").getAsDouble(), 0);
        assertEquals(1, slip(103).getAsJsonArray("files").size());
        waitFor(() -> list(diesels, false).getAdapter().getItemCount() == 2);
    }

    @Test
    public void slipsIssuedOfflineSyncWhenTheScreenIsBackOnline() {
        DieselsActivity diesels = openDiesels();
        DieselIssueActivity activity = openIssue(diesels, 2);
        setOnline(false, diesels, activity);
        issue(activity);
        idle();
        waitFor(() -> diesels.findViewById(R.id.iv_toolbar_add_icon).isEnabled());
        assertNull(slip(103));

        setOnline(true, diesels);
        waitFor(() -> slip(103) != null);
        waitFor(() -> !diesels.findViewById(R.id.iv_toolbar_add_icon).isEnabled());
        assertEquals("1 slip(s) saved", dialogMessage());
    }

    @Test
    public void issuingWhileTheStockIsPendingWarnsAndKeepsTheScreen() {
        Backend.state().list("dieselStock").remove(0);
        DieselIssueActivity activity = openIssue(openDiesels(), 2);
        issue(activity);

        assertEquals("Update pending....", dialogMessage());
        assertTrue(activity.findViewById(R.id.btn_positive).isEnabled());
        assertNull(slip(103));
    }

    @Test
    public void issueShowsTheGpsFuelNeedsAQuantityWithinTheRequestAndConfirmsRunningOutOfBand() {
        DieselsActivity diesels = openDiesels();
        DieselIssueActivity vehicle = openIssue(diesels, 0);
        waitFor(() -> "35".equals(((EditText) vehicle.findViewById(R.id.tiet_quantityGps)).getText().toString()));
        shadowOf(diesels).receiveResult(new Intent(diesels, DieselIssueActivity.class), Activity.RESULT_CANCELED, null);

        DieselIssueActivity contract = openIssue(diesels, 2);
        contract.findViewById(R.id.btn_positive).performClick();
        assertEquals("Issue quantity cannot be empty!", ShadowToast.getTextOfLatestToast());
        set(contract, R.id.tiet_quantityIssued, "45");
        contract.findViewById(R.id.btn_positive).performClick();
        idle();
        assertEquals("Issue quantity cannot exceed requested quantity!", dialogMessage());

        shadowOf(diesels).receiveResult(new Intent(diesels, DieselIssueActivity.class), Activity.RESULT_CANCELED, null);
        DieselIssueActivity asset = openIssue(diesels, 1);
        set(asset, R.id.tiet_quantityIssued, "50");
        set(asset, R.id.tiet_readingCurrentOdo, "1520");
        set(asset, R.id.tiet_readingCurrentFuel, "30");
        photo(asset, R.id.iv_addOdoFiles);
        photo(asset, R.id.iv_addFuelFiles);
        asset.findViewById(R.id.btn_positive).performClick();
        idle();
        assertEquals("Running for the equipment is higher than expected maximum value. Do you still want to continue?", dialogMessage());
        assertTrue(Backend.state().list("dieselSlips").size() == 0);
    }

    @Test
    public void aDefectiveMetersDistanceIsTheRunningCheckedAgainstTheBand() {
        JsonObject requisition = Backend.state().find("dieselRequisitions", "id", 101);
        requisition.addProperty("minRunning", 50);
        requisition.addProperty("maxRunning", 500);
        DieselIssueActivity vehicle = openIssue(openDiesels(), 0);
        ((CheckBox) vehicle.findViewById(R.id.cb_odoDefective)).setChecked(true);
        set(vehicle, R.id.tiet_distanceCovered, "100");
        photo(vehicle, R.id.iv_addDistFiles);
        issue(vehicle);
        waitFor(() -> slip(101) != null);
        assertEquals(3, slip(101).get("running_status").getAsInt());
    }

    /** Nothing shows the reject button; the screen opened with the extra it reads. */
    @Test
    public void rejectingARequisitionSendsTheReason() {
        listRow(list(openDiesels(), false), 1).performClick();
        Intent intent = new Intent(context(), DieselRejectActivity.class)
                .putExtra(DieselRejectActivity.extraDieselKey, DieselRepository.getInstance().getSelected());
        DieselRejectActivity activity = open(DieselRejectActivity.class, intent);
        assertFalse(activity.findViewById(R.id.btn_submit).isEnabled());
        listRow(activity.findViewById(R.id.recycler_diesel_reject), 1).performClick();
        activity.findViewById(R.id.btn_submit).performClick();
        waitFor(() -> slip(102) != null);

        assertEquals(1, slip(102).get("is_rejected").getAsInt());
        assertEquals("Diesel Stock Exhausted", slip(102).get("stock_name").getAsString());
        assertEquals("rejected", Backend.state().find("dieselRequisitions", "id", 102).get("status").getAsString());
        assertEquals(5000, Backend.state().find("dieselStock", "stockId", 1).get("quantity").getAsDouble(), 0);
    }
}
