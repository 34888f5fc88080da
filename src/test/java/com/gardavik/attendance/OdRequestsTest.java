package com.gardavik.attendance;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.gardavik.activities.HomeActivity;
import com.gardavik.activities.hr.attendance.ODRequestDetailsActivity;
import com.gardavik.activities.hr.attendance.ODRequestDetailsForApproverActivity;
import com.gardavik.activities.hr.attendance.ODStatusActivity;
import com.gardavik.attendance3.AttendanceImageRepository;
import com.gardavik.attendance3.OfflineOdRepository;
import com.gardavik.cleardekho.R;
import com.gardavik.models.ApiResponse;
import com.gardavik.models.hr.OdRequest;
import com.google.gson.Gson;
import com.google.gson.JsonObject;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.fakes.RoboMenuItem;

import java.io.File;
import java.io.FileOutputStream;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;
import java.util.concurrent.atomic.AtomicReference;

import backend.Backend;

import static com.gardavik.TestSupport.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** Outdoor duty requests: the user's list and one request; an approver's decision. */
@RunWith(RobolectricTestRunner.class)
public class OdRequestsTest {
    private static final String MARK = "http://api.example:81/api/payroll/v1/user/attendance/mark";

    @Before
    public void setUp() {
        freshBackend();
    }

    private static String now(long offsetMillis) {
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'Z'", Locale.US);
        format.setTimeZone(TimeZone.getTimeZone("UTC"));
        return format.format(new Date(System.currentTimeMillis() + offsetMillis));
    }

    private static RecyclerView laidOut(RecyclerView list) {
        shadowOf(Looper.getMainLooper()).idle();
        list.measure(0, 0);
        list.layout(0, 0, 1000, 2000);
        return list;
    }

    @Test
    public void myOdRequestsOfTheMonthOpenOneByOne() throws Exception {
        signIn("user", "user123");
        post(MARK, new JSONObject().put("isCheckIn", true).put("workType", 2).put("timestamp", now(-7200000)).put("reason", "Vendor meeting"));
        ODStatusActivity activity = Robolectric.buildActivity(ODStatusActivity.class).setup().get();
        RecyclerView list = activity.findViewById(R.id.rv_od_status);
        waitFor(() -> list.getAdapter().getItemCount() == 2);

        laidOut(list).getChildAt(1).performClick();
        Intent opened = shadowOf(activity).getNextStartedActivity();
        assertEquals(ODRequestDetailsActivity.class.getName(), opened.getComponent().getClassName());
        ODRequestDetailsActivity details = Robolectric.buildActivity(ODRequestDetailsActivity.class, opened).setup().get();
        assertEquals("Meena Das", ((TextView) details.findViewById(R.id.tv_name)).getText().toString());
        assertEquals("Vendor meeting", ((TextView) details.findViewById(R.id.tv_check_in_reason)).getText().toString());
        assertEquals("Pending", ((TextView) details.findViewById(R.id.tv_working_hour_title)).getText().toString());

        activity.onMenuItemClick(new RoboMenuItem(R.id.item_approved));
        waitFor(() -> list.getAdapter().getItemCount() == 0);
    }

    private ODRequestDetailsForApproverActivity openSeededRequest() {
        JsonObject od = Backend.state().find("odRequests", "id", "501");
        OdRequest request = new Gson().fromJson(od, OdRequest.class);
        return Robolectric.buildActivity(ODRequestDetailsForApproverActivity.class,
                ODRequestDetailsForApproverActivity.createIntent(context(), request)).setup().get();
    }

    private static void confirm() {
        latestDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
    }

    @Test
    public void anApproverApprovesAPendingRequest() throws Exception {
        signIn("supervisor", "super123");
        ODRequestDetailsForApproverActivity activity = openSeededRequest();
        assertEquals("Working Hours(8 hrs 30 mins)", ((TextView) activity.findViewById(R.id.tv_working_hour_title)).getText().toString());

        activity.findViewById(R.id.tv_approve).performClick();
        confirm();
        waitFor(() -> "OD Request has been approved.".equals(dialogMessage()));

        JsonObject od = Backend.state().find("odRequests", "id", "501");
        assertEquals("Approved", Backend.text(od, "status"));
        assertEquals("8:30", Backend.text(od, "approvedHours"));
    }

    /** The photo the duty's check-in sent, once uploaded, is what the approver's review opens. */
    @Test
    public void anApproverSeesTheCheckInPhotoOfADuty() throws Exception {
        signIn("user", "user123");
        new OfflineOdRepository(context()).clearAll();
        AttendanceImageRepository images = new AttendanceImageRepository(context());
        images.clearAll();
        File photo = new File(context().getCacheDir(), "3_selfie.jpg");
        try (FileOutputStream out = new FileOutputStream(photo)) {
            out.write(new byte[]{1, 2, 3});
        }
        AtomicReference<ApiResponse> answer = new AtomicReference<>();
        com.gardavik.attendance2.AttendanceViewModel viewModel = new com.gardavik.attendance2.AttendanceViewModel(context());
        viewModel.getApiResponse().observeForever(answer::set);
        viewModel.uploadVisitingFiles(true, photo.getAbsolutePath(), new double[]{17.385, 78.486}, "River Bridge Site", "7",
                "Vendor meeting", false, false, 0, false, false, null, 0.0, 0, 2, now(-60000), "", null, "0.0", false, "", false);
        waitFor(() -> answer.get() != null);
        Robolectric.buildActivity(HomeActivity.class).setup().pause().stop().restart();
        waitFor(() -> images.getImages().isEmpty());

        signIn("supervisor", "super123");
        String today = now(0).substring(0, 10);
        JSONObject page = post("http://api.example:81/api/payroll/v1/user/od-attendance/list", new JSONObject()
                .put("page", 1).put("fromDate", today).put("toDate", today).put("userType", "APPROVER"));
        OdRequest request = new Gson().fromJson(page.getJSONArray("data").getJSONObject(0).toString(), OdRequest.class);
        ODRequestDetailsForApproverActivity review = Robolectric.buildActivity(ODRequestDetailsForApproverActivity.class,
                ODRequestDetailsForApproverActivity.createIntent(context(), request)).setup().get();
        review.findViewById(R.id.iv_checkin_image).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        String shown = review.getSupportFragmentManager().findFragmentByTag("ImagePewview").requireArguments().getString("PATH");
        assertTrue(shown, shown.startsWith("http://") && shown.endsWith("/3_selfie.jpg"));
    }

    @Test
    public void decidedOrOwnRequestsAreRefused() throws Exception {
        signIn("user", "user123");
        ODRequestDetailsForApproverActivity own = openSeededRequest();
        own.findViewById(R.id.tv_reject).performClick();
        confirm();
        waitFor(() -> "You cannot authorize your own request".equals(dialogMessage()));

        signIn("supervisor", "super123");
        Backend.state().find("odRequests", "id", "501").addProperty("status", "Rejected");
        ODRequestDetailsForApproverActivity decided = openSeededRequest();
        decided.findViewById(R.id.tv_approve).performClick();
        confirm();
        waitFor(() -> "This request is no longer pending".equals(dialogMessage()));
        assertEquals("Rejected", Backend.text(Backend.state().find("odRequests", "id", "501"), "status"));
    }
}
