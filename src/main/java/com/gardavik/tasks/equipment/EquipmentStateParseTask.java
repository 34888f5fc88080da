package com.gardavik.tasks.equipment;

import android.content.Context;

import com.gardavik.model.pnm.ServiceTypeItem;

import org.json.JSONException;
import org.json.JSONObject;

/** Plant states come as plantStateId/plantStateName, machine states as equipmentStateId/equipmentStateName. */
public class EquipmentStateParseTask extends ListParseTask<ServiceTypeItem> {
    private final String prefix;

    public EquipmentStateParseTask(Context context, boolean plantStates, Callback<ServiceTypeItem> callback) {
        super(callback);
        prefix = plantStates ? "plantState" : "equipmentState";
    }

    @Override
    protected ServiceTypeItem parse(JSONObject item) throws JSONException {
        return new ServiceTypeItem(item.getInt(prefix + "Id"), item.getString(prefix + "Name"));
    }
}
