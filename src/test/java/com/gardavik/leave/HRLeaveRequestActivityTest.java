package com.gardavik.leave;

import android.view.MenuItem;
import android.widget.AutoCompleteTextView;
import android.widget.TextView;

import androidx.appcompat.widget.SearchView;
import androidx.fragment.app.DialogFragment;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.ViewModelProviders;
import androidx.recyclerview.widget.RecyclerView;

import com.gardavik.activities.hr.leave.HRLeaveRequestActivity;
import com.gardavik.activities.hr.leave.HRRequestMainActivity;
import com.gardavik.cleardekho.R;
import com.gardavik.models.filter.FilterListModel;
import com.gardavik.models.leave.LeaveRecord;
import com.gardavik.util.PrefUtils;
import com.gardavik.util.SessionManager;
import com.gardavik.viewmodels.leave.LeaveRequestViewModel;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowPopupMenu;

import java.time.LocalDate;
import java.util.ArrayList;
import java.util.List;

import backend.Backend;

import static com.gardavik.TestSupport.*;
import static com.gardavik.leave.LeaveTestData.applyLeave;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** Everyone's leave requests and a request's trail. */
@RunWith(RobolectricTestRunner.class)
public class HRLeaveRequestActivityTest {
    private final LocalDate first = LocalDate.now().withDayOfMonth(1);
    private HRLeaveRequestActivity activity;
    private RecyclerView list;

    @Before
    public void setUp() throws Exception {
        freshBackend();
        signIn("user", "user123");
        assertEquals(200, applyLeave(first, first, 37, "Fever").getInt("responseCode"));
        signIn("supervisor", "super123");
        assertEquals(200, applyLeave(first, first.plusDays(1), 38, "Festival").getInt("responseCode"));
        signIn("admin", "admin123");
    }

    /** As "Requests For Me" opens it. */
    private void open() {
        HRRequestMainActivity hub = Robolectric.buildActivity(HRRequestMainActivity.class, HRRequestMainActivity.createIntent(context(), 0)).setup().get();
        hub.findViewById(R.id.tv_leave_requests).performClick();
        activity = Robolectric.buildActivity(HRLeaveRequestActivity.class, shadowOf(hub).getNextStartedActivity()).setup().get();
        list = activity.findViewById(R.id.rv_hr_request_list);
    }

    private String rowText(int position, int id) {
        list.measure(0, 0);
        list.layout(0, 0, 480, 800);
        return ((TextView) list.getChildAt(position).findViewById(id)).getText().toString();
    }

    /**
     * Waits for this many rows, lays them out and waits for the (empty) next page the list then
     * asks for: until it arrives, the rows of a new query would be appended.
     */
    private void shows(int rows) {
        waitFor(() -> list.getAdapter().getItemCount() == rows);
        LiveData<List<LeaveRecord>> answer = ViewModelProviders.of(activity).get(LeaveRequestViewModel.class).getLeaveRequests();
        rowText(0, R.id.tv_emp_name);
        waitFor(() -> answer.getValue().isEmpty());
    }

    @Test
    public void listsEveryonesLeavesOfTheMonthAndNarrowsBySearchAndType() {
        open();
        shows(2);
        assertEquals("Ravi Menon", rowText(0, R.id.tv_emp_name));
        assertEquals("Casual Leave", rowText(0, R.id.tv_leave_type));
        assertEquals("APPLIED", rowText(0, R.id.tv_leave_status));

        ((SearchView) activity.findViewById(R.id.search_view)).setQuery("meena", false);
        shows(1);
        assertEquals("Meena Das", rowText(0, R.id.tv_emp_name));

        waitFor(() -> {
            activity.findViewById(R.id.iv_menu).performClick();
            return ShadowPopupMenu.getLatestPopupMenu().getMenu().size() > 0;
        });
        ShadowPopupMenu popup = shadowOf(ShadowPopupMenu.getLatestPopupMenu());
        MenuItem casual = ShadowPopupMenu.getLatestPopupMenu().getMenu().getItem(0);
        assertEquals("Casual Leave", casual.getTitle().toString());
        popup.getOnMenuItemClickListener().onMenuItemClick(casual);
        waitFor(() -> rowText(0, R.id.tv_emp_name).equals("Ravi Menon"));
        assertEquals(1, list.getAdapter().getItemCount());
    }

    /** A month with more leaves than a page (pages from 1), scrolled to its end. */
    @Test
    public void scrollingListsEveryLeaveOnce() {
        JsonArray leaves = Backend.state().list("leaves");
        JsonObject last = leaves.get(leaves.size() - 1).getAsJsonObject();
        StringBuilder all = new StringBuilder("Ravi Menon Meena Das");
        for (int i = 1; i <= 21; i++) {
            JsonObject leave = last.deepCopy();
            leave.addProperty("empName", "Emp" + i);
            leaves.add(leave);
            all.insert(0, "Emp" + i + " ");
        }
        open();
        assertEquals(all.toString(), scrolledTexts(list, 20, 23, R.id.tv_emp_name));
    }

    @Test
    public void aPickedSiteNarrowsTheList() {
        ArrayList<FilterListModel> sites = new ArrayList<>();
        for (String[] site : new String[][]{{"2", "North Yard"}, {"3", "River Bridge"}}) {
            FilterListModel model = new FilterListModel();
            model.setId(site[0]);
            model.setName(site[1]);
            sites.add(model);
        }
        PrefUtils.saveFilterList(context(), sites);
        open();
        shows(2);

        AutoCompleteTextView siteInput = activity.findViewById(R.id.atvSelectSite);
        siteInput.setText("River Bridge", false);
        siteInput.getOnItemClickListener().onItemClick(null, null, 1, 1);
        waitFor(() -> list.getAdapter().getItemCount() == 1);
        assertEquals("Meena Das", rowText(0, R.id.tv_emp_name));
    }

    @Test
    public void aRequestShowsItsTrail() {
        open();
        waitFor(() -> list.getAdapter().getItemCount() == 2);
        list.measure(0, 0);
        list.layout(0, 0, 480, 800);
        list.getChildAt(1).performClick();
        waitFor(() -> activity.getSupportFragmentManager().findFragmentByTag("Leave Trail") != null);

        DialogFragment trail = (DialogFragment) activity.getSupportFragmentManager().findFragmentByTag("Leave Trail");
        waitFor(() -> trail.getView() != null);
        RecyclerView steps = trail.getView().findViewById(R.id.leave_trail_recycler_view);
        assertEquals(1, steps.getAdapter().getItemCount());
        steps.measure(0, 0);
        steps.layout(0, 0, 480, 800);
        assertEquals("Applied", ((TextView) steps.getChildAt(0).findViewById(R.id.tv_trail_title)).getText().toString());
        assertEquals("Fever", ((TextView) steps.getChildAt(0).findViewById(R.id.tv_trail_remarks)).getText().toString());
    }

    @Test
    public void aRefusedLoadShowsTheError() {
        SessionManager.saveToken("stale");
        open();
        waitFor(() -> dialogMessage() != null);
        assertEquals("Unauthorized", dialogMessage());
        assertEquals(0, list.getAdapter().getItemCount());
    }
}
