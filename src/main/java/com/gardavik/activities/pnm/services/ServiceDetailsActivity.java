package com.gardavik.activities.pnm.services;

import android.os.Bundle;

import androidx.lifecycle.ViewModelProviders;

import com.gardavik.activities.BaseActivity;
import com.gardavik.cleardekho.R;
import com.gardavik.fragments.jobservices.ServiceDetailsFragment;
import com.gardavik.managers.pnm.services.ServiceHolder;
import com.gardavik.viewmodels.pnm.services.ServiceDetailsViewModel;

/** A job service (from ServiceHolder) with its messages; the list reloads on return when one was sent. */
public class ServiceDetailsActivity extends BaseActivity {
    private ServiceDetailsViewModel viewModel;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        viewModel = ViewModelProviders.of(this).get(ServiceDetailsViewModel.class);
        setContentView(R.layout.activity_service_details);
        if (savedInstanceState == null)
            getSupportFragmentManager().beginTransaction()
                    .add(R.id.fl_container, new ServiceDetailsFragment(), ServiceDetailsFragment.TAG).commit();
    }

    @Override
    public void setupToolbar() {
        setToolbarTitleWithSubtitle(ServiceHolder.getInstance().getService().getName(),
                "Job card " + ServiceHolder.getInstance().getService().getJobcardNo());
    }

    @Override
    public void bindViews() {
    }

    @Override
    public void setListeners() {
    }

    @Override
    public void onBackPressed() {
        if (viewModel.isChanged())
            setResult(RESULT_OK);
        super.onBackPressed();
    }
}
