/*
 * Shows a user's own week-off entries as data-bound cards with the week label, start and end dates
 * and a colored status. onBindViewHolder ties each holder to its item and hands the WeekOffDetail
 * to bind. bind formats the fields, and if a step throws, it prints the error and stops.
 */
package com.gardavik.weekoff2;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.ViewGroup;

import androidx.databinding.DataBindingUtil;
import androidx.recyclerview.widget.RecyclerView;

import com.gardavik.cleardekho.R;
import com.gardavik.databinding.LeaveStatusBinding;
import com.gardavik.model.weekoff.WeekOffDetail;
import com.gardavik.util.DateUtils;
import com.gardavik.util.StringUtils;

import java.util.ArrayList;

public final class UserWeekOffAdapter extends RecyclerView.Adapter<UserWeekOffAdapter.UserWeekOffViewHolder> {

    private final ArrayList<WeekOffDetail> items;

    private final Context context;

    public UserWeekOffAdapter(Context context, ArrayList<WeekOffDetail> items) {
        super();
        this.context = context;
        this.items = items;
    }

    @Override
    public void onBindViewHolder(UserWeekOffViewHolder holder, int position) {
        // A non-recyclable holder keeps its views from going to another entry. This matters
        // because the status color is set only when a value is present.
        holder.setIsRecyclable(false);
        WeekOffDetail userWeekOffModel = items.get(holder.getAdapterPosition());
        holder.bind(context, userWeekOffModel, holder.getAdapterPosition());

    }

    @Override
    public UserWeekOffViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        LeaveStatusBinding binding = DataBindingUtil.inflate(LayoutInflater.from(parent.getContext()), R.layout.row_user_week_off_card, parent, false);
        return new UserWeekOffViewHolder(binding);
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    public static final class UserWeekOffViewHolder extends RecyclerView.ViewHolder {
        private final LeaveStatusBinding binding;

        public UserWeekOffViewHolder(LeaveStatusBinding leaveStatusBinding) {
            super(leaveStatusBinding.getRoot());
            binding = leaveStatusBinding;
        }

        public final void bind(Context context, WeekOffDetail userWeekOffModel, int position) {
            try {
                // The raw week value gets a prefix, e.g. 3 shows as "Week - 3".
                binding.tvWeek.setText("Week - " + userWeekOffModel.getWeek());
                if (!StringUtils.nullToEmpty(userWeekOffModel.getStartDate()).equals("")) {
                    // These dates carry a time and a zone offset and are shown as dd/MM/yyyy only,
                    // without the weekday that the approver cards add.
                    binding.tvStartDate.setText(DateUtils.changeDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSSZ", "dd/MM/yyyy", userWeekOffModel.getStartDate()));
                } else {
                    binding.tvStartDate.setText("-");
                }
                if (!StringUtils.nullToEmpty(userWeekOffModel.getEndDate()).equals("")) {
                    binding.tvEndDate.setText(DateUtils.changeDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSSZ", "dd/MM/yyyy", userWeekOffModel.getEndDate()));
                } else {
                    binding.tvEndDate.setText("-");
                }
                binding.tvStatus.setText(StringUtils.nullToEmpty(userWeekOffModel.getStatus()));
                // An unreadable color makes Color.parseColor throw. Since this is the last step,
                // the catch only leaves the status in its previous color.
                if (!StringUtils.nullToEmpty(userWeekOffModel.getColor()).equals("")) {
                    binding.tvStatus.setTextColor(Color.parseColor(userWeekOffModel.getColor()));
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

        }
    }
}
