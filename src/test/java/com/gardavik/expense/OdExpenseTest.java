package com.gardavik.expense;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.os.Environment;
import android.view.View;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.gardavik.activities.odexpense.AddODExpenseActivity;
import com.gardavik.activities.odexpense.ApproveExpenseActivity;
import com.gardavik.cleardekho.R;
import com.gardavik.models.reimbursement.ExpenseModel;
import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.nio.file.Files;

import backend.Backend;

import static com.gardavik.TestSupport.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h800dp")
public class OdExpenseTest {

    @Before
    public void setUp() {
        freshBackend();
    }

    /** The OD expense as the server shows it to the signed-in user. */
    private static ExpenseModel expense(String id) throws Exception {
        JSONObject answer = post("http://api.example:81/api/payroll/getReimbursementDetails", new JSONObject().put("id", id));
        return new Gson().fromJson(answer.getJSONObject("data").toString(), ExpenseModel.class);
    }

    /** Opens the screen as the OD list does and waits for the expense types (the total shows then). */
    private static AddODExpenseActivity openExpense(String odId, ExpenseModel expense) {
        AddODExpenseActivity activity = Robolectric.buildActivity(AddODExpenseActivity.class,
                AddODExpenseActivity.companion.createIntent(context(), odId, expense, expense != null, "Pending")).setup().get();
        waitFor(() -> ((TextView) activity.findViewById(R.id.tv_total_amount)).length() > 0);
        return activity;
    }

    private static JsonObject claimOfOd(String odId) {
        return Backend.state().find("reimbursements", "odId", odId);
    }

    private static View dialogView(FragmentActivity activity, String tag) {
        waitFor(() -> activity.getSupportFragmentManager().findFragmentByTag(tag) != null);
        return ((DialogFragment) activity.getSupportFragmentManager().findFragmentByTag(tag)).requireView();
    }

    private static View row(Activity activity, int list, int position) {
        RecyclerView rows = activity.findViewById(list);
        waitFor(() -> rows.getChildCount() > position);
        return rows.getChildAt(position);
    }

