package com.gardavik.activities.pnm.state;

import android.content.Context;
import android.content.Intent;

import androidx.lifecycle.ViewModelProviders;

import com.gardavik.activities.ListsActivity;
import com.gardavik.fragments.pnm.MachineListFragment;
import com.gardavik.fragments.pnm.PlantListFragment;
import com.gardavik.viewmodels.pnm.common.PnmViewModel;

/** The plant &amp; machinery screen (tile 14): plants and machines with their states. */
public class StatesActivity extends ListsActivity {

    public static Intent createIntent(Context context) {
        return new Intent(context, StatesActivity.class);
    }

    @Override
    protected String getScreenTitle() {
        return "Plant & Machinery";
    }

    @Override
    protected void addLists() {
        addList(new PlantListFragment(), "Plants");
        addList(new MachineListFragment(), "Machines");
    }

    @Override
    protected void search(String text) {
        this.<PlantListFragment>getList(0).search(text);
        this.<MachineListFragment>getList(1).search(text);
    }

    @Override
    public void setupObservers() {
        ViewModelProviders.of(this).get(PnmViewModel.class).getError().observe(this, error -> showMessage(error.getMessage()));
    }
}
