/*
 * Shows the items of an order from PoItemsViewModel in a vertical list. setupAdapter builds
 * PoItemsAdapter with the view model's current items and order type. The observer set in
 * setupViews then passes each new list the view model emits to renderItems.
 */
package com.gardavik.activities.store.mrn;

import android.os.Bundle;
import android.view.View;

import androidx.lifecycle.ViewModelProviders;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.gardavik.activities.BaseActivity;
import com.gardavik.adapters.store.po.PoItemsAdapter;
import com.gardavik.cleardekho.R;
import com.gardavik.viewmodels.store.po.PoItemsViewModel;

import java.util.List;

public class MrnItemsActivity extends BaseActivity implements View.OnClickListener {

    private PoItemsViewModel poViewModel;
    private PoItemsAdapter itemsAdapter;

    /**
     * Replaces the adapter's whole list with the items the LiveData delivered.
     */
    private void renderItems(List items) {
        itemsAdapter.setItems(items);
    }

    @Override
    public void setupAdapter() {
        // The first list comes from getPoData, before any getPoItems update arrives.
        itemsAdapter = new PoItemsAdapter(
                this,
                poViewModel.getPoData().getItems(),
                false,
                poViewModel.getOrderType(),
                (i, item) -> {

                });

        RecyclerView recycler = findViewById(R.id.recycler_po_items);
        recycler.setLayoutManager(new LinearLayoutManager(this));
        recycler.setAdapter(itemsAdapter);
    }

    @Override
    public void setupToolbar() {
        setToolbarTitle("Po Items", true);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        switch (id) {
            case R.id.iv_close_po_item: {
                break;
            }

            default:
                super.onClick(v);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The view model is fetched before the layout is set, because setupAdapter and setupViews
        // read it.
        poViewModel = ViewModelProviders.of(this).get(PoItemsViewModel.class);
        setContentView(R.layout.activity_po_items);
    }

    @Override
    public void setupViews() {
        poViewModel.getPoItems().observe(this, this::renderItems);
    }

    @Override
    public void bindViews() {


    }

    @Override
    public void setListeners() {

    }
}
