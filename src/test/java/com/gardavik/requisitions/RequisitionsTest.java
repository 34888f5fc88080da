package com.gardavik.requisitions;

import android.content.Intent;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.gardavik.activities.store.requisition.RequisitionDetailsActivity;
import com.gardavik.activities.store.requisition.RequisitionsActivity;
import com.gardavik.cleardekho.R;
import com.gardavik.data.store.requisition.RequisitionStore;
import com.gardavik.fragments.requisition.RequisitionListFragment2;
import com.google.gson.JsonNull;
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

@RunWith(RobolectricTestRunner.class)
public class RequisitionsTest {
    private RequisitionsActivity activity;
    private RecyclerView list;

    @Before
    public void setUp() throws Exception {
        freshBackend();
        signIn("admin", "admin123");
        activity = Robolectric.buildActivity(RequisitionsActivity.class, RequisitionsActivity.createIntent(context())).setup().get();
        list = activity.findViewById(R.id.rv_requisitions);
        waitFor(() -> list.getAdapter() != null && list.getAdapter().getItemCount() == 2);
    }

    @Test
    public void listShowsTheRequisitionsNewestFirst() {
        assertEquals("REQ-2", ((TextView) listRow(list, 0).findViewById(R.id.tv_row_title)).getText().toString());
        assertEquals("REQ-1", ((TextView) listRow(list, 1).findViewById(R.id.tv_row_title)).getText().toString());
    }

    @Test
    public void tappingARowOpensItsDetails() {
        listRow(list, 1).performClick();
        waitFor(() -> shadowOf(activity).peekNextStartedActivityForResult() != null);
        Intent next = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(RequisitionDetailsActivity.class.getName(), next.getComponent().getClassName());

        RequisitionDetailsActivity details = Robolectric.buildActivity(RequisitionDetailsActivity.class, next).setup().get();
        assertEquals("REQ-1", ((TextView) details.findViewById(R.id.tv_toolbar_subtitle)).getText().toString());
        assertEquals("Cement OPC 53", ((TextView) details.findViewById(R.id.tv_item_name)).getText().toString());
        assertEquals("Civil", ((TextView) details.findViewById(R.id.tv_department)).getText().toString());
    }

    @Test
    public void searchNarrowsTheList() {
        activity.findViewById(R.id.iv_toolbar_search_icon).performClick();
        ((EditText) activity.findViewById(R.id.et_search_bar)).setText("cement");
        waitFor(() -> list.getAdapter().getItemCount() == 1);
        assertEquals("REQ-1", ((TextView) listRow(list, 0).findViewById(R.id.tv_row_title)).getText().toString());

        activity.onBackPressed();
        waitFor(() -> list.getAdapter().getItemCount() == 2);
    }

    /** A list longer than a page, scrolled to its end, and again after a narrowing search is cleared. */
    @Test
    public void scrollingListsEveryRequisitionOnce() {
        for (int id = 3; id <= 13; id++) {
            JsonObject row = Backend.state().list("storeRequisitions").get(0).getAsJsonObject().deepCopy();
            row.addProperty("id", id);
            row.addProperty("requisitionNo", "REQ-" + id);
            row.addProperty("createdAt", 1800000000000L + id);
            Backend.state().list("storeRequisitions").add(row);
        }
        activity = Robolectric.buildActivity(RequisitionsActivity.class, RequisitionsActivity.createIntent(context())).setup().get();
        list = activity.findViewById(R.id.rv_requisitions);
        String all = "REQ-13 REQ-12 REQ-11 REQ-10 REQ-9 REQ-8 REQ-7 REQ-6 REQ-5 REQ-4 REQ-3 REQ-2 REQ-1";
        assertEquals(all, scrolledTexts(list, 10, 13, R.id.tv_row_title));

        activity.findViewById(R.id.iv_toolbar_search_icon).performClick();
        ((EditText) activity.findViewById(R.id.et_search_bar)).setText("REQ-1");
        assertEquals("REQ-13 REQ-12 REQ-11 REQ-10 REQ-1", scrolledTexts(list, 5, 5, R.id.tv_row_title));
        ((EditText) activity.findViewById(R.id.et_search_bar)).setText("");
        assertEquals(all, scrolledTexts(list, 10, 13, R.id.tv_row_title));
    }

    @Test
    public void aRefreshAfterAFailedLoadListsAgain() {
        RequisitionListFragment2 requisitions = (RequisitionListFragment2) activity.getSupportFragmentManager().getFragments().get(0);
        Backend.state().list("storeRequisitions").add(JsonNull.INSTANCE);
        requisitions.onRefresh();
        waitFor(() -> "Something went wrong. Please try again.".equals(dialogMessage()));

        Backend.state().list("storeRequisitions").remove(JsonNull.INSTANCE);
        Backend.state().list("storeRequisitions").remove(0);
        requisitions.onRefresh();
        waitFor(() -> list.getAdapter().getItemCount() == 1);
    }

    @Test
    public void viewingNeedsThePermissionOfTheDepartment() throws Exception {
        signIn("user", "user123");
        listRow(list, 0).performClick();
        assertEquals("You don't have permission to view this requisition.", dialogMessage());
        assertNull(shadowOf(activity).peekNextStartedActivityForResult());
    }

    @Test
    public void anUnknownRequisitionCannotBeFetched() {
        AtomicReference<String> answer = new AtomicReference<>();
        RequisitionStore.fetchDetails(context(), 99, 1, 101, (success, message) -> answer.set(success + ":" + message));
        waitFor(() -> answer.get() != null);
        assertEquals("false:Requisition not found", answer.get());
    }

    @Test
    public void aRequisitionGoneFromTheStoreIsReported() {
        Backend.state().list("storeRequisitions").remove(0);
        listRow(list, 1).performClick();
        waitFor(() -> dialogMessage() != null);

        assertEquals("Requisition not found", dialogMessage());
        assertFalse(listRow(list, 1).isActivated());
        assertNull(shadowOf(activity).peekNextStartedActivityForResult());
    }
}
