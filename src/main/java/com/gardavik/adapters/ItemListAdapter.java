package com.gardavik.adapters;

import android.app.Activity;
import android.content.Intent;

import com.gardavik.activities.WebViewActivity;
import com.gardavik.constants.NavItem;
import com.gardavik.model.ItemModels.IdNamePathModel;
import com.gardavik.model.common.ListItem;
import com.gardavik.models.company.CompanyProfile;

import java.util.ArrayList;

/**
 * The drawer's rows. They open what the dashboard tiles of the same ids open; Mission &amp;
 * Vision and Leave Policy open the company profile's documents.
 */
public class ItemListAdapter extends DashboardAdapter {
    private final Activity activity;
    private final ArrayList<ListItem> items;
    private final CompanyProfile company;

    public ItemListAdapter(Activity activity, ArrayList<ListItem> items, CompanyProfile company) {
        super(activity, items, false, null, false, null);
        this.activity = activity;
        this.items = items;
        this.company = company;
    }

    @Override
    public void onBindViewHolder(DashboardViewHolder holder, int position) {
        super.onBindViewHolder(holder, position);
        String id = items.get(position).getModuleId();
        IdNamePathModel document = company == null ? null
                : String.valueOf(NavItem.MISSION_VISION.getId()).equals(id) ? company.getVision()
                : String.valueOf(NavItem.LEAVE_POLICY.getId()).equals(id) ? company.getPolicy() : null;
        if (document == null) {
            holder.itemView.setOnClickListener(holder);
        } else {
            holder.itemView.setOnClickListener(v -> activity.startActivity(new Intent(activity, WebViewActivity.class)
                    .putExtra("FILE_NAME", items.get(position).getTitle()).putExtra("FILE_PATH", document.getPath())));
        }
    }
}
