package com.gardavik.expense;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.graphics.Bitmap;
import android.os.Environment;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import com.gardavik.activities.hr.attendance.ConfirmCheckInCheckOutActivity;
import com.gardavik.activities.odexpense.AddODDetailsActivity;
import com.gardavik.attendance3.OfflineOdRepository;
import com.gardavik.cleardekho.R;
import com.gardavik.constants.AppConstants;
import com.gardavik.models.odexpense.ODDetails;
import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.FileOutputStream;
import java.io.OutputStream;

import backend.Backend;

import static com.gardavik.TestSupport.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h800dp")
public class OdDetailsTest {

    @Before
    public void setUp() throws Exception {
        freshBackend();
        Backend.state().list("odRequests").add(Backend.obj("id", "9001", "empId", 103, "name", "Meena Das",
                "status", "Pending", "appliedDate", "2025-01-20"));
        signIn("user", "user123");
    }

    private static JsonObject od() {
        return Backend.state().find("odRequests", "id", "9001");
    }

    private static AddODDetailsActivity open(ODDetails details, boolean editable) {
        return Robolectric.buildActivity(AddODDetailsActivity.class, AddODDetailsActivity.Companion.createIntent(context(),
                2, "9001", details, editable, details != null)).setup().get();
    }

    private static void type(Activity activity, int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private static void fill(AddODDetailsActivity activity) {
        type(activity, R.id.et_client_name, "Acme Cements");
        type(activity, R.id.et_contact_person, "R. Iyer");
        type(activity, R.id.et_phone_no, "9000012345");
        type(activity, R.id.et_reason_of_visit, "Supply terms");
        type(activity, R.id.et_discussion_of_summary, "Agreed on rates");
        ((android.widget.Spinner) activity.findViewById(R.id.spinner_place_of_visit)).setSelection(2);
        ((TextView) activity.findViewById(R.id.tv_date)).setText("20/01/2025");
        ((TextView) activity.findViewById(R.id.tv_time)).setText("11:30");
        waitFor(() -> true);
    }

    @Test
    public void userRecordsTheVisit() throws Exception {
        AddODDetailsActivity activity = open(null, false);
        fill(activity);
        activity.findViewById(R.id.btn_add_details).performClick();
        waitFor(activity::isFinishing);

        JsonObject details = od().getAsJsonObject("odDetails");
        assertEquals("Acme Cements", details.get("clientName").getAsString());
        assertEquals("Visit", details.get("visitMode").getAsString());
        assertEquals("Client Office", details.get("placeOfVisit").getAsString());
        assertTrue(details.get("visitTimestamp").getAsString().startsWith("2025-01-20T11:30"));
        assertEquals(0, details.getAsJsonArray("visitingFiles").size());
    }

    /** Details filed in the check-in screen's box go with the duty's check-in, their card uploaded. */
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void detailsFiledAtCheckInReachTheDutyWithTheirCardAndTime() throws Exception {
        resetFileProvider();
        new OfflineOdRepository(context()).clearAll();
        shadowOf((Application) context()).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_BACKGROUND_LOCATION);
        AppConstants.attendanceType = 2;
        AppConstants.attendanceMode = 1;
        ConfirmCheckInCheckOutActivity confirm = Robolectric.buildActivity(ConfirmCheckInCheckOutActivity.class,
                ConfirmCheckInCheckOutActivity.createIntent(context(), "", 2, 1, "", "", true, 0, 0, null)).setup().get();
        ((CheckBox) confirm.findViewById(R.id.checkbox_submit_details)).setChecked(true);
        ShadowActivity.IntentForResult asked = shadowOf(confirm).getNextStartedActivityForResult();
        AddODDetailsActivity form = Robolectric.buildActivity(AddODDetailsActivity.class, asked.intent).setup().get();
        fill(form);
        form.findViewById(R.id.iv_add_card_visit).performClick();
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
        try (OutputStream out = new FileOutputStream(form.getExternalFilesDir(Environment.DIRECTORY_PICTURES).listFiles()[0])) {
            Bitmap.createBitmap(20, 20, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        takePhoto(form);
        form.findViewById(R.id.btn_add_details).performClick();
        shadowOf(confirm).receiveResult(asked.intent, shadowOf(form).getResultCode(), shadowOf(form).getResultIntent());
        confirm.findViewById(R.id.tv_confirm_checkin_checkout).performClick();
        waitFor(() -> "Successfully Check-In".equals(dialogMessage()));

        JsonArray duties = Backend.state().list("odRequests");
        JsonObject filed = duties.get(duties.size() - 1).getAsJsonObject().getAsJsonObject("odDetails");
        String card = filed.getAsJsonArray("visitingFiles").get(0).getAsJsonObject().get("url").getAsString();
        assertTrue(card, card.startsWith("http://api.example:81/api/hrm_master/files/"));
        AddODDetailsActivity shown = open(new Gson().fromJson(filed, ODDetails.class), false);
        assertEquals("20/01/2025", text(shown, R.id.tv_date));
        assertEquals("11:30", text(shown, R.id.tv_time));
    }

    private ODDetails saved() {
        AddODDetailsActivity first = open(null, false);
        fill(first);
        first.findViewById(R.id.btn_add_details).performClick();
        waitFor(first::isFinishing);
        JsonObject details = od().getAsJsonObject("odDetails");
        details.getAsJsonArray("visitingFiles").add(Backend.obj("fileId", 1, "fileName", "taxi.jpg", "url", "http://api.example:81/x/taxi.jpg"));
        return new Gson().fromJson(details.toString(), ODDetails.class);
    }

    @Test
    public void userEditsTheDetailsAndKeepsTheCard() throws Exception {
        AddODDetailsActivity activity = open(saved(), true);
        assertEquals(View.GONE, activity.findViewById(R.id.btn_add_details).getVisibility());
        activity.findViewById(R.id.iv_edit).performClick();
        type(activity, R.id.et_client_name, "Acme Cements Ltd");
        activity.findViewById(R.id.btn_add_details).performClick();
        waitFor(activity::isFinishing);

        JsonObject details = od().getAsJsonObject("odDetails");
        assertEquals("Acme Cements Ltd", details.get("clientName").getAsString());
        assertEquals("taxi.jpg", details.getAsJsonArray("visitingFiles").get(0).getAsJsonObject().get("fileName").getAsString());
    }

    @Test
    public void approvedDetailsOpenReadOnly() throws Exception {
        AddODDetailsActivity activity = open(saved(), false);

        assertEquals("Acme Cements", text(activity, R.id.et_client_name));
        assertEquals("20/01/2025", text(activity, R.id.tv_date));
        assertEquals("11:30", text(activity, R.id.tv_time));
        assertEquals(View.GONE, activity.findViewById(R.id.iv_edit).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.btn_add_details).getVisibility());
        assertFalse(activity.findViewById(R.id.et_client_name).isFocusable());
    }

    @Test
    public void missingFieldsAreAskedForAndARefusalIsShown() throws Exception {
        AddODDetailsActivity activity = open(null, false);
        activity.findViewById(R.id.btn_add_details).performClick();
        assertEquals("Please enter client name", ShadowToast.getTextOfLatestToast());
        fill(activity);
        type(activity, R.id.et_discussion_of_summary, "");
        activity.findViewById(R.id.btn_add_details).performClick();
        assertEquals("Please enter discussion summary", ShadowToast.getTextOfLatestToast());

        od().addProperty("status", "Approved");
        type(activity, R.id.et_discussion_of_summary, "Agreed");
        activity.findViewById(R.id.btn_add_details).performClick();
        waitFor(() -> "OD request is no longer pending".equals(dialogMessage()));
        assertFalse(od().has("odDetails"));
    }
}
