package com.gardavik.adapters.store.po;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.gardavik.cleardekho.R;
import com.gardavik.models.store.po.PoMaterial;
import com.gardavik.util.StringUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * The materials of a purchase order with quantity, price, discount, P&amp;F, GST and amount. In
 * the editor each value is tapped to change it; read only, a tap on a row reports the row.
 */
public class PoItemsAdapter extends RecyclerView.Adapter<PoItemsAdapter.Holder> {
    private final ItemListener itemListener;
    private final OnItemClickListener clickListener;
    private final boolean editable;
    private List<PoMaterial> items = new ArrayList<>();

    public interface ItemListener {
        void onDiscountClick(int position);

        void onQuantityClick(int position);

        void onPfClick(int position);

        void onGstClick(int position);

        void onPriceClick(int position);
    }

    public interface OnItemClickListener {
        void onItemClick(int position, PoMaterial item);
    }

    /** The editor's form. */
    public PoItemsAdapter(Context context, ItemListener listener) {
        itemListener = listener;
        clickListener = null;
        editable = true;
    }

    /** orderType is the list the order came from; every type shows the same values. */
    public PoItemsAdapter(Context context, List<PoMaterial> items, boolean editable, int orderType, OnItemClickListener listener) {
        itemListener = null;
        clickListener = listener;
        this.editable = editable;
        this.items = items;
    }

    /** Keeps its own list of the same materials, so a changed value shows on refreshItem. */
    public void submitList(List<PoMaterial> items) {
        this.items = new ArrayList<>(items);
        notifyDataSetChanged();
    }

    public void setItems(List<PoMaterial> items) {
        submitList(items);
    }

    public void refreshItem(int position) {
        notifyItemChanged(position);
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @NonNull
    @Override
    public Holder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new Holder(LayoutInflater.from(parent.getContext()).inflate(R.layout.row_po_material, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull Holder holder, int position) {
        PoMaterial item = items.get(position);
        holder.name.setText(item.getName());
        holder.quantity.setText(StringUtils.formatDouble(item.getQuantity()) + " " + item.getUnit());
        holder.price.setText(StringUtils.formatAmount(item.getPrice()));
        holder.discount.setText(StringUtils.formatDouble(item.getDiscount()) + "%");
        holder.pf.setText(StringUtils.formatAmount(item.getPf()));
        holder.gst.setText(StringUtils.formatDouble(item.getGst()) + "%");
        holder.amount.setText(StringUtils.formatAmount(item.getAmount()));
        if (editable) {
            holder.quantity.setOnClickListener(v -> itemListener.onQuantityClick(holder.getAdapterPosition()));
            holder.price.setOnClickListener(v -> itemListener.onPriceClick(holder.getAdapterPosition()));
            holder.discount.setOnClickListener(v -> itemListener.onDiscountClick(holder.getAdapterPosition()));
            holder.pf.setOnClickListener(v -> itemListener.onPfClick(holder.getAdapterPosition()));
            holder.gst.setOnClickListener(v -> itemListener.onGstClick(holder.getAdapterPosition()));
        } else {
            holder.itemView.setOnClickListener(v -> clickListener.onItemClick(holder.getAdapterPosition(), item));
        }
    }

    static class Holder extends RecyclerView.ViewHolder {
        final TextView name, quantity, price, discount, pf, gst, amount;

        Holder(View view) {
            super(view);
            name = view.findViewById(R.id.tv_material_name);
            quantity = view.findViewById(R.id.tv_material_quantity);
            price = view.findViewById(R.id.tv_material_price);
            discount = view.findViewById(R.id.tv_material_discount);
            pf = view.findViewById(R.id.tv_material_pf);
            gst = view.findViewById(R.id.tv_material_gst);
            amount = view.findViewById(R.id.tv_material_amount);
        }
    }
}
