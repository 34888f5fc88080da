/*
 * Fills RecyclerView rows from a list of AttendanceData, one row per record, showing the day of
 * the month, then either check-in and check-out times or a status label, on a rounded background
 * coloured by the numeric status. onCreateViewHolder inflates the row layout. The view holder
 * looks up its views once and wires the info icon to the listener. onBindViewHolder then fills
 * those views for each position and calls applyStatusBackground for the colour. The constructor's
 * context is used both for inflation and for colour lookups.
 */
package com.gardavik.adapters.od;

import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.text.format.DateFormat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.gardavik.cleardekho.R;
import com.gardavik.models.attendance.AttendanceData;
import com.gardavik.util.DateUtils;
import com.gardavik.util.StringUtils;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.TimeZone;

public class HrAttendanceAdapter extends RecyclerView.Adapter<HrAttendanceAdapter.HrAttendanceViewHolder> {

    private Context context;
    private HrAttendanceListener listener;
    private ArrayList<AttendanceData> items;

    /**
     * The list is kept by reference, not copied, so later changes by the caller show up in
     * getItemCount and binding once the adapter is notified of them.
     */
    public HrAttendanceAdapter(Context context, ArrayList<AttendanceData> items, HrAttendanceListener listener) {
        this.context = context;
        this.items = items;
        this.listener = listener;
    }

    /**
     * Each branch below sets or hides the time block and the status label itself, because holders
     * are recycled and would otherwise keep the previous item's text and visibility.
     */
    @Override
    public void onBindViewHolder(@NonNull HrAttendanceViewHolder holder, int position) {
        // Both stay empty if parsing fails, so the date cell is cleared instead of keeping a
        // recycled row's value.
        String date = "";
        String day = "";
        try {
            // The record date is day/month/year, and only its two-digit day of month, such as 05,
            // reaches the date cell.
            SimpleDateFormat originalFormat = new SimpleDateFormat("dd/MM/yyyy");
            Date dateObj = originalFormat.parse(items.get(position).getDate());
            date = (String) DateFormat.format("dd", dateObj);
            day = (String) DateFormat.format("EEE", dateObj);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        holder.dateView.setText(date);
        try {
            // Check times carry milliseconds and a numeric zone offset, as in T09:30:00.000+0530,
            // and the offset is read during parsing.
            SimpleDateFormat originalFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSSZ");

            // "NA" is the text shown for a missing check-in or check-out time.
            String in = "NA";
            String out = "NA";
            // Statuses 1, 7, 4 and 6 always show the check-in/check-out times; others only when both times are present
            if (items.get(position).getStatus() != 1 && items.get(position).getStatus() != 7 && items.get(position).getStatus() != 4 && items.get(position).getStatus() != 6 && (items.get(position).getInTime() == null || items.get(position).getInTime().isEmpty() ||
                    items.get(position).getInTime().equalsIgnoreCase("null") || items.get(position).getOutTime() == null ||
                    items.get(position).getOutTime().isEmpty() || items.get(position).getOutTime().equalsIgnoreCase("null"))) {
                // Rows that reach this branch hide the time block, show the status text and get
                // their background from the status code.
                holder.checkInOutLayout.setVisibility(View.GONE);
                holder.absentView.setVisibility(View.VISIBLE);
                holder.absentView.setText(items.get(position).getStatusText());
                applyStatusBackground(holder.containerLayout, items.get(position).getStatus());

                // Status 3 uses the holiday text colour whatever the times are.
                if (items.get(position).getStatus() == 3) {
                    holder.absentView.setTextColor(context.getResources().getColor(R.color.holiday_text));
                } else {
                    // An in-time that is empty or the literal text "null" colours the label as
                    // absent; otherwise the row switches back to the time block, with the out-time
                    // shown as "NA" when it is missing.
                    if (StringUtils.emptyIfNull(items.get(position).getInTime()).equalsIgnoreCase("") || items.get(position).getInTime().equalsIgnoreCase("null")) {
                        holder.absentView.setTextColor(context.getResources().getColor(R.color.absent_text));
                    } else {
                        // The in-time is printed as a 24-hour HH:mm value, for example 09:05 or
                        // 18:40.
                        Date inDate = originalFormat.parse(items.get(position).getInTime());
                        in = (String) DateFormat.format("HH:mm", inDate);

                        holder.inTimeView.setText(in);
                        holder.absentView.setVisibility(View.GONE);
                        holder.checkInOutLayout.setVisibility(View.VISIBLE);
                        if (items.get(position).getOutTime()==null ||items.get(position).getOutTime().isEmpty() ||items.get(position).getOutTime().equalsIgnoreCase("null")) {
                            out =  "NA";
                            holder.outTimeView.setText(out);
                        }else {
                            Date outDate = originalFormat.parse(items.get(position).getOutTime());

                            out = (String) DateFormat.format("HH:mm", outDate);

                            holder.outTimeView.setText(out);
                        }
                    }
                }
            } else {
                // This branch shows the time block for statuses 1, 7, 4 and 6, and for any row
                // that has both times; a time that is absent shows as "NA".
                holder.checkInOutLayout.setVisibility(View.VISIBLE);
                holder.absentView.setVisibility(View.GONE);
                // Only this branch sets the parser's time zone to UTC before it parses.
                originalFormat.setTimeZone(TimeZone.getTimeZone("UTC"));
                if (items.get(position).getInTime()==null ||items.get(position).getInTime().isEmpty() ||items.get(position).getInTime().equalsIgnoreCase("null")) {
                    in = "NA";
                }else {
                    Date inDate = originalFormat.parse(items.get(position).getInTime());

                    in = (String) DateFormat.format("HH:mm", inDate);
                }
                if (items.get(position).getOutTime()==null ||items.get(position).getOutTime().isEmpty() ||items.get(position).getOutTime().equalsIgnoreCase("null")) {
                    out = "NA";
                }else {
                    Date outDate = originalFormat.parse(items.get(position).getOutTime());

                    out = (String) DateFormat.format("HH:mm", outDate);
                }

                holder.inTimeView.setText(in);
                holder.outTimeView.setText(out);
                applyStatusBackground(holder.containerLayout, items.get(position).getStatus());
            }
        } catch (Exception ex) {
            // A parse failure ends binding at that point, so the views set after the failure keep
            // whatever they held before, including text from a recycled row.
            ex.printStackTrace();
        }

    }

    @NonNull
    @Override
    public HrAttendanceViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // The row is inflated against the parent with attachToRoot false, because RecyclerView
        // adds the view itself.
        View view = LayoutInflater.from(context).inflate(R.layout.row_hr_attendance,parent,false);
        return new HrAttendanceViewHolder(view);
    }

