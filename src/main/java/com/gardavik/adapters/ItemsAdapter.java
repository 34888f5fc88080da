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
 * A notification's items: name and quantity.
 */
public class ItemsAdapter extends RecyclerView.Adapter<NotificationAdapter.LineHolder> {
    private final Context context;
    private final View.OnClickListener listener;
    private final List<NotificationItem.Item> items = new ArrayList<>();

    public ItemsAdapter(Context context, List<NotificationItem.Item> items, View.OnClickListener listener) {
        this.context = context;
        this.listener = listener;
        if (items != null)
            this.items.addAll(items);
    }

    public void setItems(List<NotificationItem.Item> newItems) {
        items.clear();
        items.addAll(newItems);
        notifyDataSetChanged();
    }

    @Override
    public NotificationAdapter.LineHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new NotificationAdapter.LineHolder(LayoutInflater.from(context).inflate(R.layout.row_notification_line, parent, false));
    }

    @Override
    public void onBindViewHolder(NotificationAdapter.LineHolder holder, int position) {
        holder.title.setText(items.get(position).getName());
        holder.subtitle.setText(items.get(position).getQuantity());
        holder.itemView.setOnClickListener(listener);
    }

    @Override
    public int getItemCount() {
        return items.size();
    }
}