    private static void fillBill(View form, int type, String number, String amount) {
        Spinner types = form.findViewById(R.id.spinner_expense_type);
        waitFor(() -> types.getCount() > type);
        types.setSelection(type);
        waitFor(() -> types.getSelectedItemPosition() == type);
        ((EditText) form.findViewById(R.id.et_bill_number)).setText(number);
        ((EditText) form.findViewById(R.id.et_amount)).setText(amount);
        ((EditText) form.findViewById(R.id.et_reason)).setText("Client lunch");
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void userAddsABillWithItsDateAndPhotoAndSubmitsTheOdExpense() throws Exception {
        resetFileProvider();
        signIn("user", "user123");
        AddODExpenseActivity activity = openExpense("777", null);
        activity.findViewById(R.id.iv_add_new_expense).performClick();
        View form = dialogView(activity, "Add Expense");
        fillBill(form, 2, "F-1", "250");
        shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.CAMERA,
                Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE);
        form.findViewById(R.id.iv_add_image).performClick();
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
        try (OutputStream out = new FileOutputStream(activity.getExternalFilesDir(Environment.DIRECTORY_PICTURES).listFiles()[0])) {
            Bitmap.createBitmap(20, 20, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        shadowOf(activity).receiveResult(shadowOf(activity).getNextStartedActivityForResult().intent, Activity.RESULT_OK, null);
        form.findViewById(R.id.tv_select_date).performClick();
        DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        picker.updateDate(2025, 0, 15);
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitFor(() -> ((TextView) form.findViewById(R.id.tv_select_date)).length() > 0);
        form.findViewById(R.id.btn_add_details).performClick();
        assertEquals("Rs. 250.0", ((TextView) activity.findViewById(R.id.tv_total_amount)).getText().toString());

        activity.findViewById(R.id.btn_add_details).performClick();
        waitFor(activity::isFinishing);

        JsonObject claim = claimOfOd("777");
        assertEquals("PENDING", claim.get("status").getAsString());
        JsonObject bill = claim.getAsJsonArray("bills").get(0).getAsJsonObject();
        assertEquals("FOOD", bill.get("expenseType").getAsString());
        assertEquals("F-1", bill.get("billNumber").getAsString());
        assertEquals("2025-01-15", bill.get("billDate").getAsString());
        assertEquals(250.0, bill.get("amount").getAsDouble(), 0);
        String photo = bill.getAsJsonArray("files").get(0).getAsJsonObject().get("fileName").getAsString();
        assertTrue(Backend.state().find("uploadedFiles", "name", photo).get("size").getAsInt() > 0);
    }

    @Test
    public void userOpensTheSavedExpenseAndChangesABill() throws Exception {
        signIn("user", "user123");
        claimOfOd("501").getAsJsonArray("bills").get(0).getAsJsonObject().getAsJsonArray("files")
                .add(Backend.obj("fileId", "7", "fileName", "bill-902.jpg", "url", "http://api.example:81/api/hrm_master/files/7/bill-902.jpg"));
        AddODExpenseActivity activity = openExpense("501", expense("3"));
        assertEquals("PENDING", ((TextView) activity.findViewById(R.id.tvStatus)).getText().toString());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.iv_add_new_expense).getVisibility());
        row(activity, R.id.rv_expense, 0).findViewById(R.id.tv_edit).performClick();
        View form = dialogView(activity, "Add Expense");
        assertEquals("F-902", ((EditText) form.findViewById(R.id.et_bill_number)).getText().toString());
        assertEquals("20/01/2025", ((TextView) form.findViewById(R.id.tv_select_date)).getText().toString());
        ((EditText) form.findViewById(R.id.et_amount)).setText("280");
        form.findViewById(R.id.btn_add_details).performClick();
        activity.findViewById(R.id.btn_add_details).performClick();
        waitFor(activity::isFinishing);

        JsonObject claim = claimOfOd("501");
        assertEquals(280.0, claim.get("billAmount").getAsDouble(), 0);
        assertEquals("2025-01-20", claim.getAsJsonArray("bills").get(0).getAsJsonObject().get("billDate").getAsString());
        assertEquals("bill-902.jpg", claim.getAsJsonArray("bills").get(0).getAsJsonObject().getAsJsonArray("files")
                .get(0).getAsJsonObject().get("fileName").getAsString());
        assertEquals("Updated", claim.getAsJsonArray("trail").get(1).getAsJsonObject().get("state").getAsString());
    }

    @Test
    public void anEmptyBillNumberOrReasonOrAnAmountOverTheLimitOrNotAboveZeroKeepsTheBillOutAndAnEmptyExpenseIsNotSent() throws Exception {
        signIn("user", "user123");
        AddODExpenseActivity activity = openExpense("777", null);
        activity.findViewById(R.id.btn_add_details).performClick();
        assertEquals("Please add Expense", ShadowToast.getTextOfLatestToast());

        activity.findViewById(R.id.iv_add_new_expense).performClick();
        View form = dialogView(activity, "Add Expense");
        fillBill(form, 2, "", "250");
        form.findViewById(R.id.btn_add_details).performClick();
        assertEquals("Please enter bill number", ShadowToast.getTextOfLatestToast());
        fillBill(form, 2, "F-2", "600");
        form.findViewById(R.id.btn_add_details).performClick();
        assertEquals("Bill Amount Cannot Be Greater than Max. Amount", ShadowToast.getTextOfLatestToast());
        fillBill(form, 2, "F-2", "0");
        form.findViewById(R.id.btn_add_details).performClick();
        assertEquals("Amount should be greater than 0", ShadowToast.getTextOfLatestToast());
        fillBill(form, 2, "F-2", "250");
        ((EditText) form.findViewById(R.id.et_reason)).setText(" ");
        form.findViewById(R.id.btn_add_details).performClick();
        assertEquals("Please enter reason", ShadowToast.getTextOfLatestToast());
        assertEquals(0, ((RecyclerView) activity.findViewById(R.id.rv_expense)).getAdapter().getItemCount());
        assertNull(claimOfOd("777"));
    }

