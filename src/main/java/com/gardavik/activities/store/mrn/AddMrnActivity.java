/*
 * Records a material receipt against one purchase order item. The main screen shows the order and
 * supplier from MrnViewModel and collects bill, transport, inward and freight details plus
 * attachments. Item quantities are edited in a separate full-screen dialog, and saving it writes
 * them onto the view model's selected item. On submit, validateForm gates prepareMrnDraft, which
 * copies screen values into an MrnDraft; buildCreateMrnJson then reads that draft and the selected
 * item, and the view model's response LiveData passes the outcome to handleResponse. TotalsWatcher
 * recomputes the item value, the amount and the freight after GST as fields change.
 */
package com.gardavik.activities.store.mrn;

import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputFilter;
import android.text.Spanned;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.lifecycle.ViewModelProviders;

import com.google.android.material.button.MaterialButton;
import com.gardavik.activities.FallbackCallbackActivity;
import com.gardavik.cleardekho.R;
import com.gardavik.helpers.AttachmentHelper;
import com.gardavik.helpers.LoadingHelper;
import com.gardavik.listeners.TextWatcherAdapter;
import com.gardavik.models.ApiResponse;
import com.gardavik.models.store.mrn.MrnDraft;
import com.gardavik.models.store.mrn.MrnItem;
import com.gardavik.util.CommonUtils;
import com.gardavik.util.DateUtils;
import com.gardavik.util.DialogUtils;
import com.gardavik.util.PrefUtils;
import com.gardavik.util.StringUtils;
import com.gardavik.util.ViewUtils;
import com.gardavik.viewmodels.store.mrn.MrnViewModel;

import java.util.Calendar;
import java.util.Date;

import org.json.JSONArray;
import org.json.JSONObject;

public class AddMrnActivity extends FallbackCallbackActivity {

    private AttachmentHelper attachmentHelper;
    private LoadingHelper progressHelper;

    /**
     * Recreated in loadData and filled only by prepareMrnDraft after validation passes;
     * buildCreateMrnJson reads it, so it must run after prepareMrnDraft.
     */
    private MrnDraft draft;
    private MrnViewModel mrnViewModel;
    private TextView poNoView, poDateView;
    private TextView supplierNameView, supplierAddressView;

    private EditText transporterInput, truckNoInput, inwardNoInput;

    private Button billDateButton, inwardDateButton, expiryDateButton;
    /**
     * Tells the shared date picker callback which date to write: 0 is the bill date, 1 the inward
     * date, 2 the item expiry date. onClick sets it just before the picker opens.
     */
    private int pickerTarget;

    /**
     * These stay null until a date is picked. validateForm rejects an empty bill or inward date,
     * and onItemSaved stores expiryDate on the item as it stands.
     */
    private String billDate, inwardDate, expiryDate;

    private MaterialButton editChangesButton;
    private TextView storeKeeperView;
    private TextView storeInchargeView;
    private MaterialButton submitButton;
    private TextView dateView;
    private EditText freightInput, freightGstInput;
    private TextView freightAfterGstView;
    private EditText billNoInput;
    private TextView quantityReceivedView;
    private EditText remarkInput, batchNoInput, rackNoInput;

