package com.gardavik.activities.hr.attendance;

import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.gardavik.activities.BaseActivity;
import com.gardavik.adapters.sync.AttendanceSyncAdapter;
import com.gardavik.attendance.OfflineAttendanceSync;
import com.gardavik.attendance3.OfflineOdRepository;
import com.gardavik.cleardekho.R;
import com.gardavik.constants.AppConstants;
import com.gardavik.helpers.LoadingHelper;
import com.gardavik.model.attendance.AttendanceRecord2;
import com.gardavik.util.DialogUtils;
import com.gardavik.util.NetworkUtils;

import java.util.ArrayList;

/**
 * The punches kept offline that wait to be sent, with a button that sends them now; the list
 * follows the offline store as the sync empties it.
 */
public class AttendanceSyncActivity extends BaseActivity {
    private final ArrayList<AttendanceRecord2> records = new ArrayList<>();
    private OfflineOdRepository store;
    private LoadingHelper loader;
    private AttendanceSyncAdapter adapter;

    @Override
    protected void onCreate(android.os.Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        store = new OfflineOdRepository(this);
        setContentView(R.layout.activity_attendance_sync);
    }

    @Override
    public void setupToolbar() {
        ((TextView) findViewById(R.id.tv_toolbar_title)).setText("Pending Sync");
    }

    @Override
    public void bindViews() {
        loader = new LoadingHelper(findViewById(R.id.root));
    }

    @Override
    public void setListeners() {
        findViewById(R.id.iv_toolbar_back_icon).setOnClickListener(this);
        findViewById(R.id.btn_sync).setOnClickListener(v -> {
            if (!NetworkUtils.isNetworkAvailable(this)) {
                DialogUtils.showNoInternetDialog(this);
            } else if (!AppConstants.syncRunning) {
                AppConstants.syncRunning = true;
                new OfflineAttendanceSync(this).syncAttendance();
            }
        });
    }

    @Override
    public void setupAdapter() {
        adapter = new AttendanceSyncAdapter(this, records);
        RecyclerView list = findViewById(R.id.rv_records);
        list.setLayoutManager(new LinearLayoutManager(this));
        list.setAdapter(adapter);
    }

    @Override
    public void setupObservers() {
        store.observeAll().observe(this, stored -> {
            records.clear();
            records.addAll(stored);
            adapter.notifyDataSetChanged();
            loader.setContentShown(!records.isEmpty());
        });
    }
}
