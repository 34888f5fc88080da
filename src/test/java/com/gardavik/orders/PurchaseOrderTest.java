package com.gardavik.orders;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.gardavik.activities.FilterActivity;
import com.gardavik.activities.store.mrn.MrnItemsActivity;
import com.gardavik.activities.store.po.PoDetailsActivity;
import com.gardavik.activities.store.po.PoEditActivity;
import com.gardavik.activities.store.po.PosActivity;
import com.gardavik.cleardekho.R;
import com.gardavik.data.store.po.PoSelection;
import com.gardavik.fragments.ActionButtonsFragment;
import com.gardavik.fragments.EditTextDialogFragment;
import com.gardavik.fragments.po.PoListDefaultFragment;
import com.gardavik.fragments.po.PoListPrimaryFragment;
import com.gardavik.fragments.po.PoListSecondaryFragment;
import com.gardavik.fragments.store.QuantityDialogFragment;
import com.google.android.material.tabs.TabLayout;
import com.google.gson.JsonObject;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.concurrent.atomic.AtomicReference;

import backend.Backend;

import static com.gardavik.TestSupport.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/**
 * Purchase orders: the three lists, an order opened from a list or as a notification opens it,
 * approved, rejected, force closed and edited.
 */
@RunWith(RobolectricTestRunner.class)
public class PurchaseOrderTest {

    @Before
    public void setUp() throws Exception {
        freshBackend();
        signIn("admin", "admin123");
    }

    private static JsonObject po(int id) {
        return Backend.state().find("purchaseOrders", "id", id);
    }

    private static PoDetailsActivity openPo(int id) {
        AtomicReference<Boolean> loaded = new AtomicReference<>();
        PoSelection.fetchDetails(context(), id, 1, 1, 101, (success, message) -> loaded.set(success));
        waitFor(() -> loaded.get() != null);
        assertTrue(loaded.get());
        return Robolectric.buildActivity(PoDetailsActivity.class).setup().get();
    }

