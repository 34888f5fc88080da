package com.gardavik.models;

import com.gardavik.models.filter.FilterListModel;
import com.gardavik.models.sites.SiteModel;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.List;

/**
 * The sites answer; its rows are the sites the site picker lists.
 */
public final class SitesResponse {
    private static final Gson GSON = new Gson();

    private SitesResponse() {
    }

    public static class PnmStateItem extends SiteModel {
    }

    /** The sites of a saved filter list, whose ids are text. */
    public static ArrayList<PnmStateItem> of(List<FilterListModel> sites) {
        ArrayList<PnmStateItem> items = new ArrayList<>();
        for (FilterListModel site : sites)
            items.add(GSON.fromJson(GSON.toJson(site), PnmStateItem.class));
        return items;
    }
}
