/*
 * Shows one purchase order held by PoDetailsViewModel and offers the actions allowed for it. The
 * PO is read once in onCreate and written into labeled fields by loadData. The action list is
 * rebuilt from the view model's action state. Actions start editing through PoSessionStore and
 * PoEditActivity, adding a trip, approving by action name, closing or force closing with a typed
 * reason, calling phone numbers, and showing terms. Each close or approve request reports back
 * through the response LiveData. Code 161 shows a success dialog and finishes with RESULT_OK; any
 * other code shows an error and re-enables back and the force close button.
 */
package com.gardavik.activities.store.po;

import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.view.View;
import android.widget.TextView;

import androidx.lifecycle.ViewModelProviders;

import com.google.android.material.button.MaterialButton;
import com.google.android.material.checkbox.MaterialCheckBox;
import com.gardavik.activities.BaseActivity;
import com.gardavik.activities.store.mrn.MrnItemsActivity;
import com.gardavik.cleardekho.R;
import com.gardavik.data.store.po.PoSessionStore;
import com.gardavik.network.ApiError;
import com.gardavik.fragments.EditTextDialogFragment;
import com.gardavik.fragments.po.TermsAndConditionsFragment;
import com.gardavik.helpers.AttachmentHelper;
import com.gardavik.helpers.LoadingHelper;
import com.gardavik.models.ApiResponse;
import com.gardavik.models.store.po.Po;
import com.gardavik.models.store.po.PoActionState;
import com.gardavik.util.DateUtils;
import com.gardavik.util.DialogUtils;
import com.gardavik.util.SessionManager;
import com.gardavik.util.StringUtils;
import com.gardavik.util.ViewUtils;
import com.gardavik.viewmodels.store.po.PoDetailsViewModel;

import java.util.ArrayList;
import java.util.List;

