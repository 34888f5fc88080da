package com.gardavik.requisitions;

import android.widget.EditText;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.gardavik.activities.store.transfer.GatePassesActivity;
import com.gardavik.activities.store.transfer.TransfersActivity;
import com.gardavik.cleardekho.R;
import com.gardavik.fragments.stock.PermittedGatepassesFragment;
import com.gardavik.fragments.stock.StockGatepassesFragment;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import static com.gardavik.TestSupport.*;
import static org.junit.Assert.*;

/** Stock transfers and transfer gatepasses (store tile 13). */
@RunWith(RobolectricTestRunner.class)
public class StockTest {

    @Before
    public void setUp() throws Exception {
        freshBackend();
        signIn("admin", "admin123");
    }

    static String title(RecyclerView list, int position) {
        return ((TextView) listRow(list, position).findViewById(R.id.tv_row_title)).getText().toString();
    }

    static RecyclerView list(FragmentActivity activity, Class<? extends Fragment> type, int id) {
        for (Fragment fragment : activity.getSupportFragmentManager().getFragments()) {
            if (type.isInstance(fragment))
                return fragment.getView().findViewById(id);
        }
        throw new AssertionError("no " + type.getSimpleName());
    }

    @Test
    public void transfersAreListedAndSearched() {
        TransfersActivity activity = Robolectric.buildActivity(TransfersActivity.class, TransfersActivity.createIntent(context())).setup().get();
        RecyclerView transfers = activity.findViewById(R.id.rv_transfers);
        waitFor(() -> transfers.getAdapter().getItemCount() == 2);
        assertEquals("ST-2", title(transfers, 0));
        assertEquals("River Bridge store → Head Office store",
                ((TextView) listRow(transfers, 0).findViewById(R.id.tv_row_subtitle)).getText().toString());

        activity.findViewById(R.id.iv_toolbar_search_icon).performClick();
        ((EditText) activity.findViewById(R.id.et_search_bar)).setText("TMT");
        waitFor(() -> transfers.getAdapter().getItemCount() == 1);
        assertEquals("ST-1", title(transfers, 0));
    }

    @Test
    public void gatepassesAreSplitIntoStockAndPermitted() {
        GatePassesActivity activity = Robolectric.buildActivity(GatePassesActivity.class, GatePassesActivity.createIntent(context())).setup().get();
        RecyclerView stock = list(activity, StockGatepassesFragment.class, R.id.rv_gatepasses);
        RecyclerView permitted = list(activity, PermittedGatepassesFragment.class, R.id.rv_gatepasses);
        waitFor(() -> stock.getAdapter().getItemCount() == 1 && permitted.getAdapter().getItemCount() == 1);

        assertEquals("GP-1 · KA05CD5678", title(stock, 0));
        assertEquals("GP-2 · KA01EF9012", title(permitted, 0));
    }

    @Test
    public void openingATransferNeedsItsPermission() throws Exception {
        signIn("user", "user123");
        TransfersActivity activity = Robolectric.buildActivity(TransfersActivity.class, TransfersActivity.createIntent(context())).setup().get();
        RecyclerView transfers = activity.findViewById(R.id.rv_transfers);
        waitFor(() -> transfers.getAdapter().getItemCount() == 2);

        listRow(transfers, 0).performClick();
        assertEquals("You don't have permission to view this transfer.", dialogMessage());
        assertFalse(listRow(transfers, 0).isActivated());
    }
}
