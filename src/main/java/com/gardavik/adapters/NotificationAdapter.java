package com.gardavik.adapters;

import android.content.Context;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.gardavik.cleardekho.R;
import com.gardavik.venue.NotificationItem;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * Store notifications: requisition number and status, then department, site and date; unread
 * ones in bold. A tap reports the row's position and view id.
 */
public class NotificationAdapter extends RecyclerView.Adapter<NotificationAdapter.LineHolder> {
    public interface OnItemClickListener {
        void onItemClick(int position, int viewId);
    }

    private final Context context;
    private final OnItemClickListener listener;
    private final List<NotificationItem> items = new ArrayList<>();

    public NotificationAdapter(Context context, OnItemClickListener listener) {
        this.context = context;
        this.listener = listener;
    }

    public void updateItems(List<NotificationItem> newItems) {
        items.clear();
        items.addAll(newItems);
        notifyDataSetChanged();
    }

    public NotificationItem getItem(int position) {
        return items.get(position);
    }

    @Override
    public LineHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new LineHolder(LayoutInflater.from(context).inflate(R.layout.row_notification_line, parent, false));
    }

    @Override
    public void onBindViewHolder(LineHolder holder, int position) {
        NotificationItem item = items.get(position);
        holder.title.setText(String.format(Locale.getDefault(), "#%d  %s", item.getRequisitionNo(), item.getStatus()));
        holder.title.setTypeface(null, item.isUnread() ? Typeface.BOLD : Typeface.NORMAL);
        holder.subtitle.setText(String.format("%s, %s  %s", item.getDepartment(), item.getSite(), item.getCreatedOn()));
        holder.itemView.setOnClickListener(v -> listener.onItemClick(holder.getAdapterPosition(), v.getId()));
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    /** A row of two lines, which the notification screens' lists share. */
    static class LineHolder extends RecyclerView.ViewHolder {
        final TextView title;
        final TextView subtitle;

        LineHolder(View view) {
            super(view);
            title = view.findViewById(R.id.tv_title);
            subtitle = view.findViewById(R.id.tv_subtitle);
        }
    }
}
