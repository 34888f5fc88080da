package com.gardavik.adapters.od;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.gardavik.cleardekho.R;
import com.gardavik.models.hr.OdRequest;

import java.util.ArrayList;

/**
 * The user's own outdoor duty requests, under a header row per day, shown by their request
 * number without the approver's actions; a tap opens one.
 */
public class OdRequestAdapter2 extends OdRequestAdapter {
    private final OnItemClickListener listener;

    public interface OnItemClickListener {
        void onItemClick(OdRequest request);
    }

    public OdRequestAdapter2(Context context, ArrayList<OdRequest> requests, OnItemClickListener listener) {
        super(context, requests, null);
        this.listener = listener;
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        super.onBindViewHolder(holder, position);
        OdRequest request = requests.get(position);
        if (request.isHeader())
            return;
        View view = holder.itemView;
        ((TextView) view.findViewById(R.id.tv_name)).setText(request.getRequestNo());
        view.findViewById(R.id.ll_action).setVisibility(View.GONE);
        view.setOnClickListener(v -> listener.onItemClick(request));
    }
}
