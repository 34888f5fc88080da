package com.gardavik.requisitions;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.gardavik.activities.store.requisition.RequisitionAddActivity;
import com.gardavik.activities.store.requisition.RequisitionDetailsActivity;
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
import org.robolectric.android.controller.ActivityController;

import backend.Backend;

import static com.gardavik.TestSupport.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** Raising requisitions: the department picked on the list decides the form. */
@RunWith(RobolectricTestRunner.class)
public class RequisitionAddTest {
    private RequisitionsActivity list;
    private ActivityController<RequisitionAddActivity> screen;
    private RequisitionAddActivity activity;

    @Before
    public void setUp() throws Exception {
        freshBackend();
        signIn("admin", "admin123");
    }

    /** Opens the form of the department picked after the list's add button. */
    private void open(String department) {
        list = Robolectric.buildActivity(RequisitionsActivity.class, RequisitionsActivity.createIntent(context())).setup().get();
        list.findViewById(R.id.fab_add_requisition).performClick();
        AlertDialog picker = latestDialog();
        for (int i = 0; i < picker.getListView().getCount(); i++) {
            if (department.equals(picker.getListView().getItemAtPosition(i)))
                picker.getListView().performItemClick(null, i, 0);
        }
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        screen = Robolectric.buildActivity(RequisitionAddActivity.class, shadowOf(list).getNextStartedActivityForResult().intent).setup();
        activity = screen.get();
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

    /** A found material goes to the store. The search sheet, open over a rotation, comes back empty; closed, the search runs again. */
    @Test
    public void materialRequisitionFromTheListGoesToTheStore() {
        open("Civil");
        assertEquals("CIVIL", ((TextView) activity.findViewById(R.id.tv_toolbar_subtitle)).getText().toString());
        activity.findViewById(R.id.btn_find_material).performClick();
        waitFor(() -> activity.getSupportFragmentManager().findFragmentByTag(DeviceFilterFragment.Companion.getTag()) != null);
        activity = screen.recreate().get();
        ((DialogFragment) activity.getSupportFragmentManager().findFragmentByTag(DeviceFilterFragment.Companion.getTag())).dismiss();
        shadowOf(Looper.getMainLooper()).idle();

        find(R.id.btn_find_material, "Cement OPC 53");
        assertEquals("UltraTech", ((TextView) activity.findViewById(R.id.tv_maker)).getText().toString());
        assertEquals("Bags", ((TextView) activity.findViewById(R.id.tv_unit)).getText().toString());
        JsonObject saved = submit("40");

        assertEquals("Cement OPC 53", saved.get("itemName").getAsString());
        assertEquals(1, saved.get("departmentId").getAsInt());
        assertEquals(40, saved.get("quantity").getAsDouble(), 0);
        assertTrue(saved.get("existingItem").getAsBoolean());
    }

    /** Back on the list, which had asked for its next page, the new one is listed. */
    @Test
    public void aRaisedRequisitionIsListedOnReturn() {
        open("Civil");
        RecyclerView rows = list.findViewById(R.id.rv_requisitions);
        waitFor(() -> rows.getAdapter().getItemCount() == 2);
        rows.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        rows.layout(0, 0, 1080, 1920);
        find(R.id.btn_find_material, "Cement OPC 53");
        submit("40");
        waitFor(() -> rows.getAdapter().getItemCount() == 2);

        shadowOf(list).receiveResult(activity.getIntent(), Activity.RESULT_OK, null);
        waitFor(() -> rows.getAdapter().getItemCount() == 3);
        assertEquals("REQ-3", ((TextView) listRow(rows, 0).findViewById(R.id.tv_row_title)).getText().toString());
    }

    /** A photo taken on the form is uploaded first; the requisition holds the server's copy, listed on its details. */
    @Test
    public void anAttachedPhotoIsUploadedAndListedOnTheDetails() {
        shadowOf((Application) context()).grantPermissions(Manifest.permission.CAMERA);
        resetFileProvider();
        open("Civil");
        find(R.id.btn_find_material, "Cement OPC 53");
        activity.findViewById(R.id.iv_add_attachment).performClick();
        latestDialog().getListView().performItemClick(null, 0, 0);
        takePhoto(activity);
        ((EditText) activity.findViewById(R.id.et_quantity)).setText("40");
        activity.findViewById(R.id.btn_submit_requisition).performClick();
        waitFor(() -> Backend.state().list("storeRequisitions").size() == 3);

        JsonObject photo = Backend.state().find("storeRequisitions", "id", 3).getAsJsonArray("attachments").get(0).getAsJsonObject();
        assertEquals(Backend.state().find("uploadedFiles", "id", photo.get("fileId").getAsString()).get("url"), photo.get("url"));
        shadowOf(list).receiveResult(activity.getIntent(), Activity.RESULT_OK, null);
        RecyclerView rows = list.findViewById(R.id.rv_requisitions);
        waitFor(() -> rows.getAdapter().getItemCount() == 3);
        listRow(rows, 0).performClick();
        waitFor(() -> shadowOf(list).peekNextStartedActivityForResult() != null);
        RequisitionDetailsActivity details = Robolectric.buildActivity(RequisitionDetailsActivity.class,
                shadowOf(list).getNextStartedActivityForResult().intent).setup().get();
        assertEquals(photo.get("fileName").getAsString(),
                ((TextView) ((ViewGroup) details.findViewById(R.id.ll_attachments)).getChildAt(0)).getText().toString());
    }

    /** The list's picker leaves diesel out; the form opened with the department it reads. */
    @Test
    public void dieselRequisitionTakesTheAsset() {
        activity = Robolectric.buildActivity(RequisitionAddActivity.class, new Intent(context(), RequisitionAddActivity.class)
                .putExtra(RequisitionAddActivity.EXTRA_DEPARTMENT, DepartmentType.toFilterModel(4))).setup().get();
        find(R.id.btn_find_equipment, "Excavator EX-210");
        assertEquals("KA01AB1234", ((TextView) activity.findViewById(R.id.tv_reg_number)).getText().toString());
        assertEquals("Ltrs", ((TextView) activity.findViewById(R.id.tv_unit)).getText().toString());

        JsonObject saved = submit("120");
        assertEquals("Excavator EX-210", saved.get("itemName").getAsString());
        assertEquals("Diesel (Mech.)", saved.get("departmentName").getAsString());
    }

    @Test
    public void lubricantRequisitionTakesTheLubricant() {
        open("Lubricant (Mech.)");
        find(R.id.btn_find_part, "Hydraulic filter");
        find(R.id.btn_find_lubricant, "Hydraulic oil 68");
        assertEquals("Change lubricant", ((TextView) activity.findViewById(R.id.btn_find_lubricant)).getText().toString());

        JsonObject saved = submit("20");
        assertEquals("Hydraulic oil 68", saved.get("itemName").getAsString());
    }

    @Test
    public void equipmentRequisitionTakesTheCategory() {
        open("Equipment (Mech.)");
        find(R.id.btn_find_category, "Needle vibrator");

        JsonObject saved = submit("2");
        assertEquals("Needle vibrator", saved.get("itemName").getAsString());
        assertEquals("Equipment (Mech.)", saved.get("departmentName").getAsString());
    }

    @Test
    public void mechanicalRequisitionTakesThePart() {
        open("Parts (Mech.)");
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
        open("Civil");
        activity.findViewById(R.id.btn_submit_requisition).performClick();
        assertEquals("Please select an item to continue.", dialogMessage());

        find(R.id.btn_find_material, "TMT Bar 12mm");
        activity.findViewById(R.id.btn_submit_requisition).performClick();
        assertEquals("Please enter the quantity", ((EditText) activity.findViewById(R.id.et_quantity)).getError().toString());
        assertEquals(2, Backend.state().list("storeRequisitions").size());
    }

    @Test
    public void aRefusedRequisitionKeepsTheFormOpen() {
        open("Civil");
        find(R.id.btn_find_material, "TMT Bar 12mm");
        Backend.state().list("storeDepartments").remove(0);
        assertNull(submit("5"));

        assertEquals("Please select a valid department", dialogMessage());
        assertFalse(activity.isFinishing());
        assertTrue(activity.findViewById(R.id.btn_submit_requisition).isEnabled());
    }

    @Test
    public void aMaterialAddedOnTheFormIsSentAsNew() {
        open("Hardware, Elec. & Admin");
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
        open("Lubricant (Mech.)");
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