    @SuppressWarnings("ConstantConditions")
    private JSONObject buildCreateMrnJson() {
        JSONObject requestJson = new JSONObject();
        JSONObject data = new JSONObject();
        try {
            JSONArray materialId = new JSONArray();
            JSONArray indentId = new JSONArray();
            JSONArray value = new JSONArray();
            JSONArray acceptedQuantity = new JSONArray();
            JSONArray receivedQuantity = new JSONArray();
            JSONArray batchNo = new JSONArray();
            JSONArray rackNo = new JSONArray();
            JSONArray uniqueCategoryId = new JSONArray();
            JSONArray equipmentId = new JSONArray();
            JSONArray expiryDate = new JSONArray();
            JSONArray price = new JSONArray();
            JSONArray remark = new JSONArray();
            JSONArray billQuantity = new JSONArray();
            JSONArray discount = new JSONArray();
            JSONArray gst = new JSONArray();
            JSONArray typeId = new JSONArray();
            JSONArray enginNo = new JSONArray();
            JSONArray chasisNo = new JSONArray();
            JSONArray registrationNo = new JSONArray();
            JSONArray make = new JSONArray();
            JSONArray model = new JSONArray();
            JSONArray hsnCode = new JSONArray();

            // Without a selected item, every per-item array stays empty, but the header and the
            // rest of the request are still built.
            if (mrnViewModel.getSelectedItem() != null) {
                materialId.put(mrnViewModel.getSelectedItem().getMaterialId());
                indentId.put(mrnViewModel.getSelectedItem().getIndentId());
                price.put(mrnViewModel.getSelectedItem().getPrice());
                discount.put(mrnViewModel.getSelectedItem().getDiscount());
                gst.put(mrnViewModel.getSelectedItem().getGst());
                // What the item dialog kept on the item.
                value.put(mrnViewModel.getSelectedItem().getValue());
                acceptedQuantity.put(mrnViewModel.getSelectedItem().getAcceptedQuantity());
                receivedQuantity.put(mrnViewModel.getSelectedItem().getReceivedQuantity());
                batchNo.put(StringUtils.valueOrEmpty(mrnViewModel.getSelectedItem().getBatchNo()));
                rackNo.put(StringUtils.valueOrEmpty(mrnViewModel.getSelectedItem().getRackNo()));
                expiryDate.put(StringUtils.valueOrEmpty(mrnViewModel.getSelectedItem().getExpiryDate()));
                remark.put(StringUtils.valueOrEmpty(mrnViewModel.getSelectedItem().getRemark()));
            }

            // Header fields come from the draft, so prepareMrnDraft must have run first. Site and
            // employee ids are put as they are; the rest pass through valueOrEmpty.
            data.put("site_id", draft.getSiteId());
            data.put("emp_id", draft.getEmpId());
            data.put("supplier_id", StringUtils.valueOrEmpty(draft.getSupplierId()));
            data.put("mrn_date", StringUtils.valueOrEmpty(draft.getMrnDate()));
            data.put("date", StringUtils.valueOrEmpty(draft.getDate()));
            data.put("bill_no", StringUtils.valueOrEmpty(draft.getBillNo()));
            data.put("bill_date", StringUtils.valueOrEmpty(draft.getBillDate()));
            data.put("truck_no", StringUtils.valueOrEmpty(draft.getTruckNo()));
            data.put("transport_no", StringUtils.valueOrEmpty(draft.getTransportNo()));
            data.put("purchase_order_id", StringUtils.valueOrEmpty(draft.getPurchaseOrderId()));
            data.put("freight_after_gst", StringUtils.valueOrEmpty(draft.getFreightAfterGst()));
            data.put("freight_gst", StringUtils.valueOrEmpty(draft.getFreightGst()));
            data.put("po_department_id", StringUtils.valueOrEmpty(draft.getPoDepartmentId()));
            data.put("inward_no", StringUtils.valueOrEmpty(draft.getInwardNo()));
            data.put("inward_date", StringUtils.valueOrEmpty(draft.getInwardDate()));
            data.put("store_keeper", StringUtils.valueOrEmpty(draft.getStoreKeeper()));
            data.put("store_incharge", StringUtils.valueOrEmpty(draft.getStoreIncharge()));
            data.put("amended_type", "1");
            data.put("freight", StringUtils.valueOrEmpty(draft.getFreight()));
            data.put("material_id", materialId);
            data.put("indent_id", indentId);
            data.put("value", value);
            data.put("accepted_quantity", acceptedQuantity);
            data.put("received_quantity", receivedQuantity);
            data.put("batch_no", batchNo);
            data.put("rack_no", rackNo);
            data.put("unique_category_id", uniqueCategoryId);
            data.put("equipment_id", equipmentId);
            data.put("expiry_date", expiryDate);
            data.put("price", price);
            data.put("remark", remark);
            data.put("bill_quantity", billQuantity);
            data.put("discount", discount);
            data.put("gst", gst);
            data.put("type_id", typeId);
            data.put("engin_no", enginNo);
            data.put("chasis_no", chasisNo);
            data.put("registration_no", registrationNo);
            data.put("make", make);
            data.put("model", model);
            data.put("hsn_code", hsnCode);
            // getLocation is read twice, taking index 0 as latitude and index 1 as longitude.
            data.put("latitude", PrefUtils.getLocation(this)[0]);
            data.put("longitude", PrefUtils.getLocation(this)[1]);
            data.put("timestamp", DateUtils.getCurrentTimestamp());

            requestJson.put("REQUEST_TYPE_SENT", "ADD_MATERIAL_RECEIPT");
            requestJson.put("data", data);
        } catch (Exception e) {
            e.printStackTrace();
        }

        return requestJson;
    }

