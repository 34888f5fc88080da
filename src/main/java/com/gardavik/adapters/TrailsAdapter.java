package com.gardavik.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.gardavik.cleardekho.R;
import com.gardavik.venue.NotificationItem;

import java.util.ArrayList;
import java.util.List;

/**
 * A requisition's trail: who did what, and when.
 */
public class TrailsAdapter extends RecyclerView.Adapter<NotificationAdapter.LineHolder> {
    private final Context context;
    private final View.OnClickListener listener;
    private final List<NotificationItem.Trail> trails = new ArrayList<>();

    public TrailsAdapter(Context context, View.OnClickListener listener) {
        this.context = context;
        this.listener = listener;
    }

    public void setTrails(List<NotificationItem.Trail> newTrails) {
        trails.clear();
        trails.addAll(newTrails);
        notifyDataSetChanged();
    }

    @Override
    public NotificationAdapter.LineHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new NotificationAdapter.LineHolder(LayoutInflater.from(context).inflate(R.layout.row_notification_line, parent, false));
    }

    @Override
    public void onBindViewHolder(NotificationAdapter.LineHolder holder, int position) {
        NotificationItem.Trail trail = trails.get(position);
        holder.title.setText(trail.getRemark());
        holder.subtitle.setText(String.format("%s, %s", trail.getBy(), trail.getOn()));
        holder.itemView.setOnClickListener(listener);
    }

    @Override
    public int getItemCount() {
        return trails.size();
    }
}
