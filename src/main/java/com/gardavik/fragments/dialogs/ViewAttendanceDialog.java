package com.gardavik.fragments.dialogs;

import android.os.Bundle;
import android.text.format.DateFormat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.h_2;

import com.gardavik.cleardekho.R;
import com.gardavik.models.hr.AttendanceData;
import com.gardavik.util.StringUtils;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.TimeZone;

/**
 * Read-only dialog showing one AttendanceData passed in through newInstance.
 */
public class ViewAttendanceDialog extends h_2 {
    private ImageView closeButton;
    private AttendanceData attendance;

    private void loadArguments() {
        Bundle b = t();
        if (b != null) {

            attendance = b.getParcelable("ATTENDANCE_DATA");

        }
    }

    public static ViewAttendanceDialog newInstance(AttendanceData attendanceData) {
        Bundle args = new Bundle();
        args.putParcelable("ATTENDANCE_DATA", attendanceData);
        ViewAttendanceDialog fragment = new ViewAttendanceDialog();
        fragment.B1(args);
        return fragment;
    }



    @Override
    public void U0(View view, Bundle savedInstanceState) {
        loadArguments();

        closeButton = view.findViewById(R.id.iv_cross);
        TextView tv_date = view.findViewById(R.id.tv_date);
        TextView tv_check_in = view.findViewById(R.id.tv_check_in);
        TextView tv_check_out_time = view.findViewById(R.id.tv_check_out_time);
        TextView tv_working_hours = view.findViewById(R.id.tv_working_hours);
        TextView tv_workType=view.findViewById(R.id.tv_workType);
        TextView tv_status=view.findViewById(R.id.tv_status);
        if (attendance!=null) {
            // Any parse failure jumps to the catch, leaving every later field in this block unset.
            try {
                SimpleDateFormat simpleDateFormat = new SimpleDateFormat("dd/MM/yyyy");
                // The stored date is dd/MM/yyyy and is shown as "dd MMMM,yyyy", with the month
                // spelled out.
                Date future = simpleDateFormat.parse(attendance.getDate());

                tv_date.setText(DateFormat.format("dd MMMM,yyyy", future));
                // Times are parsed as UTC with a numeric zone offset such as
                // "...T09:15:00.000+0000". DateFormat.format then renders them in the device's
                // zone.
                SimpleDateFormat inputFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSSZ");
                inputFormat.setTimeZone(TimeZone.getTimeZone("UTC"));
                // Null, empty or the literal text "null" all show "NA", for check-in and check-out
                // alike.
                String checkIN = (attendance.getCheckInTime() != null && !attendance.getCheckInTime().isEmpty() && !attendance.getCheckInTime().equalsIgnoreCase("null")) ? (String) DateFormat.format("HH:mm", inputFormat.parse(attendance.getCheckInTime())) : "NA";
                String checkout = (attendance.getCheckOutTime() != null && !attendance.getCheckOutTime().isEmpty()  && !attendance.getCheckOutTime().equalsIgnoreCase("null")) ? (String) DateFormat.format("HH:mm", inputFormat.parse(attendance.getCheckOutTime())) : "NA";

                tv_check_in.setText(checkIN);
                tv_check_out_time.setText(checkout);
                // nullToEmpty lets a null value fall through to "NA".
                if (!StringUtils.nullToEmpty(attendance.getWorkingHours()).equalsIgnoreCase("")) {
                    tv_working_hours.setText(attendance.getWorkingHours());
                } else
                    tv_working_hours.setText("NA");

                tv_status.setText(attendance.getStatus());
                tv_workType.setText(StringUtils.toDisplayText(attendance.getWorkType()));
            }catch (Exception e){
                e.printStackTrace();
            }

        }

        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ViewAttendanceDialog.this.R1();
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
        View view = inflater.inflate(R.layout.dialog_view_attendance, container, false);
        return view;


    }
}
