/*
 * Shows FileModel entries as chips with only a file name and a status, using the same layout as
 * the action chips. The layout's action icon is hidden on every bind. A tap on a chip calls
 * onChipClick with the file and its index, and the view holder holds no references, so views are
 * found through ViewIds on each bind.
 */
package com.gardavik.loan.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.gardavik.ViewIds;
import com.gardavik.cleardekho.R;
import com.gardavik.models.loan.FileModel;

import java.util.ArrayList;

public final class LoanChipAdapter extends RecyclerView.Adapter<LoanChipAdapter.LoanChipViewHolder> {

    private final ArrayList<FileModel> fileList;
    private final LoanChipListener listener;

    public LoanChipAdapter(
            Context context,
            ArrayList<FileModel> fileList,
            LoanChipListener itemClickListener
    ) {
        this.fileList = fileList;
        this.listener = itemClickListener;
    }

    /**
     * Hiding the icon on every bind keeps a recycled chip from ever showing it.
     */
    @Override
    public void onBindViewHolder(@NonNull LoanChipViewHolder holder, int position) {
        ((TextView) holder.itemView.findViewById(ViewIds.tvFileName)).setText(fileList.get(position).getName());
        ((TextView) holder.itemView.findViewById(ViewIds.tvFileStatus)).setText(fileList.get(position).getStatus());
        ((ImageView) holder.itemView.findViewById(ViewIds.ivChipAction)).setVisibility(View.GONE);
        // The position is captured at bind time, and the listener is called without a null check.
        holder.itemView.setOnClickListener(view -> listener.onChipClick(fileList.get(position), position));
    }

    @NonNull
    @Override
    public LoanChipViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // Inflating with a null parent means the root's layout attributes are not resolved against
        // a parent, and RecyclerView applies its own default layout params when it adds the row.
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.custom_loan_chip_layout, null, false);
        return new LoanChipViewHolder(view);
    }

    @Override
    public int getItemCount() {
        return fileList.size();
    }

    public static final class LoanChipViewHolder extends RecyclerView.ViewHolder {
        public LoanChipViewHolder(@NonNull View itemView) {
            super(itemView);
        }
    }

    /**
     * Receives the tapped file and its index as bound.
     */
    public interface LoanChipListener {
        void onChipClick(FileModel file, int position);
    }
}
