package com.gardavik.tasks.equipment.category;

import com.gardavik.model.pnm.SiteItem;
import com.gardavik.tasks.equipment.ListParseTask;

import org.json.JSONException;
import org.json.JSONObject;

public class MachineryCategoryParseTask extends ListParseTask<SiteItem> {

    public MachineryCategoryParseTask(Callback<SiteItem> callback) {
        super(callback);
    }

    @Override
    protected SiteItem parse(JSONObject item) throws JSONException {
        return new SiteItem(item.getInt("id"), item.getString("name"), item.getBoolean("plant"));
    }
}
