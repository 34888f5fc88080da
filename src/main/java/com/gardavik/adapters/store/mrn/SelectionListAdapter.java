package com.gardavik.adapters.store.mrn;

import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.widget.CheckedTextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;

/**
 * A list of which one row is picked; a tap reports the row's position and its item's id.
 */
public abstract class SelectionListAdapter<T> extends RecyclerView.Adapter<SelectionListAdapter.Holder> {
    private final OnItemSelectedListener listener;
    private List<T> items = new ArrayList<>();
    private int selected = -1;

    public interface OnItemSelectedListener {
        void onItemSelected(int position, int itemId);
    }

    protected SelectionListAdapter(OnItemSelectedListener listener) {
        this.listener = listener;
    }

    protected abstract int getId(T item);

    protected abstract String getLabel(T item);

    /** A new list has nothing picked. */
    public void setItems(ArrayList<T> items) {
        this.items = items;
        selected = -1;
        notifyDataSetChanged();
    }

    public T getItem(int position) {
        return items.get(position);
    }

    /** -1 while nothing is picked. */
    public int getSelectedPosition() {
        return selected;
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @NonNull
    @Override
    public Holder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new Holder((CheckedTextView) LayoutInflater.from(parent.getContext())
                .inflate(android.R.layout.simple_list_item_single_choice, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull Holder holder, int position) {
        T item = items.get(position);
        holder.label.setText(getLabel(item));
        holder.label.setChecked(position == selected);
        holder.label.setOnClickListener(v -> {
            selected = holder.getAdapterPosition();
            notifyDataSetChanged();
            listener.onItemSelected(selected, getId(item));
        });
    }

    static class Holder extends RecyclerView.ViewHolder {
        final CheckedTextView label;

        Holder(CheckedTextView label) {
            super(label);
            this.label = label;
        }
    }
}