    @Override
    public int getItemCount() {
        return items.size();
    }
    /**
     * The holder is an inner, non-static class so that its click handler can reach the adapter's
     * listener field.
     */
    class HrAttendanceViewHolder extends RecyclerView.ViewHolder{
        TextView dateView,inTimeView,outTimeView,absentView;
        LinearLayout containerLayout,checkInOutLayout;
        ImageView infoIconView;

        public HrAttendanceViewHolder(@NonNull View itemView) {
            super(itemView);
            containerLayout = itemView.findViewById(R.id.ll_main);
            checkInOutLayout = itemView.findViewById(R.id.ll_checkin_checkout);
            absentView = itemView.findViewById(R.id.tv_absent);
            dateView = itemView.findViewById(R.id.tv_date);
            inTimeView = itemView.findViewById(R.id.tv_in_time);
            outTimeView = itemView.findViewById(R.id.tv_out_time);
            infoIconView = itemView.findViewById(R.id.iv_info_icon);
            infoIconView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (listener != null) {
                        // The position is read at click time, so it is the row's current adapter
                        // position rather than the one it was bound with.
                        listener.onItemClick(getAdapterPosition());
                    }
                }
            });
        }
    }


    /**
     * Each call builds a new rounded rectangle with 15dp corners, so rows never share one mutable
     * drawable. Statuses 1, 7, 4, 5, 8, 3 and 2 each map to their own colour resource, while
     * status 6 and any unlisted code both get R.color.none.
     */
    private void applyStatusBackground(View view, int status) {
        GradientDrawable rule = new GradientDrawable();
        rule.setShape(GradientDrawable.RECTANGLE);
        rule.setCornerRadius(DateUtils.dpToPx(15));
        int color;
        if (status == 1) {
            color = context.getResources().getColor(R.color.present);
        } else if (status == 7) {
            color = context.getResources().getColor(R.color.outdoor);
        } else if (status == 4) {
            color = context.getResources().getColor(R.color.halfday);
        } else if (status == 6) {
            color = context.getResources().getColor(R.color.none);
        } else if (status == 5) {
            color = context.getResources().getColor(R.color.absent);
        } else if (status == 8) {
            color = context.getResources().getColor(R.color.lwp);
        } else if (status == 3) {
            color = context.getResources().getColor(R.color.holiday);
        }else if (status == 2) {
            color = context.getResources().getColor(R.color.leave);
        } else {
            color = context.getResources().getColor(R.color.none);
        }
        rule.setColor(color);
        view.setBackground(rule);
    }

    /**
     * Reports the adapter position of the row whose info icon was tapped.
     */
    public interface HrAttendanceListener{
        void onItemClick(int pos);
    }

}
