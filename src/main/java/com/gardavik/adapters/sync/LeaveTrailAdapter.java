package com.gardavik.adapters.sync;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.gardavik.cleardekho.R;
import com.gardavik.models.leave.LeaveRecord;
import com.gardavik.util.StringUtils;

import java.util.ArrayList;

/**
 * The steps of a trail. A leave step (caller type 0) shows its approval level, status and date; an
 * attendance step (caller type 3) who acted, the status in its colour and when.
 */
public class LeaveTrailAdapter extends RecyclerView.Adapter<LeaveTrailAdapter.TrailViewHolder> {
    private final Context context;
    private final ArrayList<LeaveRecord> trails;
    private final int callerType;

    public LeaveTrailAdapter(Context context, ArrayList<LeaveRecord> trails, int callerType) {
        this.context = context;
        this.trails = trails;
        this.callerType = callerType;
    }

    @Override
    public TrailViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new TrailViewHolder(LayoutInflater.from(context).inflate(R.layout.row_leave_trail, parent, false));
    }

    @Override
    public void onBindViewHolder(TrailViewHolder holder, int position) {
        LeaveRecord step = trails.get(position);
        if (callerType == 3) {
            holder.title.setText(step.getActionBy());
            holder.status.setText(step.getStatusName());
            if (!StringUtils.nullToEmpty(step.getStatusColor()).isEmpty())
                holder.status.setTextColor(Color.parseColor(step.getStatusColor()));
            else
                holder.status.setTextColor(holder.statusColors);
            holder.date.setText(step.getActionDateTime());
        } else {
            holder.title.setText(step.getLevelName());
            holder.status.setText(step.getLeaveStatus());
            holder.date.setText(step.getCreatedOn());
        }
        holder.remarks.setText(step.getRemarks());
    }

    @Override
    public int getItemCount() {
        return trails.size();
    }

    static class TrailViewHolder extends RecyclerView.ViewHolder {
        final TextView title, status, date, remarks;
        final ColorStateList statusColors;

        TrailViewHolder(View view) {
            super(view);
            title = view.findViewById(R.id.tv_trail_title);
            status = view.findViewById(R.id.tv_trail_status);
            date = view.findViewById(R.id.tv_trail_date);
            remarks = view.findViewById(R.id.tv_trail_remarks);
            statusColors = status.getTextColors();
        }
    }
}
