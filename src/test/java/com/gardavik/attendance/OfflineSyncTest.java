package com.gardavik.attendance;

import android.os.Looper;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.gardavik.activities.HomeActivity;
import com.gardavik.activities.hr.attendance.AttendanceSyncActivity;
import com.gardavik.activities.hr.attendance.ViewAttendanceListActivity;
import com.gardavik.attendance3.AttendanceImageRepository;
import com.gardavik.attendance3.OfflineOdRepository;
import com.gardavik.cleardekho.R;
import com.gardavik.constants.AppConstants;
import com.gardavik.converter.DataConverter;
import com.gardavik.model.AttendanceImageModel;
import com.gardavik.model.attendance.AttendanceRecord2;
import com.gardavik.models.AttendanceObject;
import com.gardavik.util.PrefUtils;
import com.google.gson.JsonObject;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.time.Instant;
import java.util.Calendar;
import java.util.TimeZone;

import backend.Backend;

import static com.gardavik.TestSupport.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/**
 * The offline queue: its list, its sync, the selfie upload and the closing of a
 * check-in left open from an earlier day, which is sent dated on its day and then shows in its month.
 */
@RunWith(RobolectricTestRunner.class)
public class OfflineSyncTest {
    private OfflineOdRepository store;

    @Before
    public void setUp() throws Exception {
        freshBackend();
        signIn("user", "user123");
        store = new OfflineOdRepository(context());
        store.clearAll();
        new AttendanceImageRepository(context()).clearAll();
        AppConstants.syncRunning = false;
        PrefUtils.remove(context(), PrefUtils.PREFS_TEMP_ID);
        PrefUtils.remove(context(), "od_id");
    }

    /** The offline store outlives the test: the next one, of any class, starts with an empty queue. */
    @After
    public void tearDown() {
        store.clearAll();
    }

    private static String punch(boolean checkIn, int workType, String time) {
        return new DataConverter().toJson(new AttendanceObject(checkIn, "", new double[]{17.385, 78.486}, "River Bridge Site",
                workType == 2 ? "7" : "1", "Client visit", false, false, 0, false, false, null, 0.0, workType, time, "", ""));
    }

    private void queue(boolean outdoorDuty, int odId, String open, String close) {
        AttendanceRecord2 record = new AttendanceRecord2();
        record.setOutdoorDuty(outdoorDuty);
        record.setOdId(odId);
        record.setOpenAttendance(open);
        record.setCloseAttendance(close);
        record.setTotalDistance("2500.0");
        store.insertOd(record);
    }

