/*
 * Lets the user edit a purchase order held by PoEditViewModel: item values, TCS, freight type and
 * amount, and extra custom taxes, then send the update. The view model's LiveData (items, custom
 * taxes, freight types, total, update-enabled, update result) drives the screen, while inputs and
 * dialogs write changes back through its setters. Two flags keep programmatic writes from looking
 * like user edits: ignoreTextChange for the text watchers and skipNextSelection for the freight
 * spinner. Helpers created in bindViews and setupAdapter must exist before setupViews and loadData
 * use them. The update only goes out when isFreightValid passes, and back navigation stays
 * disabled until a failing response arrives.
 */
package com.gardavik.activities.store.po;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProviders;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.button.MaterialButton;
import com.gardavik.activities.BaseActivity;
import com.gardavik.adapters.store.po.CustomTaxesAdapter;
import com.gardavik.adapters.store.po.PoItemsAdapter;
import com.gardavik.cleardekho.R;
import com.gardavik.fragments.store.QuantityDialogFragment;
import com.gardavik.listeners.TextWatcherAdapter;
import com.gardavik.models.ApiResponse;
import com.gardavik.models.store.po.CustomTax;
import com.gardavik.models.store.po.FreightType;
import com.gardavik.util.CommonUtils;
import com.gardavik.util.DialogUtils;
import com.gardavik.util.StringUtils;
import com.gardavik.viewmodels.store.po.PoEditViewModel;
import com.gardavik.helpers.LoadingHelper;

import java.util.HashMap;
import java.util.List;

public class PoEditActivity extends BaseActivity {

    public static final String CANONICAL_NAME = PoEditActivity.class.getCanonicalName();
    private PoEditViewModel viewModel;
    private LoadingHelper progressHelper;
    private TextView totalAmountView;
    private EditText tcsAmountInput;
    private Spinner freightTypeSpinner;
    private ArrayAdapter<String> freightTypeAdapter;
    /**
     * Lower-cased name of the chosen freight type; isFreightValid compares it with "value". It
     * stays empty until a type is chosen.
     */
    private String selectedFreightType = "";
    private EditText freightAmountInput;
    private EditText freightGstInput;
    private EditText taxNameInput;
    private EditText taxValueInput;
    private MaterialButton operatorButton;
    private MaterialButton addExtraButton;
    private MaterialButton updatePoButton;
    private PoItemsAdapter itemsAdapter;
    private CustomTaxesAdapter customTaxesAdapter;
    /**
     * Maps a spinner position to its FreightType. It is rebuilt on every freight-type list, so its
     * positions match the names added to freightTypeAdapter.
     */
    private HashMap<Integer, FreightType> taxTypesByPosition;
    /**
     * Set just before a value is written into an input from code. The next watcher to fire clears
     * it and returns without writing to the view model.
     */
    private boolean ignoreTextChange = false;
    /**
     * Set just before the spinner is moved from code, so the listener does not treat that move as
     * a user choice that resets the freight inputs.
     */
    private boolean skipNextSelection = false;

    private void removeCustomTax(int position) {
        // The view model list is updated first and the adapter row is then removed at the same
        // index, so both stay aligned by position.
        viewModel.removeCustomTax(position);
        customTaxesAdapter.removeAt(position);
    }

    /**
     * Only the "value" freight type needs a typed amount. For that type an amount of 0 is rejected
     * and an error shown; every other type passes.
     */
    private boolean isFreightValid() {
        boolean valid = true;
        if (selectedFreightType.equals("value")) {
            double totalAmount = CommonUtils.getTextDouble(freightAmountInput);
            if (totalAmount == 0) {
                showError("Freight can't be zero.");
                valid = false;
            }
        }
        return valid;
    }

    private void finishWithOk() {
        // Sets RESULT_OK before leaving, so the calling screen can tell the order was saved.
        setResult(Activity.RESULT_OK);
        onBackPressed();
    }

    private void onPoUpdateResult(ApiResponse apiResponse) {
        // Only response code 161 takes the success path, and finishing waits until the dialog's
        // action is taken. Any other code hides the loader, shows the server message and
        // re-enables back and the buttons so the user can try again.
        if (apiResponse.getCode() == 161) {
            progressHelper.showSuccess();
            DialogUtils.showActionDialog(this, true, apiResponse.getMessage(), this::finishWithOk);
        } else {
            progressHelper.hideLoading();
            DialogUtils.showMessageDialog(this, apiResponse.getMessage());
            setBackEnabled(true);
        }
    }

