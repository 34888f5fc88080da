package com.gardavik.fragments.dialogs;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.h_2;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.gardavik.adapters.sync.LeaveTrailAdapter;
import com.gardavik.cleardekho.R;
import com.gardavik.models.hr.LeaveRecord;

import java.util.ArrayList;

/**
 * Lists LeaveRecord entries. The same dialog serves attendance trails when CALLER_TYPE is 3.
 */
public class LeaveTrailDialog extends h_2 {
    private ImageView closeButton;
    private RecyclerView recyclerView;
    private LeaveTrailAdapter adapter;
    private ArrayList<LeaveRecord> leaveTrails;
    private TextView tv_title;
    /**
     * Stays 0 when no arguments are present.
     */
    private int callerType = 0;

    private void loadArguments() {
        Bundle b = t();
        if (b != null) {

            callerType=b.getInt("CALLER_TYPE");
            leaveTrails = b.getParcelableArrayList("LEAVE_TRAIL_LIST");

        }
    }

    public static LeaveTrailDialog newInstance(ArrayList<LeaveRecord> leaveTrails,int callerType) {
        Bundle args = new Bundle();
        args.putParcelableArrayList("LEAVE_TRAIL_LIST", leaveTrails);
        args.putInt("CALLER_TYPE", callerType);
        LeaveTrailDialog fragment = new LeaveTrailDialog();
        fragment.B1(args);
        return fragment;
    }

    private void setupRecyclerView() {
        recyclerView.setLayoutManager(new LinearLayoutManager(n()));
        adapter = new LeaveTrailAdapter(n(), leaveTrails,callerType);
        recyclerView.setAdapter(adapter);
    }

    @Override
    public void U0(View view, Bundle savedInstanceState) {
        // Must run before setupRecyclerView, which reads leaveTrails and callerType.
        loadArguments();

        closeButton = view.findViewById(R.id.iv_cross);
        tv_title=view.findViewById(R.id.tv_title);
        // Other caller types keep the title set in the layout.
        if (callerType==3){
            tv_title.setText("Attendance Trail");
        }
        recyclerView=view.findViewById(R.id.leave_trail_recycler_view);


        setupRecyclerView();

        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                LeaveTrailDialog.this.R1();
            }
        });
    }

    @Override
    public void v0(Bundle savedInstanceState) {
        super.v0(savedInstanceState);
        c2(STYLE_NORMAL, com.gardavik.cleardekho.R.style.Theme_AppCompat_Dialog_Alert);
    }

    @Override
    public View z0(LayoutInflater inflater, final ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.dialog_leave_trail, container, false);
        return view;


    }
}
