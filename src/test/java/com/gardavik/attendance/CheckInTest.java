package com.gardavik.attendance;

import android.Manifest;
import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.gardavik.activities.hr.attendance.ConfirmCheckInCheckOutActivity;
import com.gardavik.activities.odexpense.UserODListActivity;
import com.gardavik.activities.odexpense.UserODSelectionActivity;
import com.gardavik.attendance3.AttendanceImageRepository;
import com.gardavik.attendance3.AttendanceTrackingRepository;
import com.gardavik.attendance3.OfflineOdRepository;
import com.gardavik.attendance3.TrackingRemainingRepository;
import com.gardavik.cleardekho.R;
import com.gardavik.constants.AppConstants;
import com.gardavik.models.ApiResponse;
import com.gardavik.services.UpdateRemainLocationTrackingService;
import com.gardavik.util.DateUtils;
import com.gardavik.util.PrefUtils;
import com.gardavik.venue.AttendanceTrackingModel;
import com.google.gson.JsonObject;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.time.Instant;
import java.util.concurrent.atomic.AtomicReference;

import backend.Backend;

import static com.gardavik.TestSupport.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/**
 * The punch the confirm screen sends through attendance2.AttendanceViewModel, and an
 * outdoor duty check-out from the duty list with its trip, whose points past the first
 * hundred go up late.
 */
@RunWith(RobolectricTestRunner.class)
public class CheckInTest {
    private com.gardavik.attendance2.AttendanceViewModel viewModel;
    private final AtomicReference<ApiResponse> answer = new AtomicReference<>();

    @Before
    public void setUp() throws Exception {
        freshBackend();
        signIn("user", "user123");
        new AttendanceImageRepository(context()).clearAll();
        PrefUtils.remove(context(), "od_id");
        viewModel = new com.gardavik.attendance2.AttendanceViewModel(context());
        viewModel.getApiResponse().observeForever(answer::set);
    }

    private ApiResponse punch(boolean checkIn, int workType, String time) {
        answer.set(null);
        viewModel.uploadVisitingFiles(checkIn, "/sdcard/3_selfie.jpg", new double[]{17.385, 78.486}, "River Bridge Site",
                workType == 2 ? "7" : "1", "Site visit", false, false, 0, false, false, null, 0.0, 0, workType, time,
                "RB-SITE", null, "1500.0", false, "", false);
        waitFor(() -> answer.get() != null);
        return answer.get();
    }

    private JsonObject lastAttendance() {
        return Backend.state().list("attendance").get(Backend.state().list("attendance").size() - 1).getAsJsonObject();
    }

    @Test
    public void officeCheckInAndOutAreRecordedWithTheirSelfies() {
        assertEquals(161, punch(true, 1, "2024-05-06T03:30:00Z").getStatusCode());
        assertEquals("RB-SITE", Backend.text(lastAttendance(), "locationId"));
        assertEquals("3_selfie.jpg", Backend.text(lastAttendance(), "imageName"));

        assertEquals(161, punch(false, 1, "2024-05-06T12:00:00Z").getStatusCode());
        assertEquals("2024-05-06T12:00:00Z", Backend.text(lastAttendance(), "checkOut"));
        assertEquals(2, new AttendanceImageRepository(context()).getImages().size());
        assertFalse(new AttendanceImageRepository(context()).getImages().get(1).isCheckIn());
    }

    @Test
    public void outdoorDutyCheckInOpensARequestThatCheckOutCloses() {
        punch(true, 2, "2024-05-06T03:30:00Z");
        String odId = PrefUtils.getString(context(), "od_id");
        JsonObject od = Backend.state().find("odRequests", "id", odId);
        assertEquals("2024-05-06 03:30:00", Backend.text(od, "checkInTime"));

        punch(false, 2, "2024-05-06T05:00:00Z");
        assertEquals("1:30", Backend.text(od, "workingHours"));
        assertEquals(1500.0, od.get("distance").getAsDouble(), 0);
    }

    @Test
    public void aPunchOutOfTurnOrTwiceIsRefused() {
        ApiResponse refused = punch(false, 1, "2024-05-06T12:00:00Z");
        assertEquals(162, refused.getStatusCode());
        assertEquals("You have not checked in", refused.getMessage());

        punch(true, 1, "2024-05-06T03:30:00Z");
        assertEquals(162, punch(true, 1, "2024-05-06T04:00:00Z").getStatusCode());
        assertEquals(1, new AttendanceImageRepository(context()).getImages().size());
    }