    private void setUpdateEnabled(Boolean aBoolean) {
        updatePoButton.setEnabled(aBoolean);
    }

    private void setItems(List items) {
        itemsAdapter.submitList(items);
    }

    private void setCustomTaxes(List customTaxes) {
        customTaxesAdapter.submitList(customTaxes);
    }

    /**
     * Fills the spinner with the type names and preselects the type whose id equals the order's
     * current tax type id. If none match, position 0 is used. For example, with types [A, B, C]
     * and the order's id matching B, selected is 1. freightTypeAdapter must already exist, which
     * setupAdapter ensures.
     */
    private void populateFreightTypes(List<FreightType> taxTypes) {
        taxTypesByPosition = new HashMap<>();
        String[] freightTypeNames = new String[taxTypes.size()];
        int selected = 0;
        for (int i = 0; i < taxTypes.size(); i++) {
            freightTypeNames[i] = taxTypes.get(i).getName();
            taxTypesByPosition.put(i, taxTypes.get(i));
            if (taxTypes.get(i).getId() == viewModel.getPoState().getPurchaseOrder().getTaxTypeId()) {
                selected = i;
            }
        }
        freightTypeAdapter.addAll(freightTypeNames);
        // The selection made just below reaches the spinner listener. The flag stops that call
        // from resetting the stored freight amount and GST to 0.
        skipNextSelection = true;
        freightTypeSpinner.setSelection(selected);
        // Guards against an empty list, where freightTypeNames[0] would be out of bounds.
        if (taxTypes.size() > 0) {
            selectedFreightType = freightTypeNames[selected];
        }
    }

    private void updateCustomTaxAmount(int position, double amount) {
        // The view model holds the amount; refreshItem then redraws only that row.
        viewModel.setCustomTaxAmount(position, amount);
        customTaxesAdapter.refreshItem(position);
    }

    private void showChangeAmountDialog(int position) {
        QuantityDialogFragment quantityDialogFragment = new QuantityDialogFragment();
        quantityDialogFragment.setTitleAndHint("Change Amount", "Enter new amount");
        // The dialog reports the entered amount through this listener; position is captured at the
        // moment of the click.
        quantityDialogFragment.setAmountListener(amount -> updateCustomTaxAmount(position, amount));
        quantityDialogFragment.show(getSupportFragmentManager(), CANONICAL_NAME);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        viewModel = ViewModelProviders.of(this).get(PoEditViewModel.class);
        setContentView(R.layout.activity_po_edit);
    }

    @Override
    public void setupViews() {
        // progressHelper is created in bindViews, so bindViews must run before this method.
        viewModel.getUpdateResult().observe(this, this::onPoUpdateResult);
        viewModel.getUpdateEnabled().observe(this, this::setUpdateEnabled);
        viewModel.getItems().observe(this, this::setItems);
        viewModel.getCustomTaxes().observe(this, this::setCustomTaxes);
        viewModel.getFreightTypes().observe(this, this::populateFreightTypes);
        viewModel.getTotalAmount().observe(this, new Observer<Double>() {
            @Override
            public void onChanged(Double aDouble) {
                StringUtils.setDoubleText(totalAmountView, aDouble);
            }
        });
        progressHelper.init();
    }

    @Override
    public void bindViews() {
        progressHelper = new LoadingHelper(findViewById(R.id.root));
        totalAmountView = findViewById(R.id.tv_total_amount);
        tcsAmountInput = findViewById(R.id.et_tcs_amount);
        freightTypeSpinner = findViewById(R.id.spnr_freight_type);
        freightAmountInput = findViewById(R.id.et_freight_amount);
        freightGstInput = findViewById(R.id.et_freight_gst);
        taxNameInput = findViewById(R.id.et_tax_name);
        taxValueInput = findViewById(R.id.et_tax_value);
        operatorButton = findViewById(R.id.btn_operator);
        addExtraButton = findViewById(R.id.btn_add_extra);
        updatePoButton = findViewById(R.id.btn_update_po);
    }

