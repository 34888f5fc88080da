package com.gardavik.fragments.reimbursement;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.h_2;

import com.gardavik.models.reimbursement.BillModel;

import h.q;
import h.w.b.l;
import h.w.c.f_2;

import java.util.ArrayList;

public final class RejectReimbursementDialog extends h_2 {

    private String callerType;
    private ArrayList<BillModel> billList;
    private final l<String, q> onRejectAction;
    private EditText remarkEditText;

    public RejectReimbursementDialog(l<? super String, q> action) {
        super();
        this.callerType = "REIMBURSEMENT";
        this.billList = new ArrayList<>();
        this.onRejectAction = (l<String, q>) action;
    }

    @Override
    public void v0(@Nullable Bundle savedInstanceState) {
        super.v0(savedInstanceState);
        c2(0, com.gardavik.cleardekho.R.style.Theme_AppCompat_Light_Dialog_Alert);
        loadArguments();
    }

    @Override
    public View z0(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(com.gardavik.cleardekho.R.layout.dialog_reject_reimbursement, container, false);
    }

    @Override
    public void U0(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.U0(view, savedInstanceState);
        // Initialize the views
        remarkEditText = view.findViewById(com.gardavik.cleardekho.R.id.et_remark);
        TextView btnReject = view.findViewById(com.gardavik.cleardekho.R.id.tv_reject);
        TextView btnCancel = view.findViewById(com.gardavik.cleardekho.R.id.tv_cancel);
        ImageView closeButton = view.findViewById(com.gardavik.cleardekho.R.id.iv_cross);
        TextView infoMessage = view.findViewById(com.gardavik.cleardekho.R.id.tv_info_message);
        if(f_2.a(this.callerType, "TASK_REJECT")) {
            infoMessage.setText("Are you sure you want to reject this task request?");
        }
        else
            if (f_2.a(this.callerType, "Approve")){
            infoMessage.setText("Are you sure you want to approve?");
            btnReject.setText("Approve");
            btnReject.setTextColor(T().getColor( com.gardavik.cleardekho.R.color.approved_color));
        }

        btnReject.setOnClickListener(v -> {
            if (remarkEditText.getText().toString().trim().length() == 0) {
                Toast.makeText(n(), "Please enter remark", Toast.LENGTH_SHORT).show();
            } else {
                onRejectAction.c(remarkEditText.getText().toString().trim());
                R1();
            }
        });

        btnCancel.setOnClickListener(v -> R1());
        closeButton.setOnClickListener(v -> R1());
    }

    private void loadArguments() {
        Bundle bundle = t();
        callerType = String.valueOf(bundle != null ? bundle.getString("CALLER_TYPE", "") : null);
        Bundle bundle2 = t();
        ArrayList list = bundle2 != null ? bundle2.getParcelableArrayList("BILL_LIST"):null;
        billList.clear();
        if (list != null) {
            this.billList.addAll(list);
        }
    }
}