    private static String text(FragmentActivity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private static RecyclerView list(FragmentActivity lists, Class<? extends Fragment> tab) {
        for (Fragment fragment : lists.getSupportFragmentManager().getFragments()) {
            if (tab.isInstance(fragment))
                return fragment.requireView().findViewById(R.id.rv_pos);
        }
        throw new AssertionError();
    }

    /** Filters a list by a department on the filter screen and hands the answer back. */
    static void filterByDepartment(FragmentActivity lists, RecyclerView list, int department) {
        ((View) list.getParent().getParent()).findViewById(R.id.iv_filter).performClick();
        Intent open = shadowOf(lists).getNextStartedActivityForResult().intent;
        FilterActivity filter = Robolectric.buildActivity(FilterActivity.class, open).setup().get();
        filter.findViewById(2561).performClick();
        RadioGroup choices = filter.findViewById(R.id.rg_department);
        waitFor(() -> choices.findViewById(department) != null);
        ((RadioButton) choices.findViewById(department)).setChecked(true);
        filter.findViewById(R.id.btn_apply_filter).performClick();
        shadowOf(lists).receiveResult(open, Activity.RESULT_OK, shadowOf(filter).getResultIntent());
    }

    @Test
    public void listsShowEachKindOfOrderAndOpenOneSearchedOrFiltered() {
        PosActivity lists = Robolectric.buildActivity(PosActivity.class, PosActivity.createIntent(context())).setup().get();
        RecyclerView actual = list(lists, PoListPrimaryFragment.class);
        waitFor(() -> actual.getAdapter().getItemCount() == 2 && list(lists, PoListDefaultFragment.class).getAdapter().getItemCount() == 1
                && list(lists, PoListSecondaryFragment.class).getAdapter().getItemCount() == 1);
        assertEquals("Actual (2)", ((TabLayout) lists.findViewById(R.id.tab_layout)).getTabAt(1).getText().toString());

        listRow(actual, 0).performClick();
        waitFor(() -> shadowOf(lists).peekNextStartedActivityForResult() != null);
        assertEquals(PoDetailsActivity.class.getName(), shadowOf(lists).getNextStartedActivityForResult().intent.getComponent().getClassName());
        assertEquals("PO/NY/001", PoSelection.getInstance().getPo().getPoNumber());

        lists.findViewById(R.id.iv_toolbar_search_icon).performClick();
        ((EditText) lists.findViewById(R.id.et_search_bar)).setText("002");
        waitFor(() -> actual.getAdapter().getItemCount() == 1);
        filterByDepartment(lists, actual, 2);
        waitFor(() -> actual.getAdapter().getItemCount() == 0);
    }

    @Test
    public void viewShowsTheOrderItsTermsAndCallsTheContact() {
        PoDetailsActivity activity = openPo(1);

        assertEquals("PO/NY/001", text(activity, R.id.tv_po_number));
        assertEquals("Shree Cements Ltd", text(activity, R.id.tv_supplier));
        assertEquals("Gardavik Infra\nHead Office, Pune", text(activity, R.id.tv_billing_address));
        activity.findViewById(R.id.btn_tc).performClick();
        idle();
        DialogFragment terms = (DialogFragment) activity.getSupportFragmentManager().getFragments().get(0);
        assertEquals("Payment within 30 days of delivery.", ((TextView) terms.requireView().findViewById(R.id.tv_content)).getText().toString().trim());

        activity.findViewById(R.id.btn_call_contact_person).performClick();
        Intent dial = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        assertEquals("tel:9000000301", dial.getDataString());
    }

    @Test
    public void approveChangesTheOrderAndEndsTheScreen() {
        PoDetailsActivity activity = openPo(1);
        pressAction(activity, R.id.btn_action_2);
        waitFor(() -> dialogMessage() != null);

        assertEquals("Purchase order approved", dialogMessage());
        assertEquals("Approved", po(1).get("status").getAsString());
        latestDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        assertTrue(activity.isFinishing());
    }

    /** Confirms the warning dialog, then gives the reason sheet its text. */
    private static void confirmWithReason(FragmentActivity activity, String reason) {
        latestDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        for (Fragment fragment : activity.getSupportFragmentManager().getFragments()) {
            if (fragment instanceof EditTextDialogFragment) {
                ((TextView) fragment.requireView().findViewById(R.id.tiet_value)).setText(reason);
                fragment.requireView().findViewById(R.id.iv_done).performClick();
            }
        }
    }

    @Test
    public void rejectClosesTheOrderWithTheReason() {
        PoDetailsActivity activity = openPo(1);
        pressAction(activity, R.id.btn_action_negative);
        confirmWithReason(activity, "Rates too high");
        waitFor(() -> "Purchase order rejected".equals(dialogMessage()));

        assertEquals("Rejected", po(1).get("status").getAsString());
        assertEquals("Rates too high", po(1).get("remark").getAsString());
        assertTrue(po(1).get("closed").getAsBoolean());
    }

    @Test
    public void forceCloseClosesTheOrder() {
        PoDetailsActivity activity = openPo(2);
        activity.findViewById(R.id.btn_force_close).performClick();
        confirmWithReason(activity, "Supplier stopped supplies");
        waitFor(() -> "Purchase order force closed".equals(dialogMessage()));

        assertEquals("Force closed", po(2).get("status").getAsString());
    }

    @Test
    public void editChangesAQuantityAndSendsTheOrder() {
        PoDetailsActivity details = openPo(1);
        pressAction(details, R.id.btn_action_1);
        Intent edit = shadowOf(details).getNextStartedActivityForResult().intent;
        PoEditActivity activity = Robolectric.buildActivity(PoEditActivity.class, edit).setup().get();
        waitFor(() -> ((Spinner) activity.findViewById(R.id.spnr_freight_type)).getCount() == 3);
        ((EditText) activity.findViewById(R.id.et_freight_amount)).setText("1000");
        ((EditText) activity.findViewById(R.id.et_freight_gst)).setText("18");
        RecyclerView items = activity.findViewById(R.id.rv_po_edit_items);
        items.getChildAt(0).findViewById(R.id.tv_material_quantity).performClick();
        idle();
        for (Fragment fragment : activity.getSupportFragmentManager().getFragments()) {
            if (fragment instanceof QuantityDialogFragment) {
                ((TextView) fragment.requireView().findViewById(R.id.tiet_value)).setText("120");
                fragment.requireView().findViewById(R.id.iv_done).performClick();
            }
        }
        idle();
        // 120 bags at 380 with 28% GST, plus freight of 1000 with 18% GST
        assertEquals("59548", text(activity, R.id.tv_total_amount));

        activity.findViewById(R.id.btn_update_po).performClick();
        waitFor(() -> "Purchase order updated".equals(dialogMessage()));
        assertEquals(120, po(1).getAsJsonArray("items").get(0).getAsJsonObject().get("quantity").getAsDouble(), 0);
    }

    @Test
    public void valueFreightMustNotBeZeroAndItsGstNotAbove100() {
        PoDetailsActivity details = openPo(1);
        pressAction(details, R.id.btn_action_1);
        PoEditActivity activity = Robolectric.buildActivity(PoEditActivity.class,
                shadowOf(details).getNextStartedActivityForResult().intent).setup().get();
        waitFor(() -> ((Spinner) activity.findViewById(R.id.spnr_freight_type)).getCount() == 3);
        ((EditText) activity.findViewById(R.id.et_freight_gst)).setText("120");
        assertEquals("", ((EditText) activity.findViewById(R.id.et_freight_gst)).getText().toString());

        ((EditText) activity.findViewById(R.id.et_freight_amount)).setText("0");
        activity.findViewById(R.id.btn_update_po).performClick();
        idle();
        assertEquals("Freight can't be zero.", ShadowToast.getTextOfLatestToast());
        assertEquals(1180, po(1).get("freight").getAsDouble(), 0);
    }

    @Test
    public void onlyAnApproverGetsTheActionsAndTheServerRefusesASecondApproval() throws Exception {
        PoDetailsActivity activity = openPo(1);
        po(1).addProperty("approved", true);
        pressAction(activity, R.id.btn_action_2);
        waitFor(() -> dialogMessage() != null);
        assertEquals("This purchase order is already pending approval.", dialogMessage());
        assertTrue(activity.findViewById(R.id.iv_toolbar_back_icon).isEnabled());

        freshBackend();
        signIn("supervisor", "super123");
        PoDetailsActivity viewer = openPo(1);
        assertEquals(View.GONE, viewer.findViewById(R.id.btn_force_close).getVisibility());
        viewer.findViewById(R.id.btn_show_actions).performClick();
        idle();
        for (Fragment fragment : viewer.getSupportFragmentManager().getFragments()) {
            if (fragment instanceof ActionButtonsFragment) {
                assertEquals("Edit Po", ((TextView) fragment.requireView().findViewById(R.id.btn_action_1)).getText().toString());
                assertEquals(View.GONE, fragment.requireView().findViewById(R.id.btn_action_2).getVisibility());
            }
        }
    }

    @Test
    public void anApprovedOrdersAddTripOpensItsItems() {
        PoDetailsActivity details = openPo(2);
        pressAction(details, R.id.btn_action_1);
        Intent open = shadowOf(details).getNextStartedActivity();
        assertEquals(MrnItemsActivity.class.getName(), open.getComponent().getClassName());
        MrnItemsActivity activity = Robolectric.buildActivity(MrnItemsActivity.class, open).setup().get();
        RecyclerView items = activity.findViewById(R.id.recycler_po_items);

        assertEquals(1, items.getAdapter().getItemCount());
        assertEquals("TMT bar 12 mm", ((TextView) items.getChildAt(0).findViewById(R.id.tv_material_name)).getText().toString());
    }
}
