/*
 * Shows FileModel entries as chips with a file name, a status and an action icon. Tapping the chip
 * calls onItemClick, and tapping the icon calls onActionClick, each with the file and its index.
 * The holder keeps no view references, so each bind looks its views up through ViewIds.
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

public final class LoanChipActionAdapter extends RecyclerView.Adapter<LoanChipActionAdapter.LoanChipActionViewHolder> {

    /**
     * The list is held by reference, so its size and contents follow the caller's list.
     */
    private final ArrayList<FileModel> fileList;
    private final LoanChipActionListener listener;

    public LoanChipActionAdapter(
            Context context,
            ArrayList<FileModel> fileList,
            LoanChipActionListener itemClickListener
    ) {
        this.fileList = fileList;
        this.listener = itemClickListener;
    }

    /**
     * Both click lambdas capture i when the row is bound, so the adapter must be notified of list
     * changes for clicks to report the matching file. The listener is called without a null check
     * and must be non-null.
     */
    @Override
    public void onBindViewHolder(@NonNull LoanChipActionViewHolder holder, int i) {
        ((TextView) holder.itemView.findViewById(ViewIds.tvFileName)).setText(fileList.get(i).getName());
        ((TextView) holder.itemView.findViewById(ViewIds.tvFileStatus)).setText(fileList.get(i).getStatus());
        ((ImageView) holder.itemView.findViewById(ViewIds.ivChipAction)).setOnClickListener(view -> listener.onActionClick(fileList.get(i), i));
        holder.itemView.setOnClickListener(view -> listener.onItemClick(fileList.get(i), i));
    }

    @NonNull
    @Override
    public LoanChipActionViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int i) {
        // The row is inflated with the parent's context and attachToRoot false, which RecyclerView
        // requires.
        View itemView = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.custom_loan_chip_layout, viewGroup, false);
        return new LoanChipActionViewHolder(itemView);
    }

    @Override
    public int getItemCount() {
        return fileList.size();
    }

    /**
     * The holder has no fields; onBindViewHolder finds the chip's views through itemView each
     * time.
     */
    public static final class LoanChipActionViewHolder extends RecyclerView.ViewHolder {
        public LoanChipActionViewHolder(@NonNull View itemView) {
            super(itemView);
        }
    }

    public interface LoanChipActionListener {

        void onItemClick(FileModel item, int position);

        void onActionClick(FileModel item, int position);
    }
}
