/*
 * Dialog that lists a leave trail through LeaveTrailAdapter in a vertical RecyclerView.
 * newInstance packs the list and caller type into the fragment arguments. onViewCreated reads them
 * back, switches the title to "Attendance Trail" when the caller type is 3, and passes both to the
 * adapter.
 */
package com.gardavik.fragments.dialogs;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.gardavik.adapters.sync.LeaveTrailAdapter;
import com.gardavik.cleardekho.R;
import com.gardavik.models.leave.LeaveRecord;

import java.util.ArrayList;

public class LeaveTrailDialog extends DialogFragment {
    private ImageView closeButton;
    private RecyclerView recyclerView;
    private LeaveTrailAdapter adapter;
    /**
     * Records read from the LEAVE_TRAIL_LIST argument; null when no arguments are present.
     */
    private ArrayList<LeaveRecord> leaveTrails;
    private TextView tv_title;
    /**
     * Passed through to the adapter; the value 3 also changes the title. It stays 0 without
     * arguments.
     */
    private int callerType = 0;

    private void loadArguments() {
        Bundle b = getArguments();
        if (b != null) {

            callerType=b.getInt("CALLER_TYPE");
            leaveTrails = b.getParcelableArrayList("LEAVE_TRAIL_LIST");

        }
    }

    /**
     * Data goes through the arguments Bundle, which the fragment keeps when the system recreates
     * it.
     */
    public static LeaveTrailDialog newInstance(ArrayList<LeaveRecord> leaveTrails,int callerType) {
        Bundle args = new Bundle();
        args.putParcelableArrayList("LEAVE_TRAIL_LIST", leaveTrails);
        args.putInt("CALLER_TYPE", callerType);
        LeaveTrailDialog fragment = new LeaveTrailDialog();
        fragment.setArguments(args);
        return fragment;
    }

    private void setupRecyclerView() {
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        // The adapter receives whatever loadArguments produced, including null when no list was
        // given.
        adapter = new LeaveTrailAdapter(getContext(), leaveTrails,callerType);
        recyclerView.setAdapter(adapter);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        // Arguments are read here rather than in onCreate. They must come before setupRecyclerView
        // below, which uses both values.
        loadArguments();

        closeButton = view.findViewById(R.id.iv_cross);
        tv_title=view.findViewById(R.id.tv_title);
        if (callerType==3){
            tv_title.setText("Attendance Trail");
        }
        recyclerView=view.findViewById(R.id.leave_trail_recycler_view);


        setupRecyclerView();

        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                LeaveTrailDialog.this.dismiss();
            }
        });
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStyle(STYLE_NORMAL, com.gardavik.cleardekho.R.style.Theme_AppCompat_Dialog_Alert);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, final ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.dialog_leave_trail, container, false);
        return view;


    }
}
