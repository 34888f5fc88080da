package com.gardavik.loan;

import android.Manifest;
import android.app.AlertDialog;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.NumberPicker;
import android.widget.TextView;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.ViewModelProviders;
import androidx.recyclerview.widget.RecyclerView;

import com.gardavik.ViewIds;
import com.gardavik.activities.loan.ApplyUserAdvanceActivity;
import com.gardavik.activities.loan.ApplyUserLoanActivity;
import com.gardavik.activities.loan.LoanSelectionMainActivity;
import com.gardavik.activities.loan.UserLoanCardDetailsActivity;
import com.gardavik.activities.loan.UserLoanMainActivity;
import com.gardavik.fragments.loan.LoanTrailFragment;
import com.gardavik.cleardekho.R;
import com.gardavik.util.StringUtils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import android.os.Environment;

import java.io.File;
import java.nio.file.Files;
import java.util.Calendar;
import java.text.SimpleDateFormat;
import java.io.FileOutputStream;

import backend.Backend;
import com.google.gson.JsonObject;

import static com.gardavik.TestSupport.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** Loans and advances from tiles 509 (employee) and 578 (approver). */
@RunWith(RobolectricTestRunner.class)
public class LoanScreensTest {

    @Before
    public void setUp() {
        freshBackend();
    }

    /** Opens the tile's screen, picks loans or advances, and opens the list it starts. */
    private UserLoanMainActivity openList(int type, int choice) {
        LoanSelectionMainActivity selection = Robolectric.buildActivity(LoanSelectionMainActivity.class,
                LoanSelectionMainActivity.Companion.createIntent(context(), type)).setup().get();
        selection.findViewById(choice).performClick();
        Intent next = shadowOf(selection).getNextStartedActivity();
        return Robolectric.buildActivity(UserLoanMainActivity.class, next).setup().get();
    }

    private static RecyclerView rows(Activity activity, int id) {
        RecyclerView list = activity.findViewById(id);
        list.measure(0, 0);
        list.layout(0, 0, 1000, 5000);
        return list;
    }

    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    @Test
    public void myLoansListTheEmployeesOwnRequests() throws Exception {
        signIn("user", "user123");
        UserLoanMainActivity list = openList(1, R.id.btnLoan);
        RecyclerView rv = list.findViewById(ViewIds.loanRecyclerView);
        waitFor(() -> rv.getAdapter().getItemCount() > 0);

        assertEquals(2, rv.getAdapter().getItemCount());
        RecyclerView shown = rows(list, ViewIds.loanRecyclerView);
        View first = shown.getChildAt(0);
        assertEquals("ID : 3", text(first, ViewIds.loanIdText));
        assertEquals("12000", text(first, ViewIds.principalText));
        assertEquals("Draft", text(first, ViewIds.statusText));
        assertEquals("Applied Loans", text(list.getWindow().getDecorView(), ViewIds.titleText));
    }

    @Test
    public void aFailedReloadOfTheListKeepsTheLoansShown() throws Exception {
        signIn("user", "user123");
        LoanSelectionMainActivity selection = Robolectric.buildActivity(LoanSelectionMainActivity.class,
                LoanSelectionMainActivity.Companion.createIntent(context(), 1)).setup().get();
        selection.findViewById(R.id.btnLoan).performClick();
        ActivityController<UserLoanMainActivity> screen = Robolectric.buildActivity(UserLoanMainActivity.class,
                shadowOf(selection).getNextStartedActivity()).setup();
        RecyclerView rv = screen.get().findViewById(ViewIds.loanRecyclerView);
        waitFor(() -> rv.getAdapter().getItemCount() > 0);

        StringUtils.authToken = "expired";
        screen.pause().stop().restart().start().resume();
        waitFor(() -> screen.get().findViewById(R.id.tv_empty_state).getVisibility() == View.VISIBLE);
        assertEquals(2, rv.getAdapter().getItemCount());
    }

    private static void type(Activity activity, int id, String value) {
        ((EditText) activity.findViewById(id)).setText(value);
    }

    /** The state button of the form with this label. */
    private static Button stateButton(Activity activity, String label) {
        ViewGroup buttons = activity.findViewById(R.id.llDynamicButtons);
        for (int i = 0; i < buttons.getChildCount(); i++) {
            Button button = (Button) buttons.getChildAt(i);
            if (label.contentEquals(button.getText())) {
                return button;
            }
        }
        return null;
    }

