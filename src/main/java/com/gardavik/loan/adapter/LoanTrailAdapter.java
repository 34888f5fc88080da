/*
 * Lists LoanTrailModel entries as rows with a 1-based serial number, a status in a colour taken
 * from the data, an amount and a date shown as dd/MM/yyyy. onBindViewHolder hands the model, the
 * position and the context to bindTrail. bindTrail does every view lookup through ViewIds, because
 * the holder stores no references.
 */
package com.gardavik.loan.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.gardavik.ViewIds;
import com.gardavik.cleardekho.R;
import com.gardavik.models.loan.LoanTrailModel;
import com.gardavik.util.DateUtils;

import java.util.ArrayList;

public final class LoanTrailAdapter extends RecyclerView.Adapter<LoanTrailAdapter.LoanTrailViewHolder> {

    private final Context context;
    private final ArrayList<LoanTrailModel> items;

    /**
     * The list is kept by reference, so the row count follows the caller's list.
     */
    public LoanTrailAdapter(Context context, ArrayList<LoanTrailModel> loanTrailList) {
        this.context = context;
        this.items = loanTrailList;
    }

    @Override
    public void onBindViewHolder(@NonNull LoanTrailViewHolder holder, int position) {
        holder.bindTrail(items.get(position), position, this.context);
    }

    @NonNull
    @Override
    public LoanTrailViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.row_loan_trail, parent, false);
        return new LoanTrailViewHolder(view);
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    public static final class LoanTrailViewHolder extends RecyclerView.ViewHolder {
        public LoanTrailViewHolder(@NonNull View itemView) {
            super(itemView);
        }

        /**
         * Position 0 is shown as serial 1. The date is converted from an ISO value with
         * milliseconds and a zone offset.
         */
        public void bindTrail(LoanTrailModel loanTrailModel, int position, Context context) {
            // Color.parseColor throws on a colour string it cannot read. The catch then leaves the
            // amount and date cells holding a recycled row's values.
            try {
                ((TextView)this.itemView.findViewById(ViewIds.tvTrailSerialNumber)).setText(String.valueOf(position + 1));
                ((TextView)this.itemView.findViewById(ViewIds.tvStatus)).setText(loanTrailModel.getStatus());
                ((TextView)this.itemView.findViewById(ViewIds.tvStatus)).setTextColor(Color.parseColor(loanTrailModel.getStatusColor()));
                ((TextView)this.itemView.findViewById(ViewIds.tvTrailAmount)).setText(loanTrailModel.getAmount());
                ((TextView)this.itemView.findViewById(ViewIds.tvDate)).setText(DateUtils.convertDate(loanTrailModel.getDate(), "yyyy-MM-dd'T'HH:mm:ss.SSSZ", "dd/MM/yyyy"));
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
}
