package com.gardavik.leave;

import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.Spinner;

import com.gardavik.activities.hr.leave.ApplyForLeaveActivity;
import com.gardavik.cleardekho.R;
import com.gardavik.util.PrefUtils;
import com.google.gson.JsonObject;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.time.LocalDate;

import backend.Backend;

import static com.gardavik.TestSupport.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** Applying for leave, as the hub's Apply tab opens the form. */
@RunWith(RobolectricTestRunner.class)
public class ApplyForLeaveActivityTest {
    private ApplyForLeaveActivity activity;

    @Before
    public void setUp() throws Exception {
        freshBackend();
        signIn("user", "user123");
    }

    private void open() {
        activity = Robolectric.buildActivity(ApplyForLeaveActivity.class, ApplyForLeaveActivity.createIntent(context(), "1", null)).setup().get();
        waitFor(() -> spinner().getCount() > 0);
    }

    private Spinner spinner() {
        return activity.findViewById(R.id.spinner_leave_type);
    }

    private void pickDate(int field, LocalDate date) {
        activity.findViewById(field).performClick();
        DatePickerDialog dialog = (DatePickerDialog) ShadowDialog.getLatestDialog();
        dialog.updateDate(date.getYear(), date.getMonthValue() - 1, date.getDayOfMonth());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
    }

    private void fill(LocalDate from, LocalDate to, String type, String reason) {
        pickDate(R.id.tv_from_date, from);
        pickDate(R.id.tv_to_date, to);
        for (int i = 0; i < spinner().getCount(); i++) {
            if (spinner().getItemAtPosition(i).equals(type))
                spinner().setSelection(i);
        }
        ((EditText) activity.findViewById(R.id.et_reason)).setText(reason);
        shadowOf(Looper.getMainLooper()).idle();
        activity.findViewById(R.id.btn_apply_for_leave).performClick();
    }

    private JsonObject storedLeave() {
        return Backend.state().list("leaves").size() == 0 ? null : Backend.state().list("leaves").get(0).getAsJsonObject();
    }

    @Test
    public void appliedLeaveIsStoredAndClosesTheScreen() {
        open();
        LocalDate from = LocalDate.now().plusDays(3);
        fill(from, from.plusDays(1), "Sick Leave", "Fever");
        waitFor(() -> latestDialog() != null);
        assertEquals("Leave applied successfully", dialogMessage());
        latestDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        assertTrue(activity.isFinishing());
        JsonObject leave = storedLeave();
        assertEquals(from.toString(), leave.get("appliedFromDate").getAsString());
        assertEquals(from.plusDays(1).toString(), leave.get("appliedToDate").getAsString());
        assertEquals(37, leave.get("leaveTypeId").getAsInt());
        assertEquals("Fever", leave.get("leaveReason").getAsString());
        assertEquals("APPLIED", leave.get("leaveStatus").getAsString());
    }

    @Test
    public void missingFieldsAreFlaggedWithoutARequest() {
        open();
        activity.findViewById(R.id.btn_apply_for_leave).performClick();
        assertEquals(View.VISIBLE, activity.findViewById(R.id.tv_from_date_error).getVisibility());

        LocalDate day = LocalDate.now().plusDays(2);
        fill(day, day, "Casual Leave", "");
        assertEquals(View.VISIBLE, activity.findViewById(R.id.tv_reason_error).getVisibility());

        fill(day.plusDays(1), day, "Casual Leave", "Trip");
        assertEquals("From Date should not greater than To Date!", dialogMessage());
        assertNull(storedLeave());
    }

    @Test
    public void refusedLeaveShowsTheServersReason() {
        open();
        LocalDate from = LocalDate.now().plusDays(5);
        fill(from, from.plusDays(2), "Compensatory Off", "Family function");
        waitFor(() -> latestDialog() != null);

        assertEquals("Insufficient Compensatory Off balance", dialogMessage());
        assertFalse(activity.isFinishing());
        assertNull(storedLeave());
    }

    @Test
    public void accountCode14OffersOnlyCompensatoryOffAndLeaveWithoutPay() {
        PrefUtils.putString(context(), PrefUtils.KEY_ACCOUNT_CODE, "14");
        open();
        assertEquals(2, spinner().getCount());
        assertEquals("Compensatory Off", spinner().getItemAtPosition(0));
        assertEquals("Leave Without Pay", spinner().getItemAtPosition(1));
    }
}
