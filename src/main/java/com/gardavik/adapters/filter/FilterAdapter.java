package com.gardavik.adapters.filter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.gardavik.models.filter.FilterListModel;

import java.util.ArrayList;

/** The names of a pick list; a tap reports the entry. */
public class FilterAdapter extends RecyclerView.Adapter<FilterAdapter.Holder> {

    public interface OnFilterSelectedListener {
        void onDeviceSelected(FilterListModel filterListModel);
    }

    private final OnFilterSelectedListener listener;
    private final ArrayList<FilterListModel> items = new ArrayList<>();

    public FilterAdapter(FragmentActivity activity, OnFilterSelectedListener listener, ArrayList<FilterListModel> items) {
        this.listener = listener;
        this.items.addAll(items);
    }

    public void updateList(ArrayList<FilterListModel> list) {
        items.clear();
        items.addAll(list);
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @NonNull
    @Override
    public Holder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new Holder(LayoutInflater.from(parent.getContext())
                .inflate(android.R.layout.simple_list_item_1, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull Holder holder, int position) {
        FilterListModel item = items.get(position);
        holder.name.setText(item.getName());
        holder.itemView.setOnClickListener(v -> listener.onDeviceSelected(item));
    }

    static class Holder extends RecyclerView.ViewHolder {
        final TextView name;

        Holder(View view) {
            super(view);
            name = view.findViewById(android.R.id.text1);
        }
    }
}
