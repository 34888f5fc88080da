package com.gardavik.adapters.store.po;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.gardavik.cleardekho.R;
import com.gardavik.models.store.po.CustomTax;
import com.gardavik.util.StringUtils;
import com.gardavik.util.ViewUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.function.IntConsumer;

/**
 * The extra charges of a purchase order; when editable, a tap on the value changes it and the
 * remove icon drops the row.
 */
public class CustomTaxesAdapter extends RecyclerView.Adapter<CustomTaxesAdapter.Holder> {
    private final boolean editable;
    private final IntConsumer onAmountClick;
    private final IntConsumer onRemoveClick;
    private List<CustomTax> taxes = new ArrayList<>();

    public CustomTaxesAdapter(Context context, boolean editable, IntConsumer onAmountClick, IntConsumer onRemoveClick) {
        this.editable = editable;
        this.onAmountClick = onAmountClick;
        this.onRemoveClick = onRemoveClick;
    }

    /** Keeps its own list of the same charges; removeAt drops a row from it. */
    public void submitList(List<CustomTax> taxes) {
        this.taxes = new ArrayList<>(taxes);
        notifyDataSetChanged();
    }

    public void refreshItem(int position) {
        notifyItemChanged(position);
    }

    public void removeAt(int position) {
        taxes.remove(position);
        notifyItemRemoved(position);
    }

    public void refresh() {
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        return taxes.size();
    }

    @NonNull
    @Override
    public Holder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new Holder(LayoutInflater.from(parent.getContext()).inflate(R.layout.row_custom_tax, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull Holder holder, int position) {
        CustomTax tax = taxes.get(position);
        holder.name.setText(tax.getName());
        holder.value.setText(tax.getOperator() + " " + StringUtils.formatAmount(tax.getValue()));
        ViewUtils.setVisible(editable, holder.remove);
        if (editable) {
            holder.value.setOnClickListener(v -> onAmountClick.accept(holder.getAdapterPosition()));
            holder.remove.setOnClickListener(v -> onRemoveClick.accept(holder.getAdapterPosition()));
        }
    }

    static class Holder extends RecyclerView.ViewHolder {
        final TextView name, value;
        final View remove;

        Holder(View view) {
            super(view);
            name = view.findViewById(R.id.tv_tax_name);
            value = view.findViewById(R.id.tv_tax_value);
            remove = view.findViewById(R.id.iv_tax_remove);
        }
    }
}
