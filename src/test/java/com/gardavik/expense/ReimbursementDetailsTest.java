package com.gardavik.expense;

import android.Manifest;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.recyclerview.widget.RecyclerView;

import com.gardavik.activities.reimbrusement.ReimbursementDetailsActivity;
import com.gardavik.cleardekho.R;
import com.google.gson.JsonObject;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import backend.Backend;

import static com.gardavik.TestSupport.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h800dp")
public class ReimbursementDetailsTest {
    private ReimbursementDetailsActivity activity;

    @Before
    public void setUp() {
        freshBackend();
    }

    private void open(String user, String password, String role) throws Exception {
        signIn(user, password);
        activity = Robolectric.buildActivity(ReimbursementDetailsActivity.class,
                ReimbursementDetailsActivity.companion.createIntent(context(), "1", role)).setup().get();
        waitFor(() -> activity.findViewById(R.id.main_card).getVisibility() == View.VISIBLE);
    }

    private String text(int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private View billRow(int position) {
        RecyclerView bills = activity.findViewById(R.id.rv_reimbursement_bills);
        waitFor(() -> bills.getChildCount() > position);
        return bills.getChildAt(position);
    }

    private View dialogView(String tag) {
        waitFor(() -> activity.getSupportFragmentManager().findFragmentByTag(tag) != null);
        return ((DialogFragment) activity.getSupportFragmentManager().findFragmentByTag(tag)).requireView();
    }

    /** The approve/reject bar (the bill rows have an ll_action of their own). */
    private View actionBar() {
        return (View) activity.findViewById(R.id.btn_approve).getParent();
    }

    private JsonObject claim() {
        return Backend.state().find("reimbursements", "id", "1");
    }

    @Test
    public void userSeesTheClaimWithItsBillsAndFilesAndNoActions() throws Exception {
        open("user", "user123", "USER");

        assertEquals("RB-0001", text(R.id.tv_code));
        assertEquals("Pending", text(R.id.tv_status));
        assertEquals("2", text(R.id.tv_no_of_bill));
        assertEquals("350.0", text(R.id.tv_bill_amount));
        assertEquals("_", text(R.id.tv_approve_amount));
        assertEquals("Food", ((TextView) billRow(0).findViewById(R.id.tv_bill_type)).getText().toString());
        assertEquals(View.GONE, actionBar().getVisibility());
        shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        billRow(1).findViewById(R.id.bill_photo).performClick();
        listRow(ShadowDialog.getLatestDialog().findViewById(R.id.recycler_files), 0).performClick();
        waitFor(() -> activity.getSupportFragmentManager().findFragmentByTag("ImagePewview") != null);
        assertEquals("http://api.example:81/api/hrm_master/files/1/taxi.jpg", activity.getSupportFragmentManager()
                .findFragmentByTag("ImagePewview").requireArguments().getString("PATH"));
    }

    @Test
    public void approverApprovesTheTickedBillWithTheTypedAmount() throws Exception {
        open("admin", "admin123", "APPROVER");
        assertEquals(View.VISIBLE, actionBar().getVisibility());
        billRow(0).findViewById(R.id.cb_select).performClick();
        activity.findViewById(R.id.btn_approve).performClick();
        View dialog = dialogView("Approve");
        ((EditText) dialog.findViewById(R.id.et_approved_amount)).setText("240");
        ((EditText) dialog.findViewById(R.id.et_remark)).setText("Lunch only");
        dialog.findViewById(R.id.tv_approve).performClick();
        waitFor(() -> "Approved".equals(text(R.id.tv_status)));

        JsonObject claim = claim();
        assertEquals("APPROVED", claim.get("status").getAsString());
        assertEquals(240.0, claim.get("approveAmount").getAsDouble(), 0);
        JsonObject food = claim.getAsJsonArray("bills").get(0).getAsJsonObject();
        assertEquals(1, food.get("approveStatus").getAsInt());
        assertEquals(250.0, food.get("approveAmount").getAsDouble(), 0);
        assertEquals(0, claim.getAsJsonArray("bills").get(1).getAsJsonObject().get("approveStatus").getAsInt());
        assertEquals("Lunch only", claim.getAsJsonArray("trail").get(1).getAsJsonObject().get("remarks").getAsString());
        assertEquals(View.GONE, actionBar().getVisibility());
    }

    @Test
    public void approveAmountAboveTheBillOrBelowItWithoutRemarkIsRefused() throws Exception {
        open("admin", "admin123", "APPROVER");
        activity.findViewById(R.id.btn_approve).performClick();
        View dialog = dialogView("Approve");
        EditText amount = dialog.findViewById(R.id.et_approved_amount);

        amount.setText("400");
        dialog.findViewById(R.id.tv_approve).performClick();
        assertEquals("Approved amount should be less than bill amount", ShadowToast.getTextOfLatestToast());

        amount.setText("0");
        dialog.findViewById(R.id.tv_approve).performClick();
        assertEquals("Amount should be greater than 0", ShadowToast.getTextOfLatestToast());

        amount.setText("300");
        dialog.findViewById(R.id.tv_approve).performClick();
        assertEquals("Please enter remark!", ShadowToast.getTextOfLatestToast());
        assertEquals("PENDING", claim().get("status").getAsString());
    }

    @Test
    public void anAmountOfOnlyAPointIsAskedAgain() throws Exception {
        open("admin", "admin123", "APPROVER");
        activity.findViewById(R.id.btn_approve).performClick();
        View dialog = dialogView("Approve");
        ((EditText) dialog.findViewById(R.id.et_approved_amount)).setText(".");
        dialog.findViewById(R.id.tv_approve).performClick();

        assertEquals("Amount should be greater than 0", ShadowToast.getTextOfLatestToast());
        assertEquals("PENDING", claim().get("status").getAsString());
    }

    @Test
    public void approverRejectsTheClaimWithARemark() throws Exception {
        open("admin", "admin123", "APPROVER");
        activity.findViewById(R.id.btn_reject).performClick();
        View dialog = dialogView("Reject");
        dialog.findViewById(R.id.tv_reject).performClick();
        assertEquals("Please enter remark", ShadowToast.getTextOfLatestToast());
        ((EditText) dialog.findViewById(R.id.et_remark)).setText("No receipts");
        dialog.findViewById(R.id.tv_reject).performClick();
        waitFor(() -> "Rejected".equals(text(R.id.tv_status)));

        assertEquals("REJECTED", claim().get("status").getAsString());
        assertEquals("No receipts", claim().getAsJsonArray("trail").get(1).getAsJsonObject().get("remarks").getAsString());
        assertEquals("taxi.jpg", claim().getAsJsonArray("bills").get(1).getAsJsonObject()
                .getAsJsonArray("files").get(0).getAsJsonObject().get("fileName").getAsString());
    }

    @Test
    public void theRejectBoxOpenWhenTheScreenTurnsIsShownAgain() throws Exception {
        signIn("admin", "admin123");
        ActivityController<ReimbursementDetailsActivity> screen = Robolectric.buildActivity(ReimbursementDetailsActivity.class,
                ReimbursementDetailsActivity.companion.createIntent(context(), "1", "APPROVER")).setup();
        activity = screen.get();
        waitFor(() -> activity.findViewById(R.id.main_card).getVisibility() == View.VISIBLE);
        activity.findViewById(R.id.btn_reject).performClick();
        dialogView("Reject");
        activity = screen.recreate().get();

        assertNotNull(dialogView("Reject").findViewById(R.id.et_remark));
    }
}
