package com.gardavik.orders;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.gardavik.activities.CommentsActivity;
import com.gardavik.activities.store.indent.IndentDetailsActivity;
import com.gardavik.activities.store.indent.IndentsActivity;
import com.gardavik.cleardekho.R;
import com.gardavik.data.store.indent.AnalyticsTracker;
import com.gardavik.data.store.indent.IndentSession;
import com.gardavik.fragments.EditTextDialogFragment;
import com.gardavik.fragments.indents.IndentsFragment;
import com.gardavik.fragments.store.ItemDetailFragment;
import com.gardavik.fragments.store.QuantityDialogFragment;
import com.google.android.material.tabs.TabLayout;
import com.google.gson.JsonObject;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.concurrent.atomic.AtomicReference;

import backend.Backend;

import static com.gardavik.TestSupport.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/**
 * Indents: the open and closed lists, one opened from a list or as a notification opens it, its items, forwarding, local purchase,
 * rejection, force closing, a changed quantity and its comments.
 */
@RunWith(RobolectricTestRunner.class)
public class IndentTest {

    @Before
    public void setUp() throws Exception {
        freshBackend();
        signIn("admin", "admin123");
    }

    private static JsonObject indent(int id) {
        return Backend.state().find("indents", "indentId", id);
    }

    private static JsonObject item(int indentId, int index) {
        return indent(indentId).getAsJsonArray("items").get(index).getAsJsonObject();
    }