public class PoDetailsActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Used as the fragment tag for the terms and reason dialogs.
     */
    private static final String CANONICAL_NAME = PoDetailsActivity.class.getCanonicalName();

    private List<String> actionOptions;
    private MaterialButton forceCloseButton;
    private LoadingHelper progressHelper;
    private PoDetailsViewModel viewModel;
    /**
     * Taken once from the view model in onCreate; later field and action reads use this reference.
     */
    private Po poDetailsData;
    /**
     * True when the extra_po_type extra is non-zero; an absent extra defaults to 0, giving false.
     */
    private boolean isLocalPurchase;

    @Override
    public void setupToolbar() {
        setToolbarTitle("Purchase Order", true);
    }

    /**
     * The force close button is disabled together with back. This keeps it from being pressed
     * while a close request runs. bindViews must have set the button before any call.
     */
    @Override
    public void setBackEnabled(boolean isBackEnabled) {
        super.setBackEnabled(isBackEnabled);
        forceCloseButton.setEnabled(isBackEnabled);
    }

    /**
     * Starts MrnItemsActivity with no extras.
     */
    private void openMrnItems() {
        Intent mrnItemsIntent = new Intent(this, MrnItemsActivity.class);
        startActivity(mrnItemsIntent);
    }

    private void openEditPo() {
        // The store is reset before the PO and type are written, so the edit screen sees only this
        // order. Request code 3498 is matched in onActivityResult.
        PoSessionStore.reset();
        PoSessionStore.getInstance().setPo(poDetailsData);
        PoSessionStore.getInstance().setPo(poDetailsData);
        PoSessionStore.getInstance().setPoType(getIntent().getIntExtra("extra_po_type", 0));
        startActivityForResult(
                new Intent(this, PoEditActivity.class),
                3498);
    }

    @Override
    public void loadData() {
        // One try wraps all fields. If a getter throws, the fields after it stay unfilled, but the
        // content is still shown below.
        try {
            // Each call button is shown only when its phone number is non-empty.
            ViewUtils.setVisible(!StringUtils.isEmpty(poDetailsData.getStoreInchargePhone()),
                    findViewById(R.id.btn_call_store_incharge));
            ViewUtils.setVisible(!StringUtils.isEmpty(poDetailsData.getContactPersonPhone()),
                    findViewById(R.id.btn_call_contact_person));
            StringUtils.setTextOrDefault((TextView) findViewById(R.id.tv_po_number),
                    poDetailsData.getPoNumber(), "N/A");
            StringUtils.setTextOrDefault((TextView) findViewById(R.id.tv_dept_site),
                    poDetailsData.getDeptSite(), "N/A");
            StringUtils.setTextOrDefault((TextView) findViewById(R.id.tv_status_info),
                    poDetailsData.getStatusInfo(), "N/A");
            StringUtils.setTextOrDefault((TextView) findViewById(R.id.tv_created_on),
                    DateUtils.formatDate(poDetailsData.getCreatedOn()), "N/A");
            StringUtils.setTextOrDefault((TextView) findViewById(R.id.tv_prepared_by),
                    poDetailsData.getPreparedBy(), "-");
            StringUtils.setTextOrDefault((TextView) findViewById(R.id.tv_store),
                    poDetailsData.getStore(), "N/A");
            StringUtils.setTextOrDefault((TextView) findViewById(R.id.tv_store_keeper),
                    poDetailsData.getStoreKeeper(), "N/A");
            StringUtils.setTextOrDefault((TextView) findViewById(R.id.tv_store_incharge),
                    poDetailsData.getStoreIncharge(), "N/A");
            StringUtils.setTextOrDefault((TextView) findViewById(R.id.tv_tcs_amount),
                    StringUtils.formatAmount(poDetailsData.getAmounts().getTcsAmount()), "N/A");
            StringUtils.setTextOrDefault((TextView) findViewById(R.id.tv_freight_type),
                    poDetailsData.getAmounts().getFreightType(), "N/A");
            try {
                // Freight amount without its GST share
                double groSS = (poDetailsData.getAmounts().getFreight()
                        / (poDetailsData.getAmounts().getFreightGst() + 100.0)) * 100.0;
                StringUtils.setAmount((TextView) findViewById(R.id.tv_freight),
                        groSS);
            } catch (Exception e) {
                e.printStackTrace();
            }
            StringUtils.setAmount((TextView) findViewById(R.id.tv_freight_gst),
                    poDetailsData.getAmounts().getFreightGst());
            StringUtils.setAmount((TextView) findViewById(R.id.tv_gst_cess),
                    poDetailsData.getAmounts().getGstCess());
            StringUtils.setAmount((TextView) findViewById(R.id.tv_amount),
                    poDetailsData.getAmounts().getAmount());
            StringUtils.setTextOrDefault((TextView) findViewById(R.id.tv_exp_del_date),
                    poDetailsData.getExpectedDeliveryDate(), "N/A");
            MaterialCheckBox localPurchaseCheckbox = findViewById(R.id.cb_local_purchase);
            localPurchaseCheckbox.setChecked(isLocalPurchase);
            StringUtils.setTextOrDefault((TextView) findViewById(R.id.tv_cin),
                    poDetailsData.getCin(), "N/A");
            StringUtils.setTextOrDefault((TextView) findViewById(R.id.tv_owner),
                    poDetailsData.getOwner(), "N/A");
            StringUtils.setTextOrDefault((TextView) findViewById(R.id.tv_supplier),
                    poDetailsData.getSupplier(), "N/A");
            StringUtils.setTextOrDefault((TextView) findViewById(R.id.tv_supplier_address),
                    poDetailsData.getSupplierAddress(), "N/A");
            StringUtils.setTextOrDefault((TextView) findViewById(R.id.tv_supplier_v_code),
                    poDetailsData.getSupplierVendorCode(), "N/A");
            StringUtils.setTextOrDefault((TextView) findViewById(R.id.tv_supplier_gst),
                    poDetailsData.getSupplierGst(), "N/A");
            StringUtils.setTextOrDefault((TextView) findViewById(R.id.tv_mode_of_dispatch),
                    poDetailsData.getModeOfDispatch(), "N/A");
            StringUtils.setTextOrDefault((TextView) findViewById(R.id.tv_delivery_address),
                    poDetailsData.getDeliveryAddress(), "N/A");
            // Html.fromHtml turns the address markup into styled text, and String.format flattens
            // it to a plain string.
            StringUtils.setTextOrDefault((TextView) findViewById(R.id.tv_billing_address),
                    String.format("%s", Html.fromHtml(poDetailsData.getBillingAddress())), "N/A");
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Runs even after a failure above, so the screen leaves its loading state.
        progressHelper.showContent();
    }

    @Override
    public void onThirdAction(String msg) {
        // Compares case-insensitively against the trimmed action name; a match sends an approve
        // request.
        if (msg.toLowerCase().equals(poDetailsData.getActionState().getActionName().trim().toLowerCase())) {
            viewModel.approve();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only an OK result from the edit screen is passed on, and this screen then closes.
        if (requestCode == 3498 && resultCode == RESULT_OK) {
            setResult(RESULT_OK);
            onBackPressed();
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.btn_call_contact_person:
                SessionManager.callNumber(this, poDetailsData.getContactPersonPhone());
                break;
            case R.id.btn_call_store_incharge:
                // The store incharge number is trimmed before dialling; the contact person number
                // is passed as stored.
                SessionManager.callNumber(this, poDetailsData.getStoreInchargePhone().trim());
                break;
            case R.id.btn_force_close:
                // Confirming opens a reason dialog whose value goes to forceClosePo; cancelling
                // re-enables back.
                DialogUtils.showConfirmDialog(this,
                        getString(R.string.alert_force_close_requisition),
                        R.drawable.info_warning,
                        this::showRejectReasonDialog,
                        this::onRejectCancelled
                );
                break;
            case R.id.btn_tc:
                TermsAndConditionsFragment termsFragment = new TermsAndConditionsFragment();
                termsFragment.show(getSupportFragmentManager(), CANONICAL_NAME);
                break;
            default:
                super.onClick(view);
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        viewModel = ViewModelProviders.of(this).get(PoDetailsViewModel.class);
        // Read again here so the local purchase checkbox in loadData matches the intent.
        isLocalPurchase = getIntent().getIntExtra("extra_po_type", 0) != 0;
        poDetailsData = viewModel.getPo();
        setContentView(R.layout.activity_po_details_2);
    }

    @Override
    public void onSecondAction(String msg) {
        // Edit Po is checked first, so a matching label never reaches the approve check.
        if (msg.toLowerCase().equals("Edit Po".toLowerCase())) {
            openEditPo();
        } else if (msg.toLowerCase().equals(poDetailsData.getActionState().getActionName().trim().toLowerCase())) {
            viewModel.approve();
        }
    }

    @Override
    public void setupObservers() {
        viewModel.getResponse().observe(this, response -> handleApiResponse(response));
        viewModel.getError().observe(this, message -> showMessage(message));
        viewModel.getActionState().observe(this, poActionState -> updateActionOptions(poActionState));
    }

    @Override
    public void bindViews() {
        progressHelper = new LoadingHelper(findViewById(R.id.root));
        new AttachmentHelper(this, "PO");
        forceCloseButton = findViewById(R.id.btn_force_close);
        // The force close button shows only when the PO is not closed and the view model allows
        // force close.
        ViewUtils.setVisible(!viewModel.isClosed() && viewModel.canForceClose(), forceCloseButton);
    }

    @Override
    public void setListeners() {
        forceCloseButton.setOnClickListener(this);
        findViewById(R.id.btn_tc).setOnClickListener(this);
        findViewById(R.id.btn_call_store_incharge).setOnClickListener(this);
        findViewById(R.id.btn_call_contact_person).setOnClickListener(this);
    }

    @Override
    public void onFirstAction(String msg) {
        // Labels are checked in order Add Trip, Edit Po, then the current action name; a label
        // matching none of them does nothing.
        if (msg.toLowerCase().equals("Add Trip".toLowerCase())) {
            openMrnItems();
        } else if (msg.toLowerCase().equals("Edit Po".toLowerCase())) {
            openEditPo();
        } else if (msg.toLowerCase().equals(poDetailsData.getActionState().getActionName().trim().toLowerCase())) {
            viewModel.approve();
        }
    }

    private void finishWithResult() {
        setResult(RESULT_OK);
        onBackPressed();
    }

    private void handleApiResponse(ApiResponse response) {
        // On success the dialog's callback finishes with RESULT_OK. On failure back is re-enabled,
        // since a close request disabled it.
        if (response.getCode() == 161) {
            progressHelper.onSuccess();
            DialogUtils.showResultDialog(this, true, response.getMessage(), this::finishWithResult);
        } else {
            progressHelper.onFailure();
            DialogUtils.showErrorDialog(this, response.getMessage());
            setBackEnabled(true);
        }
    }

    private void showMessage(ApiError message) {
        showToast(message.getMessage());
    }

    private void updateActionOptions(PoActionState poActionState) {
        // A closed PO hides all actions. Otherwise Edit Po is offered when the PO is not locked,
        // and the approve label plus Reject only when the user may approve and the state allows
        // it.
        if (viewModel.isClosed()) {
            setActionsVisible(false);
        } else {
            actionOptions = new ArrayList<>();
            if (!viewModel.getPo().isLocked()) {
                actionOptions.add("Edit Po");
            }

            boolean actionVisible = false;
            if (viewModel.canApprove() && poActionState.isActionAllowed()) {
                actionOptions.add(poActionState.getActionName());
                actionOptions.add("Reject");
                actionVisible = true;
            }
            // actionVisible is true only when the approve and Reject labels were added.
            showActions(actionOptions, actionVisible);
        }
    }

    /**
     * Loading is shown and back disabled before the request. Only a failure response in
     * handleApiResponse re-enables them.
     */
    private void closePoWithReason(String remark) {
        progressHelper.showLoading();
        setBackEnabled(false);
        viewModel.closePo(remark);
    }

    private void showCloseReasonDialog() {
        EditTextDialogFragment rejectReasonDialog = new EditTextDialogFragment();
        rejectReasonDialog.setTitle("Why are you closing po?");
        rejectReasonDialog.setHint2("State Reason");
        rejectReasonDialog.setValueListener(this::closePoWithReason);
        rejectReasonDialog.show(getSupportFragmentManager(), CANONICAL_NAME);
    }

    /**
     * Cancelling the confirm dialog restores back and the force close button.
     */
    private void onCloseCancelled() {
        setBackEnabled(true);
    }

    /**
     * Same loading and back handling as closePoWithReason, but the remark goes to forceClosePo.
     */
    private void rejectPoWithReason(String remark) {
        progressHelper.showLoading();
        setBackEnabled(false);
        viewModel.forceClosePo(remark);
    }

    /**
     * Unlike showCloseReasonDialog, no title or hint is set on this dialog.
     */
    private void showRejectReasonDialog() {
        EditTextDialogFragment rejectReasonDialog = new EditTextDialogFragment();
        rejectReasonDialog.setValueListener(this::rejectPoWithReason);
        rejectReasonDialog.show(getSupportFragmentManager(), CANONICAL_NAME);
    }

    private void onRejectCancelled() {
        setBackEnabled(true);
    }

    /**
     * Confirming opens the reason dialog whose value goes to closePo; cancelling re-enables back.
     */
    @Override
    public void onNegativeAction() {
        DialogUtils.showConfirmDialog(this, getString(R.string.alert_reject_po),
                R.drawable.info_warning, this::showCloseReasonDialog, this::onCloseCancelled);
    }
}
