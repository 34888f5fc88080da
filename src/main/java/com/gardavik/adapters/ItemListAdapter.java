package com.gardavik.adapters;

import android.app.Activity;

import com.gardavik.activities.HomeActivity;
import com.gardavik.constants.NavItem;
import com.gardavik.model.ItemModels.IdNamePathModel;
import com.gardavik.model.common.ListItem;
import com.gardavik.models.DialogOption;
import com.gardavik.models.company.CompanyProfile;
import com.gardavik.util.DialogUtils;

import java.util.ArrayList;

/**
 * The drawer's rows. They open what the dashboard tiles of the same ids open; Mission &amp;
 * Vision and Leave Policy open the company profile's documents through the home screen's
 * downloader (Mission &amp; Vision offers both documents when the profile has a mission too).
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
        IdNamePathModel mission = document != null && document == company.getVision() ? company.getMission() : null;
        if (document == null) {
            holder.itemView.setOnClickListener(holder);
        } else if (mission == null) {
            holder.itemView.setOnClickListener(v -> ((HomeActivity) activity).openItemDetails(document));
        } else {
            ArrayList<DialogOption> documents = new ArrayList<>();
            documents.add(new DialogOption(mission.getName(), () -> ((HomeActivity) activity).openItemDetails(mission)));
            documents.add(new DialogOption(document.getName(), () -> ((HomeActivity) activity).openItemDetails(document)));
            holder.itemView.setOnClickListener(v -> DialogUtils.showOptionsDialog(activity, documents));
        }
    }
}
