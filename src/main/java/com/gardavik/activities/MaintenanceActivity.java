/*
 * Shows the maintenance screen with the title "Maintenance" and a back icon that calls
 * onBackPressed. The title and the back listener are set from loadData through setupToolbar2,
 * while the hooks setupToolbar, bindViews and setListeners are left empty.
 */
package com.gardavik.activities;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.gardavik.cleardekho.R;

public class MaintenanceActivity extends BaseActivity implements View.OnClickListener {
    private void setupToolbar2() {
        TextView toolbarTitleTextView = findViewById(R.id.tv_toolbar_title);
        toolbarTitleTextView.setText("Maintenance");
        findViewById(R.id.iv_toolbar_back_icon).setOnClickListener(this);
    }

    @Override
    public void loadData() {
        setupToolbar2();
    }

    @Override
    public void setupToolbar() {

    }

    @Override
    public void bindViews() {

    }

    @Override
    public void setListeners() {

    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.iv_toolbar_back_icon:
                onBackPressed();
                break;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_maintenance);
    }

}