    private static <T extends Activity> T next(Activity from, Class<T> type) {
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertEquals(type.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    private static JsonObject loan(int id) {
        return Backend.state().find("loans", "id", id);
    }

    @Test
    public void applyingForALoanStoresTheRequestWithEachDocumentsType() throws Exception {
        signIn("user", "user123");
        UserLoanMainActivity list = openList(1, R.id.btnLoan);
        list.findViewById(ViewIds.applyButton).performClick();
        ApplyUserLoanActivity form = next(list, ApplyUserLoanActivity.class);
        waitFor(() -> stateButton(form, "Apply") != null && ((AutoCompleteTextView) form.findViewById(R.id.atvDocumentType)).getAdapter() != null);
        waitFor(() -> {
            type(form, R.id.tetAdvanceAmount, "20000");
            return "10".equals(((EditText) form.findViewById(R.id.tetInterestRate)).getText().toString());
        });
        type(form, R.id.tetInstallments, "6");
        form.findViewById(R.id.btn_calculateRe).performClick();
        EditText monthly = form.findViewById(R.id.tetMonthlyRepayAmount);
        waitFor(() -> monthly.getText().length() > 0);
        double rate = 10.0 / 12 / 100;
        double emi = 20000 * rate * Math.pow(1 + rate, 6) / (Math.pow(1 + rate, 6) - 1);
        assertEquals(String.format("%.2f", emi), monthly.getText().toString());

        AutoCompleteTextView docType = form.findViewById(R.id.atvDocumentType);
        shadowOf(form.getApplication()).grantPermissions(Manifest.permission.CAMERA,
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        String[][] documents = {{"Salary Slip", "payslip.png"}, {"ID Proof", "idcard.png"}};
        for (int i = 0; i < documents.length; i++) {
            docType.setText(documents[i][0]);
            docType.getOnItemClickListener().onItemClick(null, null, i, 0);
            form.findViewById(R.id.ib_uploadImage).performClick();
            shadowOf((AlertDialog) ShadowAlertDialog.getLatestDialog()).clickOnItem(1);
            File photo = new File(form.getCacheDir(), documents[i][1]);
            try (FileOutputStream out = new FileOutputStream(photo)) {
                Bitmap.createBitmap(20, 20, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
            }
            shadowOf(form).receiveResult(shadowOf(form).getNextStartedActivityForResult().intent, Activity.RESULT_OK,
                    new Intent().setData(Uri.fromFile(photo)));
        }
        assertEquals(2, ((RecyclerView) form.findViewById(R.id.rv_images)).getAdapter().getItemCount());
        type(form, R.id.tetReason, "Medical");

        stateButton(form, "Apply").performClick();
        waitFor(() -> loan(5) != null);

        JsonObject stored = loan(5);
        assertEquals(20000, stored.get("requestAmount").getAsInt());
        assertEquals("2", stored.get("stateId").getAsString());
        assertEquals("Medical", stored.get("purpose").getAsString());
        assertEquals("payslip.png", stored.getAsJsonArray("files").get(0).getAsJsonObject().get("name").getAsString());
        assertEquals("1", stored.getAsJsonArray("files").get(0).getAsJsonObject().get("loanDocumentTypeId").getAsString());
        assertEquals("2", stored.getAsJsonArray("files").get(1).getAsJsonObject().get("loanDocumentTypeId").getAsString());
        waitFor(() -> "Loan Applied".equals(dialogMessage()));
    }

    /** The list row of the request with this id, laid out. */
    private static View row(UserLoanMainActivity list, int loanId) {
        RecyclerView rv = list.findViewById(ViewIds.loanRecyclerView);
        waitFor(() -> rv.getAdapter().getItemCount() > 0);
        RecyclerView shown = rows(list, ViewIds.loanRecyclerView);
        for (int i = 0; i < shown.getChildCount(); i++) {
            if (("ID : " + loanId).equals(text(shown.getChildAt(i), ViewIds.loanIdText))) {
                return shown.getChildAt(i);
            }
        }
        throw new AssertionError("no row for request " + loanId);
    }

    @Test
    public void applyingForAnAdvanceSpreadsTheAmountOverTheInstallments() throws Exception {
        signIn("user", "user123");
        UserLoanMainActivity list = openList(1, R.id.btnAdvance);
        assertNotNull(row(list, 4));
        list.findViewById(ViewIds.applyButton).performClick();
        ApplyUserAdvanceActivity form = next(list, ApplyUserAdvanceActivity.class);
        waitFor(() -> stateButton(form, "Apply") != null);
        type(form, R.id.tetAdvanceAmount, "6000");
        type(form, R.id.tetInstallments, "3");
        assertEquals("2000.00", ((EditText) form.findViewById(R.id.tetInstallmentAmount)).getText().toString());
        type(form, R.id.tetReason, "Travel");

        stateButton(form, "Apply").performClick();
        waitFor(() -> "Advance Applied".equals(dialogMessage()));

        JsonObject stored = loan(5);
        assertEquals("2", stored.get("engineEntityId").getAsString());
        assertEquals(6000, stored.get("requestAmount").getAsInt());
        assertEquals("2000.00", stored.get("installmentAmount").getAsString());
        assertEquals("3", stored.get("noOfInstallment").getAsString());
        assertEquals("Travel", stored.get("purpose").getAsString());
    }

    @Test
    public void approverApprovesARequestForLessThanAsked() throws Exception {
        signIn("admin", "admin123");
        UserLoanMainActivity list = openList(2, R.id.btnLoan);
        assertEquals("Loan Requests", text(list.getWindow().getDecorView(), ViewIds.titleText));
        row(list, 2).performClick();
        ApplyUserLoanActivity form = next(list, ApplyUserLoanActivity.class);
        waitFor(() -> stateButton(form, "Approve") != null
                && "60,000.00".equals(((EditText) form.findViewById(R.id.tetAdvanceAmount)).getText().toString()));

        type(form, R.id.tetAdvanceAmount, "55000");
        stateButton(form, "Approve").performClick();
        waitFor(() -> "Request Updated".equals(dialogMessage()));

        assertEquals("3", loan(2).get("stateId").getAsString());
        assertEquals(55000, loan(2).get("approveAmount").getAsInt());
        assertEquals(60000, loan(2).get("requestAmount").getAsInt());
    }

    @Test
    public void requesterRemovesADocumentAndSubmitsTheDraft() throws Exception {
        signIn("user", "user123");
        UserLoanMainActivity list = openList(1, R.id.btnLoan);
        row(list, 3).performClick();
        ApplyUserLoanActivity form = next(list, ApplyUserLoanActivity.class);
        RecyclerView files = form.findViewById(R.id.rv_images);
        waitFor(() -> stateButton(form, "Apply") != null && files.getAdapter().getItemCount() == 1);
        files.measure(0, 0);
        files.layout(0, 0, 1000, 1000);
        assertEquals("id_card.jpg", text(files.getChildAt(0), ViewIds.tvFileName));
        assertEquals("ID Proof", text(files.getChildAt(0), ViewIds.tvFileStatus));

        files.getChildAt(0).findViewById(ViewIds.ivChipAction).performClick();
        latestDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        waitFor(() -> files.getAdapter().getItemCount() == 0);
        JsonObject file = loan(3).getAsJsonArray("files").get(0).getAsJsonObject();
        assertFalse(file.get("isActive").getAsBoolean());

        stateButton(form, "Apply").performClick();
        waitFor(() -> "Request Updated".equals(dialogMessage()));
        assertEquals("2", loan(3).get("stateId").getAsString());
    }

    @Test
    public void aSavedDraftsAmountAsShownWithCommasIsRecalculated() throws Exception {
        signIn("user", "user123");
        UserLoanMainActivity list = openList(1, R.id.btnLoan);
        row(list, 3).performClick();
        ApplyUserLoanActivity form = next(list, ApplyUserLoanActivity.class);
        EditText amount = form.findViewById(R.id.tetAdvanceAmount);
        LiveData<?> slabs = ViewModelProviders.of(form).get(com.gardavik.viewmodels.loan.LoanViewModel.class).getLoanInterestList();
        waitFor(() -> slabs.getValue() != null && "12,000.00".equals(amount.getText().toString()));
        // the form takes the slabs' limits as the amount is set: set it again, as shown, once they are in
        type(form, R.id.tetAdvanceAmount, "12,000.00");
        EditText monthly = form.findViewById(R.id.tetMonthlyRepayAmount);
        monthly.setText("");
        form.findViewById(R.id.btn_calculateRe).performClick();
        waitFor(() -> monthly.getText().length() > 0);
        double rate = 10.0 / 12 / 100;
        assertEquals(String.format("%.2f", 12000 * rate * Math.pow(1 + rate, 4) / (Math.pow(1 + rate, 4) - 1)), monthly.getText().toString());
    }

    /** Opens the approved loan's details from the employee's list. */
    private UserLoanCardDetailsActivity openApprovedLoan() throws Exception {
        signIn("user", "user123");
        UserLoanMainActivity list = openList(1, R.id.btnLoan);
        row(list, 1).performClick();
        UserLoanCardDetailsActivity details = next(list, UserLoanCardDetailsActivity.class);
        RecyclerView table = details.findViewById(R.id.recyclerViewLoanDetails);
        waitFor(() -> table.getAdapter().getItemCount() == 6 && text(details.getWindow().getDecorView(), R.id.textViewLoanStatus).equals("Approved"));
        return details;
    }

    @Test
    public void loanDetailsShowTheAmountsAndTheRepaymentSchedule() throws Exception {
        UserLoanCardDetailsActivity details = openApprovedLoan();
        View root = details.getWindow().getDecorView();

        assertEquals("30000", text(root, R.id.textViewLoanRequest));
        assertEquals("Interest: 881.05", text(root, R.id.textViewTotalReYear));
        assertEquals("Paid: 10293.68", text(root, R.id.textViewPaidAmount));
        RecyclerView table = rows(details, R.id.recyclerViewLoanDetails);
        assertEquals("Paid", text(table.getChildAt(1), ViewIds.tvStatus));
        assertEquals("Not Paid", text(table.getChildAt(2), ViewIds.tvStatus));
        assertEquals("5146.84", text(table.getChildAt(1), ViewIds.tvTotal));
    }

    @Test
    @Config(shadows = ShadowPdfDocument.class)
    public void loanDetailsAreSavedAsAPdfInTheAppsDocuments() throws Exception {
        UserLoanCardDetailsActivity details = openApprovedLoan();
        shadowOf(details.getApplication()).grantPermissions(Manifest.permission.CAMERA,
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        details.findViewById(R.id.buttonShowAll).performClick();

        File[] saved = new File(details.getExternalFilesDir(Environment.DIRECTORY_DOCUMENTS), "screenshot").listFiles();
        assertEquals(1, saved.length);
        assertTrue(saved[0].getName().endsWith(".pdf"));
        String pdf = new String(Files.readAllBytes(saved[0].toPath()), "US-ASCII");
        View content = ((ViewGroup) details.findViewById(R.id.nestedScrollView)).getChildAt(0);
        assertTrue(pdf.startsWith("%PDF"));
        assertTrue(pdf.contains("/Count 1>>"));
        assertTrue(pdf.contains("/MediaBox[0 0 " + content.getWidth() + " " + content.getHeight() + "]"));
    }

    @Test
    public void aLoansTrailListsItsStatesAndWhoSetThem() throws Exception {
        signIn("user", "user123");
        UserLoanMainActivity list = openList(1, R.id.btnLoan);
        row(list, 1).findViewById(ViewIds.documentIcon).performClick();
        waitFor(() -> list.getSupportFragmentManager().findFragmentByTag("LOAN Trail") != null);

        LoanTrailFragment trail = (LoanTrailFragment) list.getSupportFragmentManager().findFragmentByTag("LOAN Trail");
        View view = trail.requireView();
        assertEquals("LOAN Trail", text(view, R.id.tvLoanTrailTitle));
        RecyclerView steps = view.findViewById(R.id.rvLoanTrail);
        steps.measure(0, 0);
        steps.layout(0, 0, 1000, 1000);
        assertEquals(2, steps.getAdapter().getItemCount());
        assertEquals("Applied", text(steps.getChildAt(0), ViewIds.tvStatus));
        assertEquals("Meena Das", text(steps.getChildAt(0), ViewIds.tvTrailAmount));
        assertEquals("Approved", text(steps.getChildAt(1), ViewIds.tvStatus));
        assertEquals("Asha Rao", text(steps.getChildAt(1), ViewIds.tvTrailAmount));
    }

    /** A new loan form with its slabs, states and documents loaded and a slab picked for 20000. */
    private ApplyUserLoanActivity newLoanForm() throws Exception {
        signIn("user", "user123");
        UserLoanMainActivity list = openList(1, R.id.btnLoan);
        list.findViewById(ViewIds.applyButton).performClick();
        ApplyUserLoanActivity form = next(list, ApplyUserLoanActivity.class);
        waitFor(() -> stateButton(form, "Apply") != null);
        waitFor(() -> {
            type(form, R.id.tetAdvanceAmount, "20000");
            return "10".equals(((EditText) form.findViewById(R.id.tetInterestRate)).getText().toString());
        });
        return form;
    }

    @Test
    public void loanFormFlagsAmountsAndInstallmentsOutsideTheSlabsAndAnEmptyAmount() throws Exception {
        ApplyUserLoanActivity form = newLoanForm();
        type(form, R.id.tetAdvanceAmount, "500");
        type(form, R.id.tetInstallments, "6");
        form.findViewById(R.id.btn_calculateRe).performClick();
        assertEquals("Please Select Amount between 1000.0 & 500000.0", dialogMessage());

        type(form, R.id.tetAdvanceAmount, "20000");
        type(form, R.id.tetInstallments, "48");
        form.findViewById(R.id.btn_calculateRe).performClick();
        assertEquals("Please Choose Installments between 1 & 36", dialogMessage());

        type(form, R.id.tetAdvanceAmount, "");
        stateButton(form, "Apply").performClick();
        assertEquals("Please Enter Advance Amount", ShadowToast.getTextOfLatestToast());
        assertEquals("", ((EditText) form.findViewById(R.id.tetMonthlyRepayAmount)).getText().toString());
        assertEquals(4, Backend.state().list("loans").size());
    }

    @Test
    public void aLoanTheServerRefusesShowsAsFailed() throws Exception {
        ApplyUserLoanActivity form = newLoanForm();
        type(form, R.id.tetAdvanceAmount, "60000");
        type(form, R.id.tetInstallments, "3");
        form.findViewById(R.id.btn_calculateRe).performClick();
        waitFor(() -> ((EditText) form.findViewById(R.id.tetMonthlyRepayAmount)).getText().length() > 0);

        stateButton(form, "Apply").performClick();
        waitFor(() -> "Something Went Wrong".equals(dialogMessage()));
        assertEquals(4, Backend.state().list("loans").size());
    }

    @Test
    public void pickedMonthIsTheAmountsMonthAndRepaymentStartsTheMonthAfter() throws Exception {
        ApplyUserLoanActivity form = newLoanForm();
        form.findViewById(R.id.tetPaymentAmountOn).performClick();
        androidx.appcompat.app.AlertDialog picker = latestDialog();
        Calendar month = Calendar.getInstance();
        month.add(Calendar.MONTH, 3);
        ViewGroup pickers = (ViewGroup) ((ViewGroup) picker.findViewById(R.id.custom)).getChildAt(0);
        ((NumberPicker) pickers.getChildAt(1)).setValue(month.get(Calendar.YEAR));
        ((NumberPicker) pickers.getChildAt(0)).setValue(month.get(Calendar.MONTH));
        picker.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        SimpleDateFormat shown = new SimpleDateFormat("MMMM yyyy");
        assertEquals(shown.format(month.getTime()), ((EditText) form.findViewById(R.id.tetPaymentAmountOn)).getText().toString());
        month.add(Calendar.MONTH, 1);
        assertEquals(shown.format(month.getTime()), ((EditText) form.findViewById(R.id.tetRepaymentStartDate)).getText().toString());
    }

    @Test
    public void approverCannotApproveMoreThanWasAsked() throws Exception {
        signIn("admin", "admin123");
        UserLoanMainActivity list = openList(2, R.id.btnLoan);
        row(list, 2).performClick();
        ApplyUserLoanActivity form = next(list, ApplyUserLoanActivity.class);
        waitFor(() -> stateButton(form, "Approve") != null);

        type(form, R.id.tetAdvanceAmount, "70000");
        assertEquals("Approved Amount can't be greater than Requested Amount", ShadowToast.getTextOfLatestToast());
        assertEquals("60000.0", ((EditText) form.findViewById(R.id.tetAdvanceAmount)).getText().toString());
    }

    @Test
    public void onlyAnApproverSeesTheRequestsToApprove() throws Exception {
        signIn("supervisor", "super123");
        openList(2, R.id.btnLoan);
        waitFor(() -> dialogMessage() != null);
        assertEquals("Only an approver can see these requests", dialogMessage());
    }
}
