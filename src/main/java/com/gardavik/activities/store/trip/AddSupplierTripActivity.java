package com.gardavik.activities.store.trip;

import android.os.Bundle;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.lifecycle.ViewModelProviders;

import com.gardavik.activities.BaseActivity;
import com.gardavik.cleardekho.R;
import com.gardavik.data.store.mrn.TripStore;
import com.gardavik.helpers.LoadingHelper;
import com.gardavik.models.DieselSlip;
import com.gardavik.models.store.mrn.MrnItem;
import com.gardavik.models.store.mrn.Trip;
import com.gardavik.util.CommonUtils;
import com.gardavik.util.DialogUtils;
import com.gardavik.util.StringUtils;
import com.gardavik.viewmodels.store.mrn.TripViewModel;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.WriterException;
import com.journeyapps.barcodescanner.BarcodeEncoder;

/**
 * Sends material of the supplier's order to the chainage picked: the material, the quantity on
 * the truck, the vehicle and its driver. The trip created shows its QR code, which the site's
 * store scans to record the receipt.
 */
public class AddSupplierTripActivity extends BaseActivity {
    private TripViewModel viewModel;
    private LoadingHelper loader;
    private Spinner itemSpinner;
    private EditText quantityInput, vehicleInput, driverInput;
    private View createButton;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        viewModel = ViewModelProviders.of(this).get(TripViewModel.class);
        setContentView(R.layout.activity_mrn_add_supplier_trip);
    }

    @Override
    public void setupToolbar() {
        setToolbarTitle("Add Trip", true);
    }

    @Override
    public void bindViews() {
        loader = new LoadingHelper(findViewById(R.id.root));
        itemSpinner = findViewById(R.id.spinner_trip_item);
        quantityInput = findViewById(R.id.et_trip_quantity);
        vehicleInput = findViewById(R.id.et_trip_vehicle_no);
        driverInput = findViewById(R.id.et_trip_driver_name);
        createButton = findViewById(R.id.btn_create_trip);
    }

    @Override
    public void setListeners() {
        createButton.setOnClickListener(this);
    }

    @Override
    public void loadData() {
        TripStore store = TripStore.getInstance();
        ((TextView) findViewById(R.id.tv_trip_supplier)).setText(store.getSupplier().getName());
        ((TextView) findViewById(R.id.tv_trip_po)).setText(store.getPo().getPoNumber());
        ((TextView) findViewById(R.id.tv_trip_chainage)).setText(store.getChainage().getName());
        itemSpinner.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_spinner_dropdown_item, store.getPo().getItems()));
    }

    @Override
    public void setupObservers() {
        viewModel.getTrip().observe(this, this::showTrip);
        viewModel.getMessage().observe(this, this::showFailure);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.btn_create_trip) {
            createTrip();
        } else {
            super.onClick(v);
        }
    }

    /** Only the first missing or wrong field is flagged. */
    private void createTrip() {
        MrnItem item = (MrnItem) itemSpinner.getSelectedItem();
        double quantity = CommonUtils.getTextDouble(quantityInput);
        if (quantity <= 0) {
            quantityInput.setError("Please enter the quantity sent.");
        } else if (quantity > item.getQuantity()) {
            quantityInput.setError("Quantity cannot exceed the quantity ordered.");
        } else if (StringUtils.isInputEmpty(vehicleInput)) {
            vehicleInput.setError("Please enter the vehicle number.");
        } else if (StringUtils.isInputEmpty(driverInput)) {
            driverInput.setError("Please enter the driver's name.");
        } else {
            createButton.setEnabled(false);
            loader.showLoading("Creating trip...");
            viewModel.createTrip(item, quantity, vehicleInput.getText().toString().trim(), driverInput.getText().toString().trim());
        }
    }

    private void showTrip(Trip trip) {
        loader.hideLoading();
        ((TextView) findViewById(R.id.tv_trip_code)).setText(trip.getCode());
        try {
            ((ImageView) findViewById(R.id.iv_trip_qr)).setImageBitmap(
                    new BarcodeEncoder().encodeBitmap(trip.getCode(), BarcodeFormat.QR_CODE, 400, 400));
        } catch (WriterException e) {
            e.printStackTrace();
        }
        DialogUtils.showMessage(this, "Trip " + trip.getCode() + " created. Show its QR code at the site's store.");
    }

    private void showFailure(DieselSlip message) {
        loader.hideLoading();
        createButton.setEnabled(true);
        DialogUtils.showErrorDialog(this, message.getMessage());
    }
}
