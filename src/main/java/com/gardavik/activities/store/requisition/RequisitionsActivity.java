package com.gardavik.activities.store.requisition;

import android.content.Context;
import android.content.Intent;

import androidx.lifecycle.ViewModelProviders;

import com.gardavik.activities.ListsActivity;
import com.gardavik.fragments.requisition.RequisitionListFragment2;
import com.gardavik.util.DialogUtils;
import com.gardavik.viewmodels.store.requisition.RequisitionViewModel;

/**
 * The requisitions screen (store tile 1): the requisitions list with its search, filter and the
 * button that raises a new requisition.
 */
public class RequisitionsActivity extends ListsActivity {

    public static Intent createIntent(Context context) {
        return new Intent(context, RequisitionsActivity.class);
    }

    @Override
    protected String getScreenTitle() {
        return "Requisitions";
    }

    @Override
    protected void addLists() {
        addList(new RequisitionListFragment2(), "Requisitions");
    }

    @Override
    protected void search(String text) {
        this.<RequisitionListFragment2>getList(0).search(text);
    }

    @Override
    public void setupObservers() {
        ViewModelProviders.of(this).get(RequisitionViewModel.class).getError().observe(this, error -> {
            this.<RequisitionListFragment2>getList(0).onDataLoaded(error);
            DialogUtils.showMessage(this, error.getMessage());
        });
    }
}
