/*
 * Shows an employee's loans or advances as cards in a RecyclerView, filling each card from a
 * LoanDetails and reporting taps back through CardClickListener. The adapter holds the caller's
 * list and the loan-or-advance type, and onBindViewHolder hands both to LoanViewHolder.bind, which
 * sets every text, the status badge tint and both click handlers. A tap on the card calls
 * onDetailsClick and a tap on the document icon calls onDocumentClick, each with the LoanDetails
 * of that row.
 */
package com.gardavik.loan.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.gardavik.ViewIds;
import com.gardavik.cleardekho.R;
import com.gardavik.models.loan.LoanDetails;
import com.gardavik.util.DateUtils;
import com.gardavik.util.StringUtils;

import kotlin.text.StringsKt;

import java.util.ArrayList;

public final class UserLoanAdapter extends RecyclerView.Adapter<UserLoanAdapter.LoanViewHolder> {
    private final CardClickListener cardClickListener;
    private final Context context;
    private final ArrayList<LoanDetails> loanList;
    /**
     * Compared with "LOAN" ignoring case; any other value, including null, renders the cards as
     * advances.
     */
    private final String loanOrAdvanceType;

    public UserLoanAdapter(Context context, ArrayList<LoanDetails> userLoanList, CardClickListener cardClickListener, String loanOrAdvanceType) {
        this.context = context;
        this.loanList = userLoanList;
        this.cardClickListener = cardClickListener;
        this.loanOrAdvanceType = loanOrAdvanceType;
    }

    @Override
    public void onBindViewHolder(LoanViewHolder loanViewHolder, int position) {
        Context context = this.context;
        // position indexes the caller's list directly, so that list must not change without the
        // adapter being notified.
        LoanDetails loanDetails = this.loanList.get(position);
        loanViewHolder.bind(context, loanDetails, position, this.loanOrAdvanceType);
    }

