package com.gardavik.leave;

import android.app.Activity;
import android.content.DialogInterface;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.gardavik.activities.weekOff.ApplyForApproveWeekOffMainActivity;
import com.gardavik.activities.weekOff.ApplyWeekOffActivity;
import com.gardavik.activities.weekOff.ApproverWeekOffMainActivity;
import com.gardavik.activities.weekOff.UserWeekOffMainActivity;
import com.gardavik.activities.weekOff.WeekOffMainSelectionActivity;
import com.gardavik.cleardekho.R;
import com.gardavik.util.DateUtils;
import com.google.gson.JsonObject;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.LocalDate;

import backend.Backend;

import static com.gardavik.TestSupport.*;
import static com.gardavik.leave.LeaveTestData.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** Week-offs from tile 791, applied by the employee and decided by the approver. */
@RunWith(RobolectricTestRunner.class)
public class WeekOffTest {
    private final LocalDate monday = week2Monday();

    @Before
    public void setUp() throws Exception {
        freshBackend();
        signIn("user", "user123");
    }

    /** The screen the activity started next, as it opens it. */
    private static <T extends Activity> T next(Activity from, Class<T> type) {
        return Robolectric.buildActivity(type, shadowOf(from).getNextStartedActivity()).setup().get();
    }

    private static View row(RecyclerView list, int position) {
        list.measure(0, 0);
        list.layout(0, 0, 1080, 4000);
        return list.getChildAt(position);
    }

