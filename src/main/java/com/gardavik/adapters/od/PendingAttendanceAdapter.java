/*
 * Shows ApprovalData requests as rows with employee name and id, the request id, status and
 * attendance type in colours supplied by the data, working and approved hours, reason, work type,
 * the date, and formatted check-in and check-out times. onCreateViewHolder inflates the row. The
 * view holder finds its views and wires the info icon to report the request id. onBindViewHolder
 * fills the row and wires the photo icon to pass the request's attachment list to the listener.
 * BuildConfig.isUpload chooses between two display formats for the check times.
 */
package com.gardavik.adapters.od;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Color;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.gardavik.cleardekho.R;
import com.gardavik.config.BuildConfig;
import com.gardavik.models.AttachedFile;
import com.gardavik.models.hr.ApprovalData;
import com.gardavik.util.DateUtils;
import com.gardavik.util.StringUtils;

import java.util.ArrayList;

public class PendingAttendanceAdapter extends RecyclerView.Adapter<PendingAttendanceAdapter.PendingAttendanceViewHolder> {
    private final Context context;
    private PendingAttendanceListener listener;
    private ArrayList<ApprovalData> items;

    public PendingAttendanceAdapter(Context context, ArrayList<ApprovalData> items, PendingAttendanceListener listener) {
        this.context = context;
        this.items = items;
        this.listener = listener;
    }

    /**
     * All binding runs in one try block, so any exception leaves the rest of that row unbound with
     * recycled values.
     */
    @SuppressLint("SetTextI18n")
    @Override
    public void onBindViewHolder(@NonNull PendingAttendanceViewHolder holder, int position) {
        try {
            // The name is followed by the id in parentheses with no space, giving text such as
            // Name(101).
            holder.nameView.setText(items.get(position).getEmployeeName() + "(" + items.get(position).getEmployeeId() + ")");
            holder.statusView.setText(items.get(position).getStatus());
            // Color.parseColor throws on a string it cannot read, and the catch below then skips
            // every later field of this row.
            holder.statusView.setTextColor(Color.parseColor(items.get(position).getStatusColor()));
            holder.durationView.setText(items.get(position).getWorkingHours() + " Hrs");
            holder.reasonView.setText(items.get(position).getReason());
            // The date arrives without milliseconds and is shown as day, short month and year.
            holder.dateView.setText(DateUtils.convertDate(items.get(position).getDate(),"yyyy-MM-dd'T'HH:mm:ss","dd MMM, yyyy"));

            // Strip the fractional seconds before converting
            String checkInDate = items.get(position).getCheckIn();
            // indexOf returns -1 when there is no dot, and substring then throws, so the check-in
            // value must contain a fractional part.
            String chIN= checkInDate.substring(0,checkInDate.indexOf("."));
            String checkIn =null;
            // When isUpload is true the time is shown as 24-hour dd/MM/yyyy HH:mm:ss; otherwise it
            // is shown as 12-hour text with an AM/PM marker.
            if (BuildConfig.isUpload){
                checkIn = DateUtils.convertDateTime("yyyy-MM-dd'T'HH:mm:ss", "dd/MM/yyyy HH:mm:ss",chIN);
            }else {
                checkIn = DateUtils.convertDateTime("yyyy-MM-dd'T'HH:mm:ss", "dd MMM, yyyy hh:mm a",chIN);
            }

            holder.requestIdView.setText("("+items.get(position).getId()+")");
            holder.checkInView.setText(checkIn );
            holder.approvedDurationView.setText(StringUtils.formatDuration(items.get(position).getApprovedDuration())+" Hrs");

            String checkOutDate = items.get(position).getCheckOut();
            // The check-out value follows the same rule as check-in: it must contain a dot, or
            // this row's binding stops here.
            String chOUT= checkOutDate.substring(0,checkOutDate.indexOf("."));
            String checkOut = null;
            if (BuildConfig.isUpload){
                checkOut = DateUtils.convertDateTime("yyyy-MM-dd'T'HH:mm:ss", "dd/MM/yyyy HH:mm:ss",chOUT);
            }else {
                checkOut = DateUtils.convertDateTime("yyyy-MM-dd'T'HH:mm:ss", "dd MMM, yyyy hh:mm a",chOUT);
            }
            holder.checkOutView.setText(checkOut);
            holder.attendanceView.setText(items.get(position).getAttendanceType());
            holder.attendanceView.setTextColor(Color.parseColor(items.get(position).getAttendanceColor()));

            holder.reasonView.setText(items.get(position).getReason());
            holder.workTypeView.setText(StringUtils.displayValue(items.get(position).getWorkType()));

            // The photo icon is visible only when the request has at least one attachment.
            if (items.get(position).getAttachments().size() == 0) {
                holder.filePhotoView.setVisibility(View.GONE);
            } else {
                holder.filePhotoView.setVisibility(View.VISIBLE);
            }
            // A new listener replaces the previous item's listener on every bind. It reads the
            // position at click time and ignores NO_POSITION, so a row in the middle of being
            // removed reports nothing.
            holder.filePhotoView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    int pos = holder.getAdapterPosition();
                    if (listener != null && pos != RecyclerView.NO_POSITION) {
                        listener.onViewDetails(items.get(pos).getAttachments());
                    }
                }
            });
        }catch (Exception e){
            e.printStackTrace();
        }

    }

    @NonNull
    @Override
    public PendingAttendanceViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.row_pending_attendance_status, parent, false);
        return new PendingAttendanceViewHolder(view);
    }

    @Override
    public int getItemCount() {
        // The list size is logged under the tag "Size" every time RecyclerView asks for the count.
        Log.d("Size",String.valueOf(items.size()));
        return items.size();
    }

    /**
     * onViewDetails receives a request's attachment list from the photo icon, and
     * onAttachmentClick receives the request id from the info icon.
     */
    public interface PendingAttendanceListener{
        void onViewDetails(ArrayList<AttachedFile> attachedFiles);
        void onAttachmentClick(String requestId);
    }

    class PendingAttendanceViewHolder extends RecyclerView.ViewHolder {
        TextView nameView, statusView, durationView, reasonView, dateView,requestIdView,attendanceView,approvedDurationView,checkInView,checkOutView,workTypeView;
        ImageView infoIconView,filePhotoView;
        public PendingAttendanceViewHolder(@NonNull View itemView) {
            super(itemView);
            approvedDurationView = itemView.findViewById(R.id.tv_approvedDuration);
            nameView = itemView.findViewById(R.id.tv_name);
            attendanceView = itemView.findViewById(R.id.tv_attendance);
            statusView = itemView.findViewById(R.id.tv_status);
            requestIdView = itemView.findViewById(R.id.tv_requestId);
            dateView = itemView.findViewById(R.id.tv_date);
            checkInView = itemView.findViewById(R.id.tv_checkindate);
            checkOutView = itemView.findViewById(R.id.tv_checkoutdate);
            durationView = itemView.findViewById(R.id.tv_duration);
            reasonView = itemView.findViewById(R.id.tv_reason);
            dateView = itemView.findViewById(R.id.tv_date);
            infoIconView = itemView.findViewById(R.id.iv_info_icon);
            workTypeView = itemView.findViewById(R.id.tv_work_type);
            filePhotoView = itemView.findViewById(R.id.iv_file_photo);

            // The tap looks up the item by its current position and sends only its id.
            infoIconView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    int pos = getAdapterPosition();
                    if (listener != null && pos != RecyclerView.NO_POSITION) {
                        listener.onAttachmentClick(items.get(pos).getId());
                    }
                }
            });

        }
    }
}
