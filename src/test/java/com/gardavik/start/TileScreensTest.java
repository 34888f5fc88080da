package com.gardavik.start;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.graphics.drawable.GradientDrawable;
import android.os.Looper;
import android.view.View;
import android.widget.AutoCompleteTextView;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.recyclerview.widget.RecyclerView;

import com.gardavik.activities.AddressBookActivity;
import com.gardavik.activities.EditProfileActivity;
import com.gardavik.activities.HolidayListMainActivity;
import com.gardavik.activities.UserProfileActivity;
import com.gardavik.activities.hr.PaySlipActivity;
import com.gardavik.activities.mess.MessAdminActivity;
import com.gardavik.activities.mess.MessUserActivity;
import com.gardavik.activities.recruitment.CandidateDetailsActivity;
import com.gardavik.activities.recruitment.CandidateTrackerActivity;
import com.gardavik.cleardekho.R;
import com.google.gson.JsonObject;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.util.List;

import backend.Backend;

import static com.gardavik.TestSupport.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/**
 * The screens of the self-service tiles and the profile (on a second
 * visit too).
 */
@RunWith(RobolectricTestRunner.class)
public class TileScreensTest {
    @Before
    public void setUp() throws Exception {
        freshBackend();
        signIn("user", "user123");
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private static String rowTitle(RecyclerView list, int position) {
        return ((TextView) listRow(list, position).findViewById(R.id.tv_title)).getText().toString();
    }

    private static RecyclerView loaded(Activity activity, int count) {
        RecyclerView list = activity.findViewById(R.id.rv_items);
        waitFor(() -> list.getAdapter().getItemCount() == count);
        return list;
    }

    private static File picture(Activity activity, String name) throws Exception {
        File photo = new File(activity.getCacheDir(), name);
        try (FileOutputStream out = new FileOutputStream(photo)) {
            Bitmap.createBitmap(20, 20, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return photo;
    }

    @Test
    public void holidaysListTheNationalAndFestivalOnes() {
        HolidayListMainActivity activity = Robolectric.buildActivity(HolidayListMainActivity.class,
                HolidayListMainActivity.Companion.createIntent(context())).setup().get();
        RecyclerView list = activity.findViewById(R.id.rv_holidays);
        waitFor(() -> list.getAdapter().getItemCount() > 0);
        for (int i = 0; i < list.getAdapter().getItemCount(); i++)
            assertFalse(List.of("Sunday", "Yard Foundation Day", "Holi").contains(rowTitle(list, i)));
        assertEquals("Republic Day", rowTitle(list, 0));
    }

    private static UserProfileActivity profile() {
        UserProfileActivity activity = Robolectric.buildActivity(UserProfileActivity.class,
                UserProfileActivity.createIntent(context())).setup().get();
        waitFor(() -> !text(activity, R.id.tv_name).isEmpty());
        return activity;
    }

    /** The fill colour of a day box of the profile's week-off row. */
    private static int dayColor(UserProfileActivity activity, int day) {
        View row = listRow(activity.findViewById(R.id.rvUserProfileWeekOff), 0);
        return ((GradientDrawable) row.findViewById(day).getBackground()).getColor().getDefaultColor();
    }

    @Test
    public void profileShowsTheEmployeeAndTheWeekOffAndThePhotoFullScreen() {
        Backend.state().employee(3).addProperty("imageUrl", "http://api.example:81/files/me.png");
        profile().finish();
        UserProfileActivity activity = profile();
        assertTrue(text(activity, R.id.tv_name).startsWith("Meena"));
        assertTrue(text(activity, R.id.tv_date_of_joining).endsWith("January, 2022"));
        assertNotEquals(dayColor(activity, R.id.rlDay7), dayColor(activity, R.id.rlDay1));
        assertEquals("Site Engineer", text(activity, R.id.tv_designation));
        assertEquals("1234 5678 9012", text(activity, R.id.tv_aadhar_card));
        assertTrue(text(activity, R.id.tv_address).contains("Pune"));
        assertEquals(1, ((RecyclerView) activity.findViewById(R.id.rvUserProfileWeekOff)).getAdapter().getItemCount());
        activity.findViewById(R.id.iv_profile).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        DialogFragment photo = (DialogFragment) activity.getSupportFragmentManager().findFragmentByTag("ImagePewview");
        assertTrue(photo.getDialog().isShowing());
        assertEquals("http://api.example:81/files/me.png", photo.requireArguments().getString("PATH"));
    }

    @Test
    public void aProfileDocumentIsUploadedAndSaved() throws Exception {
        UserProfileActivity activity = Robolectric.buildActivity(UserProfileActivity.class,
                UserProfileActivity.createIntent(context())).setup().get();
        pickPanCardFromGallery(activity);
        File photo = picture(activity, "pan.png");
        shadowOf(activity).receiveResult(shadowOf(activity).getNextStartedActivityForResult().intent, Activity.RESULT_OK,
                new Intent().setData(Uri.fromFile(photo)));
        assertEquals(1, ((RecyclerView) activity.findViewById(R.id.file_recycler_view)).getAdapter().getItemCount());

        activity.findViewById(R.id.btn_Upload_Files).performClick();
        JsonObject employee = Backend.state().employee(3);
        waitFor(() -> employee.has("documents"));
        JsonObject document = employee.getAsJsonArray("documents").get(0).getAsJsonObject();
        assertEquals("2", document.get("documentTypeId").getAsString());
        assertEquals("pan.png", document.get("name").getAsString());
        assertNotNull(Backend.state().find("uploadedFiles", "id", document.get("fileId").getAsString()));
        assertTrue(activity.isFinishing());
    }

    @Test
    public void aPickedDocumentStaysWhenTheProfileReloadsOnReturn() throws Exception {
        ActivityController<UserProfileActivity> screen = Robolectric.buildActivity(UserProfileActivity.class,
                UserProfileActivity.createIntent(context())).setup();
        UserProfileActivity activity = screen.get();
        pickPanCardFromGallery(activity);
        Backend.state().employee(3).addProperty("firstName", "Mina");
        screen.pause().stop().restart();
        shadowOf(activity).receiveResult(shadowOf(activity).getNextStartedActivityForResult().intent, Activity.RESULT_OK,
                new Intent().setData(Uri.fromFile(picture(activity, "pan.png"))));
        screen.resume();
        waitFor(() -> text(activity, R.id.tv_name).startsWith("Mina"));
        assertEquals(1, ((RecyclerView) activity.findViewById(R.id.file_recycler_view)).getAdapter().getItemCount());
    }

    /** Once the profile and its document types are in, picks PAN Card and the gallery. */
    private static void pickPanCardFromGallery(UserProfileActivity activity) {
        AutoCompleteTextView type = activity.findViewById(R.id.atvDocumentType);
        waitFor(() -> type.getAdapter() != null && type.getAdapter().getCount() == 3 && !text(activity, R.id.tv_name).isEmpty());
        type.setText("PAN Card");
        type.getOnItemClickListener().onItemClick(null, null, 0, 0);
        shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.CAMERA,
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        activity.findViewById(R.id.btn_choose_file).performClick();
        shadowOf((AlertDialog) ShadowAlertDialog.getLatestDialog()).clickOnItem(1);
    }

    @Test
    public void aNewProfilePhotoIsUploadedAndSet() throws Exception {
        EditProfileActivity activity = Robolectric.buildActivity(EditProfileActivity.class,
                EditProfileActivity.createIntent(context(), null)).setup().get();
        activity.findViewById(R.id.btn_change_photo).performClick();
        shadowOf(activity).receiveResult(shadowOf(activity).getNextStartedActivityForResult().intent, Activity.RESULT_OK,
                new Intent().setData(Uri.fromFile(picture(activity, "me.png"))));
        waitFor(() -> "Profile photo updated".equals(dialogMessage()));
        assertTrue(Backend.state().employee(3).get("imageUrl").getAsString().endsWith("me.png"));
    }

    @Test
    public void payslipsAndAddressBookListTheirRows() {
        RecyclerView payslips = loaded(Robolectric.buildActivity(PaySlipActivity.class, PaySlipActivity.createIntent(context())).setup().get(), 2);
        assertEquals("December 2025", rowTitle(payslips, 0));
        RecyclerView contacts = loaded(Robolectric.buildActivity(AddressBookActivity.class, AddressBookActivity.createIntent(context())).setup().get(), 3);
        assertEquals("Asha Rao, HR Manager", rowTitle(contacts, 0));
    }

    @Test
    public void aMealIsMarkedOnceADay() {
        MessUserActivity activity = Robolectric.buildActivity(MessUserActivity.class, MessUserActivity.createIntent(context())).setup().get();
        loaded(activity, 0);
        activity.findViewById(R.id.btn_action).performClick();
        waitFor(() -> "Meal marked".equals(dialogMessage()));
        loaded(activity, 1);
        activity.findViewById(R.id.btn_action).performClick();
        waitFor(() -> "Meal already marked today".equals(dialogMessage()));
        assertEquals(1, Backend.state().list("meals").size());
    }

    @Test
    public void theMessCounterMarksAMealByEmployeeCode() {
        MessAdminActivity activity = Robolectric.buildActivity(MessAdminActivity.class, MessAdminActivity.createIntent(context())).setup().get();
        EditText code = activity.findViewById(R.id.et_input);
        code.setText("GV999");
        activity.findViewById(R.id.btn_action).performClick();
        waitFor(() -> "No employee with this code".equals(dialogMessage()));
        code.setText("GV102");
        activity.findViewById(R.id.btn_action).performClick();
        RecyclerView list = loaded(activity, 1);
        assertEquals("Ravi Menon", rowTitle(list, 0));
    }

    @Test
    public void aCandidateOpensFromTheTrackerAndTheirStatusIsUpdated() {
        CandidateTrackerActivity tracker = Robolectric.buildActivity(CandidateTrackerActivity.class,
                CandidateTrackerActivity.createIntent(context())).setup().get();
        listRow(loaded(tracker, 1), 0).performClick();
        Intent open = shadowOf(tracker).getNextStartedActivity();
        CandidateDetailsActivity details = Robolectric.buildActivity(CandidateDetailsActivity.class, open).setup().get();
        assertEquals("Technical  Scheduled", rowTitle(loaded(details, 1), 0));

        details.findViewById(R.id.btn_action).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        DialogFragment dialog = (DialogFragment) details.getSupportFragmentManager().findFragmentByTag("status");
        Spinner states = dialog.requireView().findViewById(R.id.spinner_status_type);
        waitFor(() -> states.getAdapter().getCount() == 3);
        states.setSelection(2);
        states.getOnItemSelectedListener().onItemSelected(states, null, 2, 2);
        dialog.requireView().findViewById(R.id.tv_update).performClick();
        waitFor(() -> "Interview status updated".equals(dialogMessage()));
        assertEquals("Rejected", Backend.state().find("candidates", "candidateId", "C-201").get("statusName").getAsString());
        waitFor(() -> "Technical  Rejected".equals(rowTitle(details.findViewById(R.id.rv_items), 0)));
    }
}
