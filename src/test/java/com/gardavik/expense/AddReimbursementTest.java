package com.gardavik.expense;

import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.os.Looper;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.gardavik.activities.reimbrusement.AddReimbursementActivity;
import com.gardavik.activities.reimbrusement.UserReimbursementActivity;
import com.gardavik.cleardekho.R;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import backend.Backend;

import static com.gardavik.TestSupport.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h800dp")
public class AddReimbursementTest {
    private AddReimbursementActivity activity;

    @Before
    public void setUp() throws Exception {
        freshBackend();
        signIn("user", "user123");
        UserReimbursementActivity mine = Robolectric.buildActivity(UserReimbursementActivity.class,
                UserReimbursementActivity.Companion.createIntent(context())).setup().get();
        mine.findViewById(R.id.fab_add).performClick();
        activity = Robolectric.buildActivity(AddReimbursementActivity.class,
                shadowOf(mine).getNextStartedActivity()).setup().get();
        Spinner types = activity.findViewById(R.id.spinner_expense_type);
        waitFor(() -> types.getCount() == 4);
    }

    private void pickDate(int view, int day) {
        activity.findViewById(view).performClick();
        DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        picker.updateDate(2025, 1, day);
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private void addBill(int type, String number, String amount) {
        ((Spinner) activity.findViewById(R.id.spinner_expense_type)).setSelection(type);
        ((EditText) activity.findViewById(R.id.et_bill_number)).setText(number);
        ((EditText) activity.findViewById(R.id.et_amount)).setText(amount);
        activity.findViewById(R.id.btn_add_bill).performClick();
    }

    private JsonArray claims() {
        return Backend.state().list("reimbursements");
    }

    @Test
    public void userAppliesForAClaimWithTwoBills() {
        pickDate(R.id.tv_from_date, 3);
        pickDate(R.id.tv_to_date, 5);
        addBill(2, "F-10", "120");
        addBill(3, "H-4", "1500");
        assertEquals("Rs. 1620.0", ((TextView) activity.findViewById(R.id.tv_total_amount)).getText().toString());
        activity.findViewById(R.id.btn_submit).performClick();
        waitFor(activity::isFinishing);

        JsonObject claim = claims().get(claims().size() - 1).getAsJsonObject();
        assertEquals(3, claim.get("userId").getAsInt());
        assertEquals("PENDING", claim.get("status").getAsString());
        assertTrue(claim.get("dateFrom").getAsString().startsWith("2025-02-03"));
        assertEquals(1620.0, claim.get("billAmount").getAsDouble(), 0);
        assertEquals("Hotel", claim.getAsJsonArray("bills").get(1).getAsJsonObject().get("expenseTypeName").getAsString());
    }

    @Test
    public void billsCanBeEditedOrRemovedBeforeSending() {
        addBill(2, "F-10", "120");
        addBill(3, "H-4", "1500");
        RecyclerView bills = activity.findViewById(R.id.rv_bills);
        waitFor(() -> bills.getChildCount() == 2);
        bills.getChildAt(1).findViewById(R.id.tv_delete).performClick();
        waitFor(() -> bills.getChildCount() == 1);
        bills.getChildAt(0).findViewById(R.id.tv_edit).performClick();
        assertEquals("F-10", ((EditText) activity.findViewById(R.id.et_bill_number)).getText().toString());
        assertEquals(0, bills.getAdapter().getItemCount());
        ((EditText) activity.findViewById(R.id.et_amount)).setText("90");
        activity.findViewById(R.id.btn_add_bill).performClick();

        assertEquals("Rs. 90.0", ((TextView) activity.findViewById(R.id.tv_total_amount)).getText().toString());
        assertEquals(1, bills.getAdapter().getItemCount());
    }

    @Test
    public void incompleteBillsAndClaimsAreNotSent() {
        addBill(0, "F-10", "120");
        assertEquals("Please select type", ShadowToast.getTextOfLatestToast());
        addBill(2, "F-10", "0");
        assertEquals("Amount should be greater than 0", ShadowToast.getTextOfLatestToast());
        activity.findViewById(R.id.btn_submit).performClick();
        assertEquals("Please select the period", ShadowToast.getTextOfLatestToast());
        pickDate(R.id.tv_from_date, 5);
        pickDate(R.id.tv_to_date, 3);
        activity.findViewById(R.id.btn_submit).performClick();
        assertEquals("From date should not be after to date", ShadowToast.getTextOfLatestToast());
        pickDate(R.id.tv_to_date, 6);
        activity.findViewById(R.id.btn_submit).performClick();
        assertEquals("Please add Expense", ShadowToast.getTextOfLatestToast());

        assertEquals(3, claims().size());
        assertFalse(activity.isFinishing());
    }
}
