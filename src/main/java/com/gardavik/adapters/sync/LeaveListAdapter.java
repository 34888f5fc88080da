package com.gardavik.adapters.sync;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.gardavik.cleardekho.R;
import com.gardavik.models.leave.LeaveRecord;
import com.gardavik.util.DateUtils;

import java.util.ArrayList;

/**
 * Leave requests: employee, type, dates and status. A tap reports the request's id.
 */
public class LeaveListAdapter extends RecyclerView.Adapter<LeaveListAdapter.LeaveViewHolder> {

    public interface OnLeaveItemClickListener {
        void onItemClick(int requestId);
    }

    private final Context context;
    private final ArrayList<LeaveRecord> leaves;
    private final OnLeaveItemClickListener listener;

    public LeaveListAdapter(Context context, ArrayList<LeaveRecord> leaves, OnLeaveItemClickListener listener) {
        this.context = context;
        this.leaves = leaves;
        this.listener = listener;
    }

    @Override
    public LeaveViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new LeaveViewHolder(LayoutInflater.from(context).inflate(R.layout.row_leave_request, parent, false));
    }

    @Override
    public void onBindViewHolder(LeaveViewHolder holder, int position) {
        LeaveRecord leave = leaves.get(position);
        holder.name.setText(leave.getEmpName());
        holder.type.setText(leave.getLeaveTypeName());
        holder.dates.setText(DateUtils.formatDate(leave.getFromDate(), "yyyy-MM-dd", "dd/MM/yyyy") + " - "
                + DateUtils.formatDate(leave.getToDate(), "yyyy-MM-dd", "dd/MM/yyyy"));
        holder.status.setText(leave.getLeaveStatus());
        holder.itemView.setOnClickListener(v -> listener.onItemClick(leave.getId()));
    }

    @Override
    public int getItemCount() {
        return leaves.size();
    }

    static class LeaveViewHolder extends RecyclerView.ViewHolder {
        final TextView name, type, dates, status;

        LeaveViewHolder(View view) {
            super(view);
            name = view.findViewById(R.id.tv_emp_name);
            type = view.findViewById(R.id.tv_leave_type);
            dates = view.findViewById(R.id.tv_leave_dates);
            status = view.findViewById(R.id.tv_leave_status);
        }
    }
}
