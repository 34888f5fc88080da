/*
 * Rejects a Diesel record received through the intent after the user picks one item from a
 * two-column grid built by UnavailabilityReason.createAll. loadData disables submit, and the
 * grid's selection listener keeps one item marked, stores it as selectedItem and enables submit.
 * Submitting stamps the record as rejected with that item's id and name, hands it to the view
 * model with the current online state, and back then reports RESULT_OK instead of RESULT_CANCELED.
 */
package com.gardavik.activities.store.diesel;

import android.os.Bundle;
import android.view.View;

import androidx.lifecycle.ViewModelProviders;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.button.MaterialButton;
import com.gardavik.activities.BaseActivity;
import com.gardavik.adapters.store.diesel.DieselAdapter;
import com.gardavik.cleardekho.R;
import com.gardavik.constants.UnavailabilityReason;
import com.gardavik.venue.Diesel;
import com.gardavik.listeners.ItemSelectionListener;
import com.gardavik.model.common.DieselStockItem;
import com.gardavik.util.DateUtils;
import com.gardavik.util.DialogUtils;
import com.gardavik.viewmodels.store.diesel.DieselRejectViewModel;

import java.util.ArrayList;

public class DieselRejectActivity extends BaseActivity {

    private static final String className = DieselRejectActivity.class.getCanonicalName();
    /**
     * Intent extra key, prefixed with the class's canonical name, under which the caller passes
     * the Diesel record.
     */
    public static final String extraDieselKey = className + "extra_diesel";

    private ArrayList<DieselStockItem> items;
    private MaterialButton submitButton;
    private Diesel diesel;
    private DieselAdapter adapter;
    private DieselRejectViewModel viewModel;
    private DieselStockItem selectedItem;
    /**
     * Decides the result code set in onBackPressed.
     */
    private boolean rejected = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        diesel = getIntent().getParcelableExtra(extraDieselKey);
        viewModel = ViewModelProviders.of(this).get(DieselRejectViewModel.class);
        setContentView(R.layout.activity_diesel_reject);
    }

    private void onSubmitClicked(View v) {
        rejectDiesel();
    }

    private void rejectDiesel() {
        // Marks the record rejected by the current user, no longer pending and with amount zero;
        // this relies on submit being enabled only after a selection, so selectedItem is set.
        diesel.setRejected(true);
        diesel.setRejectedBy(getUserPrefs().getUserId());
        diesel.setStockId(selectedItem.getId());
        diesel.setStockName(selectedItem.getName());
        diesel.setPending(false);
        diesel.setAmount(0d);
        diesel.setRejectedAt(DateUtils.getCurrentDate());
        rejected = true;
        // The success dialog is shown right after the reject call returns, without waiting for a
        // result; its action goes back, which reports RESULT_OK.
        viewModel.reject(diesel, isOnlineNow());
        DialogUtils.showSuccessDialog(this, true, "Requisition is rejected successfully.", this::onBackPressed);
    }

    @Override
    public void bindViews() {
        submitButton = findViewById(R.id.btn_submit);
    }

    @Override
    public void setListeners() {
        submitButton.setOnClickListener(this::onSubmitClicked);
    }

    @Override
    public void setupAdapter() {
        items = UnavailabilityReason.createAll();
        RecyclerView optionsList = findViewById(R.id.recycler_diesel_reject);
        optionsList.setLayoutManager(new GridLayoutManager(this, 2));
        optionsList.setAdapter(adapter = new DieselAdapter(this, items, new ItemSelectionListener() {
            @Override
            public void onItemSelected(int oldPosition, int position) {
                // An oldPosition of -1 means nothing was selected before, so there is no item to
                // unmark.
                if (oldPosition != -1) {
                    items.get(oldPosition).setSelected(false);
                    adapter.notifyItemChanged(oldPosition);
                }
                items.get(position).setSelected(true);
                adapter.notifyItemChanged(position);
                selectedItem = items.get(position);
                if (!submitButton.isEnabled()) {
                    submitButton.setEnabled(true);
                }
            }
        }));
        adapter.notifyDataSetChanged();
    }

    @Override
    public void setupToolbar() {
        setToolbarTitle("Reject Issue Slip", true);
    }

    @Override
    public void onBackPressed() {
        // RESULT_OK only after a submit in this instance; leaving earlier reports RESULT_CANCELED.
        setResult(rejected ? RESULT_OK : RESULT_CANCELED);
        super.onBackPressed();
    }

    @Override
    public void loadData() {
        submitButton.setEnabled(false);
    }
}
