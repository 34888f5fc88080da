package com.gardavik.attendance;

import android.view.View;

import com.gardavik.activities.hr.attendance.ApplyForPendingAttendanceActivity;
import com.gardavik.activities.hr.attendance.ApproverPendingAttendanceActivity;
import com.gardavik.activities.hr.attendance.AttendanceMainActivity;
import com.gardavik.activities.hr.attendance.AttendanceSyncActivity;
import com.gardavik.activities.hr.attendance.ODRequestListActivity;
import com.gardavik.activities.hr.attendance.ODStatusActivity;
import com.gardavik.activities.hr.attendance.PendingAttendanceStatusActivity;
import com.gardavik.activities.hr.attendance.SupervisorAttendanceActivity;
import com.gardavik.cleardekho.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import static com.gardavik.TestSupport.context;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/** The attendance menu (tile 501 for admins, More on the mark attendance screen). */
@RunWith(RobolectricTestRunner.class)
public class AttendanceMainTest {

    @Test
    public void theMenuOpensEachAttendanceScreen() {
        AttendanceMainActivity hub = Robolectric.buildActivity(AttendanceMainActivity.class,
                AttendanceMainActivity.Companion.createIntent(context(), true)).setup().get();
        Object[][] rows = {{R.id.tv_od_status, ODStatusActivity.class}, {R.id.tv_apply_regularisation, ApplyForPendingAttendanceActivity.class},
                {R.id.tv_my_regularisations, PendingAttendanceStatusActivity.class}, {R.id.tv_pending_sync, AttendanceSyncActivity.class},
                {R.id.tv_od_requests, ODRequestListActivity.class}, {R.id.tv_regularisation_requests, ApproverPendingAttendanceActivity.class},
                {R.id.tv_supervisor_attendance, SupervisorAttendanceActivity.class}};
        for (Object[] row : rows) {
            hub.findViewById((Integer) row[0]).performClick();
            assertEquals(((Class<?>) row[1]).getName(), shadowOf(hub).getNextStartedActivity().getComponent().getClassName());
        }

        AttendanceMainActivity mine = Robolectric.buildActivity(AttendanceMainActivity.class,
                AttendanceMainActivity.Companion.createIntent(context(), false)).setup().get();
        assertEquals(View.GONE, mine.findViewById(R.id.ll_approver).getVisibility());
        assertEquals(View.VISIBLE, mine.findViewById(R.id.tv_od_status).getVisibility());
    }
}
