/*
 * Confirmation dialog that lets an approver approve, partially approve or reject one pending
 * attendance record. The CALLER_TYPE argument (1, 2 or 3) selects which of the three it is.
 * onCreate loads CALLER_TYPE and DATA before any view exists. onViewCreated takes the whole-hour
 * cap from the record's working hours, adapts the prompt, button and duration row to the caller
 * type, and validates input on confirm. It then passes the record id, remark, status order and
 * hours string to submitApproval. The confirm handler casts getActivity() to
 * ApproverPendingAttendanceActivity, so that activity must be the host.
 */
package com.gardavik.fragments.dialogs;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.DialogFragment;

import com.gardavik.activities.hr.attendance.ApproverPendingAttendanceActivity;
import com.gardavik.cleardekho.R;
import com.gardavik.constants.AppConstants;
import com.gardavik.models.hr.ApprovalData;
import com.gardavik.util.StringUtils;

public class ApproveMissAttendanceDialog extends DialogFragment {
    /**
     * Record read from the DATA argument; its id and working hours feed the submission.
     */
    private ApprovalData approvalData;
    /**
     * Whole-hour part of the record's working hours, used as the upper bound for the hour field.
     * It stays 0 when parsing fails before it is assigned.
     */
    int workingHours=0;
    /**
     * 1 approves, 2 partially approves, 3 rejects; this value picks the labels, the visible rows
     * and the status sent.
     */
    private int callerType =1;

    private void loadArguments() {
        Bundle b = getArguments();
        callerType = b.getInt("CALLER_TYPE");
        approvalData=b.getParcelable("DATA");
    }

    public static ApproveMissAttendanceDialog newInstance(){
        return new ApproveMissAttendanceDialog();
    }


    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        TextView tv_approve = view.findViewById(R.id.tv_approve);
        final TextView tv_cancel = view.findViewById(R.id.tv_cancel);
        final ImageView iv_cross = view.findViewById(R.id.iv_cross);
        final TextView tv_info_message = view.findViewById(R.id.tv_info_message);
        final EditText et_remark = view.findViewById(R.id.et_remark);
        final LinearLayout ll_duration = view.findViewById(R.id.ll_duration);
        final TextView tv_working_duration = view.findViewById(R.id.tv_working_duration);
        final EditText et_hour = view.findViewById(R.id.et_hour);
        final EditText et_minut = view.findViewById(R.id.et_minut);
        try {
            // Working hours are held as "H.M" text, split on the literal dot. For example "8.30"
            // gives ["8", "30"] and workingHours 8. workingHours is assigned before time[1] is
            // read, so a value with no dot still sets the cap before the exception is caught.
            String[] time =approvalData.getWorkingHours().split("[.]");
           workingHours= StringUtils.toInt(time[0]);
            StringUtils.toInt(time[1]);
        }catch (Exception e){
            e.printStackTrace();
        }
        if (approvalData!=null){
            // Shows the raw "H.M" text as the duration the partial approval is measured against.
            tv_working_duration.setText(approvalData.getWorkingHours());
        }
        et_hour.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }
            @Override
            public void afterTextChanged(Editable s) {
                int hour=StringUtils.toInt(s.toString());
                // If 9 is typed when workingHours is 8, the field is rewritten to "8" and a toast
                // is shown. The rewrite fires this watcher again, but 8 is not greater than 8, so
                // it stops there.
                if (hour>workingHours) {
                    et_hour.setText(""+workingHours);
                    Toast.makeText(getActivity(), "Approve hour can't be greater than working hour!", Toast.LENGTH_SHORT).show();
                }
            }
        });
        et_minut.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }
            @Override
            public void afterTextChanged(Editable s) {
                int minut=StringUtils.toInt(s.toString());
                // Any minute value above 59 resets to "0"; for example "75" becomes "0", while
                // "59" is kept.
                if (minut>59) {
                    et_minut.setText("0");
                }
            }
        });
        // Only partial approval leaves ll_duration visible, since it is the only type that sends
        // hours typed by the approver. Any other caller type keeps the layout's default texts.
        if(callerType==1) {
            tv_info_message.setText("Are you sure want to Approve?");
            ll_duration.setVisibility(View.GONE);
            tv_approve.setText("Approve");
            tv_approve.setTextColor(getResources().getColor(R.color.approved_color));
        }else if (callerType==2){
            tv_info_message.setText("Are you sure want to Partially Approve?");
            tv_approve.setText("Partially Approve");
            tv_approve.setTextColor(getResources().getColor(R.color.approved_color));
        }
        else if (callerType==3){
            tv_info_message.setText("Are you sure want to Reject?");
            ll_duration.setVisibility(View.GONE);
            tv_approve.setText("Reject");
            tv_approve.setTextColor(getResources().getColor(R.color.reject_color));
        }


        tv_cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ApproveMissAttendanceDialog.this.dismiss();
            }
        });
        iv_cross.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ApproveMissAttendanceDialog.this.dismiss();
            }
        });
        tv_approve.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                String hours;
                // Starts as APPROVED, so a caller type outside 1 to 3 submits an approved status
                // with hours "0.0".
                String status="" + AppConstants.StatusType.APPROVED.getOrder();
                if (callerType==1){
                    hours= approvalData.getWorkingHours();
                    status="" + AppConstants.StatusType.APPROVED.getOrder();
                }else if (callerType==2){
                    status="" + AppConstants.StatusType.Partially_approved.getOrder();
                    // Both fields are required. They are joined as "H.M", so hour 6 and minute 15
                    // send "6.15", the same shape as the record's own working hours.
                    if (((et_minut.getText().toString().trim().isEmpty()) || et_hour.getText().toString().trim().isEmpty())){
                        Toast.makeText(getActivity(),"Please enter approved hour and minuts",Toast.LENGTH_SHORT).show();
                        return;
                    }else {
                        hours= et_hour.getText().toString().trim()+"."+ et_minut.getText().toString().trim();

                    }

                }else if (callerType==3){
                    hours= approvalData.getWorkingHours();
                    status= ""+ AppConstants.StatusType.REJECTED.getOrder();
                }
                else {
                    hours="0.0";
                }
                // A remark is required for every type. Without one the dialog stays open and
                // nothing is submitted.
                if (et_remark.getText().toString().trim().isEmpty()){
                    Toast.makeText(getActivity(),"Please enter remark!",Toast.LENGTH_SHORT).show();
                }else {
                    ((ApproverPendingAttendanceActivity)getActivity()).submitApproval(approvalData.getId(), et_remark.getText().toString().trim(),status,hours,callerType);
                    ApproveMissAttendanceDialog.this.dismiss();
                }
            }
        });
    }
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Arguments are loaded here so callerType and approvalData are already set when
        // onViewCreated reads them.
        setStyle(STYLE_NORMAL, com.gardavik.cleardekho.R.style.Theme_AppCompat_Light_Dialog_Alert);
        loadArguments();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, final ViewGroup container, Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.fragment_approve_miss_attendance, container, false);
         return view;


    }
}
