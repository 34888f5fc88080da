package com.gardavik.tasks.equipment.service;

import com.gardavik.model.pnm.service.ServiceStateItem;
import com.gardavik.tasks.equipment.ListParseTask;

import org.json.JSONException;
import org.json.JSONObject;

public class ServiceStateParseTask extends ListParseTask<ServiceStateItem> {

    public ServiceStateParseTask(Callback<ServiceStateItem> callback) {
        super(callback);
    }

    @Override
    protected ServiceStateItem parse(JSONObject item) throws JSONException {
        return new ServiceStateItem(item.getInt("id"), item.getString("code"), item.getString("name"));
    }
}
