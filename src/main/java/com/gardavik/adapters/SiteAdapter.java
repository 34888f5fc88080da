package com.gardavik.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.widget.RadioButton;

import androidx.recyclerview.widget.RecyclerView;

import com.gardavik.cleardekho.R;
import com.gardavik.models.SitesResponse;

import java.util.ArrayList;
import java.util.Locale;

/**
 * The site picker's rows, one choice at a time. The filter shows the sites whose name contains
 * the text; a tap reports the site's index in the full list and the row view's id.
 */
public class SiteAdapter extends RecyclerView.Adapter<SiteAdapter.SiteHolder> {
    public interface OnSiteSelectedListener {
        void onSiteSelected(int position, int viewId);
    }

    private final Context context;
    private final ArrayList<SitesResponse.PnmStateItem> sites;
    private final OnSiteSelectedListener listener;
    private final ArrayList<Integer> shown = new ArrayList<>();
    private int selected = -1;

    static class SiteHolder extends RecyclerView.ViewHolder {
        SiteHolder(RadioButton view) {
            super(view);
        }
    }

    public SiteAdapter(Context context, ArrayList<SitesResponse.PnmStateItem> sites, OnSiteSelectedListener listener) {
        this.context = context;
        this.sites = sites;
        this.listener = listener;
        filter("");
    }

    public void filter(String text) {
        shown.clear();
        for (int i = 0; i < sites.size(); i++)
            if (sites.get(i).getName().toLowerCase(Locale.ROOT).contains(text.trim().toLowerCase(Locale.ROOT)))
                shown.add(i);
        notifyDataSetChanged();
    }

    public void clearSelection() {
        selected = -1;
        notifyDataSetChanged();
    }

    @Override
    public SiteHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new SiteHolder((RadioButton) LayoutInflater.from(context).inflate(R.layout.row_site, parent, false));
    }

    @Override
    public void onBindViewHolder(SiteHolder holder, int position) {
        int index = shown.get(position);
        RadioButton row = (RadioButton) holder.itemView;
        row.setText(sites.get(index).getName());
        row.setChecked(index == selected);
        row.setOnClickListener(v -> {
            selected = index;
            notifyDataSetChanged();
            listener.onSiteSelected(index, v.getId());
        });
    }

    @Override
    public int getItemCount() {
        return shown.size();
    }
}