    /**
     * Replaced by each showItemDialog call. The view fields below point into the newest dialog and
     * are null until the first one opens; updateTotals writes to them, and it is only reached from
     * a dialog input.
     */
    private Dialog itemDialog;
    private TextView valueView;
    private EditText receivedQtyInput;
    private EditText acceptedQtyInput;
    private TextView amountView;

    /**
     * Used by the close icon, by back presses and after a save. Item values change only in
     * onItemSaved, so closing without saving leaves the item as it was.
     */
    private void closeItemDialog() {
        clearSession();
        itemDialog.dismiss();
    }

    private boolean validateReceivedQuantity() {
        boolean valid = true;
        String msg = null;
        // Only a value that parses to exactly zero is rejected. The dialog then stays open,
        // because onClick calls onItemSaved and closeItemDialog only when this returns true.
        double receivedQuantity = CommonUtils.parseDoubleSafe(receivedQtyInput.getText().toString());
        if (receivedQuantity == 0) {
            valid = false;
            msg = "Received quantity cannot be zero(0).";
        }

        if (!valid) {
            DialogUtils.showMessage(this, msg);
        }

        return valid;
    }

    private void finishWithResult() {
        // The result is set before leaving so the calling screen receives RESULT_OK. onBackPressed
        // then closes the item dialog if one is showing, otherwise it leaves the screen.
        setResult(RESULT_OK);
        onBackPressed();
    }

    /**
     * Each response code takes its own branch. 164 keeps the loading view and shows the error on
     * it. 162 hides it and goes back once the message is acknowledged. 165 shows an error dialog
     * and re-enables back, which also turns the submit button back on. 161 confirms and then
     * finishes with RESULT_OK. Any other code leaves the progress view as it is.
     */
    private void handleResponse(ApiResponse response) {
        if (response.getCode() == 164) {
            progressHelper.showError(response.getMessage());
        } else if (response.getCode() == 162) {
            progressHelper.hide();
            DialogUtils.showMessageThen(this, response.getMessage(), this::onBackPressed);
        } else if (response.getCode() == 165) {
            progressHelper.hide();
            DialogUtils.showErrorDialog(this, response.getMessage());
            setBackEnabled(true);
        } else if (response.getCode() == 161) {
            progressHelper.dismiss();
            DialogUtils.showConfirmDialog(this, true, response.getMessage(), this::finishWithResult);
        }
    }

    /**
     * Receives the formatted date from the shared picker and stores it in the field and on the
     * button that pickerTarget selects. For example, after a tap on the inward date button
     * pickerTarget is 1, so inwardDate and inwardDateButton get the date. An unknown target
     * returns without changing anything.
     */
    private void onDateSet(String date, Calendar c) {
        Button btn;

        switch (pickerTarget) {
            case 0: {
                btn = billDateButton;
                billDate = date;
                break;
            }
            case 1: {
                btn = inwardDateButton;
                inwardDate = date;
                break;
            }
            case 2: {
                btn = expiryDateButton;
                expiryDate = date;
                break;
            }
            default:
                return;
        }

        btn.setText(date);
    }

