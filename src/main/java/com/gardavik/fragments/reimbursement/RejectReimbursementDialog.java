/*
 * Asks for a remark before rejecting, or before approving when the caller type is "Approve", and
 * passes the trimmed remark to the optional onRejectAction before closing. loadArguments runs in
 * onCreate, so callerType is set by the time onViewCreated picks the message and button text.
 */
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
import androidx.fragment.app.DialogFragment;

import com.gardavik.models.reimbursement.BillModel;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Intrinsics;

import java.util.ArrayList;

public final class RejectReimbursementDialog extends DialogFragment {

    private String callerType;
    private ArrayList<BillModel> billList;
    /**
     * Null with the no-argument constructor, so the button checks it before invoking.
     */
    private final Function1<String, Unit> onRejectAction;
    private EditText remarkEditText;

    public RejectReimbursementDialog() {
        this(null);
    }

    public RejectReimbursementDialog(Function1<? super String, Unit> action) {
        super();
        this.callerType = "REIMBURSEMENT";
        this.billList = new ArrayList<>();
        // Narrows a callback that accepts any supertype of String; passing it a String stays
        // valid.
        this.onRejectAction = (Function1<String, Unit>) action;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStyle(STYLE_NORMAL, com.gardavik.cleardekho.R.style.Theme_AppCompat_Light_Dialog_Alert);
        loadArguments();
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(com.gardavik.cleardekho.R.layout.dialog_reject_reimbursement, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Initialize the views
        remarkEditText = view.findViewById(com.gardavik.cleardekho.R.id.et_remark);
        TextView btnReject = view.findViewById(com.gardavik.cleardekho.R.id.tv_reject);
        TextView btnCancel = view.findViewById(com.gardavik.cleardekho.R.id.tv_cancel);
        ImageView closeButton = view.findViewById(com.gardavik.cleardekho.R.id.iv_cross);
        TextView infoMessage = view.findViewById(com.gardavik.cleardekho.R.id.tv_info_message);
        // Intrinsics.areEqual is a null-safe equality. Any caller type other than these two keeps
        // the layout's own message and button text.
        if(Intrinsics.areEqual(this.callerType, "TASK_REJECT")) {
            infoMessage.setText("Are you sure you want to reject this task request?");
        }
        else
            if (Intrinsics.areEqual(this.callerType, "Approve")){
            infoMessage.setText("Are you sure you want to approve?");
            btnReject.setText("Approve");
            btnReject.setTextColor(getResources().getColor( com.gardavik.cleardekho.R.color.approved_color));
        }

        btnReject.setOnClickListener(v -> {
            // A remark that is blank after trimming blocks the action, so only a non-empty remark
            // reaches the callback.
            if (remarkEditText.getText().toString().trim().length() == 0) {
                Toast.makeText(getContext(), "Please enter remark", Toast.LENGTH_SHORT).show();
            } else {
                if (onRejectAction != null) {
                    onRejectAction.invoke(remarkEditText.getText().toString().trim());
                }
                dismiss();
            }
        });

        btnCancel.setOnClickListener(v -> dismiss());
        closeButton.setOnClickListener(v -> dismiss());
    }

    private void loadArguments() {
        Bundle args = getArguments();
        // A missing key gives "" and a missing bundle gives the text "null". Either replaces the
        // constructor's default and keeps the layout's default text.
        callerType = String.valueOf(args != null ? args.getString("CALLER_TYPE", "") : null);
        args = getArguments();
        ArrayList list = args != null ? args.getParcelableArrayList("BILL_LIST"):null;
        billList.clear();
        if (list != null) {
            this.billList.addAll(list);
        }
    }
}
