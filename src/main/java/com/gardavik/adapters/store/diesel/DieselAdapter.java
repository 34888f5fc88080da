package com.gardavik.adapters.store.diesel;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.gardavik.cleardekho.R;
import com.gardavik.listeners.ItemSelectionListener;
import com.gardavik.model.common.DieselStockItem;

import java.util.List;

/**
 * The reasons a diesel requisition cannot be issued, as tiles of icon and label; a tap reports
 * the tile picked before and the one picked now, and the listener marks them.
 */
public class DieselAdapter extends RecyclerView.Adapter<DieselAdapter.Holder> {
    private final List<DieselStockItem> items;
    private final ItemSelectionListener listener;
    private int selected = -1;

    public DieselAdapter(Context context, List<DieselStockItem> items, ItemSelectionListener listener) {
        this.items = items;
        this.listener = listener;
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @NonNull
    @Override
    public Holder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new Holder(LayoutInflater.from(parent.getContext()).inflate(R.layout.row_diesel_reason, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull Holder holder, int position) {
        DieselStockItem item = items.get(position);
        holder.icon.setImageResource(item.getIconRes());
        holder.label.setText(item.getName());
        holder.itemView.setActivated(item.isSelected());
        holder.itemView.setOnClickListener(v -> {
            int old = selected;
            selected = holder.getAdapterPosition();
            listener.onItemSelected(old, selected);
        });
    }

    static class Holder extends RecyclerView.ViewHolder {
        final ImageView icon;
        final TextView label;

        Holder(View view) {
            super(view);
            icon = view.findViewById(R.id.iv_reason_icon);
            label = view.findViewById(R.id.tv_reason_label);
        }
    }
}
