package com.gardavik.activities.store.transfer;

import android.content.Context;
import android.content.Intent;

import androidx.lifecycle.ViewModelProviders;

import com.gardavik.activities.ListsActivity;
import com.gardavik.fragments.stock.PermittedGatepassesFragment;
import com.gardavik.fragments.stock.StockGatepassesFragment;
import com.gardavik.viewmodels.inventory.stock.GatepassViewModel;

/** The transfer gatepasses screen (store tile 13, "Transfers Gatepass"): stock and permitted tabs. */
public class GatePassesActivity extends ListsActivity {

    public static Intent createIntent(Context context) {
        return new Intent(context, GatePassesActivity.class);
    }

    @Override
    protected String getScreenTitle() {
        return "Gatepasses";
    }

    @Override
    protected void addLists() {
        addList(new StockGatepassesFragment(), "Stock");
        addList(new PermittedGatepassesFragment(), "Permitted");
    }

    @Override
    protected void search(String text) {
        this.<StockGatepassesFragment>getList(0).search(text);
        this.<PermittedGatepassesFragment>getList(1).search(text);
    }

    @Override
    public void setupObservers() {
        ViewModelProviders.of(this).get(GatepassViewModel.class).getError().observe(this, error -> {
            if (error.getTab() == 0)
                this.<StockGatepassesFragment>getList(0).onLoadError(error);
            else
                this.<PermittedGatepassesFragment>getList(1).onLoadError(error);
        });
    }
}
