package com.gardavik.requisitions;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.gardavik.activities.pnm.state.StateDetailsActivity;
import com.gardavik.activities.pnm.state.StatesActivity;
import com.gardavik.cleardekho.R;
import com.gardavik.fragments.pnm.MachineListFragment;
import com.gardavik.fragments.pnm.PlantListFragment;
import com.gardavik.fragments.pnm.StateSelectSheet;
import com.google.gson.JsonObject;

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

/** Plant &amp; machinery (tile 14): the plants and machines and their states. */
@RunWith(RobolectricTestRunner.class)
public class PnmTest {
    private StatesActivity activity;
    private RecyclerView plants, machines;

    @Before
    public void setUp() throws Exception {
        freshBackend();
        signIn("admin", "admin123");
        activity = Robolectric.buildActivity(StatesActivity.class, StatesActivity.createIntent(context())).setup().get();
        plants = list(activity, PlantListFragment.class, R.id.rv_pnm);
        machines = list(activity, MachineListFragment.class, R.id.rv_pnm);
        waitFor(() -> plants.getAdapter().getItemCount() == 2 && machines.getAdapter().getItemCount() == 2);
    }

    private StateDetailsActivity open(RecyclerView list, int position) {
        listRow(list, position).performClick();
        waitFor(() -> shadowOf(activity).peekNextStartedActivityForResult() != null);
        Intent details = shadowOf(activity).getNextStartedActivityForResult().intent;
        return Robolectric.buildActivity(StateDetailsActivity.class, details).setup().get();
    }

    /** Types the remark, taps Change state and picks the named state in the sheet. */
    private StateSelectSheet changeState(StateDetailsActivity details, String remark, String state) {
        ((EditText) details.findViewById(R.id.et_state_remark)).setText(remark);
        details.findViewById(R.id.btn_change_state).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        StateSelectSheet sheet = (StateSelectSheet) details.getSupportFragmentManager().findFragmentByTag(StateSelectSheet.class.getSimpleName());
        RecyclerView states = sheet.getView().findViewById(R.id.rv_states);
        waitFor(() -> states.getAdapter().getItemCount() == 3);
        for (int i = 0; state != null && i < 3; i++) {
            if (title(states, i).equals(state))
                listRow(states, i).performClick();
        }
        sheet.getView().findViewById(R.id.btn_update_state).performClick();
        return sheet;
    }

    @Test
    public void plantsAndMachinesAreListedWithTheirStates() {
        assertEquals("Crusher CR-1", title(plants, 0));
        assertEquals("Running", ((TextView) listRow(plants, 0).findViewById(R.id.tv_row_status)).getText().toString());
        assertEquals("Tipper TP-07", title(machines, 1));
        assertEquals("Breakdown", ((TextView) listRow(machines, 1).findViewById(R.id.tv_row_status)).getText().toString());
    }

    /** A machine list longer than a page (pages from 1), scrolled to its end. */
    @Test
    public void scrollingListsEveryMachineOnce() {
        StringBuilder all = new StringBuilder("Excavator EX-210 Tipper TP-07");
        for (int id = 5; id <= 15; id++) {
            JsonObject machine = Backend.state().find("pnmItems", "id", 3).deepCopy();
            machine.addProperty("id", id);
            machine.addProperty("name", "Roller RL-" + id);
            Backend.state().list("pnmItems").add(machine);
            all.append(" Roller RL-").append(id);
        }
        activity = Robolectric.buildActivity(StatesActivity.class, StatesActivity.createIntent(context())).setup().get();
        assertEquals(all.toString(), scrolledTexts(list(activity, MachineListFragment.class, R.id.rv_pnm), 10, 13, R.id.tv_row_title));
    }

    @Test
    public void changingAMachineStateIsSavedAndListed() {
        StateDetailsActivity details = open(machines, 0);
        assertEquals("Working", ((TextView) details.findViewById(R.id.tv_state)).getText().toString());

        changeState(details, "Hydraulic leak", "Under maintenance");
        waitFor(() -> dialogMessage() != null);
        assertEquals("State changed to Under maintenance", dialogMessage());
        latestDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(Activity.RESULT_OK, shadowOf(details).getResultCode());
        assertEquals("Hydraulic leak", Backend.state().find("pnmItems", "id", 3).get("stateChangeRemark").getAsString());

        Fragment machineList = activity.getSupportFragmentManager().getFragments().get(1);
        machineList.onActivityResult(3506, Activity.RESULT_OK, null);
        waitFor(() -> "Under maintenance".equals(((TextView) listRow(machines, 0).findViewById(R.id.tv_row_status)).getText().toString()));
    }

    @Test
    public void changingAPlantStateIsSaved() {
        StateDetailsActivity details = open(plants, 1);
        changeState(details, "Back on line", "Running");
        waitFor(() -> dialogMessage() != null);
        assertEquals("State changed to Running", dialogMessage());
        assertEquals(1, Backend.state().find("pnmItems", "id", 2).get("stateId").getAsInt());
    }

    @Test
    public void aStateChangeNeedsARemarkAStateAndANewState() {
        StateDetailsActivity details = open(machines, 1);
        details.findViewById(R.id.btn_change_state).performClick();
        assertEquals("Please enter a remark", ((EditText) details.findViewById(R.id.et_state_remark)).getError().toString());

        StateSelectSheet sheet = changeState(details, "Still broken", null);
        assertEquals("Please select a state to continue.", dialogMessage());
        sheet.dismiss();

        changeState(details, "Still broken", "Breakdown");
        waitFor(() -> "The item is already in this state".equals(dialogMessage()));
        assertFalse(details.isFinishing());
    }
}
