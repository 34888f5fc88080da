package com.gardavik.expense;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.NumberPicker;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import com.gardavik.activities.odexpense.ApproveExpenseActivity;
import com.gardavik.activities.odexpense.ApproveODListActivity;
import com.gardavik.activities.odexpense.ODApprovalDetailActivity;
import com.gardavik.activities.odexpense.UserODListActivity;
import com.gardavik.activities.odexpense.UserODSelectionActivity;
import com.gardavik.cleardekho.R;
import com.gardavik.models.hr.OdRequest;
import com.gardavik.models.reimbursement.ExpenseModel;
import com.gardavik.widgets.WheelView;
import com.google.gson.Gson;
import com.google.gson.JsonObject;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;

import java.time.Duration;

import backend.Backend;

import static com.gardavik.TestSupport.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** The Outdoor Duty tile, the approver's duty list, and one duty's review and decision. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h800dp")
public class OdApprovalTest {

    @Before
    public void setUp() {
        freshBackend();
    }

    private static JsonObject od() {
        return Backend.state().find("odRequests", "id", "501");
    }

    private static UserODSelectionActivity openTile() {
        return Robolectric.buildActivity(UserODSelectionActivity.class,
                new Intent(context(), UserODSelectionActivity.class)).setup().get();
    }

    private static String text(android.app.Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    @Test
    public void theTileOffersApprovalToAnAdminOnly() throws Exception {
        signIn("user", "user123");
        UserODSelectionActivity mine = openTile();
        assertEquals(View.GONE, mine.findViewById(R.id.tv_approve_od).getVisibility());
        mine.findViewById(R.id.tv_my_od).performClick();
        assertEquals("com.gardavik.activities.odexpense.UserODListActivity",
                shadowOf(mine).getNextStartedActivity().getComponent().getClassName());

        signIn("admin", "admin123");
        UserODSelectionActivity admin = openTile();
        admin.findViewById(R.id.tv_approve_od).performClick();
        assertEquals(ApproveODListActivity.class.getName(), shadowOf(admin).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void approverFindsTheDutyOfItsMonthAndReviewsItWithItsExpense() throws Exception {
        signIn("admin", "admin123");
        UserODSelectionActivity tile = openTile();
        tile.findViewById(R.id.tv_approve_od).performClick();
        ApproveODListActivity list = Robolectric.buildActivity(ApproveODListActivity.class,
                shadowOf(tile).getNextStartedActivity()).setup().get();
        waitFor(() -> list.findViewById(R.id.tv_empty_state).getVisibility() == View.VISIBLE);
        list.findViewById(R.id.tv_calender_filter).performClick();
        AlertDialog picker = (AlertDialog) latestDialog();
        NumberPicker[] months = findPickers(picker.getWindow().getDecorView());
        months[1].setValue(2024);
        months[0].setValue(4);
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        RecyclerView rows = list.findViewById(R.id.rv_od_request);
        waitFor(() -> rows.getChildCount() == 2);

        assertEquals("May 2024", text(list, R.id.tv_calender_filter));
        assertEquals("06 May, 2024", ((TextView) rows.getChildAt(0)).getText().toString());
        rows.getChildAt(1).findViewById(R.id.tv_details).performClick();
        ODApprovalDetailActivity details = Robolectric.buildActivity(ODApprovalDetailActivity.class,
                shadowOf(list).getNextStartedActivity()).setup().get();
        assertEquals("Site Engineer", text(details, R.id.tv_designation));
        assertEquals("Working Hours(8 hrs 30 mins)", text(details, R.id.tv_working_hour_title));
        assertEquals("No. of Bills : 1", text(details, R.id.tv_total_no_bill));
        assertEquals("PENDING", text(details, R.id.tv_expense_status));
        details.findViewById(R.id.tv_view_more).performClick();
        Intent expense = shadowOf(details).getNextStartedActivity();
        assertEquals(ApproveExpenseActivity.class.getName(), expense.getComponent().getClassName());
        assertTrue(((ExpenseModel) expense.getParcelableExtra("EXPENSE_MODEL")).getCanApprove());
    }

    private static NumberPicker[] findPickers(View root) {
        NumberPicker[] found = new NumberPicker[2];
        collect(root, found);
        return found;
    }

    private static void collect(View view, NumberPicker[] found) {
        if (view instanceof NumberPicker) {
            found[found[0] == null ? 0 : 1] = (NumberPicker) view;
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            collect(((ViewGroup) view).getChildAt(i), found);
        }
    }

    /** The duty as the approver's list hands it to the review screen. */
    private static ODApprovalDetailActivity review() throws Exception {
        JSONObject page = post("http://api.example:81/api/payroll/v1/user/od-attendance/list", new JSONObject()
                .put("page", 1).put("fromDate", "2024-05-01").put("toDate", "2024-05-31").put("userType", "APPROVER"));
        OdRequest request = new Gson().fromJson(page.getJSONArray("data").getJSONObject(0).toString(), OdRequest.class);
        return Robolectric.buildActivity(ODApprovalDetailActivity.class,
                ODApprovalDetailActivity.createIntent(context(), request, request.getExpenseModel())).setup().get();
    }

    private static void confirm() {
        latestDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
    }

    @Test
    public void approverCutsTheHoursAndPartlyApproves() throws Exception {
        signIn("admin", "admin123");
        ODApprovalDetailActivity activity = review();
        activity.findViewById(R.id.iv_edit_working_hours).performClick();
        WheelView hours = ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.hour_wheel);
        shadowOf(Looper.getMainLooper()).idle();
        hours.scrollTo(0, 6 * Math.round(40 * activity.getResources().getDisplayMetrics().density));
        hours.onTouchEvent(MotionEvent.obtain(0, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, 0, 0, 0));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
        assertEquals(View.VISIBLE, activity.findViewById(R.id.tv_partially_approve).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.tv_approve).getVisibility());
        assertEquals("6 hrs 30 mins", text(activity, R.id.tv_working_hours));
        activity.findViewById(R.id.tv_partially_approve).performClick();
        confirm();
        waitFor(() -> "OD Request has been partially approved.".equals(dialogMessage()));

        assertEquals("PartiallyApproved", Backend.text(od(), "status"));
        assertEquals("6:30", Backend.text(od(), "approvedHours"));
    }

    @Test
    public void aPartlyApprovedDutysDetailsOpenReadOnlyForItsEmployee() throws Exception {
        signIn("user", "user123");
        String today = java.time.LocalDate.now().toString();
        od().addProperty("status", "PartiallyApproved");
        od().addProperty("appliedDate", today);
        od().addProperty("groupKey", today);
        od().add("odDetails", Backend.obj("id", "501", "clientName", "Acme", "placeOfVisit", "Vendor yard"));
        UserODSelectionActivity tile = openTile();
        tile.findViewById(R.id.tv_my_od).performClick();
        UserODListActivity list = Robolectric.buildActivity(UserODListActivity.class,
                shadowOf(tile).getNextStartedActivity()).setup().get();
        RecyclerView rows = list.findViewById(R.id.rv_od_request);
        waitFor(() -> rows.getChildCount() > 0);
        rows.getChildAt(0).findViewById(R.id.tv_details).performClick();
        assertFalse(shadowOf(list).getNextStartedActivity().getBooleanExtra("IS_EDITABLE", true));
    }

    @Test
    public void approverRejectsAndADecidedDutyIsRefused() throws Exception {
        signIn("admin", "admin123");
        ODApprovalDetailActivity activity = review();
        activity.findViewById(R.id.tv_reject).performClick();
        confirm();
        waitFor(() -> "OD Request has been rejected.".equals(dialogMessage()));
        assertEquals("Rejected", Backend.text(od(), "status"));

        od().addProperty("status", "Pending");
        ODApprovalDetailActivity again = review();
        od().addProperty("status", "Approved");
        again.findViewById(R.id.tv_approve).performClick();
        confirm();
        waitFor(() -> "This request is no longer pending".equals(dialogMessage()));
        assertEquals("Approved", Backend.text(od(), "status"));
    }
}
