package com.gardavik.activities.store.transfer;

import android.content.Context;
import android.content.Intent;

import androidx.lifecycle.ViewModelProviders;

import com.gardavik.activities.ListsActivity;
import com.gardavik.fragments.stock.StockTransfersFragment;
import com.gardavik.viewmodels.inventory.stock.TransferViewModel;

/** The stock transfers screen (store tile 13, "Stock Transfers"). */
public class TransfersActivity extends ListsActivity {

    public static Intent createIntent(Context context) {
        return new Intent(context, TransfersActivity.class);
    }

    @Override
    protected String getScreenTitle() {
        return "Stock Transfers";
    }

    @Override
    protected void addLists() {
        addList(new StockTransfersFragment(), "Transfers");
    }

    @Override
    protected void search(String text) {
        this.<StockTransfersFragment>getList(0).search(text);
    }

    @Override
    public void setupObservers() {
        ViewModelProviders.of(this).get(TransferViewModel.class).getError()
                .observe(this, this.<StockTransfersFragment>getList(0)::onLoadError);
    }
}