    @Test
    public void anOutdoorDutyCheckOutUploadsTheTripAndClosesTheDuty() throws Exception {
        new OfflineOdRepository(context()).clearAll();
        AttendanceTrackingRepository trip = new AttendanceTrackingRepository(context());
        trip.clearAll();
        post("http://api.example:81/api/payroll/v1/user/attendance/mark", new JSONObject().put("isCheckIn", true).put("workType", 2)
                .put("attendanceStatusId", "7").put("reason", "Supplier visit").put("timestamp", Instant.now().minusSeconds(60).toString().substring(0, 19) + "Z"));
        String odId = Backend.text(lastAttendance(), "outdoorDutyId");
        for (int i = 0; i < 109; i++) {
            AttendanceTrackingModel point = new AttendanceTrackingModel();
            point.setLatitude("17.39");
            point.setLongitude("78.49");
            point.setCreatedOn(DateUtils.format(System.currentTimeMillis() - 50000 + i * 100, "yyyy-MM-dd'T'HH:mm:ss.SSSZ").toString());
            trip.insertTracking(point);
        }

        UserODSelectionActivity selection = Robolectric.buildActivity(UserODSelectionActivity.class).setup().get();
        selection.findViewById(R.id.tv_my_od).performClick();
        UserODListActivity list = Robolectric.buildActivity(UserODListActivity.class, shadowOf(selection).getNextStartedActivity()).setup().get();
        waitFor(() -> list.findViewById(R.id.btn_check_out).getVisibility() == View.VISIBLE && odId.equals(PrefUtils.getString(context(), "od_id")));
        assertEquals(1, ((RecyclerView) list.findViewById(R.id.rv_od_request)).getAdapter().getItemCount());
        resetFileProvider();
        shadowOf((Application) context()).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_BACKGROUND_LOCATION);
        list.findViewById(R.id.btn_check_out).performClick();
        takePhoto(list);
        Intent confirmIntent = shadowOf(list).getNextStartedActivity();
        ConfirmCheckInCheckOutActivity confirm = Robolectric.buildActivity(ConfirmCheckInCheckOutActivity.class, confirmIntent).setup().get();
        fixAt(17.4, 78.5);
        confirm.findViewById(R.id.tv_confirm_checkin_checkout).performClick();
        waitFor(() -> "Successfully Check-Out".equals(dialogMessage()));

        assertFalse(Backend.text(Backend.state().find("odRequests", "id", odId), "checkOutTime").isEmpty());
        assertEquals(100, Backend.state().list("odTracks").size());
        assertEquals(0, trip.getRowCount());

        // The ten points past the first hundred go up late, through the uploader the check-out started.
        Intent uploader;
        do {
            uploader = shadowOf((Application) context()).getNextStartedService();
        } while (!UpdateRemainLocationTrackingService.class.getName().equals(uploader.getComponent().getClassName()));
        Robolectric.buildService(UpdateRemainLocationTrackingService.class, uploader).create().startCommand(0, 1);
        waitFor(() -> {
            fixAt(17.4, 78.5);
            return new TrackingRemainingRepository(context()).getAll().isEmpty();
        });
        assertEquals(110, Backend.state().list("odTracks").size());
        assertEquals("17.4", Backend.text(Backend.state().list("odTracks").get(109).getAsJsonObject(), "latitude"));
    }

    /** Beside a duty closed two days ago, the duty open today is the one the list keeps for the check-out. */
    @Test
    public void theListKeepsTheOpenDutyBesideAnOlderOne() throws Exception {
        for (long secondsAgo : new long[]{172800, 169200, 60})
            post("http://api.example:81/api/payroll/v1/user/attendance/mark", new JSONObject().put("isCheckIn", secondsAgo != 169200).put("workType", 2)
                    .put("attendanceStatusId", "7").put("reason", "Supplier visit").put("timestamp", Instant.now().minusSeconds(secondsAgo).toString().substring(0, 19) + "Z"));
        String odId = Backend.text(lastAttendance(), "outdoorDutyId");
        UserODSelectionActivity selection = Robolectric.buildActivity(UserODSelectionActivity.class).setup().get();
        selection.findViewById(R.id.tv_my_od).performClick();
        UserODListActivity list = Robolectric.buildActivity(UserODListActivity.class, shadowOf(selection).getNextStartedActivity()).setup().get();
        waitFor(() -> list.findViewById(R.id.btn_check_out).getVisibility() == View.VISIBLE
                && ((RecyclerView) list.findViewById(R.id.rv_od_request)).getAdapter().getItemCount() == 2);
        assertEquals(odId, PrefUtils.getString(context(), "od_id"));
    }

    /** Confirms an office check-in far from every office, once the company's location check is known. */
    private static void confirmAwayFromTheOffices(boolean locationChecked) {
        ConfirmCheckInCheckOutActivity confirm = Robolectric.buildActivity(ConfirmCheckInCheckOutActivity.class,
                ConfirmCheckInCheckOutActivity.createIntent(context(), "", 1, 1, "", "", false, 0, 0, null)).setup().get();
        fixAt(10.0, 70.0);
        waitFor(() -> PrefUtils.getBoolean(context(), PrefUtils.attendanceCheckKey) == locationChecked);
        confirm.findViewById(R.id.tv_confirm_checkin_checkout).performClick();
    }

    /**
     * Away from every office, an office check-in is refused where the company checks the
     * location, and otherwise recorded once the user forces it.
     */
    @Test
    public void anOfficeCheckInAwayFromTheOfficesIsRefusedOrForced() {
        AppConstants.attendanceType = 1;
        AppConstants.attendanceMode = 1;
        shadowOf((Application) context()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        confirmAwayFromTheOffices(true);
        waitFor(() -> "You are not available at office location".equals(dialogMessage()));

        Backend.state().list("attendanceSettings").get(0).getAsJsonObject().addProperty("attendanceCheck", false);
        confirmAwayFromTheOffices(false);
        waitFor(() -> context().getString(R.string.force_checkin).equals(dialogMessage()));
        assertEquals(0, Backend.state().list("attendance").size());
        latestDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitFor(() -> "Successfully Check-In".equals(dialogMessage()));
        assertTrue(lastAttendance().get("outsideGeofence").getAsBoolean());
    }
}
