package com.gardavik.expense;

import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.NumberPicker;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;
import androidx.recyclerview.widget.RecyclerView;

import com.gardavik.activities.reimbrusement.ApproverReimbursementActivity;
import com.gardavik.activities.reimbrusement.ReimbursementDetailsActivity;
import com.gardavik.activities.reimbrusement.UserReimbursementActivity;
import com.gardavik.cleardekho.R;
import com.gardavik.models.filter.FilterListModel;
import com.gardavik.util.PrefUtils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import static com.gardavik.TestSupport.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h800dp")
public class ReimbursementListsTest {

    @Before
    public void setUp() {
        freshBackend();
    }

    private static RecyclerView rows(android.app.Activity activity, int id, int count) {
        RecyclerView list = activity.findViewById(id);
        waitFor(() -> list.getAdapter().getItemCount() == count && list.getChildCount() == count);
        return list;
    }

    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    /** Picks January 2025 in the month picker the screen opened. */
    private static void pickJanuary2025() {
        AlertDialog dialog = (AlertDialog) latestDialog();
        ViewGroup pickers = (ViewGroup) ((NumberPicker) findPicker(dialog.getWindow().getDecorView())).getParent();
        ((NumberPicker) pickers.getChildAt(1)).setValue(2025);
        ((NumberPicker) pickers.getChildAt(0)).setValue(0);
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static View findPicker(View view) {
        if (view instanceof NumberPicker) {
            return view;
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            View found = findPicker(((ViewGroup) view).getChildAt(i));
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    private UserReimbursementActivity openMine() throws Exception {
        signIn("user", "user123");
        UserReimbursementActivity activity = Robolectric.buildActivity(UserReimbursementActivity.class,
                UserReimbursementActivity.Companion.createIntent(context())).setup().get();
        waitFor(() -> activity.findViewById(R.id.tv_empty_state).getVisibility() == View.VISIBLE);
        return activity;
    }

    @Test
    public void userSeesTheClaimsOfThePickedMonthAndOpensOne() throws Exception {
        UserReimbursementActivity activity = openMine();
        activity.findViewById(R.id.tv_select_date).performClick();
        pickJanuary2025();
        RecyclerView list = rows(activity, R.id.rv_reimbursement_list, 2);

        assertEquals("January", ((TextView) activity.findViewById(R.id.tv_select_date)).getText().toString());
        assertEquals("RB-0003", text(list.getChildAt(0), R.id.tv_code));
        assertEquals("Pending", text(list.getChildAt(1), R.id.tv_status));
        assertEquals("350.0", text(list.getChildAt(1), R.id.tv_bill_amount));
        assertEquals(View.GONE, activity.findViewById(R.id.tv_empty_state).getVisibility());
        list.getChildAt(1).performClick();
        assertEquals(ReimbursementDetailsActivity.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void userOpensAClaimsTrail() throws Exception {
        UserReimbursementActivity activity = openMine();
        activity.findViewById(R.id.tv_select_date).performClick();
        pickJanuary2025();
        rows(activity, R.id.rv_reimbursement_list, 2).getChildAt(1).findViewById(R.id.ll_trail).performClick();
        waitFor(() -> activity.getSupportFragmentManager().findFragmentByTag("Trail") != null);
        RecyclerView trail = ((DialogFragment) activity.getSupportFragmentManager().findFragmentByTag("Trail"))
                .requireView().findViewById(R.id.rv_trail);
        waitFor(() -> trail.getChildCount() == 1);

        assertEquals("Applied", text(trail.getChildAt(0), R.id.tv_status));
        assertEquals("11 Jan, 2025 | " + text(trail.getChildAt(0), R.id.tv_date_time).substring(15),
                text(trail.getChildAt(0), R.id.tv_date_time));
    }

    private ApproverReimbursementActivity openApprover() throws Exception {
        signIn("admin", "admin123");
        UserReimbursementActivity mine = Robolectric.buildActivity(UserReimbursementActivity.class,
                UserReimbursementActivity.Companion.createIntent(context())).setup().get();
        mine.findViewById(R.id.tv_approver).performClick();
        ApproverReimbursementActivity activity = Robolectric.buildActivity(ApproverReimbursementActivity.class,
                shadowOf(mine).getNextStartedActivity()).setup().get();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        return activity;
    }

    @Test
    public void approverSeesThePendingClaimsOfAllSitesAndThoseOfAMonth() throws Exception {
        ApproverReimbursementActivity activity = openApprover();
        TextView monthly = activity.findViewById(R.id.tv_monthly_count);
        waitFor(() -> "2".equals(((TextView) activity.findViewById(R.id.tv_pending_count)).getText().toString())
                && "0".equals(monthly.getText().toString()));
        activity.findViewById(R.id.tv_calender_filter).performClick();
        pickJanuary2025();
        waitFor(() -> "3".equals(monthly.getText().toString()));
        activity.findViewById(R.id.ll_pending).performClick();
        RecyclerView pending = rows(activity, R.id.rv_pending_reimbursement_list, 2);

        assertEquals("RB-0003", text(pending.getChildAt(0), R.id.tv_code_approver));
        assertTrue(text(pending.getChildAt(1), R.id.tv_name).startsWith("Meena Das (Site Engineer)"));
        pending.getChildAt(1).performClick();
        assertEquals("APPROVER", shadowOf(activity).getNextStartedActivity().getStringExtra("CALLER_TYPE"));
    }

    private static void pickSite(ApproverReimbursementActivity activity, int index) {
        activity.findViewById(R.id.atvSelectSite).performClick();
        waitFor(() -> activity.getSupportFragmentManager().getFragments().size() > 0);
        RecyclerView choices = ((DialogFragment) activity.getSupportFragmentManager().getFragments().get(0))
                .requireView().findViewById(R.id.recycler_view);
        waitFor(() -> choices.getChildCount() == 2);
        choices.getChildAt(index).performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    }

    @Test
    public void approverFiltersBySiteAndAUserIsNoApprover() throws Exception {
        List<FilterListModel> sites = new ArrayList<>();
        for (String[] site : new String[][]{{"2", "North Yard"}, {"3", "River Bridge"}}) {
            FilterListModel model = new FilterListModel();
            model.setId(site[0]);
            model.setName(site[1]);
            sites.add(model);
        }
        PrefUtils.saveFilterList(context(), sites);
        ApproverReimbursementActivity activity = openApprover();
        waitFor(() -> "2".equals(((TextView) activity.findViewById(R.id.tv_pending_count)).getText().toString()));
        pickSite(activity, 0);
        waitFor(() -> "0".equals(((TextView) activity.findViewById(R.id.tv_pending_count)).getText().toString()));

        assertEquals("North Yard", ((TextView) activity.findViewById(R.id.atvSelectSite)).getText().toString());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.ivSiteClear).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.ll_pending).getVisibility());
        pickSite(activity, 1);
        waitFor(() -> "2".equals(((TextView) activity.findViewById(R.id.tv_pending_count)).getText().toString()));
        assertEquals(View.VISIBLE, activity.findViewById(R.id.ll_pending).getVisibility());

        signIn("supervisor", "super123");
        ApproverReimbursementActivity notApprover = Robolectric.buildActivity(ApproverReimbursementActivity.class,
                ApproverReimbursementActivity.Companion.createIntent(context())).setup().get();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        waitFor(() -> "You are not an approver".equals(org.robolectric.shadows.ShadowToast.getTextOfLatestToast()));
        assertEquals("", ((TextView) notApprover.findViewById(R.id.tv_pending_count)).getText().toString());
    }
}
