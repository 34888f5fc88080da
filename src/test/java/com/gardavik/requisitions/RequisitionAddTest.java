package com.gardavik.requisitions;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.gardavik.activities.store.requisition.RequisitionAddActivity;
import com.gardavik.activities.store.requisition.RequisitionsActivity;
import com.gardavik.cleardekho.R;
import com.gardavik.constants.DepartmentType;
import com.gardavik.fragments.search.DeviceFilterFragment;
import com.google.gson.JsonObject;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import backend.Backend;

import static com.gardavik.TestSupport.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** Raising requisitions: the department picked on the list decides the form. */
@RunWith(RobolectricTestRunner.class)
public class RequisitionAddTest {
    private RequisitionAddActivity activity;

    @Before
    public void setUp() throws Exception {
        freshBackend();
        signIn("admin", "admin123");
    }

    private void open(int department) {
        Intent intent = new Intent(context(), RequisitionAddActivity.class)
                .putExtra(RequisitionAddActivity.EXTRA_DEPARTMENT, DepartmentType.toFilterModel(department));
        activity = Robolectric.buildActivity(RequisitionAddActivity.class, intent).setup().get();
    }

    /** Taps the find button and picks the named item from the search sheet. */
    private void find(int button, String item) {
        activity.findViewById(button).performClick();
        waitFor(() -> activity.getSupportFragmentManager().findFragmentByTag(DeviceFilterFragment.Companion.getTag()) != null);
        Fragment sheet = activity.getSupportFragmentManager().findFragmentByTag(DeviceFilterFragment.Companion.getTag());
        RecyclerView names = sheet.getView().findViewById(R.id.recycler_view);
        for (int i = 0; i < names.getAdapter().getItemCount(); i++) {
            TextView row = (TextView) listRow(names, i);
            if (row.getText().toString().equals(item)) {
                row.performClick();
                shadowOf(Looper.getMainLooper()).idle();
                return;
            }
        }
        fail("no " + item);
    }

    private JsonObject submit(String quantity) {
        int before = Backend.state().list("storeRequisitions").size();
        ((EditText) activity.findViewById(R.id.et_quantity)).setText(quantity);
        activity.findViewById(R.id.btn_submit_requisition).performClick();
        waitFor(() -> activity.isFinishing() || dialogMessage() != null);
        if (Backend.state().list("storeRequisitions").size() == before)
            return null;
        latestDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(activity.isFinishing());
        return Backend.state().list("storeRequisitions").get(before).getAsJsonObject();
    }

    @Test
    public void materialRequisitionFromTheListGoesToTheStore() {
        RequisitionsActivity list = Robolectric.buildActivity(RequisitionsActivity.class, RequisitionsActivity.createIntent(context())).setup().get();
        list.findViewById(R.id.fab_add_requisition).performClick();
        AlertDialog picker = latestDialog();
        picker.getListView().performItemClick(null, 0, 0);
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Intent add = shadowOf(list).getNextStartedActivityForResult().intent;
        activity = Robolectric.buildActivity(RequisitionAddActivity.class, add).setup().get();
        assertEquals("CIVIL", ((TextView) activity.findViewById(R.id.tv_toolbar_subtitle)).getText().toString());

        find(R.id.btn_find_material, "Cement OPC 53");
        assertEquals("UltraTech", ((TextView) activity.findViewById(R.id.tv_maker)).getText().toString());
        assertEquals("Bags", ((TextView) activity.findViewById(R.id.tv_unit)).getText().toString());
        JsonObject saved = submit("40");

        assertEquals("Cement OPC 53", saved.get("itemName").getAsString());
        assertEquals(1, saved.get("departmentId").getAsInt());
        assertEquals(40, saved.get("quantity").getAsDouble(), 0);
        assertTrue(saved.get("existingItem").getAsBoolean());
    }

    @Test
    public void dieselRequisitionTakesTheAsset() {
        open(4);
        find(R.id.btn_find_equipment, "Excavator EX-210");
        assertEquals("KA01AB1234", ((TextView) activity.findViewById(R.id.tv_reg_number)).getText().toString());
        assertEquals("Ltrs", ((TextView) activity.findViewById(R.id.tv_unit)).getText().toString());

        JsonObject saved = submit("120");
        assertEquals("Excavator EX-210", saved.get("itemName").getAsString());
        assertEquals("Diesel (Mech.)", saved.get("departmentName").getAsString());
    }

