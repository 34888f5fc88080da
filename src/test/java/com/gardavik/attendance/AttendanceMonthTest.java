package com.gardavik.attendance;

import android.content.DialogInterface;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.NumberPicker;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import androidx.fragment.app.DialogFragment;
import androidx.recyclerview.widget.RecyclerView;

import com.gardavik.activities.hr.attendance.ViewAttendanceListActivity;
import com.gardavik.cleardekho.R;
import com.gardavik.util.SessionManager;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

import static com.gardavik.TestSupport.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** The month's attendance as calendar and list, with the day card; a month without any shows empty. */
@RunWith(RobolectricTestRunner.class)
public class AttendanceMonthTest {
    @Before
    public void setUp() throws Exception {
        freshBackend();
        signIn("user", "user123");
    }

    private static String utc(String pattern) {
        SimpleDateFormat format = new SimpleDateFormat(pattern, Locale.US);
        format.setTimeZone(TimeZone.getTimeZone("UTC"));
        return format.format(new Date());
    }

    private static RecyclerView laidOut(RecyclerView list) {
        list.measure(0, 0);
        list.layout(0, 0, 1000, 2000);
        return list;
    }

    @Test
    public void todaysAttendanceShowsInTheCalendarListAndDayCard() throws Exception {
        post("http://api.example:81/api/payroll/v1/user/attendance/mark", new JSONObject()
                .put("isCheckIn", true).put("workType", 1).put("timestamp", utc("yyyy-MM-dd'T'HH:mm:ss'Z'")));
        ViewAttendanceListActivity activity = Robolectric.buildActivity(ViewAttendanceListActivity.class).setup().get();
        waitFor(() -> activity.getAttendanceList().size() == 1);
        shadowOf(Looper.getMainLooper()).idle();
        for (Dialog shown : ShadowDialog.getShownDialogs())
            assertFalse(shown instanceof ProgressDialog && shown.isShowing());
        RecyclerView grid = activity.findViewById(R.id.calendarRecyclerView);
        assertTrue(grid.getAdapter().getItemCount() >= 1);

        activity.findViewById(R.id.viewSwitch).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        RecyclerView list = laidOut(activity.findViewById(R.id.rvAttendanceList));
        assertEquals(utc("dd"), ((TextView) list.getChildAt(0).findViewById(R.id.tv_date)).getText().toString());

        list.getChildAt(0).findViewById(R.id.iv_info_icon).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        DialogFragment card = (DialogFragment) activity.getSupportFragmentManager().findFragmentByTag("Attendance Details");
        assertEquals("Present", ((TextView) card.getView().findViewById(R.id.tv_status)).getText().toString());
        assertEquals("Office", ((TextView) card.getView().findViewById(R.id.tv_workType)).getText().toString());

        Calendar before = Calendar.getInstance();
        before.add(Calendar.MONTH, -1);
        pickMonth(activity, before.get(Calendar.YEAR), before.get(Calendar.MONTH));
        waitFor(() -> list.getAdapter().getItemCount() == 0);
        assertEquals(0, laidOut(list).getChildCount());
        activity.findViewById(R.id.viewSwitch).performClick();
        Calendar now = Calendar.getInstance();
        pickMonth(activity, now.get(Calendar.YEAR), now.get(Calendar.MONTH));
        waitFor(() -> activity.getAttendanceList().size() == 1);
        pickMonth(activity, before.get(Calendar.YEAR), before.get(Calendar.MONTH));
        waitFor(() -> activity.getAttendanceList().isEmpty());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.tv_empty_state).getVisibility());
        pickMonth(activity, now.get(Calendar.YEAR), now.get(Calendar.MONTH));
        waitFor(() -> activity.getAttendanceList().size() == 1);
        assertEquals(View.GONE, activity.findViewById(R.id.tv_empty_state).getVisibility());
    }

    /** Picks the month (0 for January) in the screen's month picker. */
    static void pickMonth(ViewAttendanceListActivity activity, int year, int month) {
        activity.findViewById(R.id.selectedMonthText).performClick();
        AlertDialog picker = latestDialog();
        ViewGroup pickers = (ViewGroup) findPicker(picker.getWindow().getDecorView()).getParent();
        ((NumberPicker) pickers.getChildAt(1)).setValue(year);
        ((NumberPicker) pickers.getChildAt(0)).setValue(month);
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
    }

    private static View findPicker(View view) {
        for (int i = 0; !(view instanceof NumberPicker) && view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            View found = findPicker(((ViewGroup) view).getChildAt(i));
            if (found != null)
                return found;
        }
        return view instanceof NumberPicker ? view : null;
    }

    @Test
    public void aRefusedTokenIsReported() {
        SessionManager.saveToken("stale");
        Robolectric.buildActivity(ViewAttendanceListActivity.class).setup();
        waitFor(() -> "Unauthorized".equals(dialogMessage()));
    }
}