    @Test
    public void waitingPunchesAreListedByDayAndTime() {
        queue(false, 0, punch(true, 1, "2024-05-06T09:15:00Z"), null);
        AttendanceSyncActivity activity = Robolectric.buildActivity(AttendanceSyncActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();

        RecyclerView list = activity.findViewById(R.id.rv_records);
        list.measure(0, 0);
        list.layout(0, 0, 1000, 1000);
        assertEquals(1, list.getAdapter().getItemCount());
        assertEquals("06", ((TextView) list.getChildAt(0).findViewById(R.id.tvDate)).getText().toString());
        assertEquals("09:15", ((TextView) list.getChildAt(0).findViewById(R.id.tvInDate)).getText().toString());
    }

    @Test
    public void syncSendsTheQueuedOutdoorDutyAndEmptiesTheQueue() {
        queue(true, 0, punch(true, 2, "2024-05-06T03:30:00Z"), punch(false, 2, "2024-05-06T06:00:00Z"));
        AttendanceSyncActivity activity = Robolectric.buildActivity(AttendanceSyncActivity.class).setup().get();

        activity.findViewById(R.id.btn_sync).performClick();
        waitFor(() -> store.getCount() == 0);

        JsonObject record = Backend.state().list("attendance").get(0).getAsJsonObject();
        assertEquals("2024-05-06T03:30:00Z", Backend.text(record, "checkIn"));
        assertEquals("2024-05-06T06:00:00Z", Backend.text(record, "checkOut"));
        JsonObject od = Backend.state().find("odRequests", "id", Backend.text(record, "outdoorDutyId"));
        assertEquals("2:30", Backend.text(od, "workingHours"));
        assertFalse(AppConstants.syncRunning);
    }

    @Test
    public void aPunchTheServerRefusesStaysQueued() {
        queue(true, 0, null, punch(false, 2, "2024-05-06T06:00:00Z"));
        AttendanceSyncActivity activity = Robolectric.buildActivity(AttendanceSyncActivity.class).setup().get();

        activity.findViewById(R.id.btn_sync).performClick();
        waitFor(() -> !AppConstants.syncRunning);

        assertEquals(1, store.getCount());
        assertEquals(0, Backend.state().list("attendance").size());
    }

    @Test
    public void aQueuedCheckOutWithAnEmptyTrackIsSent() throws Exception {
        post("http://api.example:81/api/payroll/v1/user/attendance/mark", new org.json.JSONObject()
                .put("isCheckIn", true).put("workType", 1).put("timestamp", "2024-05-06T03:30:00Z"));
        queue(false, -1, null, punch(false, 1, "2024-05-06T06:00:00Z"));
        AttendanceRecord2 record = store.getAll().get(0);
        record.setTrackingData("[]");
        store.insertOd(record);
        AttendanceSyncActivity activity = Robolectric.buildActivity(AttendanceSyncActivity.class).setup().get();

        activity.findViewById(R.id.btn_sync).performClick();
        waitFor(() -> store.getCount() == 0);
        assertEquals("2024-05-06T06:00:00Z", Backend.text(Backend.state().list("attendance").get(0).getAsJsonObject(), "checkOut"));
    }

    @Test
    public void queuedSelfiesAreUploadedToTheirAttendance() throws Exception {
        post("http://api.example:81/api/payroll/v1/user/attendance/mark", new org.json.JSONObject()
                .put("isCheckIn", true).put("workType", 1).put("timestamp", Instant.now().toString().substring(0, 19) + "Z"));
        File photo = new File(context().getCacheDir(), "3_selfie.jpg");
        try (FileOutputStream out = new FileOutputStream(photo)) {
            out.write(new byte[]{1, 2, 3});
        }
        AttendanceImageModel image = new AttendanceImageModel();
        image.setCheckIn(true);
        image.setRecordId(1);
        image.setFilePath(photo.getAbsolutePath());
        AttendanceImageRepository images = new AttendanceImageRepository(context());
        images.insertImage(image);

        Robolectric.buildActivity(HomeActivity.class).setup().pause().stop().restart();
        waitFor(() -> images.getImages().isEmpty());

        assertEquals("3_selfie.jpg", Backend.text(Backend.state().list("attendance").get(0).getAsJsonObject(), "imageIn"));
    }

    @Test
    public void aCheckInLeftOpenFromYesterdayIsClosedOnItsDayWhenHomeOpens() throws Exception {
        Instant yesterday = Instant.now().minus(Duration.ofDays(1));
        post("http://api.example:81/api/payroll/v1/user/attendance/mark", new org.json.JSONObject()
                .put("isCheckIn", true).put("workType", 1).put("timestamp", yesterday.toString().substring(0, 19) + "Z"));
        Robolectric.buildActivity(HomeActivity.class).setup();
        String day = new java.text.SimpleDateFormat("yyyy-MM-dd", java.util.Locale.US).format(java.util.Date.from(yesterday));
        waitFor(() -> day.equals(Backend.text(Backend.state().list("attendance").get(0).getAsJsonObject(), "checkOut")));
        waitFor(() -> store.getCount() == 0);

        ViewAttendanceListActivity month = Robolectric.buildActivity(ViewAttendanceListActivity.class).setup().get();
        Calendar then = Calendar.getInstance(TimeZone.getTimeZone("UTC"));
        then.setTime(java.util.Date.from(yesterday));
        AttendanceMonthTest.pickMonth(month, then.get(Calendar.YEAR), then.get(Calendar.MONTH));
        waitFor(() -> month.getAttendanceList().size() == 1);
    }

    @Test
    public void aCheckInLeftOpenOnThisDayLastMonthIsClosedOnItsDay() throws Exception {
        Instant lastMonth = Instant.now().atZone(java.time.ZoneOffset.UTC).minusMonths(1).toInstant();
        post("http://api.example:81/api/payroll/v1/user/attendance/mark", new org.json.JSONObject()
                .put("isCheckIn", true).put("workType", 1).put("timestamp", lastMonth.toString().substring(0, 19) + "Z"));
        Robolectric.buildActivity(HomeActivity.class).setup();
        String day = new java.text.SimpleDateFormat("yyyy-MM-dd", java.util.Locale.US).format(java.util.Date.from(lastMonth));
        waitFor(() -> day.equals(Backend.text(Backend.state().list("attendance").get(0).getAsJsonObject(), "checkOut")));
    }
}