    private static String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    private static void ok() {
        latestDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static JsonObject storedWeekOff() {
        return Backend.state().list("weekOffs").get(0).getAsJsonObject();
    }

    private WeekOffMainSelectionActivity openTile() {
        return Robolectric.buildActivity(WeekOffMainSelectionActivity.class, WeekOffMainSelectionActivity.Companion.createIntent(context())).setup().get();
    }

    private UserWeekOffMainActivity openMyWeekOffs() {
        WeekOffMainSelectionActivity tile = openTile();
        tile.findViewById(R.id.userWeekOffMain).performClick();
        return next(tile, UserWeekOffMainActivity.class);
    }

    private ApproverWeekOffMainActivity openApproverList() throws Exception {
        signIn("admin", "admin123");
        WeekOffMainSelectionActivity tile = openTile();
        assertEquals(View.VISIBLE, tile.findViewById(R.id.approverWeekOffMain).getVisibility());
        tile.findViewById(R.id.approverWeekOffMain).performClick();
        ApproverWeekOffMainActivity activity = next(tile, ApproverWeekOffMainActivity.class);
        waitFor(() -> ((RecyclerView) activity.findViewById(R.id.rvApproverWeekOff)).getAdapter().getItemCount() == 1);
        return activity;
    }

    private ApplyForApproveWeekOffMainActivity openApproval() throws Exception {
        assertEquals("200 OK", applyWeekOff(monday, 2).getString("message"));
        ApproverWeekOffMainActivity list = openApproverList();
        row(list.findViewById(R.id.rvApproverWeekOff), 0).performClick();
        ApplyForApproveWeekOffMainActivity activity = next(list, ApplyForApproveWeekOffMainActivity.class);
        waitFor(() -> ((RecyclerView) activity.findViewById(R.id.rvApprover)).getAdapter().getItemCount() == 1);
        return activity;
    }

    @Test
    public void myWeekOffsOfTheMonthAreListed() throws Exception {
        assertEquals("200 OK", applyWeekOff(monday, 2).getString("message"));
        UserWeekOffMainActivity activity = openMyWeekOffs();
        RecyclerView list = activity.findViewById(R.id.rvUserWeekOffList);
        waitFor(() -> list.getAdapter().getItemCount() == 1);

        View row = row(list, 0);
        assertEquals("Week - 2", text(row, R.id.tvWeek));
        assertEquals(DateUtils.formatDate(monday.toString(), "yyyy-MM-dd", "dd/MM/yyyy"), text(row, R.id.tvStartDate));
        assertEquals("-", text(row, R.id.tvEndDate));
        assertEquals("APPLIED", text(row, R.id.tvStatus));
        assertEquals(View.GONE, openTile().findViewById(R.id.approverWeekOffMain).getVisibility());
    }

    @Test
    public void aPickedDayIsAppliedAsTheWeeksWeekOff() {
        UserWeekOffMainActivity mine = openMyWeekOffs();
        mine.findViewById(R.id.btnApplyWeekOff).performClick();
        ApplyWeekOffActivity activity = next(mine, ApplyWeekOffActivity.class);
        RecyclerView weeks = activity.findViewById(R.id.rvApplyWeekOff);
        waitFor(() -> weeks.getAdapter().getItemCount() >= 4);

        View week2 = row(weeks, 1);
        assertEquals("Week - 2", text(week2, R.id.tvWeekLabel));
        week2.findViewById(R.id.rlDay3).performClick();
        activity.findViewById(R.id.btnApply).performClick();
        waitFor(() -> latestDialog() != null);
        assertEquals("Applying WeekOff Successfully", dialogMessage());
        ok();

        assertTrue(activity.isFinishing());
        JsonObject weekOff = storedWeekOff();
        assertEquals(2, weekOff.get("week").getAsInt());
        assertEquals(monday.plusDays(2).toString(), weekOff.get("appliedDate").getAsString());
        assertEquals("APPLIED", weekOff.get("status").getAsString());
    }

    @Test
    public void applyingNeedsADayAndAnOpenWeek() throws Exception {
        assertEquals("200 OK", applyWeekOff(monday, 2).getString("message"));
        signIn("admin", "admin123");
        assertEquals("200 OK", post("http://services.example:81/api/payroll/week_off/v1/approve", new org.json.JSONObject()
                .put("employeeId", "3").put("month", String.valueOf(monday.getMonthValue())).put("year", String.valueOf(monday.getYear()))
                .put("week", "2").put("stateActionId", "2").put("weekOffData", new org.json.JSONArray()
                        .put(new org.json.JSONObject().put("appliedDate", monday.toString()).put("approvedDate", monday.toString()).put("week", "2"))))
                .getString("message"));
        signIn("user", "user123");
        ApplyWeekOffActivity activity = Robolectric.buildActivity(ApplyWeekOffActivity.class, ApplyWeekOffActivity.Companion.createIntent(context())).setup().get();
        RecyclerView weeks = activity.findViewById(R.id.rvApplyWeekOff);
        waitFor(() -> weeks.getAdapter().getItemCount() >= 4);

        activity.findViewById(R.id.btnApply).performClick();
        assertEquals("Please select date", ShadowToast.getTextOfLatestToast());

        row(weeks, 1).findViewById(R.id.rlDay4).performClick();
        activity.findViewById(R.id.btnApply).performClick();
        waitFor(() -> latestDialog() != null);
        assertEquals("Applying WeekOff Failed", dialogMessage());
        assertEquals("APPROVED", storedWeekOff().get("status").getAsString());
        assertEquals(monday.toString(), storedWeekOff().get("appliedDate").getAsString());
    }

    @Test
    public void theApproverListsRequestsByDepartment() throws Exception {
        assertEquals("200 OK", applyWeekOff(monday, 2).getString("message"));
        ApproverWeekOffMainActivity activity = openApproverList();
        RecyclerView list = activity.findViewById(R.id.rvApproverWeekOff);
        View card = row(list, 0);
        assertEquals("Meena Das(GV103)", text(card, R.id.tvApplierName));
        assertEquals("APPLIED", text(card, R.id.tvStatus));
        assertEquals("Operations", text(card, R.id.tvDepartment));

        pickFilter(activity, "Administration");
        waitFor(() -> list.getAdapter().getItemCount() == 0);
        pickFilter(activity, "Operations");
        waitFor(() -> list.getAdapter().getItemCount() == 1);
    }

    /** Picks the department once the filter lists it (the departments come in their own answer). */
    private static void pickFilter(Activity activity, String name) {
        waitFor(() -> {
            activity.findViewById(R.id.ivFilter).performClick();
            ListView items = latestDialog().getListView();
            for (int i = 0; i < items.getAdapter().getCount(); i++) {
                if (items.getAdapter().getItem(i).equals(name))
                    return items.performItemClick(items.getAdapter().getView(i, null, items), i, i);
            }
            latestDialog().dismiss();
            return false;
        });
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void onlyAnApproverSeesRequests() throws Exception {
        assertEquals("200 OK", applyWeekOff(monday, 2).getString("message"));
        ApproverWeekOffMainActivity activity = Robolectric.buildActivity(ApproverWeekOffMainActivity.class,
                ApproverWeekOffMainActivity.Companion.createIntent(context())).setup().get();
        waitFor(() -> !ShadowDialog.getLatestDialog().isShowing());
        assertEquals(0, ((RecyclerView) activity.findViewById(R.id.rvApproverWeekOff)).getAdapter().getItemCount());
    }

    @Test
    public void approvingKeepsTheAppliedDay() throws Exception {
        ApplyForApproveWeekOffMainActivity activity = openApproval();
        assertEquals(View.VISIBLE, activity.findViewById(R.id.btnApprove).getVisibility());
        activity.findViewById(R.id.btnApprove).performClick();
        waitFor(() -> latestDialog() != null);
        assertEquals("WeekOff Approved Successfully", dialogMessage());
        ok();

        assertTrue(activity.isFinishing());
        assertEquals("APPROVED", storedWeekOff().get("status").getAsString());
        assertEquals(monday.toString(), storedWeekOff().get("approvedDate").getAsString());
    }

    @Test
    public void theApproverMayMoveTheDayOrReject() throws Exception {
        ApplyForApproveWeekOffMainActivity activity = openApproval();
        row(activity.findViewById(R.id.rvApprover), 0).findViewById(R.id.rlDay5).performClick();
        activity.findViewById(R.id.btnApprove).performClick();
        waitFor(() -> latestDialog() != null);
        assertEquals("APPROVED", storedWeekOff().get("status").getAsString());
        assertEquals(monday.plusDays(4).toString(), storedWeekOff().get("approvedDate").getAsString());

        Backend.reset();
        signIn("user", "user123");
        activity = openApproval();
        activity.findViewById(R.id.btnReject).performClick();
        waitFor(() -> "WeekOff Rejected".equals(dialogMessage()));
        assertEquals("REJECTED", storedWeekOff().get("status").getAsString());
    }

    @Test
    public void aDecidedWeekOffOffersNoApproval() throws Exception {
        ApplyForApproveWeekOffMainActivity activity = openApproval();
        activity.findViewById(R.id.btnApprove).performClick();
        waitFor(() -> latestDialog() != null);

        activity = Robolectric.buildActivity(ApplyForApproveWeekOffMainActivity.class, activity.getIntent()).setup().get();
        RecyclerView days = activity.findViewById(R.id.rvApprover);
        waitFor(() -> days.getAdapter().getItemCount() == 1);
        assertEquals(View.GONE, activity.findViewById(R.id.btnApprove).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.btnReject).getVisibility());
    }
}
