package com.gardavik.attendance;

import android.content.DialogInterface;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.gardavik.activities.hr.attendance.AttendanceMainActivity;
import com.gardavik.activities.hr.attendance.ODRequestListActivity;
import com.gardavik.cleardekho.R;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.fakes.RoboMenuItem;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

import backend.Backend;

import static com.gardavik.TestSupport.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** An approver's outdoor duty requests of the month: approve or reject from the list. */
@RunWith(RobolectricTestRunner.class)
public class OdRequestListTest {
    private static final String MARK = "http://api.example:81/api/payroll/v1/user/attendance/mark";
    private ODRequestListActivity activity;
    private RecyclerView list;

    /** The user's two finished outdoor duties of today, the supervisor signed in. */
    @Before
    public void setUp() throws Exception {
        freshBackend();
        signIn("user", "user123");
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'Z'", Locale.US);
        format.setTimeZone(TimeZone.getTimeZone("UTC"));
        for (int minute = 4; minute > 0; minute--)
            post(MARK, new JSONObject().put("isCheckIn", minute % 2 == 0).put("workType", 2).put("reason", "Vendor meeting")
                    .put("timestamp", format.format(new Date(System.currentTimeMillis() - minute * 60000L))));
        signIn("supervisor", "super123");
    }

    private void open() {
        AttendanceMainActivity hub = Robolectric.buildActivity(AttendanceMainActivity.class,
                AttendanceMainActivity.Companion.createIntent(context(), true)).setup().get();
        hub.findViewById(R.id.tv_od_requests).performClick();
        activity = Robolectric.buildActivity(ODRequestListActivity.class, shadowOf(hub).getNextStartedActivity()).setup().get();
        list = activity.findViewById(R.id.rv_od_request_list);
    }

    private static String status(String id) {
        return Backend.text(Backend.state().find("odRequests", "id", id), "status");
    }

    private static void answer() {
        latestDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
    }

    @Test
    public void anApproverApprovesOneRequestAndRejectsTheOther() {
        open();
        waitFor(() -> list.getAdapter().getItemCount() == 3);
        assertEquals("Meena Das", ((TextView) listRow(list, 1).findViewById(R.id.tv_name)).getText().toString());

        listRow(list, 1).findViewById(R.id.tv_approve).performClick();
        answer();
        waitFor(() -> "OD Request has been approved.".equals(dialogMessage()));
        answer();
        waitFor(() -> list.getAdapter().getItemCount() == 2);

        listRow(list, 1).findViewById(R.id.tv_reject).performClick();
        answer();
        waitFor(() -> "OD Request has been rejected.".equals(dialogMessage()));
        answer();
        waitFor(() -> list.getAdapter().getItemCount() == 0);
        assertEquals("Approved", status("601"));
        assertEquals("0:1", Backend.text(Backend.state().find("odRequests", "id", "601"), "approvedHours"));
        assertEquals("Rejected", status("602"));

        activity.onMenuItemClick(new RoboMenuItem(R.id.item_approved));
        waitFor(() -> list.getAdapter().getItemCount() == 2);
    }

    @Test
    public void aRequestDecidedMeanwhileIsRefusedAndStaysAsItWas() {
        open();
        waitFor(() -> list.getAdapter().getItemCount() == 3);
        Backend.state().find("odRequests", "id", "602").addProperty("status", "Rejected");
        listRow(list, 2).findViewById(R.id.tv_approve).performClick();
        answer();
        waitFor(() -> "This request is no longer pending".equals(dialogMessage()));
        assertEquals("Rejected", status("602"));
    }
}
