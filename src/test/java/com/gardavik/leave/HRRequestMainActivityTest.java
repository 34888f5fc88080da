package com.gardavik.leave;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.gardavik.activities.hr.leave.ApplyForLeaveActivity;
import com.gardavik.activities.hr.leave.HRLeaveRequestActivity;
import com.gardavik.activities.hr.leave.HRRequestMainActivity;
import com.gardavik.cleardekho.R;
import com.gardavik.util.DateUtils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.time.LocalDate;

import static com.gardavik.TestSupport.*;
import static com.gardavik.leave.LeaveTestData.applyLeave;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** The HR requests hub of tiles 503 and 504, my leaves and balances, one leave. */
@RunWith(RobolectricTestRunner.class)
public class HRRequestMainActivityTest {

    @Before
    public void setUp() throws Exception {
        freshBackend();
        signIn("user", "user123");
    }

    private HRRequestMainActivity open(int tab) {
        return Robolectric.buildActivity(HRRequestMainActivity.class, HRRequestMainActivity.createIntent(context(), tab)).setup().get();
    }

    @Test
    public void tilesOpenRequestsForMeOrApply() {
        HRRequestMainActivity requests = open(0);
        assertEquals(View.VISIBLE, requests.findViewById(R.id.ll_requests_for_me).getVisibility());
        assertEquals(View.GONE, requests.findViewById(R.id.ll_apply).getVisibility());
        requests.findViewById(R.id.tv_leave_requests).performClick();
        assertEquals(HRLeaveRequestActivity.class.getName(), shadowOf(requests).getNextStartedActivity().getComponent().getClassName());

        HRRequestMainActivity apply = open(1);
        assertEquals(View.GONE, apply.findViewById(R.id.ll_requests_for_me).getVisibility());
        assertEquals(View.VISIBLE, apply.findViewById(R.id.ll_apply).getVisibility());
        apply.findViewById(R.id.btn_apply_leave).performClick();
        Intent next = shadowOf(apply).getNextStartedActivity();
        assertEquals(ApplyForLeaveActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("1", next.getStringExtra("CALLER_TYPE"));
    }

    private HRRequestMainActivity openWithOneLeave(LocalDate from) throws Exception {
        assertEquals(200, applyLeave(from, from.plusDays(1), 38, "Wedding").getInt("responseCode"));
        HRRequestMainActivity activity = open(1);
        RecyclerView list = activity.findViewById(R.id.rv_my_leaves);
        waitFor(() -> list.getAdapter().getItemCount() == 1);
        return activity;
    }

    @Test
    public void applyTabListsMyLeavesOfTheMonthWithBalances() throws Exception {
        HRRequestMainActivity activity = openWithOneLeave(LocalDate.now().withDayOfMonth(1));

        String balances = ((TextView) activity.findViewById(R.id.tv_leave_balance)).getText().toString();
        assertTrue(balances, balances.contains("Casual Leave: 10.0 left, 2.0 applied"));
        assertTrue(balances, balances.contains("Sick Leave: 10.0 left, 0.0 applied"));
    }

    @Test
    public void aLeaveOfTheListOpensReadOnly() throws Exception {
        LocalDate from = LocalDate.now().withDayOfMonth(1);
        HRRequestMainActivity hub = openWithOneLeave(from);
        RecyclerView list = hub.findViewById(R.id.rv_my_leaves);
        list.measure(0, 0);
        list.layout(0, 0, 480, 800);
        list.getChildAt(0).performClick();
        Intent next = shadowOf(hub).getNextStartedActivity();

        ApplyForLeaveActivity details = Robolectric.buildActivity(ApplyForLeaveActivity.class, next).setup().get();
        assertEquals(DateUtils.formatDate(from.toString(), "yyyy-MM-dd", "dd/MM/yyyy"), text(details, R.id.tv_from_date));
        assertEquals(DateUtils.formatDate(from.plusDays(1).toString(), "yyyy-MM-dd", "dd/MM/yyyy"), text(details, R.id.tv_to_date));
        assertEquals("Casual Leave", text(details, R.id.tv_leave_type));
        assertEquals("Wedding", text(details, R.id.et_reason));
        assertEquals("Leave Details", text(details, R.id.tv_toolbar_title));
        assertEquals(View.GONE, details.findViewById(R.id.btn_apply_for_leave).getVisibility());
        assertEquals(View.GONE, details.findViewById(R.id.spinner_leave_type).getVisibility());
    }

    private static String text(android.app.Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }
}
