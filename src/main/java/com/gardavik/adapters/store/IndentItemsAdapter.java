package com.gardavik.adapters.store;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.gardavik.cleardekho.R;
import com.gardavik.models.store.indent.IndentMaterial;
import com.gardavik.util.StringUtils;
import com.gardavik.util.ViewUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * The materials of an indent. A tap on a row opens it; when the items may be edited, a tap on
 * the quantity changes it and the close icon force closes the item.
 */
public class IndentItemsAdapter extends RecyclerView.Adapter<IndentItemsAdapter.Holder> {
    private final boolean canEdit;
    private List<IndentMaterial> items = new ArrayList<>();
    private OnItemClickListener itemClickListener;
    private OnPositionClickListener quantityClickListener;
    private OnPositionClickListener forceCloseClickListener;

    public interface OnItemClickListener {
        /** row is the id of the view tapped. */
        void onItemClick(int row, int position);
    }

    public interface OnPositionClickListener {
        void onClick(int position);
    }

    /** The items look the same in every item mode and for every indent. */
    public IndentItemsAdapter(Context context, boolean selectable, int indentId, boolean canEdit, Object payload, int itemMode) {
        this.canEdit = canEdit;
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        itemClickListener = listener;
    }

    public void setOnQuantityClickListener(OnPositionClickListener listener) {
        quantityClickListener = listener;
    }

    public void setOnForceCloseClickListener(OnPositionClickListener listener) {
        forceCloseClickListener = listener;
    }

    public void setItems(List<IndentMaterial> items) {
        this.items = items;
        notifyDataSetChanged();
    }

    public IndentMaterial getItem(int position) {
        return items.get(position);
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @NonNull
    @Override
    public Holder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new Holder(LayoutInflater.from(parent.getContext()).inflate(R.layout.row_indent_item, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull Holder holder, int position) {
        IndentMaterial item = items.get(position);
        holder.name.setText(item.getName());
        holder.quantity.setText(StringUtils.formatDouble(item.getQuantity()) + " " + item.getUnit());
        holder.status.setText(item.getStatus());
        ViewUtils.setVisible(canEdit, holder.forceClose);
        holder.itemView.setOnClickListener(v -> itemClickListener.onItemClick(v.getId(), holder.getAdapterPosition()));
        if (canEdit) {
            holder.quantity.setOnClickListener(v -> quantityClickListener.onClick(holder.getAdapterPosition()));
            holder.forceClose.setOnClickListener(v -> forceCloseClickListener.onClick(holder.getAdapterPosition()));
        }
    }

    static class Holder extends RecyclerView.ViewHolder {
        final TextView name, quantity, status;
        final View forceClose;

        Holder(View view) {
            super(view);
            name = view.findViewById(R.id.tv_indent_item_name);
            quantity = view.findViewById(R.id.tv_indent_item_quantity);
            status = view.findViewById(R.id.tv_indent_item_status);
            forceClose = view.findViewById(R.id.iv_indent_item_close);
        }
    }
}
