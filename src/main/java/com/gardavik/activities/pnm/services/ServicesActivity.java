package com.gardavik.activities.pnm.services;

import android.content.Context;
import android.content.Intent;

import androidx.lifecycle.ViewModelProviders;

import com.gardavik.activities.ListsActivity;
import com.gardavik.fragments.jobservices.CompletedServicesFragment;
import com.gardavik.fragments.jobservices.PendingServicesFragment;
import com.gardavik.viewmodels.pnm.services.ServicesViewModel;

/** The job services screen (tile 15): pending and completed services. */
public class ServicesActivity extends ListsActivity {

    public static Intent createIntent(Context context) {
        return new Intent(context, ServicesActivity.class);
    }

    @Override
    protected String getScreenTitle() {
        return "Job Services";
    }

    @Override
    protected void addLists() {
        addList(new PendingServicesFragment(), "Pending");
        addList(new CompletedServicesFragment(), "Completed");
    }

    @Override
    protected void search(String text) {
        this.<PendingServicesFragment>getList(0).searchServices(text);
        this.<CompletedServicesFragment>getList(1).searchServices(text);
    }

    @Override
    public void setupObservers() {
        ViewModelProviders.of(this).get(ServicesViewModel.class).getError().observe(this, error -> showMessage(error.getMessage()));
    }
}
