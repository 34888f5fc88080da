package com.gardavik.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.gardavik.cleardekho.R;
import com.gardavik.models.Holiday;

import java.util.ArrayList;

/**
 * The holidays: name, then date and type.
 */
public class HolidayListAdapter extends RecyclerView.Adapter<NotificationAdapter.LineHolder> {
    private final Context context;
    private final ArrayList<Holiday> holidays;

    public HolidayListAdapter(Context context, ArrayList<Holiday> holidays) {
        this.context = context;
        this.holidays = holidays;
    }

    @Override
    public NotificationAdapter.LineHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new NotificationAdapter.LineHolder(LayoutInflater.from(context).inflate(R.layout.row_notification_line, parent, false));
    }

    @Override
    public void onBindViewHolder(NotificationAdapter.LineHolder holder, int position) {
        Holiday holiday = holidays.get(position);
        holder.title.setText(holiday.getName());
        holder.subtitle.setText(String.format("%s  %s", holiday.getDate(), holiday.getHolidayType()));
    }

    @Override
    public int getItemCount() {
        return holidays.size();
    }
}
