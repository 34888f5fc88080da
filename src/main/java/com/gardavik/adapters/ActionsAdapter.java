package com.gardavik.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.gardavik.cleardekho.R;
import com.gardavik.venue.NotificationItem;

import java.util.ArrayList;
import java.util.List;

/**
 * A notification's actions, one label per row; a tap reports the section (always 0) and the
 * row's position.
 */
public class ActionsAdapter extends RecyclerView.Adapter<NotificationAdapter.LineHolder> {
    public interface OnActionClickListener {
        void onActionClick(int section, int position);
    }

    private final Context context;
    private final OnActionClickListener listener;
    private final List<NotificationItem.Action> actions = new ArrayList<>();

    public ActionsAdapter(Context context, OnActionClickListener listener) {
        this.context = context;
        this.listener = listener;
    }

    public void setActions(List<NotificationItem.Action> newActions) {
        actions.clear();
        actions.addAll(newActions);
        notifyDataSetChanged();
    }

    public NotificationItem.Action getItem(int position) {
        return actions.get(position);
    }

    @Override
    public NotificationAdapter.LineHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new NotificationAdapter.LineHolder(LayoutInflater.from(context).inflate(R.layout.row_notification_line, parent, false));
    }

    @Override
    public void onBindViewHolder(NotificationAdapter.LineHolder holder, int position) {
        holder.title.setText(actions.get(position).getLabel());
        holder.itemView.setOnClickListener(v -> listener.onActionClick(0, holder.getAdapterPosition()));
    }

    @Override
    public int getItemCount() {
        return actions.size();
    }
}