    @Override
    public void setListeners() {
        tcsAmountInput.addTextChangedListener(new TextWatcherAdapter() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if (ignoreTextChange) {
                    ignoreTextChange = false;
                    return;
                }
                viewModel.setTcsAmount(CommonUtils.getTextDouble(tcsAmountInput));
            }
        });
        freightTypeSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // Positions with no FreightType in the map, for example before the list arrives,
                // are ignored.
                FreightType freightType = taxTypesByPosition.get(position);
                if (freightType != null) {
                    // Only a choice made by the user clears the freight amount and GST to 0 and
                    // tells the view model about the new type.
                    if (!skipNextSelection) {
                        viewModel.selectFreightType(freightType);
                        freightAmountInput.setText("0");
                        freightGstInput.setText("0");
                    } else {
                        skipNextSelection = false;
                    }
                    selectedFreightType = freightType.getName().toLowerCase();
                    // The inputs can be edited only for the "value" type, with surrounding spaces
                    // trimmed; for any other type they are disabled.
                    if (freightType.getName().toLowerCase().trim().equals("value")) {
                        freightAmountInput.setEnabled(true);
                        freightGstInput.setEnabled(true);
                    } else {
                        freightAmountInput.setEnabled(false);
                        freightGstInput.setEnabled(false);
                    }
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });
        freightAmountInput.addTextChangedListener(new TextWatcherAdapter() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if (ignoreTextChange) {
                    ignoreTextChange = false;
                    return;
                }
                viewModel.setFreightAmount(CommonUtils.getTextDouble(freightAmountInput));
            }
        });
        freightGstInput.addTextChangedListener(new TextWatcherAdapter() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if (ignoreTextChange) {
                    ignoreTextChange = false;
                    return;
                }
                double freightGst = CommonUtils.getTextDouble(freightGstInput);
                // A percentage above 100 is rejected and the field is cleared, so the view model
                // keeps its last valid GST.
                if (freightGst > 100) {
                    showError("Freight GST can't be greater than 100.");
                    freightGstInput.setText("");
                } else {
                    viewModel.setFreightGst(CommonUtils.getTextDouble(freightGstInput));
                }
            }
        });
        operatorButton.setOnClickListener(this);
        addExtraButton.setOnClickListener(this);
        updatePoButton.setOnClickListener(this);
    }

    @Override
    public void loadData() {
        // Setting the flag before each programmatic write matters because each write consumes it.
        // It is set again before the freight amount and again before the freight GST so each of
        // those watchers skips its own update.
        ignoreTextChange = true;
        StringUtils.setDoubleText(tcsAmountInput, viewModel.getPoState().getPurchaseOrder().getTcsAmount());
        StringUtils.setDoubleText(totalAmountView, viewModel.getPoState().getPurchaseOrder().getTotalAmount());
        ignoreTextChange = true;
        try {
            // freight amount without its GST share
            double freight = viewModel.getPoState().getPurchaseOrder().getFreightAmount() / (viewModel.getPoState().getPurchaseOrder().getFreightGst() + 100.0) * 100.0;
            StringUtils.setDoubleText(freightAmountInput, freight);
        } catch (Exception e) {
            e.printStackTrace();
        }
        ignoreTextChange = true;
        StringUtils.setDoubleText(freightGstInput, viewModel.getPoState().getPurchaseOrder().getFreightGst());
    }

    @Override
    public void setupAdapter() {
        RecyclerView recyclerView = findViewById(R.id.rv_po_edit_items);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        // Each row action opens a QuantityDialogFragment. The entered amount goes to the matching
        // view model method, and then only that row is refreshed.
        itemsAdapter = new PoItemsAdapter(this, new PoItemsAdapter.ItemListener() {
            private void changeDiscount(int position, double amount) {
                viewModel.changeDiscount(position, amount);
                itemsAdapter.refreshItem(position);
            }

            private void changeGst(int position, double amount) {
                viewModel.changeGst(position, amount);
                itemsAdapter.refreshItem(position);
            }

            private void changePf(int position, double amount) {
                viewModel.changePf(position, amount);
                itemsAdapter.refreshItem(position);
            }

            private void changePrice(int position, double amount) {
                viewModel.changePrice(position, amount);
                itemsAdapter.refreshItem(position);
            }

            private void changeQuantity(int position, double amount) {
                viewModel.changeQuantity(position, amount);
                itemsAdapter.refreshItem(position);
            }

            @Override
            public void onDiscountClick(int position) {
                QuantityDialogFragment quantityDialogFragment = new QuantityDialogFragment();
                quantityDialogFragment.setTitleAndHint("Change Discount", "Enter new discount");
                quantityDialogFragment.setAmountListener(amount -> changeDiscount(position, amount));
                quantityDialogFragment.show(getSupportFragmentManager(), CANONICAL_NAME);
            }

            @Override
            public void onQuantityClick(int position) {
                QuantityDialogFragment quantityDialogFragment = new QuantityDialogFragment();
                quantityDialogFragment.setTitleAndHint("Change Quantity", "Enter Quantity Required");
                quantityDialogFragment.setAmountListener(amount -> changeQuantity(position, amount));
                quantityDialogFragment.show(getSupportFragmentManager(), CANONICAL_NAME);
            }

            @Override
            public void onPfClick(int position) {
                QuantityDialogFragment quantityDialogFragment = new QuantityDialogFragment();
                quantityDialogFragment.setTitleAndHint("Change P&F", "Enter new p&f");
                quantityDialogFragment.setAmountListener(amount -> changePf(position, amount));
                quantityDialogFragment.show(getSupportFragmentManager(), CANONICAL_NAME);
            }

            @Override
            public void onGstClick(int position) {
                QuantityDialogFragment quantityDialogFragment = new QuantityDialogFragment();
                quantityDialogFragment.setTitleAndHint("Change GST", "Enter new gst");
                quantityDialogFragment.setAmountListener(amount -> changeGst(position, amount));
                quantityDialogFragment.show(getSupportFragmentManager(), CANONICAL_NAME);
            }

            @Override
            public void onPriceClick(int position) {
                QuantityDialogFragment quantityDialogFragment = new QuantityDialogFragment();
                quantityDialogFragment.setTitleAndHint("Change Price", "Enter new price");
                quantityDialogFragment.setAmountListener(amount -> changePrice(position, amount));
                quantityDialogFragment.show(getSupportFragmentManager(), CANONICAL_NAME);
            }
        });
        recyclerView.setAdapter(itemsAdapter);
        // The same local variable is reused for the custom taxes list once the items list has its
        // adapter.
        recyclerView = findViewById(R.id.rv_custom_taxes);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        // Row callbacks let the user edit a tax's amount through a dialog or remove it by
        // position.
        customTaxesAdapter = new CustomTaxesAdapter(this, true, this::showChangeAmountDialog, this::removeCustomTax);
        recyclerView.setAdapter(customTaxesAdapter);
        freightTypeAdapter = new ArrayAdapter<>(this, android.R.layout.simple_spinner_dropdown_item);
        freightTypeSpinner.setAdapter(freightTypeAdapter);
    }

    @Override
    public void setupToolbar() {
        setToolbarTitleWithSubtitle("Edit Po", viewModel.getPoState().getTitle());
    }

    @Override
    public void setBackEnabled(boolean b) {
        // Add-extra and update are switched together with back navigation, so neither can be
        // pressed while an update request is running.
        super.setBackEnabled(b);
        addExtraButton.setEnabled(b);
        updatePoButton.setEnabled(b);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.btn_operator) {
            // Toggles the sign used for new custom taxes: "+" becomes "-", and any other text
            // becomes "+".
            String operator = operatorButton.getText().toString().trim();
            operator = operator.equals("+") ? "-" : "+";
            operatorButton.setText(operator);
        } else if (v.getId() == R.id.btn_add_extra) {
            // The name is checked before the value, so only the first empty field gets an error at
            // a time.
            if (StringUtils.isEmptyText(taxNameInput)) {
                taxNameInput.setError("Please enter a name!");
            } else if (StringUtils.isEmptyText(taxValueInput)) {
                taxValueInput.setError("Please enter value");
            } else {
                // The tax takes the operator button's current sign. The view model gets the new
                // tax, the adapter is redrawn, and both inputs are cleared for the next entry.
                viewModel.addCustomTax(new CustomTax(operatorButton.getText().toString().trim(),
                        taxNameInput.getText().toString().trim(), CommonUtils.getTextDouble(taxValueInput)));
                customTaxesAdapter.refresh();
                taxNameInput.setText("");
                taxValueInput.setText("");
            }
        } else if (v.getId() == R.id.btn_update_po) {
            if (isFreightValid()) {
                // Back and the buttons are disabled before the request starts; onPoUpdateResult
                // re-enables them on failure.
                setBackEnabled(false);
                progressHelper.showLoading();
                viewModel.updatePo();
            }
        } else {
            super.onClick(v);
        }
    }
}
