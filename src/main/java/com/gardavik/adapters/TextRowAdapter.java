package com.gardavik.adapters;

import android.view.LayoutInflater;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.gardavik.cleardekho.R;

import java.util.List;

/**
 * Rows of a title and a subtitle, for the plain list screens of the dashboard tiles; a tap
 * reports the row's position.
 */
public class TextRowAdapter extends RecyclerView.Adapter<NotificationAdapter.LineHolder> {
    public interface OnRowClickListener {
        void onRowClick(int position);
    }

    private final List<String[]> rows;
    private final OnRowClickListener listener;

    public TextRowAdapter(List<String[]> rows, OnRowClickListener listener) {
        this.rows = rows;
        this.listener = listener;
    }

    @Override
    public NotificationAdapter.LineHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new NotificationAdapter.LineHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.row_notification_line, parent, false));
    }

    @Override
    public void onBindViewHolder(NotificationAdapter.LineHolder holder, int position) {
        holder.title.setText(rows.get(position)[0]);
        holder.subtitle.setText(rows.get(position)[1]);
        if (listener != null)
            holder.itemView.setOnClickListener(v -> listener.onRowClick(holder.getAdapterPosition()));
    }

    @Override
    public int getItemCount() {
        return rows.size();
    }
}
