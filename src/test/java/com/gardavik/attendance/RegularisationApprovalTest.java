package com.gardavik.attendance;

import android.content.DialogInterface;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.recyclerview.widget.RecyclerView;

import com.gardavik.activities.hr.attendance.ApproverPendingAttendanceActivity;
import com.gardavik.activities.hr.attendance.AttendanceMainActivity;
import com.gardavik.cleardekho.R;
import com.google.gson.JsonObject;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowPopupMenu;
import org.robolectric.shadows.ShadowToast;

import backend.Backend;

import static com.gardavik.TestSupport.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/**
 * An approver's attendance regularisation requests, a request's trail, and
 * approving, partly approving or rejecting one.
 */
@RunWith(RobolectricTestRunner.class)
public class RegularisationApprovalTest {
    private ApproverPendingAttendanceActivity activity;
    private RecyclerView list;

    @Before
    public void setUp() throws Exception {
        freshBackend();
        signIn("admin", "admin123");
        AttendanceMainActivity hub = Robolectric.buildActivity(AttendanceMainActivity.class,
                AttendanceMainActivity.Companion.createIntent(context(), true)).setup().get();
        hub.findViewById(R.id.tv_regularisation_requests).performClick();
        activity = Robolectric.buildActivity(ApproverPendingAttendanceActivity.class, shadowOf(hub).getNextStartedActivity()).setup().get();
        list = activity.findViewById(R.id.rv_hr_request_list);
        waitFor(() -> list.getAdapter().getItemCount() == 1);
    }

    private String rowText(int id) {
        return ((TextView) listRow(list, 0).findViewById(id)).getText().toString();
    }

    private static JsonObject request() {
        return Backend.state().find("regularisations", "id", "701");
    }

    /** Taps the row's button and returns the dialog it opens. */
    private View decide(int button, String tag) {
        listRow(list, 0).findViewById(button).performClick();
        waitFor(() -> activity.getSupportFragmentManager().findFragmentByTag(tag) != null
                && ((DialogFragment) activity.getSupportFragmentManager().findFragmentByTag(tag)).getView() != null);
        return ((DialogFragment) activity.getSupportFragmentManager().findFragmentByTag(tag)).getView();
    }

    private static void type(View dialog, int id, String text) {
        ((TextView) dialog.findViewById(id)).setText(text);
    }

    @Test
    public void listsTheRequestsToDecideAndFiltersThemByState() {
        assertEquals("Ravi Menon(GV102)", rowText(R.id.tv_name));
        assertEquals("Pending", rowText(R.id.tv_status));
        assertEquals("Forgot to punch", rowText(R.id.tv_reason));

        activity.findViewById(R.id.iv_menu).performClick();
        MenuItem approved = ShadowPopupMenu.getLatestPopupMenu().getMenu().getItem(1);
        assertEquals("Approved", approved.getTitle().toString());
        shadowOf(ShadowPopupMenu.getLatestPopupMenu()).getOnMenuItemClickListener().onMenuItemClick(approved);
        waitFor(() -> list.getAdapter().getItemCount() == 0);
    }

    @Test
    public void aRequestShowsItsAttendanceTrail() {
        listRow(list, 0).findViewById(R.id.iv_info_icon).performClick();
        waitFor(() -> activity.getSupportFragmentManager().findFragmentByTag("Leave Trail") != null
                && ((DialogFragment) activity.getSupportFragmentManager().findFragmentByTag("Leave Trail")).getView() != null);
        View trail = ((DialogFragment) activity.getSupportFragmentManager().findFragmentByTag("Leave Trail")).getView();
        assertEquals("Attendance Trail", ((TextView) trail.findViewById(R.id.tv_title)).getText().toString());
        RecyclerView steps = trail.findViewById(R.id.leave_trail_recycler_view);
        View step = listRow(steps, 0);
        assertEquals("Ravi Menon", ((TextView) step.findViewById(R.id.tv_trail_title)).getText().toString());
        assertEquals("Pending", ((TextView) step.findViewById(R.id.tv_trail_status)).getText().toString());
        assertEquals("Forgot to punch", ((TextView) step.findViewById(R.id.tv_trail_remarks)).getText().toString());
    }

    @Test
    public void anApproverPartlyApprovesARequest() {
        View dialog = decide(R.id.tv_partially_approve, "Partially Approve Miss Attendance");
        assertEquals("8.30", ((TextView) dialog.findViewById(R.id.tv_working_duration)).getText().toString());
        type(dialog, R.id.et_hour, "7");
        type(dialog, R.id.et_minut, "45");
        type(dialog, R.id.et_remark, "Left early");
        dialog.findViewById(R.id.tv_approve).performClick();
        waitFor(() -> "Request has been partially approved.".equals(dialogMessage()));

        assertEquals("Partially Approved", Backend.text(request(), "status"));
        assertEquals("7.45", Backend.text(request(), "approvedDuration"));
        assertEquals(2, request().getAsJsonArray("trail").size());
        latestDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitFor(() -> "Partially Approved".equals(rowText(R.id.tv_status)));
        assertEquals(View.GONE, listRow(list, 0).findViewById(R.id.ll_action).getVisibility());
    }

    @Test
    public void aDecisionNeedsARemarkAndHoursNoMoreThanWorked() {
        View partial = decide(R.id.tv_partially_approve, "Partially Approve Miss Attendance");
        type(partial, R.id.et_hour, "9");
        assertEquals("8", ((TextView) partial.findViewById(R.id.et_hour)).getText().toString());
        type(partial, R.id.et_remark, "Left early");
        partial.findViewById(R.id.tv_approve).performClick();
        assertEquals("Please enter approved hour and minuts", ShadowToast.getTextOfLatestToast());
        partial.findViewById(R.id.tv_cancel).performClick();

        View reject = decide(R.id.tv_reject, "Reject Miss Attendance");
        reject.findViewById(R.id.tv_approve).performClick();
        assertEquals("Please enter remark!", ShadowToast.getTextOfLatestToast());
        assertEquals("Pending", Backend.text(request(), "status"));
        type(reject, R.id.et_remark, "Was on leave");
        reject.findViewById(R.id.tv_approve).performClick();
        waitFor(() -> "Request has been rejected.".equals(dialogMessage()));
        assertEquals("Rejected", Backend.text(request(), "status"));
    }

    @Test
    public void aRequestDecidedMeanwhileIsRefused() {
        request().addProperty("status", "Approved");
        View approve = decide(R.id.tv_approve, "Approve Miss Attendance");
        type(approve, R.id.et_remark, "Ok");
        approve.findViewById(R.id.tv_approve).performClick();
        waitFor(() -> "This request is no longer pending".equals(dialogMessage()));
        assertEquals("Approved", Backend.text(request(), "status"));
    }
}