    private boolean prepareMrnDraft() {
        // Nothing is written to the draft when validation fails, so a failed submit leaves the
        // earlier draft values in place.
        boolean valid = validateForm();
        if (valid) {
            clearSession();
            draft.setSiteId(PrefUtils.getUserSession(this).getSiteId());
            draft.setEmpId(PrefUtils.getUserSession(this).getEmpId());
            draft.setPurchaseOrderId(String.valueOf(mrnViewModel.getPo().getPoId()));
            draft.setSupplierId(String.valueOf(mrnViewModel.getPo().getSupplierId()));
            draft.setStoreKeeper(mrnViewModel.getPo().getStoreKeeper());
            draft.setStoreIncharge(mrnViewModel.getPo().getStoreIncharge());
            // The mrn date and the date are both today's date at the moment of submit, formatted
            // the same way.
            draft.setMrnDate(DateUtils.formatDate(new Date()));
            draft.setDate(DateUtils.formatDate(new Date()));
            // Bill and inward dates are read back from the button text, which onDateSet sets to
            // the same string it stores in billDate and inwardDate.
            draft.setBillDate(billDateButton.getText().toString());
            draft.setBillNo(billNoInput.getText().toString());
            draft.setTruckNo(truckNoInput.getText().toString());
            draft.setTransportNo(transporterInput.getText().toString());
            draft.setPoFreight(String.valueOf(mrnViewModel.getPo().getPoFreight()));
            // Freight after GST is taken from the view that TotalsWatcher keeps current; it is not
            // recomputed here.
            draft.setFreightAfterGst(freightAfterGstView.getText().toString());
            draft.setFreightGst(freightGstInput.getText().toString());
            draft.setPoDepartmentId(String.valueOf(mrnViewModel.getPo().getDepartmentId()));
            draft.setInwardNo(inwardNoInput.getText().toString());
            draft.setInwardDate(inwardDateButton.getText().toString());
            draft.setPoValue(String.valueOf(mrnViewModel.getPo().getPoValue()));
            draft.setPoTax(String.valueOf(mrnViewModel.getPo().getPoTax()));
            draft.setAmendedType("1");
            draft.setFreight(freightInput.getText().toString());
        }

        return valid;
    }

    /** The dialog's values are kept on the selected item, which the request is built from. */
    private void onItemSaved() {
        MrnItem item = mrnViewModel.getSelectedItem();
        // Quantities and value are parsed from the dialog's text. The value is whatever
        // updateTotals last wrote into valueView.
        item.setReceivedQuantity(CommonUtils.parseDoubleSafe(receivedQtyInput.getText().toString()));
        item.setAcceptedQuantity(CommonUtils.parseDoubleSafe(acceptedQtyInput.getText().toString()));
        item.setValue(CommonUtils.parseDoubleSafe(valueView.getText().toString()));
        item.setRemark(remarkInput.getText().toString());
        item.setBatchNo(batchNoInput.getText().toString());
        item.setRackNo(rackNoInput.getText().toString());
        // expiryDate is an activity field, so a date picked in an earlier dialog is kept if none
        // is picked this time.
        item.setExpiryDate(expiryDate);
        // Only the main screen's received quantity is refreshed; the billed quantity keeps what
        // bindViews showed.
        quantityReceivedView.setText(StringUtils.formatDouble(item.getReceivedQuantity()));
    }

