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
import com.gardavik.util.DateUtils;

import java.util.ArrayList;

/**
 * The outdoor duty requests an approver sees, under a header row per day. Pending requests that
 * are checked out offer approve and reject; every request offers its details.
 */
public class OdRequestAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private final Context context;
    protected final ArrayList<OdRequest> requests;
    private final OdRequestActionListener listener;

    public interface OdRequestActionListener {
        void onApprove(OdRequest request);

        void onReject(OdRequest request);

        void onDetails(OdRequest request);
    }

    public OdRequestAdapter(Context context, ArrayList<OdRequest> requests, OdRequestActionListener listener) {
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
            ((TextView) view).setText(DateUtils.convertDate(request.getGroupKey(), "yyyy-MM-dd", "dd MMM, yyyy"));
            return;
        }
        ((TextView) view.findViewById(R.id.tv_name)).setText(request.getName());
        ((TextView) view.findViewById(R.id.tv_status)).setText(request.getStatus());
        ((TextView) view.findViewById(R.id.tv_check_in)).setText(DateUtils.formatTime(request.getCheckInTime(), "yyyy-MM-dd HH:mm:ss", "HH:mm"));
        ((TextView) view.findViewById(R.id.tv_checkout)).setText(DateUtils.formatTime(request.getCheckOutTime(), "yyyy-MM-dd HH:mm:ss", "HH:mm"));
        ((TextView) view.findViewById(R.id.tv_duration)).setText(request.getDuration());
        boolean actionable = "Pending".equalsIgnoreCase(request.getStatus()) && request.getCheckOutTime() != null
                && !request.getCheckOutTime().isEmpty();
        view.findViewById(R.id.tv_approve).setVisibility(actionable ? View.VISIBLE : View.GONE);
        view.findViewById(R.id.tv_reject).setVisibility(actionable ? View.VISIBLE : View.GONE);
        view.findViewById(R.id.tv_approve).setOnClickListener(v -> listener.onApprove(request));
        view.findViewById(R.id.tv_reject).setOnClickListener(v -> listener.onReject(request));
        view.findViewById(R.id.tv_details).setOnClickListener(v -> listener.onDetails(request));
    }

    @Override
    public int getItemCount() {
        return requests.size();
    }
}
