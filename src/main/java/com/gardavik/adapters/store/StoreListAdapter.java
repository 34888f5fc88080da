package com.gardavik.adapters.store;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.gardavik.cleardekho.R;
import com.gardavik.util.ViewUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * A store list (orders, indents, diesel requisitions): rows of title, subtitle and status, a
 * loading row at the end while the next page loads, and one tapped row that shows its progress
 * until the selection is reset; taps on other rows wait till then.
 */
public abstract class StoreListAdapter<T> extends RecyclerView.Adapter<StoreListAdapter.Holder> {
    private final OnItemActionListener listener;
    private List<T> items = new ArrayList<>();
    private boolean loading;
    private int selected = -1;

    public interface OnItemActionListener {
        /** action is the id of the view tapped. */
        void onItemAction(int action, int position);
    }

    protected StoreListAdapter(OnItemActionListener listener) {
        this.listener = listener;
    }

    protected abstract void bind(Holder holder, T item);

    public T getItem(int position) {
        return items.get(position);
    }

    /** The rows loaded so far; this also ends the loading row. */
    public void setItems(List<T> items) {
        this.items = items;
        loading = false;
        notifyDataSetChanged();
    }

    public void setLoading(boolean loading) {
        this.loading = loading;
        notifyDataSetChanged();
    }

    public void resetSelection() {
        int old = selected;
        selected = -1;
        if (old != -1)
            notifyItemChanged(old);
    }

    @Override
    public int getItemCount() {
        return items.size() + (loading ? 1 : 0);
    }

    @Override
    public int getItemViewType(int position) {
        return position < items.size() ? 0 : 1;
    }

    @NonNull
    @Override
    public Holder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new Holder(LayoutInflater.from(parent.getContext())
                .inflate(viewType == 0 ? R.layout.row_store_item : R.layout.row_store_loading, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull Holder holder, int position) {
        if (position >= items.size())
            return;
        bind(holder, items.get(position));
        ViewUtils.setVisible(position == selected, holder.progress);
        holder.itemView.setOnClickListener(v -> {
            if (selected != -1)
                return;
            selected = holder.getAdapterPosition();
            notifyItemChanged(selected);
            listener.onItemAction(v.getId(), selected);
        });
    }

    public static class Holder extends RecyclerView.ViewHolder {
        public final TextView title, subtitle, status;
        final View progress;

        Holder(View view) {
            super(view);
            title = view.findViewById(R.id.tv_row_title);
            subtitle = view.findViewById(R.id.tv_row_subtitle);
            status = view.findViewById(R.id.tv_row_status);
            progress = view.findViewById(R.id.pb_row);
        }
    }
}