    private static IndentDetailsActivity openIndent(int id) {
        AtomicReference<Boolean> loaded = new AtomicReference<>();
        AnalyticsTracker.fetchDetails(context(), id, 0, 101, (success, message) -> loaded.set(success));
        waitFor(() -> loaded.get() != null);
        assertTrue(loaded.get());
        return Robolectric.buildActivity(IndentDetailsActivity.class).setup().get();
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private static <T extends Fragment> T sheet(FragmentActivity activity, Class<T> type) {
        idle();
        for (Fragment fragment : activity.getSupportFragmentManager().getFragments()) {
            if (type.isInstance(fragment))
                return type.cast(fragment);
        }
        return null;
    }

    /** Answers the confirmation, then the reason sheet. */
    private static void confirmWithReason(IndentDetailsActivity activity, String reason) {
        latestDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        EditTextDialogFragment sheet = sheet(activity, EditTextDialogFragment.class);
        ((TextView) sheet.requireView().findViewById(R.id.tiet_value)).setText(reason);
        sheet.requireView().findViewById(R.id.iv_done).performClick();
    }

    private static void waitForResult(String message) {
        waitFor(() -> message.equals(dialogMessage()));
    }

    @Test
    public void listsShowOpenAndClosedIndentsAndOpenOneSearchedOrFiltered() {
        IndentsActivity lists = Robolectric.buildActivity(IndentsActivity.class, IndentsActivity.createIntent(context())).setup().get();
        RecyclerView open = null;
        for (Fragment fragment : lists.getSupportFragmentManager().getFragments()) {
            if (fragment instanceof IndentsFragment)
                open = fragment.requireView().findViewById(R.id.rv_indents);
        }
        RecyclerView indents = open;
        waitFor(() -> indents.getAdapter().getItemCount() == 3);
        TabLayout tabs = lists.findViewById(R.id.tab_layout);
        waitFor(() -> "Closed (1)".equals(tabs.getTabAt(1).getText().toString()));

        listRow(indents, 0).performClick();
        waitFor(() -> shadowOf(lists).peekNextStartedActivityForResult() != null);
        assertEquals(IndentDetailsActivity.class.getName(), shadowOf(lists).getNextStartedActivityForResult().intent.getComponent().getClassName());
        assertEquals("IND/NY/031", IndentSession.getInstance().getIndent().getIndentNo());

        lists.findViewById(R.id.iv_toolbar_search_icon).performClick();
        ((EditText) lists.findViewById(R.id.et_search_bar)).setText("ny");
        waitFor(() -> indents.getAdapter().getItemCount() == 2);
        PurchaseOrderTest.filterByDepartment(lists, indents, 2);
        waitFor(() -> indents.getAdapter().getItemCount() == 0);
    }

    @Test
    public void viewShowsTheIndentAndAnItemInFull() {
        IndentDetailsActivity activity = openIndent(31);

        assertEquals("Indent IND/NY/031", text(activity, R.id.tv_toolbar_title));
        assertEquals("Civil / North Yard", text(activity, R.id.tv_dept_site));
        assertEquals("Ravi Menon", text(activity, R.id.tv_prepared_by));
        RecyclerView items = activity.findViewById(R.id.rv_items);
        assertEquals(2, items.getAdapter().getItemCount());
        listRow(items, 0).performClick();
        ItemDetailFragment detail = sheet(activity, ItemDetailFragment.class);
        assertTrue(((TextView) detail.requireView().findViewById(R.id.tv_item_detail)).getText().toString().contains("53 grade, 50 kg bags"));
    }

    @Test
    public void forwardingSendsTheIndentToTheLevelPicked() {
        IndentDetailsActivity activity = openIndent(31);
        pressAction(activity, R.id.btn_action_2);
        waitForResult("Indent forwarded");

        assertEquals(2, indent(31).get("stage").getAsInt());
        assertEquals("Sent to Purchase Head", indent(31).get("status").getAsString());

        IndentDetailsActivity local = openIndent(33);
        pressAction(local, R.id.btn_action_1);
        waitForResult("Indent sent to local purchase");
        assertTrue(indent(33).get("closed").getAsBoolean());
    }

    @Test
    public void rejectClosesTheIndentWithTheReason() {
        IndentDetailsActivity activity = openIndent(32);
        pressAction(activity, R.id.btn_action_negative);
        confirmWithReason(activity, "Not in the budget");
        waitForResult("Indent rejected");

        assertEquals("Rejected", indent(32).get("status").getAsString());
        assertEquals("Not in the budget", indent(32).get("remark").getAsString());
        latestDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
    }

    @Test
    public void forceCloseEndsTheIndentOrOneOfItsItems() {
        IndentDetailsActivity activity = openIndent(31);
        listRow(activity.findViewById(R.id.rv_items), 1).findViewById(R.id.iv_indent_item_close).performClick();
        latestDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitForResult("Item force closed");
        assertEquals("Force closed", item(31, 1).get("status").getAsString());

        IndentDetailsActivity whole = openIndent(31);
        whole.findViewById(R.id.btn_force_close).performClick();
        confirmWithReason(whole, "Work stopped");
        waitForResult("Indent force closed");
        assertEquals("Force closed", indent(31).get("status").getAsString());
    }

    @Test
    public void theLastItemIsNotForceClosedAlone() {
        IndentDetailsActivity activity = openIndent(32);
        listRow(activity.findViewById(R.id.rv_items), 0).findViewById(R.id.iv_indent_item_close).performClick();
        idle();

        assertEquals("You can force close the indent.", dialogMessage());
        assertFalse(item(32, 0).has("closed") && item(32, 0).get("closed").getAsBoolean());
    }

    @Test
    public void aNewQuantityIsSent() {
        IndentDetailsActivity activity = openIndent(31);
        listRow(activity.findViewById(R.id.rv_items), 0).findViewById(R.id.tv_indent_item_quantity).performClick();
        QuantityDialogFragment dialog = sheet(activity, QuantityDialogFragment.class);
        ((TextView) dialog.requireView().findViewById(R.id.tiet_value)).setText("150");
        dialog.requireView().findViewById(R.id.iv_done).performClick();
        waitForResult("Quantity updated");

        assertEquals(150, item(31, 0).get("quantity").getAsDouble(), 0);
    }

    @Test
    public void commentsListAndAddComments() {
        IndentDetailsActivity details = openIndent(31);
        details.findViewById(R.id.btn_comments).performClick();
        Intent intent = shadowOf(details).getNextStartedActivity();
        assertEquals(2, intent.getIntExtra(CommentsActivity.EXTRA_MODULE, 0));
        CommentsActivity activity = Robolectric.buildActivity(CommentsActivity.class, intent).setup().get();
        ListView comments = activity.findViewById(R.id.lv_comments);
        waitFor(() -> comments.getAdapter().getCount() == 1);

        ((EditText) activity.findViewById(R.id.et_comment)).setText("Ordered from Shree Cements.");
        activity.findViewById(R.id.btn_send_comment).performClick();
        waitFor(() -> comments.getAdapter().getCount() == 2);
        assertTrue(comments.getAdapter().getItem(1).toString().endsWith("Ordered from Shree Cements."));
        assertEquals(2, Backend.state().list("comments").size());
    }

    @Test
    public void onlyAnApproverEditsAndAClosedIndentOffersNoActions() throws Exception {
        IndentDetailsActivity closed = openIndent(34);
        assertEquals(View.GONE, closed.findViewById(R.id.btn_show_actions).getVisibility());
        assertEquals(View.GONE, closed.findViewById(R.id.btn_force_close).getVisibility());
        assertEquals(View.GONE, closed.findViewById(R.id.btn_comments).getVisibility());

        freshBackend();
        signIn("supervisor", "super123");
        IndentDetailsActivity viewer = openIndent(31);
        assertEquals(View.GONE, viewer.findViewById(R.id.btn_force_close).getVisibility());
        assertEquals(View.GONE, listRow(viewer.findViewById(R.id.rv_items), 0).findViewById(R.id.iv_indent_item_close).getVisibility());
    }
}
