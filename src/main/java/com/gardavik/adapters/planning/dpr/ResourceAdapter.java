package com.gardavik.adapters.planning.dpr;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.gardavik.cleardekho.R;
import com.gardavik.models.planning.dpr.DprResource;
import com.gardavik.util.StringUtils;

import java.util.ArrayList;

/** The resources used for a DPR's work; the list is the screen's own, which notifies changes. */
public class ResourceAdapter extends RecyclerView.Adapter<ResourceAdapter.Holder> {

    public interface ResourceActionListener {
        void onItemDelete(int position);

        void onQuantityChange(int position, double quantity);

        void onItemClick(int position);
    }

    private final ArrayList<DprResource> resources;
    private final ResourceActionListener listener;
    private final boolean deletable, clickable;

    public ResourceAdapter(Context context, ArrayList<DprResource> resources, ResourceActionListener listener,
                           boolean deletable, boolean clickable) {
        this.resources = resources;
        this.listener = listener;
        this.deletable = deletable;
        this.clickable = clickable;
    }

    @Override
    public int getItemCount() {
        return resources.size();
    }

    @NonNull
    @Override
    public Holder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new Holder(LayoutInflater.from(parent.getContext()).inflate(R.layout.row_dpr_resource, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull Holder holder, int position) {
        DprResource resource = resources.get(position);
        holder.name.setText(resource.getMixedDesign().getName());
        holder.quantity.setText(StringUtils.formatDouble(resource.getQuantity()) + " " + resource.getMixedDesign().getUnit());
        holder.delete.setVisibility(deletable ? View.VISIBLE : View.GONE);
        holder.delete.setOnClickListener(v -> listener.onItemDelete(holder.getAdapterPosition()));
        if (clickable)
            holder.itemView.setOnClickListener(v -> listener.onItemClick(holder.getAdapterPosition()));
    }

    static class Holder extends RecyclerView.ViewHolder {
        final TextView name, quantity;
        final View delete;

        Holder(View view) {
            super(view);
            name = view.findViewById(R.id.tv_resource_name);
            quantity = view.findViewById(R.id.tv_resource_quantity);
            delete = view.findViewById(R.id.iv_delete_resource);
        }
    }
}
