package com.gardavik.requisitions;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.gardavik.activities.pnm.services.ServiceDetailsActivity;
import com.gardavik.activities.pnm.services.ServicesActivity;
import com.gardavik.cleardekho.R;
import com.gardavik.fragments.jobservices.CompletedServicesFragment;
import com.gardavik.fragments.jobservices.PendingServicesFragment;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import backend.Backend;

import static com.gardavik.TestSupport.*;
import static com.gardavik.requisitions.StockTest.list;
import static com.gardavik.requisitions.StockTest.title;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** Job services (tile 15): pending and completed, and a service with its messages. */
@RunWith(RobolectricTestRunner.class)
public class ServicesTest {
    private ServicesActivity activity;
    private RecyclerView pending, completed;

    @Before
    public void setUp() throws Exception {
        freshBackend();
        signIn("supervisor", "super123");
        activity = Robolectric.buildActivity(ServicesActivity.class, ServicesActivity.createIntent(context())).setup().get();
        pending = list(activity, PendingServicesFragment.class, R.id.rv_pnm);
        completed = list(activity, CompletedServicesFragment.class, R.id.rv_pnm);
        waitFor(() -> pending.getAdapter().getItemCount() == 1 && completed.getAdapter().getItemCount() == 1);
    }

    private ServiceDetailsActivity open(RecyclerView services) {
        listRow(services, 0).performClick();
        waitFor(() -> shadowOf(activity).peekNextStartedActivityForResult() != null);
        Intent details = shadowOf(activity).getNextStartedActivityForResult().intent;
        return Robolectric.buildActivity(ServiceDetailsActivity.class, details).setup().get();
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    @Test
    public void pendingAndCompletedServicesAreListed() {
        assertEquals("Excavator EX-210 · 5001", title(pending, 0));
        assertEquals("New", ((TextView) listRow(pending, 0).findViewById(R.id.tv_row_status)).getText().toString());
        assertEquals("Tipper TP-07 · 5002", title(completed, 0));
        assertEquals("Working", ((TextView) listRow(completed, 0).findViewById(R.id.tv_row_status)).getText().toString());
    }

    @Test
    public void aPendingServiceShowsItsDetailsAndTakesMessages() {
        ServiceDetailsActivity details = open(pending);
        assertEquals("5001", text(details, R.id.tv_jobcard_no));
        assertEquals("250 hour service", text(details, R.id.tv_service_name));
        assertEquals("Under maintenance", text(details, R.id.tv_service_state));
        RecyclerView chat = details.findViewById(R.id.rv_chat);
        waitFor(() -> chat.getAdapter().getItemCount() == 1);
        assertEquals("Filters ordered", title(chat, 0));

        ((EditText) details.findViewById(R.id.et_chat_message)).setText("Parts arrived");
        details.findViewById(R.id.btn_send_chat).performClick();
        waitFor(() -> chat.getAdapter().getItemCount() == 2);
        assertEquals("Parts arrived", title(chat, 1));
        assertEquals("Parts arrived", Backend.state().find("pnmServices", "id", 11).get("lastRemark").getAsString());

        details.onBackPressed();
        assertEquals(Activity.RESULT_OK, shadowOf(details).getResultCode());
    }

    @Test
    public void aCompletedServiceIsReadOnly() {
        ServiceDetailsActivity details = open(completed);
        RecyclerView chat = details.findViewById(R.id.rv_chat);
        waitFor(() -> chat.getAdapter().getItemCount() == 1);
        assertEquals("Handed over", title(chat, 0));
        assertEquals(View.GONE, details.findViewById(R.id.ll_chat_input).getVisibility());

        details.onBackPressed();
        assertEquals(Activity.RESULT_CANCELED, shadowOf(details).getResultCode());
    }
}
