/*
 * Displays week-off requests for an approver as data-bound cards. Each card shows the applicant's
 * photo, the date range with weekdays, the name with duration, location, status and remarks.
 * onCreateViewHolder inflates row_approver_weekoff_card through data binding and gives each holder
 * the click listener. onBindViewHolder passes the model and the shared Picasso instance to bind,
 * which fills the card and connects a card tap to onItemClick with that model. Errors during
 * binding are caught and printed, so the card is left partly filled instead of the list crashing.
 */
package com.gardavik.weekoff2;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.databinding.DataBindingUtil;
import androidx.recyclerview.widget.RecyclerView;

import com.gardavik.cleardekho.R;
import com.gardavik.databinding.ApplierItemBinding;
import com.gardavik.model.weekoff.ApproverWeekOffModel;
import com.gardavik.util.DateUtils;
import com.gardavik.util.StringUtils;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.RequestCreator;

import java.util.ArrayList;

public final class ApproverWeekOffAdapter extends RecyclerView.Adapter<ApproverWeekOffAdapter.ApproverWeekOffViewHolder> {


    private final ApproverWeekOffClickListener onClick;

    private final ArrayList<ApproverWeekOffModel> items;

    private final Context context;

    private final Picasso picasso;

    public ApproverWeekOffAdapter(Context context, ArrayList<ApproverWeekOffModel> items, ApproverWeekOffClickListener onClick) {
        super();

        this.context = context;
        this.items = items;
        this.onClick = onClick;
        // Uses the shared Picasso.get() instance rather than building one per adapter.
        picasso = Picasso.get();
    }

    @Override
    public void onBindViewHolder(ApproverWeekOffViewHolder holder, int position) {

        try {
            // Marking the holder non-recyclable keeps RecyclerView from handing its views to
            // another position while the flag is set.
            holder.setIsRecyclable(false);
            // Turns off Picasso's debug indicators on the shared instance, which affects every
            // image it loads, not just this list.
            picasso.setIndicatorsEnabled(false);
            // The item is read by holder.getAdapterPosition() rather than by the position
            // argument; the two match during a normal bind.
            ApproverWeekOffModel approverWeekOffModel = items.get(holder.getAdapterPosition());
            holder.bind(context, approverWeekOffModel, holder.getAdapterPosition(), picasso);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public ApproverWeekOffViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        ApplierItemBinding binding = DataBindingUtil.inflate(LayoutInflater.from(parent.getContext()), R.layout.row_approver_weekoff_card, parent, false);
        return new ApproverWeekOffViewHolder(binding, onClick, context);
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    public interface ApproverWeekOffClickListener {
        void onItemClick(ApproverWeekOffModel approverWeekOffModel);
    }

    public static final class ApproverWeekOffViewHolder extends RecyclerView.ViewHolder {
        private final ApplierItemBinding binding;
        private final ApproverWeekOffClickListener onClick;

        public ApproverWeekOffViewHolder(
                ApplierItemBinding applierItemBinding,
                ApproverWeekOffClickListener approverWeekOffClickListener,
                Context context
        ) {
            super(applierItemBinding.cardView);
            binding = applierItemBinding;
            onClick = approverWeekOffClickListener;
        }

        private static final void handleClick(ApproverWeekOffViewHolder holder, ApproverWeekOffModel approverWeekOffModel, View view) {
            holder.onClick.onItemClick(approverWeekOffModel);
        }

        public final void bind(Context context, ApproverWeekOffModel approverWeekOffModel, int position, Picasso picasso) {

            try {
                RequestCreator creator = picasso.load(approverWeekOffModel.getProfileImageUrl());
                creator.placeholder(R.drawable.user_icon_new);
                creator.error(R.drawable.user_icon_new);
                creator.into(binding.ivProfile);
                if (!StringUtils.nullToEmpty(approverWeekOffModel.getStartDate()).equals("")) {
                    // A yyyy-MM-dd value shows as dd/MM/yyyy followed by the short weekday in
                    // parentheses, e.g. "(Mon)". An empty or null date shows "-".
                    binding.tvStartDate.setText(DateUtils.changeDateFormat("yyyy-MM-dd", "dd/MM/yyyy", approverWeekOffModel.getStartDate()) + " (" + DateUtils.convertDate(approverWeekOffModel.getStartDate(), "yyyy-MM-dd", "EEE") + ")");
                } else {
                    binding.tvStartDate.setText("-");
                }
                if (!StringUtils.nullToEmpty(approverWeekOffModel.getEndDate()).equals("")) {
                    binding.tvEndDate.setText(DateUtils.changeDateFormat("yyyy-MM-dd", "dd/MM/yyyy", approverWeekOffModel.getEndDate()) + " (" + DateUtils.convertDate(approverWeekOffModel.getEndDate(), "yyyy-MM-dd", "EEE") + ")");
                } else {
                    binding.tvEndDate.setText("-");
                }

                // The duration goes in parentheses directly after the name, with no space in
                // between.
                binding.tvEmployeeName.setText(approverWeekOffModel.getEmployeeName() + "(" + approverWeekOffModel.getDuration() + ")");
                binding.tvLocation.setText(approverWeekOffModel.getLocation());
                binding.tvStatus.setText(approverWeekOffModel.getStatus());
                binding.tvRemarks.setText(StringUtils.nullToEmpty(approverWeekOffModel.getRemarks()));
                // With no color the remarks keep their current color. An unreadable color makes
                // Color.parseColor throw, and the catch below then skips the click listener
                // assignment for this card.
                if (!StringUtils.nullToEmpty(approverWeekOffModel.getColor()).equals("")) {
                    binding.tvRemarks.setTextColor(Color.parseColor(approverWeekOffModel.getColor()));

                }
                // The card view is the holder's root, so a tap anywhere on the card reports this
                // model.
                binding.cardView.setOnClickListener(view -> handleClick(this, approverWeekOffModel, view));
            } catch (Exception e) {
                e.printStackTrace();
            }

        }
    }
}
