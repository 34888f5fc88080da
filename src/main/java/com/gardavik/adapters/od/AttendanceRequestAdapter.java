package com.gardavik.adapters.od;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.gardavik.cleardekho.R;
import com.gardavik.models.AttachedFile;
import com.gardavik.models.hr.ApprovalData;
import com.gardavik.util.DateUtils;
import com.gardavik.util.StringUtils;

import java.util.ArrayList;

/**
 * The attendance regularisation requests an approver sees: the request as the user's own list
 * shows it, its files and trail, and approve, partly approve or reject while it is pending.
 */
public class AttendanceRequestAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private final Context context;
    private final ArrayList<ApprovalData> requests;
    private final AttendanceActionListener listener;

    public interface AttendanceActionListener {
        void onAttachmentsClick(ArrayList<AttachedFile> files);

        void onLeaveTrailClick(String appId);

        void onRejectClick(ApprovalData approvalData);

        void onApproveClick(ApprovalData approvalData);

        void onPartialApproveClick(ApprovalData approvalData);
    }

    public AttendanceRequestAdapter(Context context, ArrayList<ApprovalData> requests, AttendanceActionListener listener) {
        this.context = context;
        this.requests = requests;
        this.listener = listener;
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new RecyclerView.ViewHolder(LayoutInflater.from(context).inflate(R.layout.row_pending_attendance_status, parent, false)) {
        };
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        ApprovalData request = requests.get(position);
        View view = holder.itemView;
        ((TextView) view.findViewById(R.id.tv_name)).setText(request.getEmployeeName() + "(" + request.getEmployeeId() + ")");
        ((TextView) view.findViewById(R.id.tv_requestId)).setText("(" + request.getId() + ")");
        TextView statusView = view.findViewById(R.id.tv_status);
        statusView.setText(request.getStatus());
        statusView.setTextColor(Color.parseColor(request.getStatusColor()));
        ((TextView) view.findViewById(R.id.tv_attendance)).setText(request.getAttendanceType());
        ((TextView) view.findViewById(R.id.tv_date)).setText(DateUtils.convertDate(request.getDate(), "yyyy-MM-dd'T'HH:mm:ss", "dd MMM, yyyy"));
        ((TextView) view.findViewById(R.id.tv_checkindate)).setText(DateUtils.convertDate(request.getCheckIn(), "yyyy-MM-dd'T'HH:mm:ss", "dd MMM, yyyy hh:mm a"));
        ((TextView) view.findViewById(R.id.tv_checkoutdate)).setText(DateUtils.convertDate(request.getCheckOut(), "yyyy-MM-dd'T'HH:mm:ss", "dd MMM, yyyy hh:mm a"));
        ((TextView) view.findViewById(R.id.tv_duration)).setText(request.getWorkingHours() + " Hrs");
        ((TextView) view.findViewById(R.id.tv_approvedDuration)).setText(StringUtils.formatDuration(request.getApprovedDuration()) + " Hrs");
        ((TextView) view.findViewById(R.id.tv_work_type)).setText(StringUtils.displayValue(request.getWorkType()));
        ((TextView) view.findViewById(R.id.tv_reason)).setText(request.getReason());
        view.findViewById(R.id.iv_file_photo).setVisibility(request.getAttachments() == null || request.getAttachments().isEmpty() ? View.GONE : View.VISIBLE);
        view.findViewById(R.id.iv_file_photo).setOnClickListener(v -> listener.onAttachmentsClick(request.getAttachments()));
        view.findViewById(R.id.iv_info_icon).setOnClickListener(v -> listener.onLeaveTrailClick(request.getId()));
        view.findViewById(R.id.ll_action).setVisibility("Pending".equalsIgnoreCase(request.getStatus()) ? View.VISIBLE : View.GONE);
        view.findViewById(R.id.tv_approve).setOnClickListener(v -> listener.onApproveClick(request));
        view.findViewById(R.id.tv_partially_approve).setOnClickListener(v -> listener.onPartialApproveClick(request));
        view.findViewById(R.id.tv_reject).setOnClickListener(v -> listener.onRejectClick(request));
    }

    @Override
    public int getItemCount() {
        return requests.size();
    }
}
