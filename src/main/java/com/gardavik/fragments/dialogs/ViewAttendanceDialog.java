/*
 * Read-only dialog that shows one attendance record. It displays the date, check-in and check-out
 * times, working hours, status and work type. newInstance puts the record under "ATTENDANCE_DATA",
 * and onViewCreated reads it before filling the views. All formatting runs in one try block: a
 * parse failure stops at that point, and the fields not yet set keep their layout text.
 */
package com.gardavik.fragments.dialogs;

import android.os.Bundle;
import android.text.format.DateFormat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;

import com.gardavik.cleardekho.R;
import com.gardavik.models.attendance.AttendanceData;
import com.gardavik.util.StringUtils;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.TimeZone;

public class ViewAttendanceDialog extends DialogFragment {
    private ImageView closeButton;
    /**
     * Null when the dialog has no arguments, in which case every field keeps its layout text.
     */
    private AttendanceData attendance;

    private void loadArguments() {
        Bundle b = getArguments();
        if (b != null) {

            attendance = b.getParcelable("ATTENDANCE_DATA");

        }
    }

    public static ViewAttendanceDialog newInstance(AttendanceData attendanceData) {
        Bundle args = new Bundle();
        args.putParcelable("ATTENDANCE_DATA", attendanceData);
        ViewAttendanceDialog fragment = new ViewAttendanceDialog();
        fragment.setArguments(args);
        return fragment;
    }



    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        // Loaded before any view is filled, since all the text below comes from this record.
        loadArguments();

        closeButton = view.findViewById(R.id.iv_cross);
        TextView tv_date = view.findViewById(R.id.tv_date);
        TextView tv_check_in = view.findViewById(R.id.tv_check_in);
        TextView tv_check_out_time = view.findViewById(R.id.tv_check_out_time);
        TextView tv_working_hours = view.findViewById(R.id.tv_working_hours);
        TextView tv_workType=view.findViewById(R.id.tv_workType);
        TextView tv_status=view.findViewById(R.id.tv_status);
        if (attendance!=null) {
            try {
                // The date arrives as dd/MM/yyyy text and is shown with the full month name in the
                // form dd MMMM,yyyy.
                SimpleDateFormat simpleDateFormat = new SimpleDateFormat("dd/MM/yyyy");
                Date future = simpleDateFormat.parse(attendance.getDate());

                tv_date.setText(DateFormat.format("dd MMMM,yyyy", future));
                // In and out times are timestamps with milliseconds and a numeric offset such as
                // +0000. DateFormat.format then renders HH:mm in the device's default time zone.
                SimpleDateFormat inputFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSSZ");
                inputFormat.setTimeZone(TimeZone.getTimeZone("UTC"));
                // Each time becomes "NA" instead of being parsed when it is null, empty or the
                // literal text "null".
                String checkIN = (attendance.getInTime() != null && !attendance.getInTime().isEmpty() && !attendance.getInTime().equalsIgnoreCase("null")) ? (String) DateFormat.format("HH:mm", inputFormat.parse(attendance.getInTime())) : "NA";
                String checkout = (attendance.getOutTime() != null && !attendance.getOutTime().isEmpty()  && !attendance.getOutTime().equalsIgnoreCase("null")) ? (String) DateFormat.format("HH:mm", inputFormat.parse(attendance.getOutTime())) : "NA";

                tv_check_in.setText(checkIN);
                tv_check_out_time.setText(checkout);
                // nullToEmpty lets a null and an empty working-hours value both fall through to
                // "NA".
                if (!StringUtils.nullToEmpty(attendance.getWorkingHours()).equalsIgnoreCase("")) {
                    tv_working_hours.setText(attendance.getWorkingHours());
                } else
                    tv_working_hours.setText("NA");

                tv_status.setText(attendance.getStatusText());
                tv_workType.setText(StringUtils.toDisplayText(attendance.getWorkType()));
            }catch (Exception e){
                e.printStackTrace();
            }

        }

        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ViewAttendanceDialog.this.dismiss();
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
        View view = inflater.inflate(R.layout.dialog_view_attendance, container, false);
        return view;


    }
}
