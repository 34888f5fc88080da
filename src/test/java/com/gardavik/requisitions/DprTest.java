package com.gardavik.requisitions;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.gardavik.activities.planning.dpr.DprAddActivity;
import com.gardavik.activities.planning.dpr.DprAddResourceActivity;
import com.gardavik.activities.planning.dpr.DprsActivity;
import com.gardavik.cleardekho.R;
import com.google.gson.JsonObject;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import backend.Backend;

import static com.gardavik.TestSupport.*;
import static com.gardavik.requisitions.StockTest.title;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** Daily progress reports (tile 495): the DPRs of a site, and filing one with its resources. */
@RunWith(RobolectricTestRunner.class)
public class DprTest {
    private DprsActivity dprs;
    private RecyclerView list;
    private Intent add;

    @Before
    public void setUp() throws Exception {
        freshBackend();
        signIn("admin", "admin123");
        dprs = Robolectric.buildActivity(DprsActivity.class, DprsActivity.createIntent(context())).setup().get();
        list = dprs.findViewById(R.id.rv_dprs);
        waitFor(() -> list.getAdapter().getItemCount() == 1);
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /** Opens the add screen from the list and picks the first chainage and the BoQ at the position. */
    private DprAddActivity openBoq(int boq) {
        dprs.findViewById(R.id.fab_add_dpr).performClick();
        add = shadowOf(dprs).getNextStartedActivityForResult().intent;
        DprAddActivity activity = Robolectric.buildActivity(DprAddActivity.class, add).setup().get();
        Spinner chainages = activity.findViewById(R.id.spinner_select_chainage);
        Spinner boqs = activity.findViewById(R.id.spinner_select_boq);
        waitFor(() -> chainages.getAdapter().getCount() == 3);
        chainages.setSelection(1);
        waitFor(() -> boqs.getAdapter().getCount() == 3);
        boqs.setSelection(boq);
        waitFor(() -> activity.findViewById(R.id.ll_layout_add_dpr).getVisibility() == View.VISIBLE
                && !text(activity, R.id.tv_boq_name).equals(activity.getString(R.string.str_boq_name_hint)));
        return activity;
    }

    /** Adds one resource of the type (spinner position) on the add-resources screen and returns. */
    private static void addResource(DprAddActivity activity, int type, String quantity) {
        activity.findViewById(R.id.fab_add_resource_used).performClick();
        Intent resources = shadowOf(activity).getNextStartedActivityForResult().intent;
        DprAddResourceActivity adding = Robolectric.buildActivity(DprAddResourceActivity.class, resources).setup().get();
        ((Spinner) adding.findViewById(R.id.spinner_resource_type)).setSelection(type);
        waitFor(() -> ((Spinner) adding.findViewById(R.id.spinner_resource)).getAdapter() != null
                && ((Spinner) adding.findViewById(R.id.spinner_resource_type)).getSelectedItemPosition() == type);
        shadowOf(android.os.Looper.getMainLooper()).idle();
        ((EditText) adding.findViewById(R.id.et_resource_quantity)).setText(quantity);
        adding.findViewById(R.id.btn_add_resource).performClick();
        adding.findViewById(R.id.btn_done_resources).performClick();
        assertEquals(Activity.RESULT_OK, shadowOf(adding).getResultCode());
        shadowOf(activity).receiveResult(resources, Activity.RESULT_OK, null);
    }

    @Test
    public void theSiteShowsItsReports() {
        assertEquals("NH-48 Widening", ((Spinner) dprs.findViewById(R.id.spinner_dpr_site)).getSelectedItem());
        assertEquals("Earthwork in excavation", title(list, 0));
        assertEquals("Km 10+000 to 10+500", ((TextView) listRow(list, 0).findViewById(R.id.tv_row_subtitle)).getText().toString());
    }

    @Test
    public void aReportWithItsResourcesIsFiledAndListed() throws Exception {
        signIn("supervisor", "super123");
        DprAddActivity activity = openBoq(1);
        assertEquals("600.000 (60%)", text(activity, R.id.tv_work_remaining));

        ((EditText) activity.findViewById(R.id.et_quantity)).setText("50");
        addResource(activity, 0, "10");
        addResource(activity, 1, "3");
        RecyclerView used = activity.findViewById(R.id.recycler_add_resource);
        assertEquals("Excavator", ((TextView) listRow(used, 1).findViewById(R.id.tv_resource_name)).getText().toString());
        ((EditText) activity.findViewById(R.id.et_description)).setText("Cut to formation level");
        activity.findViewById(R.id.fab_save_resource_used).performClick();
        waitFor(activity::isFinishing);

        JsonObject saved = Backend.state().list("dprs").get(1).getAsJsonObject();
        assertEquals(50, saved.get("quantity").getAsDouble(), 0);
        assertEquals(2, saved.get("userLoginId").getAsInt());
        assertEquals("Cut to formation level", saved.get("description").getAsString());
        assertEquals(1, saved.getAsJsonArray("resources").get(0).getAsJsonObject().get("resourceId").getAsInt());
        assertEquals(2, saved.getAsJsonArray("resources").get(1).getAsJsonObject().get("resourceId").getAsInt());
        assertEquals(450, Backend.state().find("dprChainageBoqs", "id", 1).get("totalWorkDone").getAsDouble(), 0);

        shadowOf(dprs).receiveResult(add, Activity.RESULT_OK, null);
        waitFor(() -> list.getAdapter().getItemCount() == 2);
    }

    @Test
    public void workBeyondTheRemainderOrWithoutDescriptionIsStopped() {
        DprAddActivity done = openBoq(2);
        assertEquals(View.VISIBLE, done.findViewById(R.id.tv_work_complete_error).getVisibility());
        done.finish();

        DprAddActivity activity = openBoq(1);
        ((EditText) activity.findViewById(R.id.et_quantity)).setText("700");
        activity.findViewById(R.id.fab_add_resource_used).performClick();
        assertEquals("Work done for this chainage exceeds remaining limit!", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(activity).peekNextStartedActivityForResult());

        activity.findViewById(R.id.fab_save_resource_used).performClick();
        assertEquals("Please enter description!", ShadowToast.getTextOfLatestToast());
        assertEquals(1, Backend.state().list("dprs").size());
    }
}
