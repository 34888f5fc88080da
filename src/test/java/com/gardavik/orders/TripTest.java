package com.gardavik.orders;

import android.app.Activity;
import android.app.Dialog;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.gardavik.activities.store.mrn.AddMrnActivity;
import com.gardavik.activities.store.mrn.SuppliersActivity;
import com.gardavik.activities.store.trip.AddQRTripActivity;
import com.gardavik.activities.store.trip.AddSupplierTripActivity;
import com.gardavik.cleardekho.R;
import com.gardavik.network.ApiClient;
import com.google.gson.JsonObject;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;

import backend.Backend;

import static com.gardavik.TestSupport.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/**
 * Supplier trips: a supplier, order and chainage picked, the trip sent with its QR code, the QR
 * scanned at the site and the material receipt (MRN) recorded against it.
 */
@RunWith(RobolectricTestRunner.class)
public class TripTest {

    @Before
    public void setUp() throws Exception {
        freshBackend();
        signIn("supervisor", "super123");
    }

    private static void set(Activity activity, int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /** Picks the only supplier, its order and the first chainage, and proceeds. */
    private static SuppliersActivity pickTripTarget() {
        SuppliersActivity activity = Robolectric.buildActivity(SuppliersActivity.class,
                SuppliersActivity.createIntent(context())).setup().get();
        RecyclerView suppliers = activity.findViewById(R.id.rv_suppliers);
        waitFor(() -> suppliers.getAdapter().getItemCount() == 1);
        listRow(suppliers, 0).performClick();
        listRow(activity.findViewById(R.id.rv_pos), 0).performClick();
        RecyclerView chainages = activity.findViewById(R.id.rv_chainages);
        assertEquals(2, chainages.getAdapter().getItemCount());
        listRow(chainages, 0).performClick();
        pressAction(activity, R.id.btn_action_1);
        return activity;
    }

    private static void createTrip() throws Exception {
        JSONObject answer = post(ApiClient.DEFAULT_URL, new JSONObject().put("REQUEST_TYPE_SENT", "ADD_SUPPLIER_TRIP")
                .put("po_id", 2).put("supplier_id", 2).put("chainage_id", 1).put("material_id", 502).put("quantity", 8)
                .put("vehicle_no", "MH14XY4321").put("driver_name", "Ganesh"));
        assertEquals(200, answer.getInt("status"));
    }

    private static AddQRTripActivity scan(String code) {
        AddQRTripActivity activity = Robolectric.buildActivity(AddQRTripActivity.class,
                AddQRTripActivity.createIntent(context())).setup().get();
        Intent scanner = shadowOf(activity).getNextStartedActivityForResult().intent;
        shadowOf(activity).receiveResult(scanner, Activity.RESULT_OK, new Intent().putExtra("SCAN_RESULT", code));
        return activity;
    }

    @Test
    public void suppliersLeadToTheTripScreenWithTheOrderAndChainagePicked() {
        SuppliersActivity activity = pickTripTarget();

        assertEquals(AddSupplierTripActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        assertEquals("Ch 0+000 to 2+500", text(activity, R.id.tv_chainages_selection));
        assertEquals("PO/NY/002", text(activity, R.id.tv_pos_selection));
    }

    @Test
    public void proceedingNeedsAChainage() {
        SuppliersActivity activity = Robolectric.buildActivity(SuppliersActivity.class,
                SuppliersActivity.createIntent(context())).setup().get();
        RecyclerView suppliers = activity.findViewById(R.id.rv_suppliers);
        waitFor(() -> suppliers.getAdapter().getItemCount() == 1);
        listRow(suppliers, 0).performClick();
        listRow(activity.findViewById(R.id.rv_pos), 0).performClick();
        pressAction(activity, R.id.btn_action_1);

        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void addTripSendsTheTruckAndShowsItsQrCode() {
        Intent intent = shadowOf(pickTripTarget()).getNextStartedActivity();
        AddSupplierTripActivity activity = Robolectric.buildActivity(AddSupplierTripActivity.class, intent).setup().get();
        set(activity, R.id.et_trip_quantity, "10");
        set(activity, R.id.et_trip_vehicle_no, "MH14XY4321");
        set(activity, R.id.et_trip_driver_name, "Ganesh");
        activity.findViewById(R.id.btn_create_trip).performClick();
        waitFor(() -> text(activity, R.id.tv_trip_code).equals("TRIP-1"));

        JsonObject trip = Backend.state().find("trips", "code", "TRIP-1");
        assertEquals(10, trip.get("quantity").getAsDouble(), 0);
        assertEquals(502, trip.get("materialId").getAsInt());
        assertNotNull(((ImageView) activity.findViewById(R.id.iv_trip_qr)).getDrawable());
    }

    @Test
    public void aTripNeedsAQuantityWithinTheOrderAndAVehicle() {
        Intent intent = shadowOf(pickTripTarget()).getNextStartedActivity();
        AddSupplierTripActivity activity = Robolectric.buildActivity(AddSupplierTripActivity.class, intent).setup().get();
        set(activity, R.id.et_trip_quantity, "25");
        activity.findViewById(R.id.btn_create_trip).performClick();
        assertEquals("Quantity cannot exceed the quantity ordered.", ((EditText) activity.findViewById(R.id.et_trip_quantity)).getError().toString());

        set(activity, R.id.et_trip_quantity, "5");
        activity.findViewById(R.id.btn_create_trip).performClick();
        assertEquals("Please enter the vehicle number.", ((EditText) activity.findViewById(R.id.et_trip_vehicle_no)).getError().toString());
        assertEquals(0, Backend.state().list("trips").size());
    }

    @Test
    public void scanningATripQrShowsTheTrip() throws Exception {
        createTrip();
        AddQRTripActivity activity = scan("TRIP-1");
        waitFor(() -> text(activity, R.id.tv_trip_details).startsWith("Trip TRIP-1"));

        assertTrue(text(activity, R.id.tv_trip_details).contains("Material: TMT bar 12 mm × 8"));
        assertEquals(View.VISIBLE, activity.findViewById(R.id.btn_add_mrn).getVisibility());
    }

    @Test
    public void anUnknownQrIsRefused() {
        AddQRTripActivity activity = scan("TRIP-99");
        waitFor(() -> dialogMessage() != null);

        assertEquals("No trip found for this QR code.", dialogMessage());
        assertEquals(View.GONE, activity.findViewById(R.id.btn_add_mrn).getVisibility());
    }

    private static void pickDate(Activity activity, int button, int day) {
        activity.findViewById(button).performClick();
        DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        picker.updateDate(2025, 0, day);
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
    }

    /** Opens the MRN of the scanned trip and fills its form, a bill photo attached. */
    private static AddMrnActivity fillMrn(AddQRTripActivity trip) throws Exception {
        waitFor(() -> trip.findViewById(R.id.btn_add_mrn).getVisibility() == View.VISIBLE);
        trip.findViewById(R.id.btn_add_mrn).performClick();
        AddMrnActivity activity = Robolectric.buildActivity(AddMrnActivity.class,
                shadowOf(trip).getNextStartedActivityForResult().intent).setup().get();
        set(activity, R.id.et_mrn_bill_no, "B-778");
        pickDate(activity, R.id.btn_mrn_bill_date, 14);
        set(activity, R.id.et_mrn_truck_no, "MH14XY4321");
        set(activity, R.id.et_mrn_transporter_name, "Sai Roadways");
        set(activity, R.id.et_mrn_inward_no, "IN-12");
        pickDate(activity, R.id.btn_mrn_inward_date, 15);
        set(activity, R.id.et_mrn_freight, "1000");
        set(activity, R.id.et_mrn_freight_gst, "18");
        File bill = new File(context().getCacheDir(), "bill.jpg");
        try (FileOutputStream out = new FileOutputStream(bill)) {
            out.write(new byte[]{1, 2, 3});
        }
        activity.onRequestPermissionsResult(10, new String[0], new int[]{PackageManager.PERMISSION_GRANTED});
        shadowOf(activity).receiveResult(shadowOf(activity).getNextStartedActivityForResult().intent,
                Activity.RESULT_OK, new Intent().setData(Uri.fromFile(bill)));
        return activity;
    }

    /** Opens the item dialog of the receipt and types the quantity received. */
    private static Dialog editItem(AddMrnActivity activity, String received) {
        activity.findViewById(R.id.btn_edit_changes).performClick();
        Dialog item = ShadowDialog.getLatestDialog();
        ((EditText) item.findViewById(R.id.et_mrn_item_receivedQ)).setText(received);
        return item;
    }

    private static JsonObject mrnData() {
        return Backend.state().find("mrns", "mrnNo", "MRN-1").getAsJsonObject("data");
    }

    @Test
    public void anMrnRecordsTheTripsReceiptWithItsFiles() throws Exception {
        createTrip();
        AddQRTripActivity trip = scan("TRIP-1");
        AddMrnActivity activity = fillMrn(trip);
        assertEquals("1180", text(activity, R.id.tv_mrn_freight_after_gst));
        assertEquals("TMT bar 12 mm", text(activity, R.id.tv_item_name));
        Dialog item = editItem(activity, "7.5");
        assertEquals("TMT bar 12 mm", ((TextView) item.findViewById(R.id.tv_mrn_item_name)).getText().toString());
        ((EditText) item.findViewById(R.id.et_mrn_item_acceptedQ)).setText("7");
        ((EditText) item.findViewById(R.id.et_mrn_item_remark)).setText("Two bars bent");
        item.findViewById(R.id.btn_save_changes).performClick();
        assertEquals("7.5", text(activity, R.id.tv_item_quantity_received));
        activity.findViewById(R.id.btn_submit_mrn).performClick();
        waitFor(() -> "MRN-1 created".equals(dialogMessage()));

        JsonObject mrn = Backend.state().find("mrns", "mrnNo", "MRN-1");
        assertEquals("B-778", mrnData().get("bill_no").getAsString());
        assertEquals("2025-01-15", mrnData().get("inward_date").getAsString());
        assertEquals(7.5, mrnData().getAsJsonArray("received_quantity").get(0).getAsDouble(), 0);
        assertEquals(7, mrnData().getAsJsonArray("accepted_quantity").get(0).getAsDouble(), 0);
        assertEquals("Two bars bent", mrnData().getAsJsonArray("remark").get(0).getAsString());
        assertEquals("2", mrnData().get("supplier_id").getAsString());
        assertEquals(1, mrn.getAsJsonArray("files").size());
        latestDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        shadowOf(trip).receiveResult(new Intent(trip, AddMrnActivity.class), Activity.RESULT_OK, null);
        waitFor(() -> text(trip, R.id.tv_trip_details).endsWith("Received: MRN-1"));
        assertEquals(View.GONE, trip.findViewById(R.id.btn_add_mrn).getVisibility());
    }

    @Test
    public void anMrnAcceptedInFullIsTaken() throws Exception {
        createTrip();
        AddMrnActivity activity = fillMrn(scan("TRIP-1"));
        Dialog item = editItem(activity, "8");
        assertNull(((EditText) item.findViewById(R.id.et_mrn_item_acceptedQ)).getError());
        item.findViewById(R.id.btn_save_changes).performClick();
        activity.findViewById(R.id.btn_submit_mrn).performClick();
        waitFor(() -> "MRN-1 created".equals(dialogMessage()));

        assertEquals(8, mrnData().getAsJsonArray("accepted_quantity").get(0).getAsDouble(), 0);
    }

    @Test
    public void anMrnNeedsItsFieldsAndOneOnlyPerTrip() throws Exception {
        createTrip();
        AddQRTripActivity trip = scan("TRIP-1");
        waitFor(() -> trip.findViewById(R.id.btn_add_mrn).getVisibility() == View.VISIBLE);
        trip.findViewById(R.id.btn_add_mrn).performClick();
        AddMrnActivity empty = Robolectric.buildActivity(AddMrnActivity.class,
                shadowOf(trip).getNextStartedActivityForResult().intent).setup().get();
        empty.findViewById(R.id.btn_submit_mrn).performClick();
        assertEquals("Please add bill number.", dialogMessage());

        AddMrnActivity activity = fillMrn(trip);
        Backend.state().find("trips", "code", "TRIP-1").addProperty("mrnNo", "MRN-7");
        activity.findViewById(R.id.btn_submit_mrn).performClick();
        waitFor(() -> dialogMessage() != null && dialogMessage().startsWith("The material"));

        assertEquals("The material of this trip is already received (MRN-7).", dialogMessage());
        assertTrue(activity.findViewById(R.id.btn_submit_mrn).isEnabled());
        assertEquals(0, Backend.state().list("mrns").size());
    }
}