    @Override
    public LoanViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        View view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.row_user_loan_main, viewGroup, false);
        return new LoanViewHolder(view, this.cardClickListener);
    }

    @Override
    public int getItemCount() {
        return this.loanList.size();
    }

    /**
     * Both callbacks receive the LoanDetails that was bound to the tapped row on its last bind.
     */
    public interface CardClickListener {
        void onDetailsClick(LoanDetails loanDetails);

        void onDocumentClick(LoanDetails loanDetails);
    }

    /**
     * Static, so it reaches the listener only through the reference the adapter passes in
     * onCreateViewHolder.
     */
    public static final class LoanViewHolder extends RecyclerView.ViewHolder {
        private final CardClickListener listener;

        public LoanViewHolder(View view, CardClickListener cardClickListener) {
            super(view);
            this.listener = cardClickListener;
        }

        /**
         * Runs on every bind, including for recycled views, so each view it touches is set again
         * every time; the loan-only layout is shown or hidden explicitly in both branches for that
         * reason.
         */
        @SuppressLint({"UseCompatLoadingForDrawables"})
        public final void bind(Context context, LoanDetails loanDetails, int position, String loanOrAdvanceType) {
            try {
                if (StringsKt.equals(loanOrAdvanceType, "LOAN", true)) {
                    ((RelativeLayout) this.itemView.findViewById(ViewIds.loanOnlyLayout)).setVisibility(View.VISIBLE);
                    ((TextView) this.itemView.findViewById(ViewIds.amountLabelText)).setText("Loan Amount");
                } else {
                    ((TextView) this.itemView.findViewById(ViewIds.amountLabelText)).setText("Advance Amount");
                    ((RelativeLayout) this.itemView.findViewById(ViewIds.loanOnlyLayout)).setVisibility(View.GONE);
                }
                LoanViewHolder holder = this;
                // The listener is replaced on each bind so that a recycled card reports the
                // LoanDetails it now shows.
                this.itemView.setOnClickListener(view -> onItemClick(holder, loanDetails, view));
                ((TextView) this.itemView.findViewById(ViewIds.loanIdText)).setText("ID : " + loanDetails.getLoanId());
                // A created date is parsed with the pattern yyyy-MM-dd'T'HH:mm:ss.SSSZ and shown
                // as dd/MM/yyyy; when valueOrDash yields "-", the dash is shown without parsing.
                if (!"-".equals(StringUtils.valueOrDash(loanDetails.getCreatedDate()))) {
                    ((TextView) this.itemView.findViewById(ViewIds.createdDateText)).setText(DateUtils.formatDate(loanDetails.getCreatedDate(), "yyyy-MM-dd'T'HH:mm:ss.SSSZ", "dd/MM/yyyy"));
                } else {
                    ((TextView) this.itemView.findViewById(ViewIds.createdDateText)).setText("-");
                }
                ((TextView) this.itemView.findViewById(ViewIds.principalText)).setText(StringUtils.valueOrDash(loanDetails.getPrincipal()));
                ((TextView) this.itemView.findViewById(ViewIds.nameText)).setText(StringUtils.valueOrDash(loanDetails.getName()));
                ((TextView) this.itemView.findViewById(ViewIds.detailText)).setText(StringUtils.valueOrDash(loanDetails.getPurpose()));
                ((TextView) this.itemView.findViewById(ViewIds.interestRateText)).setText(StringUtils.valueOrDash(loanDetails.getInterestRate()) + "%");
                ((TextView) this.itemView.findViewById(ViewIds.emiText)).setText(StringUtils.valueOrDash(loanDetails.getEmiAmount()) + " (" + StringUtils.valueOrDash(loanDetails.getTenure()) + " Month)");
                ((TextView) this.itemView.findViewById(ViewIds.disbursedByText)).setText(StringUtils.valueOrDash(loanDetails.getDisbursedBy()));
                ((TextView) this.itemView.findViewById(ViewIds.statusText)).setText(StringUtils.valueOrDash(loanDetails.getStatusText()));
                ((ImageView) this.itemView.findViewById(ViewIds.documentIcon)).setOnClickListener(view -> onDocumentIconClick(holder, loanDetails, view));
                // mutate() gives this badge its own drawable state, so the tint set below does not
                // spread to other views that use bg_left_curve_pending.
                Drawable mutate = context.getResources().getDrawable(R.drawable.bg_left_curve_pending).mutate();
                // SRC_ATOP paints the colour only over the drawable's opaque pixels, keeping the
                // badge's curved shape.
                PorterDuff.Mode mode = PorterDuff.Mode.SRC_ATOP;
                // Tint the status badge with the loan's colour, adding the leading '#' when it is missing
                // A colour such as "FF9800" becomes "#FF9800" before parsing. A missing colour, or
                // one Color.parseColor cannot read, leaves the badge untinted and binding goes on.
                try {
                    String statusColor = StringsKt.trim(loanDetails.getStatusColor()).toString();
                    mutate.setColorFilter(StringsKt.startsWith(statusColor, "#", false) ? Color.parseColor(statusColor) : Color.parseColor("#" + statusColor), mode);
                } catch (Exception colorError) {
                    colorError.printStackTrace();
                }
                ((TextView) this.itemView.findViewById(ViewIds.statusText)).setBackground(mutate);
                // Disbursement and repayment start dates use the same input pattern but are shown
                // as month name and year; a "-" from valueOrDash is shown as it is.
                if (!"-".equals(StringUtils.valueOrDash(loanDetails.getDisbursedDate()))) {
                    ((TextView) this.itemView.findViewById(ViewIds.disbursedDateText)).setText(DateUtils.formatDate(loanDetails.getDisbursedDate(), "yyyy-MM-dd'T'HH:mm:ss.SSSZ", "MMMM yyyy"));
                } else {
                    ((TextView) this.itemView.findViewById(ViewIds.disbursedDateText)).setText("-");
                }
                if (!"-".equals(StringUtils.valueOrDash(loanDetails.getRepaymentStartDate()))) {
                    ((TextView) this.itemView.findViewById(ViewIds.repaymentStartDateText)).setText(DateUtils.formatDate(loanDetails.getRepaymentStartDate(), "yyyy-MM-dd'T'HH:mm:ss.SSSZ", "MMMM yyyy"));
                } else {
                    ((TextView) this.itemView.findViewById(ViewIds.repaymentStartDateText)).setText("-");
                }
            } catch (Exception e) {
                // Any exception ends binding for this row; views not reached yet keep what they
                // held, which for a recycled holder are the previous row's values.
                e.printStackTrace();
            }
        }

        private static void onItemClick(LoanViewHolder loanViewHolder, LoanDetails loanDetails, View view) {
            loanViewHolder.listener.onDetailsClick(loanDetails);
        }

        private static void onDocumentIconClick(LoanViewHolder loanViewHolder, LoanDetails loanDetails, View view) {
            loanViewHolder.listener.onDocumentClick(loanDetails);
        }
    }
}
