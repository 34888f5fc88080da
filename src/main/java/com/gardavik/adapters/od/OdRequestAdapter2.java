package com.gardavik.adapters.od;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.gardavik.cleardekho.R;
import com.gardavik.models.hr.OdRequest;
import com.gardavik.util.DateUtils2;

import java.util.ArrayList;

/**
 * The user's own outdoor duty requests, under a header row per day; a tap opens one.
 */
public class OdRequestAdapter2 extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private final Context context;
    private final ArrayList<OdRequest> requests;
    private final OnItemClickListener listener;

    public interface OnItemClickListener {
        void onItemClick(OdRequest request);
    }

    public OdRequestAdapter2(Context context, ArrayList<OdRequest> requests, OnItemClickListener listener) {
        this.context = context;
        this.requests = requests;
        this.listener = listener;
    }

    @Override
    public int getItemViewType(int position) {
        return requests.get(position).isHeader() ? 0 : 1;
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        int layout = viewType == 0 ? R.layout.row_od_header : R.layout.row_od_request;
        return new RecyclerView.ViewHolder(LayoutInflater.from(context).inflate(layout, parent, false)) {
        };
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        OdRequest request = requests.get(position);
        View view = holder.itemView;
        if (request.isHeader()) {
            ((TextView) view).setText(DateUtils2.convertDate(request.getGroupKey(), "yyyy-MM-dd", "dd MMM, yyyy"));
            return;
        }
        ((TextView) view.findViewById(R.id.tv_name)).setText(request.getRequestNo());
        ((TextView) view.findViewById(R.id.tv_status)).setText(request.getStatus());
        ((TextView) view.findViewById(R.id.tv_check_in)).setText(DateUtils2.formatTime(request.getCheckInTime(), "yyyy-MM-dd HH:mm:ss", "HH:mm"));
        ((TextView) view.findViewById(R.id.tv_checkout)).setText(DateUtils2.formatTime(request.getCheckOutTime(), "yyyy-MM-dd HH:mm:ss", "HH:mm"));
        ((TextView) view.findViewById(R.id.tv_duration)).setText(request.getDuration());
        view.findViewById(R.id.ll_action).setVisibility(View.GONE);
        view.setOnClickListener(v -> listener.onItemClick(request));
    }

    @Override
    public int getItemCount() {
        return requests.size();
    }
}
