package com.gardavik.fragments.loan;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.gardavik.cleardekho.R;
import com.gardavik.loan.adapter.LoanTrailAdapter;
import com.gardavik.models.loan.LoanTrailModel;

import java.util.ArrayList;

/**
 * The states a loan or advance request went through, oldest first.
 */
public class LoanTrailFragment extends DialogFragment {

    /** A dialog for the trail; type is "LOAN" or "ADVANCE" and names the title. */
    public DialogFragment newInstance(ArrayList<LoanTrailModel> trail, String type) {
        Bundle args = new Bundle();
        args.putParcelableArrayList("TRAIL", trail);
        args.putString("TYPE", type);
        LoanTrailFragment fragment = new LoanTrailFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStyle(STYLE_NORMAL, R.style.Theme_AppCompat_Dialog_Alert);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_loan_trail, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        Bundle args = requireArguments();
        ((TextView) view.findViewById(R.id.tvLoanTrailTitle)).setText(args.getString("TYPE") + " Trail");
        RecyclerView recyclerView = view.findViewById(R.id.rvLoanTrail);
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        ArrayList<LoanTrailModel> trail = args.getParcelableArrayList("TRAIL");
        recyclerView.setAdapter(new LoanTrailAdapter(getContext(), trail));
        view.findViewById(R.id.ivLoanTrailClose).setOnClickListener(v -> dismiss());
    }
}
