package com.gardavik.activities.odexpense;

import android.os.Bundle;
import android.view.View;

import com.gardavik.activities.BaseActivity;
import com.gardavik.cleardekho.R;
import com.gardavik.util.PrefUtils;

/**
 * The Outdoor Duty tile: the user's own duties, and for an Admin the duties to approve.
 */
public final class UserODSelectionActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_user_od_selection);
    }

    @Override
    public void setupToolbar() {
        setToolbarTitle(getString(R.string.outdoor_duty), false);
    }

    @Override
    public void bindViews() {
        findViewById(R.id.tv_approve_od).setVisibility(PrefUtils.getDefaultRole(this).isAdmin() ? View.VISIBLE : View.GONE);
    }

    @Override
    public void setListeners() {
        findViewById(R.id.tv_my_od).setOnClickListener(this);
        findViewById(R.id.tv_approve_od).setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.tv_my_od) {
            startActivity(UserODListActivity.Companion.createIntent(this));
        } else if (view.getId() == R.id.tv_approve_od) {
            startActivity(ApproveODListActivity.Companion.newIntent(this, 1));
        } else {
            super.onClick(view);
        }
    }
}
