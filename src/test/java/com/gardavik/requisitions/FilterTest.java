package com.gardavik.requisitions;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.gardavik.activities.FilterActivity;
import com.gardavik.activities.pnm.services.ServicesActivity;
import com.gardavik.activities.pnm.state.StatesActivity;
import com.gardavik.activities.store.requisition.RequisitionsActivity;
import com.gardavik.cleardekho.R;
import com.gardavik.fragments.jobservices.PendingServicesFragment;
import com.gardavik.fragments.pnm.MachineListFragment;
import com.gardavik.models.FilterParams;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import static com.gardavik.TestSupport.*;
import static com.gardavik.requisitions.StockTest.title;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** The filter screen of the store and P&amp;M lists, opened from a list's filter icon. */
@RunWith(RobolectricTestRunner.class)
public class FilterTest {

    @Before
    public void setUp() throws Exception {
        freshBackend();
        signIn("admin", "admin123");
    }

    private static View listView(FragmentActivity activity, Class<? extends Fragment> type) {
        for (Fragment fragment : activity.getSupportFragmentManager().getFragments()) {
            if (type.isInstance(fragment))
                return fragment.getView();
        }
        throw new AssertionError();
    }

    /** Opens the filter from the list, picks the choice in the tab's group and returns what Apply (or Clear) answers. */
    private static Intent filter(FragmentActivity lists, View list, int tab, int group, int choice, boolean clear) {
        list.findViewById(R.id.iv_filter).performClick();
        Intent open = shadowOf(lists).getNextStartedActivityForResult().intent;
        FilterActivity filter = Robolectric.buildActivity(FilterActivity.class, open).setup().get();
        if (!clear) {
            filter.findViewById(tab).performClick();
            RadioGroup choices = filter.findViewById(group);
            assertEquals(View.VISIBLE, choices.getVisibility());
            waitFor(() -> choices.findViewById(choice) != null);
            ((RadioButton) choices.findViewById(choice)).setChecked(true);
        }
        filter.findViewById(clear ? R.id.btn_clear_filter : R.id.btn_apply_filter).performClick();
        assertEquals(Activity.RESULT_OK, shadowOf(filter).getResultCode());
        Intent result = shadowOf(filter).getResultIntent();
        shadowOf(lists).receiveResult(open, Activity.RESULT_OK, result);
        return result;
    }

    @Test
    public void requisitionsFilteredByDepartment() {
        RequisitionsActivity lists = Robolectric.buildActivity(RequisitionsActivity.class, RequisitionsActivity.createIntent(context())).setup().get();
        RecyclerView requisitions = lists.findViewById(R.id.rv_requisitions);
        waitFor(() -> requisitions.getAdapter().getItemCount() == 2);

        filter(lists, lists.getWindow().getDecorView(), 2561, R.id.rg_department, 4, false);
        waitFor(() -> requisitions.getAdapter().getItemCount() == 1);
        assertEquals("REQ-2", title(requisitions, 0));
        assertEquals("Department: Diesel (Mech.)", ((TextView) lists.findViewById(R.id.tv_filter_names)).getText().toString());
        assertFalse(ShadowDialog.getLatestDialog().isShowing());

        FilterParams cleared = filter(lists, lists.getWindow().getDecorView(), 0, 0, 0, true).getParcelableExtra(FilterActivity.EXTRA_FILTER);
        assertTrue(cleared.isChanged());
        assertFalse(cleared.isApplied());
        waitFor(() -> requisitions.getAdapter().getItemCount() == 2);
    }

    @Test
    public void machinesFilteredByState() {
        StatesActivity lists = Robolectric.buildActivity(StatesActivity.class, StatesActivity.createIntent(context())).setup().get();
        View machineList = listView(lists, MachineListFragment.class);
        RecyclerView machines = machineList.findViewById(R.id.rv_pnm);
        waitFor(() -> machines.getAdapter().getItemCount() == 2);

        filter(lists, machineList, 2592, R.id.rg_pnm_state, 3, false);
        waitFor(() -> machines.getAdapter().getItemCount() == 1);
        assertEquals("Tipper TP-07", title(machines, 0));
        assertEquals("State: Breakdown", ((TextView) machineList.findViewById(R.id.tv_filter_names)).getText().toString());
    }

    @Test
    public void pendingServicesFilteredByType() {
        ServicesActivity lists = Robolectric.buildActivity(ServicesActivity.class, ServicesActivity.createIntent(context())).setup().get();
        View pendingList = listView(lists, PendingServicesFragment.class);
        RecyclerView pending = pendingList.findViewById(R.id.rv_pnm);
        waitFor(() -> pending.getAdapter().getItemCount() == 1);

        filter(lists, pendingList, 2576, R.id.rg_service_type, 2, false);
        waitFor(() -> pending.getAdapter().getItemCount() == 0);
        assertEquals("Type: Breakdown", ((TextView) pendingList.findViewById(R.id.tv_filter_names)).getText().toString());
    }
}
