package com.gardavik.tasks.equipment.service;

import com.gardavik.model.pnm.service.ServiceTypeOption;
import com.gardavik.tasks.equipment.ListParseTask;

import org.json.JSONException;
import org.json.JSONObject;

public class ServiceTypeParseTask extends ListParseTask<ServiceTypeOption> {

    public ServiceTypeParseTask(Callback<ServiceTypeOption> callback) {
        super(callback);
    }

    @Override
    protected ServiceTypeOption parse(JSONObject item) throws JSONException {
        return new ServiceTypeOption(item.getInt("id"), item.getString("name"));
    }
}
