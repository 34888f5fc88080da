package com.gardavik.activities.store.trip;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.lifecycle.ViewModelProviders;

import com.gardavik.activities.BaseActivity;
import com.gardavik.activities.store.mrn.AddMrnActivity;
import com.gardavik.cleardekho.R;
import com.gardavik.data.store.mrn.TripStore;
import com.gardavik.helpers.LoadingHelper;
import com.gardavik.models.DieselSlip;
import com.gardavik.models.store.mrn.Trip;
import com.gardavik.util.DialogUtils;
import com.gardavik.util.StringUtils;
import com.gardavik.util.ViewUtils;
import com.gardavik.viewmodels.store.mrn.TripViewModel;
import com.google.zxing.integration.android.IntentIntegrator;
import com.google.zxing.integration.android.IntentResult;

/**
 * Scans the QR code of a supplier's trip as the truck reaches the site, shows the trip and opens
 * its material receipt (MRN); a trip already received shows its MRN number instead.
 */
public class AddQRTripActivity extends BaseActivity {
    private static final int REQUEST_ADD_MRN = 2468;
    private TripViewModel viewModel;
    private LoadingHelper loader;
    private TextView detailsView;
    private View addMrnButton;
    private Trip trip;

    public static Intent createIntent(Context context) {
        return new Intent(context, AddQRTripActivity.class);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        viewModel = ViewModelProviders.of(this).get(TripViewModel.class);
        setContentView(R.layout.activity_mrn_add_qr_trip);
        if (savedInstanceState == null)
            scan();
    }

    @Override
    public void setupToolbar() {
        setToolbarTitle("Scan Trip QR", true);
    }

    @Override
    public void bindViews() {
        loader = new LoadingHelper(findViewById(R.id.root));
        detailsView = findViewById(R.id.tv_trip_details);
        addMrnButton = findViewById(R.id.btn_add_mrn);
    }

    @Override
    public void setListeners() {
        findViewById(R.id.btn_scan_trip).setOnClickListener(this);
        addMrnButton.setOnClickListener(this);
    }

    @Override
    public void setupObservers() {
        viewModel.getTrip().observe(this, this::showTrip);
        viewModel.getMessage().observe(this, this::showFailure);
    }

    private void scan() {
        new IntentIntegrator(this).setPrompt("Scan the trip's QR code").setBeepEnabled(false).initiateScan();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        IntentResult result = IntentIntegrator.parseActivityResult(requestCode, resultCode, data);
        if (result != null) {
            if (result.getContents() == null) {
                detailsView.setText("No trip QR scanned.");
            } else {
                loader.showLoading("Looking for the trip...");
                viewModel.loadTrip(result.getContents());
            }
        } else if (requestCode == REQUEST_ADD_MRN && resultCode == RESULT_OK) {
            viewModel.loadTrip(trip.getCode());
        }
    }

    private void showTrip(Trip trip) {
        this.trip = trip;
        loader.hideLoading();
        detailsView.setText(StringUtils.formatTitle("Trip", trip.getCode())
                + "\nPO: " + trip.getPo().getPoNumber()
                + "\nSupplier: " + trip.getPo().getSupplierName()
                + "\nMaterial: " + trip.getItem().getName() + " × " + StringUtils.formatDouble(trip.getItem().getReceivedQuantity())
                + "\nVehicle: " + trip.getVehicleNo() + " (" + trip.getDriverName() + ")"
                + "\nChainage: " + trip.getChainage()
                + (trip.getMrnNo() != null ? "\nReceived: " + trip.getMrnNo() : ""));
        ViewUtils.setVisible(trip.getMrnNo() == null, addMrnButton);
    }

    private void showFailure(DieselSlip message) {
        loader.hideLoading();
        detailsView.setText(message.getMessage());
        ViewUtils.hide(addMrnButton);
        DialogUtils.showErrorDialog(this, message.getMessage());
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.btn_scan_trip) {
            scan();
        } else if (v.getId() == R.id.btn_add_mrn) {
            TripStore.getInstance().setTrip(trip);
            startActivityForResult(new Intent(this, AddMrnActivity.class), REQUEST_ADD_MRN);
        } else {
            super.onClick(v);
        }
    }
}