    private void addAcceptedQuantityFilter() {
        // The filter sees the text as it would be after the edit. For example, with accepted 5 and
        // received 8, typing 9 after the 5 gives 59, which isStringGreater compares with 8; when
        // that reports greater, the empty return drops the keystroke.
        acceptedQtyInput.setFilters(new InputFilter[] {
                new InputFilter() {
                    @Override
                    public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
                        // Reject input that would make the accepted quantity exceed the received quantity
                        String result = new StringBuilder(dest).replace(dstart, dend, source.subSequence(start, end).toString()).toString();
                        if (CommonUtils.isStringGreater(result, receivedQtyInput.getText().toString())) {
                            return "";
                        }

                        return source;
                    }
                }
        });
    }

    private void onItemDialogReady() {
    }

    private void addItemTextWatchers() {
        // The received watcher copies its text into the accepted field, which fires the accepted
        // watcher and so recomputes the totals. The filter is attached after both watchers.
        receivedQtyInput.addTextChangedListener(new TotalsWatcher(receivedQtyInput));
        acceptedQtyInput.addTextChangedListener(new TotalsWatcher(acceptedQtyInput));
        addAcceptedQuantityFilter();
    }

    private void showDatePicker() {
        // One picker serves all three date buttons; onDateSet uses pickerTarget to decide where
        // the date goes.
        ViewUtils.showDatePickerDialog(this, true, this::onDateSet);
    }

    private void showItemDialog() {

        // A new dialog and new view lookups are made on every open, so the watchers and the filter
        // attach to fresh fields each time.
        itemDialog = new Dialog(this);
        itemDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        itemDialog.setContentView(R.layout.layout_mrn_item_details);

        Window window = itemDialog.getWindow();
        // Stretches the dialog to fill the screen. getWindow can return null, hence the check.
        if (window != null) window.setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT);

        TextView nameView = itemDialog.findViewById(R.id.tv_mrn_item_name);
        TextView billQuantityView = itemDialog.findViewById(R.id.et_mrn_item_billQ);
        TextView priceView = itemDialog.findViewById(R.id.et_mrn_item_price);
        valueView = itemDialog.findViewById(R.id.et_mrn_item_value);
        TextView gstView = itemDialog.findViewById(R.id.et_mrn_item_gst);
        TextView discountView = itemDialog.findViewById(R.id.et_mrn_item_discount);
        amountView = itemDialog.findViewById(R.id.et_mrn_item_amount);
        // Name, price, GST and discount are display only, and the quantity fields are not
        // prefilled here.
        MrnItem item = mrnViewModel.getSelectedItem();
        nameView.setText(item.getName());
        priceView.setText(StringUtils.formatDouble(item.getPrice()));
        gstView.setText(StringUtils.formatDouble(item.getGst()));
        discountView.setText(StringUtils.formatDouble(item.getDiscount()));

        acceptedQtyInput = itemDialog.findViewById(R.id.et_mrn_item_acceptedQ);
        receivedQtyInput = itemDialog.findViewById(R.id.et_mrn_item_receivedQ);

        remarkInput = itemDialog.findViewById(R.id.et_mrn_item_remark);
        batchNoInput = itemDialog.findViewById(R.id.et_mrn_item_batch_no);
        expiryDateButton = itemDialog.findViewById(R.id.btn_mrn_item_expiry_date);
        // Dialog buttons route to the activity's onClick, the same as the main screen buttons.
        expiryDateButton.setOnClickListener(this);
        rackNoInput = itemDialog.findViewById(R.id.et_mrn_item_rack_no);

        itemDialog.findViewById(R.id.btn_save_changes).setOnClickListener(this);
        itemDialog.findViewById(R.id.iv_close_mrn_item).setOnClickListener(this);

        // valueView and amountView are assigned above, before the watchers are added, because
        // updateTotals writes to them.
        addItemTextWatchers();
        onItemDialogReady();

        itemDialog.setCancelable(true);
        itemDialog.show();
    }

    @Override
    public void loadData() {
        // A fresh draft on each load, so nothing from an earlier submit carries over.
        draft = new MrnDraft();

        poNoView.setText(mrnViewModel.getPo().getPoNo());
        poDateView.setText(mrnViewModel.getPo().getPoDate());

        supplierNameView.setText(mrnViewModel.getPo().getSupplierName());
        supplierAddressView.setText(mrnViewModel.getPo().getSupplierAddress());

        // The shown date is today's; prepareMrnDraft takes its own current date at submit time.
        dateView.setText(DateUtils.formatDate(new Date()));

        storeKeeperView.setText(mrnViewModel.getPo().getStoreKeeper());
        storeInchargeView.setText(mrnViewModel.getPo().getStoreIncharge());
    }

    @Override
    public void setupToolbar() {
        setToolbarTitle("Add Mrn", true);
    }

    @Override
    public void setBackEnabled(boolean back) {
        super.setBackEnabled(back);
        // Submit follows the back state: while back is disabled the submit button is too, and
        // re-enabling back, as on response 165, turns it on again.
        ViewUtils.setButtonEnabled(back, submitButton);
    }

    /**
     * Checks run in screen order and stop at the first missing value, so only one message shows at
     * a time. For example, with a bill number but no picked bill date, the message asks for the
     * bill date. At least one attachment is also required. Returns true only when no message was
     * set.
     */
    public boolean validateForm() {
        String msg = null;
        if (StringUtils.isInputEmpty(billNoInput)) {
            msg = "Please add bill number.";
        } else if (StringUtils.isEmpty(billDate)) {
            msg = "Please add bill date.";
        } else if (StringUtils.isInputEmpty(truckNoInput)) {
            msg = "Please add truck number.";
        } else if (StringUtils.isInputEmpty(transporterInput)) {
            msg = "Please add transporter name.";
        } else if (StringUtils.isInputEmpty(inwardNoInput)) {
            msg = "Please add inward number.";
        } else if (StringUtils.isEmpty(inwardDate)) {
            msg = "Please add inward date.";
        } else if (StringUtils.isInputEmpty(freightInput)) {
            msg = "Please add freight.";
        } else if (StringUtils.isInputEmpty(freightGstInput)) {
            msg = "Please add freight GST.";
        } else if (!attachmentHelper.hasAttachments()) {
            msg = "Please add file(s).";
        }

        if (msg != null) DialogUtils.showMessage(this, msg);
        return msg == null;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 14 && resultCode == RESULT_OK) {
            attachmentHelper.onFilePicked(data);
        } else if (requestCode == 15 && resultCode == RESULT_OK) {
            attachmentHelper.onFilePicked(data);
        } else if (requestCode == 13 && resultCode == RESULT_OK) {
            attachmentHelper.onCameraCaptured();
        }
    }

    @Override
    public void onBackPressed() {
        // Back with the item dialog open closes only the dialog, without saving its values.
        if (itemDialog != null && itemDialog.isShowing()) {
            closeItemDialog();
        } else {
            super.onBackPressed();
        }
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        // Dialog and main screen clicks share this switch; unknown ids go to the base class.
        switch (id) {
            case R.id.btn_mrn_bill_date: {
                // pickerTarget must be set before the picker opens, because onDateSet reads it
                // when the date comes back.
                pickerTarget = 0;
                showDatePicker();
                break;
            }
            case R.id.btn_mrn_inward_date: {
                pickerTarget = 1;
                showDatePicker();
                break;
            }
            case R.id.btn_mrn_item_expiry_date: {
                pickerTarget = 2;
                showDatePicker();
                break;
            }
            case R.id.btn_edit_changes: {
                showItemDialog();
                break;
            }
            case R.id.btn_save_changes: {
                // Values reach the item only when the received quantity is non-zero; otherwise the
                // dialog stays open behind the message.
                if (validateReceivedQuantity()) {
                    onItemSaved();
                    closeItemDialog();
                }

                break;
            }

            case R.id.iv_close_mrn_item: {
                closeItemDialog();
                break;
            }
            case R.id.btn_submit_mrn: {
                // The draft is filled first because buildCreateMrnJson reads it. The result
                // arrives later through the observer set in setupViews.
                if (prepareMrnDraft()) {
                    progressHelper.showProgress("Creating mrn...");
                    mrnViewModel.submitMrn(buildCreateMrnJson(), attachmentHelper.getAttachments());
                }

                break;
            }
            default:
                super.onClick(v);
        }

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The view model is fetched before the layout is set. bindViews and loadData read its
        // order and selected item, so it must exist before they run.
        mrnViewModel = ViewModelProviders.of(this).get(MrnViewModel.class);
        setContentView(R.layout.activity_mrn_add2);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Only the first grant result is checked. Request 11 opens the camera and 10 the file
        // picker.
        if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            if (requestCode == 11) {
                attachmentHelper.openCamera();
            } else if (requestCode == 11) {
                attachmentHelper.openGallery();
            } else if (requestCode == 10) {
                attachmentHelper.openFilePicker();
            }
        }
    }

    @Override
    public void setupViews() {
        // Every response from submitMrn reaches handleResponse through this observer, which is
        // tied to this activity's lifecycle.
        mrnViewModel.getMrnResponse().observe(this, this::handleResponse);
    }

    @Override
    public void bindViews() {
        // Both helpers attach to the root view. AttachmentHelper holds the files that validateForm
        // requires and that submit sends.
        progressHelper = new LoadingHelper(findViewById(R.id.root));
        attachmentHelper = new AttachmentHelper(this, "MRN");
        attachmentHelper.setup(findViewById(R.id.root), true);

        poNoView = findViewById(R.id.et_mrn_po_no);
        poDateView = findViewById(R.id.et_mrn_po_date);
        supplierNameView = findViewById(R.id.et_mrn_supp_name);
        supplierAddressView = findViewById(R.id.et_mrn_supp_add);

        billNoInput = findViewById(R.id.et_mrn_bill_no);
        billDateButton = findViewById(R.id.btn_mrn_bill_date);
        transporterInput = findViewById(R.id.et_mrn_transporter_name);
        truckNoInput = findViewById(R.id.et_mrn_truck_no);
        inwardNoInput = findViewById(R.id.et_mrn_inward_no);
        inwardDateButton = findViewById(R.id.btn_mrn_inward_date);
        dateView = findViewById(R.id.et_mrn_date);
        freightInput = findViewById(R.id.et_mrn_freight);
        freightGstInput = findViewById(R.id.et_mrn_freight_gst);
        freightAfterGstView = findViewById(R.id.tv_mrn_freight_after_gst);
        storeKeeperView = findViewById(R.id.et_mrn_store_keeper_name);
        storeInchargeView = findViewById(R.id.et_mrn_store_incharge_name);

        // The store spinner holds a single entry, the order's store name.
        Spinner storeSpinner = findViewById(R.id.spinner_store);
        storeSpinner.setAdapter(
                new ArrayAdapter<>(
                        this,
                        android.R.layout.simple_spinner_dropdown_item,
                        new String[] {mrnViewModel.getPo().getStoreName()}));

        submitButton = findViewById(R.id.btn_submit_mrn);

        TextView materialNameView = findViewById(R.id.tv_item_name);
        TextView quantityBilledView = findViewById(R.id.tv_item_quantity_billed);
        quantityReceivedView = findViewById(R.id.tv_item_quantity_received);
        TextView rateView = findViewById(R.id.tv_item_rate);
        // Until the item dialog is saved, the quantity received is the quantity the trip billed.
        MrnItem item = mrnViewModel.getSelectedItem();
        materialNameView.setText(item.getName());
        quantityBilledView.setText(StringUtils.formatDouble(item.getReceivedQuantity()));
        quantityReceivedView.setText(StringUtils.formatDouble(item.getReceivedQuantity()));
        rateView.setText(StringUtils.formatDouble(item.getPrice()));
        editChangesButton = findViewById(R.id.btn_edit_changes);

        // The freight and freight GST cases read only main screen views, so these watchers work
        // before any item dialog exists.
        freightGstInput.addTextChangedListener(new TotalsWatcher(freightGstInput));
        freightInput.addTextChangedListener(new TotalsWatcher(freightInput));
    }

    @Override
    public void setListeners() {
        billDateButton.setOnClickListener(this);
        inwardDateButton.setOnClickListener(this);
        editChangesButton.setOnClickListener(this);
        submitButton.setOnClickListener(this);
    }

    /**
     * One watcher class serves four inputs; afterTextChanged picks the calculation from the id of
     * the input it was built for.
     */
    private class TotalsWatcher extends TextWatcherAdapter {

        private EditText input;

        TotalsWatcher(EditText input) {
            this.input = input;
        }

        /**
         * Value is accepted quantity times price; the discount percent comes off that value, and
         * the GST percent is added to what remains. For example, accepted 10 at price 50 gives
         * 500, a 10% discount leaves 450, and 18% GST makes 531.
         */
        private void updateTotals() {
            double discount = mrnViewModel.getSelectedItem().getDiscount();
            double gst = mrnViewModel.getSelectedItem().getGst();
            double price = mrnViewModel.getSelectedItem().getPrice();

            double value = CommonUtils.parseDoubleSafe(acceptedQtyInput.getText().toString()) * price;
            valueView.setText(String.valueOf(value));

            double discountedValue = value - (discount / 100) * value;
            double amount = discountedValue + (gst / 100) * discountedValue;
            amountView.setText(String.valueOf(amount));
        }

        @Override
        public void afterTextChanged(Editable s) {
            switch (input.getId()) {
                case R.id.et_mrn_item_acceptedQ: {
                    double acceptedMaterial = CommonUtils.parseDoubleSafe(acceptedQtyInput.getText().toString());
                    // The quantity comes from the received field.
                    double receivedMaterial = CommonUtils.parseDoubleSafe(receivedQtyInput.getText().toString());

                    // An accepted quantity above received only shows an error on the field; the
                    // totals are still recalculated with it.
                    if (CommonUtils.isGreater(acceptedMaterial, receivedMaterial)) {
                        acceptedQtyInput.setError("Accepted quantity cannot be greater than received quantity!");
                    }

                    updateTotals();
                    break;
                }

                case R.id.et_mrn_item_receivedQ: {
                    // Accepted quantity follows received on every change, and this setText fires
                    // the accepted watcher, which updates the totals.
                    acceptedQtyInput.setText(receivedQtyInput.getText().toString());
                    break;
                }

                case R.id.et_mrn_freight: {
                    // With no GST percent entered yet, the freight after GST view keeps its old
                    // text.
                    String freightGstString = freightGstInput.getText().toString();
                    if (StringUtils.isEmpty(freightGstString)) {
                        return;
                    }

                    double freightGstPer = CommonUtils.parseDoubleSafe(freightGstString);
                    double freight = CommonUtils.parseDoubleSafe(freightInput.getText().toString());
                    // For example, freight 1000 with 18% GST gives 1000 × 1.18 = 1180 before
                    // formatting.
                    freightAfterGstView.setText(
                            StringUtils.formatDouble(
                                    freight * (1.0 + freightGstPer / 100)));
                    break;
                }

                case R.id.et_mrn_freight_gst: {
                    // Same formula as the freight case, run when the GST percent changes; an empty
                    // freight leaves the total unchanged.
                    String freightString = freightInput.getText().toString();
                    if (StringUtils.isEmpty(freightString)) {
                        return;
                    }

                    double freight = CommonUtils.parseDoubleSafe(freightString);
                    double freightGstPer = CommonUtils.parseDoubleSafe(freightGstInput.getText().toString());

                    freightAfterGstView.setText(
                            StringUtils.formatDouble(
                                    freight * (1.0 + freightGstPer / 100)));
                    break;
                }
            }
        }
    }
}
