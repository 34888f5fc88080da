/*
 * Renders a repayment schedule as table rows built from LoanTableModel: a serial number, the due
 * date as MM/dd, principal, interest, amount, total and a paid or not-paid status.
 * onBindViewHolder passes the context, the model and the position to bindLoanRow, which does every
 * view lookup through ViewIds. A stored loan-or-advance preference hides the interest cell when it
 * equals "ADVANCE".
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
import com.gardavik.models.loan.LoanTableModel;
import com.gardavik.util.DateUtils;
import com.gardavik.util.PrefUtils;
import com.gardavik.util.StringUtils;

import java.util.ArrayList;

import kotlin.jvm.internal.Intrinsics;

public final class LoanTableAdapter extends RecyclerView.Adapter<LoanTableAdapter.LoanTableViewHolder> {

    /**
     * The list is held by reference from the constructor.
     */
    private ArrayList<LoanTableModel> items;
    private Context context;

    public LoanTableAdapter(
            Context context,
            ArrayList<LoanTableModel> loanTableViewArrayList
    ) {
        this.context = context;
        this.items = loanTableViewArrayList;
    }

    @Override
    public void onBindViewHolder(@NonNull LoanTableViewHolder holder, int position) {
        // The context is passed down so that the holder can read the preference.
        holder.bindLoanRow(this.context, this.items.get(position), position);
    }

    @NonNull
    @Override
    public LoanTableViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.row_loan_table_content, parent, false);
        return new LoanTableViewHolder(view);
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    public static final class LoanTableViewHolder extends RecyclerView.ViewHolder {

        public LoanTableViewHolder(@NonNull View itemView) {
            super(itemView);
        }

        /**
         * The serial number is position + 1, so the first row shows 1. The due date is converted
         * from an ISO value with milliseconds and a zone offset to month/day.
         */
        public void bindLoanRow(Context context, LoanTableModel loanTableModel, int position) {
            ((TextView)this.itemView.findViewById(ViewIds.tvSerialNumber)).setText(String.valueOf(position + 1));
            ((TextView)this.itemView.findViewById(ViewIds.tvDate)).setText(DateUtils.convertDate(loanTableModel.getDueDate(), "yyyy-MM-dd'T'HH:mm:ss.SSSZ", "MM/dd"));

            // Intrinsics.areEqual is a null-safe equals, so a missing choice compares false and
            // leaves the interest cell alone.
            if (Intrinsics.areEqual(PrefUtils.getLoanOrAdvance(context, PrefUtils.KEY_LOAN_OR_ADVANCE), "ADVANCE")) {
                ((TextView)this.itemView.findViewById(ViewIds.tvInterest)).setVisibility(View.GONE);
            }

            ((TextView)this.itemView.findViewById(ViewIds.tvPrincipal)).setText(StringUtils.displayValue(loanTableModel.getPrincipal()));
            ((TextView)this.itemView.findViewById(ViewIds.tvInterest)).setText(StringUtils.displayValue(loanTableModel.getInterest()));
            // The amount cell shows interest only when principal is empty; otherwise it shows
            // principal. For example, an empty principal with interest 250 shows 250, and
            // principal 1000 shows 1000 whether or not interest is set.
            TextView amountView;

            if (StringUtils.emptyIfNull(loanTableModel.getPrincipal()).equals("")) {
                amountView = (TextView)this.itemView.findViewById(ViewIds.tvAmount);
                String amountText = StringUtils.displayValue(loanTableModel.getInterest());
                amountView.setText(amountText);
            } else if (StringUtils.emptyIfNull(loanTableModel.getInterest()).equals("")) {
                amountView = (TextView)this.itemView.findViewById(ViewIds.tvAmount);
                String amountText = StringUtils.displayValue(loanTableModel.getPrincipal());
                amountView.setText(amountText);
            } else {
                amountView = (TextView)this.itemView.findViewById(ViewIds.tvAmount);
                String amountText = StringUtils.displayValue(loanTableModel.getPrincipal());
                amountView.setText(amountText);
            }

            ((TextView)this.itemView.findViewById(ViewIds.tvTotal)).setText(StringUtils.displayValue(loanTableModel.getTotal()));

            // A payment date that is not empty marks the row Paid in one fixed colour, and
            // anything else marks it Not Paid in another. Both branches set the text and the
            // colour, so recycled rows are fully overwritten.
            TextView statusView;
            if (!StringUtils.emptyIfNull(loanTableModel.getPaymentDate()).equals("")) {
                ((TextView)this.itemView.findViewById(ViewIds.tvStatus)).setText("Paid");
                statusView = (TextView)this.itemView.findViewById(ViewIds.tvStatus);
                String paidColor = "#2DA800";
                statusView.setTextColor(Color.parseColor(paidColor));
            } else {
                ((TextView)this.itemView.findViewById(ViewIds.tvStatus)).setText("Not Paid");
                statusView = (TextView)this.itemView.findViewById(ViewIds.tvStatus);
                String notPaidColor = "#e01b1b";
                statusView.setTextColor(Color.parseColor(notPaidColor));
            }

        }
    }
}
