package com.gardavik.activities.hr.attendance;

import android.widget.TextView;

import androidx.lifecycle.ViewModelProviders;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.gardavik.activities.BaseActivity;
import com.gardavik.adapters.FilePreviewAdapter;
import com.gardavik.adapters.od.PendingAttendanceAdapter;
import com.gardavik.cleardekho.R;
import com.gardavik.fragments.PhotoDialogFragment;
import com.gardavik.helpers.LoadingHelper;
import com.gardavik.models.AttachedFile;
import com.gardavik.models.hr.ApprovalData;
import com.gardavik.repository.AttendanceRepository;
import com.gardavik.util.DialogUtils;
import com.gardavik.viewmodels.attendance.AttendanceViewModel3;

import java.util.ArrayList;
import java.util.Calendar;

/**
 * The user's attendance regularisation requests of the last six months and their state; the
 * file icon lists a request's files, a tap on one opens it.
 */
public class PendingAttendanceStatusActivity extends BaseActivity {
    private final ArrayList<ApprovalData> requests = new ArrayList<>();
    private AttendanceViewModel3 viewModel;
    private LoadingHelper loader;
    private PendingAttendanceAdapter adapter;

    @Override
    protected void onCreate(android.os.Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        viewModel = ViewModelProviders.of(this, new AttendanceViewModel3.ViewModelFactory(new AttendanceRepository(this)))
                .get(AttendanceViewModel3.class);
        setContentView(R.layout.activity_pending_attendance_status);
    }

    @Override
    public void setupToolbar() {
        ((TextView) findViewById(R.id.tv_toolbar_title)).setText("My Regularisations");
    }

    @Override
    public void bindViews() {
        loader = new LoadingHelper(findViewById(R.id.root));
    }

    @Override
    public void setListeners() {
        findViewById(R.id.iv_toolbar_back_icon).setOnClickListener(this);
    }

    @Override
    public void setupAdapter() {
        adapter = new PendingAttendanceAdapter(this, requests, new PendingAttendanceAdapter.PendingAttendanceListener() {
            @Override
            public void onViewDetails(ArrayList<AttachedFile> attachedFiles) {
                showFiles(attachedFiles);
            }

            @Override
            public void onAttachmentClick(String requestId) {
                showFiles(findRequest(requestId).getAttachments());
            }
        });
        RecyclerView list = findViewById(R.id.rv_requests);
        list.setLayoutManager(new LinearLayoutManager(this));
        list.setAdapter(adapter);
    }

    @Override
    public void setupObservers() {
        viewModel.getAttendanceLiveData().observe(this, data -> {
            loader.hide();
            requests.clear();
            requests.addAll(data);
            adapter.notifyDataSetChanged();
            loader.setContentShown(!requests.isEmpty());
        });
        viewModel.getErrorLiveData().observe(this, message -> {
            loader.hide();
            DialogUtils.showMessage(this, message);
        });
    }

    @Override
    public void loadData() {
        Calendar from = Calendar.getInstance();
        from.add(Calendar.MONTH, -6);
        loader.show();
        viewModel.loadMyRequests(1, String.format("%tFT00:00", from), String.format("%tFT23:59", Calendar.getInstance()));
    }

    private ApprovalData findRequest(String id) {
        for (ApprovalData request : requests)
            if (request.getId().equals(id))
                return request;
        return null;
    }

    private void showFiles(ArrayList<AttachedFile> files) {
        RecyclerView list = new RecyclerView(this);
        list.setLayoutManager(new LinearLayoutManager(this));
        androidx.appcompat.app.AlertDialog dialog = new androidx.appcompat.app.AlertDialog.Builder(this).setTitle("Files").setView(list)
                .setNegativeButton("Close", null).create();
        list.setAdapter(new FilePreviewAdapter(this, files, file -> {
            dialog.dismiss();
            PhotoDialogFragment.newInstance("1", file.getPath()).show(getSupportFragmentManager(), "ImagePreview");
        }));
        dialog.show();
    }
}
