package com.gardavik.attendance;

import com.gardavik.attendance3.AttendanceImageRepository;
import com.gardavik.models.ApiResponse2;
import com.gardavik.util.DateUtils2;
import com.gardavik.util.PrefUtils;
import com.google.gson.JsonObject;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.concurrent.atomic.AtomicReference;

import backend.Backend;

import static com.gardavik.TestSupport.*;
import static org.junit.Assert.*;

/**
 * The punch the confirm screen sends (AT01, AT03) through attendance2.AttendanceViewModel; the
 * confirm screen itself joins the build with the home screen.
 */
@RunWith(RobolectricTestRunner.class)
public class CheckInTest {
    private com.gardavik.attendance2.AttendanceViewModel viewModel;
    private final AtomicReference<ApiResponse2> answer = new AtomicReference<>();

    @Before
    public void setUp() throws Exception {
        freshBackend();
        signIn("user", "user123");
        new AttendanceImageRepository(context()).clearAll();
        PrefUtils.remove(context(), "od_id");
        viewModel = new com.gardavik.attendance2.AttendanceViewModel(context());
        viewModel.getApiResponse().observeForever(answer::set);
    }

    private ApiResponse2 punch(boolean checkIn, int workType, String time) {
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
        ApiResponse2 refused = punch(false, 1, "2024-05-06T12:00:00Z");
        assertEquals(162, refused.getStatusCode());
        assertEquals("You have not checked in", refused.getMessage());

        punch(true, 1, "2024-05-06T03:30:00Z");
        assertEquals(162, punch(true, 1, "2024-05-06T04:00:00Z").getStatusCode());
        assertEquals(1, new AttendanceImageRepository(context()).getImages().size());
    }
}