    @Test
    public void aSecondExpenseForTheSameOdIsRefused() throws Exception {
        signIn("user", "user123");
        AddODExpenseActivity activity = openExpense("501", null);
        activity.findViewById(R.id.iv_add_new_expense).performClick();
        View form = dialogView(activity, "Add Expense");
        fillBill(form, 2, "F-3", "100");
        form.findViewById(R.id.btn_add_details).performClick();
        activity.findViewById(R.id.btn_add_details).performClick();
        waitFor(() -> "Failed!".equals(dialogMessage()));

        assertFalse(activity.isFinishing());
        assertEquals(1, claimOfOd("501").getAsJsonArray("bills").size());
    }

    private ApproveExpenseActivity openForApprover() throws Exception {
        signIn("admin", "admin123");
        ApproveExpenseActivity activity = Robolectric.buildActivity(ApproveExpenseActivity.class,
                ApproveExpenseActivity.factory.createIntent(context(), "501", expense("3"))).setup().get();
        assertEquals(View.VISIBLE, ((View) activity.findViewById(R.id.tv_approve).getParent()).getVisibility());
        return activity;
    }

    private static void giveRemark(FragmentActivity activity, String tag, String remark) {
        View dialog = dialogView(activity, tag);
        ((EditText) dialog.findViewById(R.id.et_remark)).setText(remark);
        dialog.findViewById(R.id.tv_reject).performClick();
    }

    @Test
    public void approverAttachesAPhotoToABillAndApprovesTheExpense() throws Exception {
        resetFileProvider();
        ApproveExpenseActivity activity = openForApprover();
        View bill = row(activity, R.id.rv_expense, 0);
        bill.findViewById(R.id.cb_select).performClick();
        bill.findViewById(R.id.iv_bill_action).performClick();
        ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.btn_upload_photo).performClick();
        AlertDialog options = ShadowAlertDialog.getLatestAlertDialog();
        shadowOf(options).clickOnItem(0);
        File[] photos = activity.getExternalFilesDir(Environment.DIRECTORY_PICTURES).listFiles();
        Files.write(photos[0].toPath(), new byte[]{1, 2, 3});
        shadowOf(activity).receiveResult(shadowOf(activity).getNextStartedActivityForResult().intent, Activity.RESULT_OK, null);
        activity.findViewById(R.id.tv_approve).performClick();
        giveRemark(activity, "Approve", "Fine");
        waitFor(() -> "APPROVED".equals(claimOfOd("501").get("status").getAsString()));

        JsonObject claim = claimOfOd("501");
        assertEquals(300.0, claim.get("approveAmount").getAsDouble(), 0);
        JsonObject approved = claim.getAsJsonArray("bills").get(0).getAsJsonObject();
        assertEquals(1, approved.get("approveStatus").getAsInt());
        JsonArray files = approved.getAsJsonArray("files");
        assertEquals(photos[0].getName(), files.get(0).getAsJsonObject().get("fileName").getAsString());
        assertTrue(Backend.state().find("uploadedFiles", "name", photos[0].getName()).get("size").getAsInt() > 0);
    }

    @Test
    public void approverRejectsTheExpense() throws Exception {
        ApproveExpenseActivity activity = openForApprover();
        activity.findViewById(R.id.tv_reject).performClick();
        giveRemark(activity, "Reject", "Not on duty");
        waitFor(() -> "REJECTED".equals(claimOfOd("501").get("status").getAsString()));

        assertEquals("Not on duty", claimOfOd("501").getAsJsonArray("trail").get(1).getAsJsonObject().get("remarks").getAsString());
    }
}