    @Test
    public void lubricantRequisitionTakesTheLubricant() {
        open(6);
        find(R.id.btn_find_part, "Hydraulic filter");
        find(R.id.btn_find_lubricant, "Hydraulic oil 68");
        assertEquals("Change lubricant", ((TextView) activity.findViewById(R.id.btn_find_lubricant)).getText().toString());

        JsonObject saved = submit("20");
        assertEquals("Hydraulic oil 68", saved.get("itemName").getAsString());
    }

    @Test
    public void equipmentRequisitionTakesTheCategory() {
        open(5);
        find(R.id.btn_find_category, "Needle vibrator");

        JsonObject saved = submit("2");
        assertEquals("Needle vibrator", saved.get("itemName").getAsString());
        assertEquals("Equipment (Mech.)", saved.get("departmentName").getAsString());
    }

    @Test
    public void mechanicalRequisitionTakesThePart() {
        open(2);
        find(R.id.btn_find_category, "Excavators");
        find(R.id.btn_find_equipment, "Excavator EX-210");
        assertEquals(View.GONE, activity.findViewById(R.id.ll_requisition_details).getVisibility());
        find(R.id.btn_find_part, "Bucket tooth");
        assertEquals("No(s)", ((TextView) activity.findViewById(R.id.tv_unit)).getText().toString());

        JsonObject saved = submit("4");
        assertEquals("Bucket tooth", saved.get("itemName").getAsString());
        assertEquals("Parts (Mech.)", saved.get("departmentName").getAsString());
    }

    @Test
    public void incompleteFormsAreStoppedBeforeSending() {
        open(1);
        activity.findViewById(R.id.btn_submit_requisition).performClick();
        assertEquals("Please select an item to continue.", dialogMessage());

        find(R.id.btn_find_material, "TMT Bar 12mm");
        activity.findViewById(R.id.btn_submit_requisition).performClick();
        assertEquals("Please enter the quantity", ((EditText) activity.findViewById(R.id.et_quantity)).getError().toString());
        assertEquals(2, Backend.state().list("storeRequisitions").size());
    }

    @Test
    public void aRefusedRequisitionKeepsTheFormOpen() {
        open(9);
        find(R.id.btn_find_material, "TMT Bar 12mm");
        assertNull(submit("5"));

        assertEquals("Please select a valid department", dialogMessage());
        assertFalse(activity.isFinishing());
        assertTrue(activity.findViewById(R.id.btn_submit_requisition).isEnabled());
    }

    @Test
    public void aMaterialAddedOnTheFormIsSentAsNew() {
        open(3);
        activity.findViewById(R.id.btn_add_material).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        View dialog = activity.getSupportFragmentManager().findFragmentByTag(
                com.gardavik.fragments.requisition.MaterialRequisitionFragment.TAG).getView();
        ((EditText) dialog.findViewById(R.id.et_item_name)).setText("Cable tray 100mm");
        ((EditText) dialog.findViewById(R.id.et_item_maker)).setText("Legrand");
        dialog.findViewById(R.id.btn_save_item).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("Cable tray 100mm", ((TextView) activity.findViewById(R.id.tv_material_name)).getText().toString());

        JsonObject saved = submit("12");
        assertEquals("Cable tray 100mm", saved.get("itemName").getAsString());
        assertFalse(saved.get("existingItem").getAsBoolean());
    }

    @Test
    public void theSearchSheetNarrowsByName() {
        open(6);
        activity.findViewById(R.id.btn_find_lubricant).performClick();
        waitFor(() -> activity.getSupportFragmentManager().findFragmentByTag(DeviceFilterFragment.Companion.getTag()) != null);
        View sheet = activity.getSupportFragmentManager().findFragmentByTag(DeviceFilterFragment.Companion.getTag()).getView();
        RecyclerView names = sheet.findViewById(R.id.recycler_view);
        assertEquals(2, names.getAdapter().getItemCount());

        ((EditText) sheet.findViewById(R.id.et_search_input)).setText("  ENGINE ");
        waitFor(() -> names.getAdapter().getItemCount() == 1);
        assertEquals("Engine oil 15W-40", ((TextView) listRow(names, 0)).getText().toString());
    }
}
