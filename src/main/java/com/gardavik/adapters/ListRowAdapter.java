package com.gardavik.adapters;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.gardavik.cleardekho.R;

import java.util.ArrayList;
import java.util.List;

/**
 * Rows of records (title, subtitle, details, status) with a progress row at the end while the
 * next page loads. A tapped row stays marked (loading its details, or chosen) until the screen
 * clears it; the tap reports the record's id and position.
 */
public abstract class ListRowAdapter<T> extends RecyclerView.Adapter<ListRowAdapter.Holder> {

    public interface OnRowClickListener {
        void onRowClick(int id, int position);
    }

    private final List<T> items = new ArrayList<>();
    private final OnRowClickListener listener;
    private boolean loadingMore;
    private int activePosition = -1;

    protected ListRowAdapter(OnRowClickListener listener) {
        this.listener = listener;
    }

    protected abstract int getId(T item);

    protected abstract void bind(Holder holder, T item);

    public T getItem(int position) {
        return items.get(position);
    }

    public void setItems(List<T> list) {
        items.clear();
        if (list != null)
            items.addAll(list);
        loadingMore = false;
        activePosition = -1;
        notifyDataSetChanged();
    }

    public void setLoadingMore(boolean loading) {
        loadingMore = loading;
        notifyDataSetChanged();
    }

    public void clearSelection() {
        activePosition = -1;
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        return items.size() + (loadingMore ? 1 : 0);
    }

    @Override
    public int getItemViewType(int position) {
        return position < items.size() ? 0 : 1;
    }

    @NonNull
    @Override
    public Holder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new Holder(LayoutInflater.from(parent.getContext())
                .inflate(viewType == 0 ? R.layout.row_store_record : R.layout.row_store_loading, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull Holder holder, int position) {
        if (position >= items.size())
            return;
        T item = items.get(position);
        bind(holder, item);
        holder.itemView.setActivated(position == activePosition);
        holder.itemView.setOnClickListener(v -> {
            activePosition = holder.getAdapterPosition();
            notifyDataSetChanged();
            listener.onRowClick(getId(item), activePosition);
        });
    }

    public static class Holder extends RecyclerView.ViewHolder {
        public final TextView title, subtitle, details, status;

        Holder(View view) {
            super(view);
            title = view.findViewById(R.id.tv_row_title);
            subtitle = view.findViewById(R.id.tv_row_subtitle);
            details = view.findViewById(R.id.tv_row_details);
            status = view.findViewById(R.id.tv_row_status);
        }
    }
}
