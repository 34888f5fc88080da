package com.gardavik.viewmodels.pnm.common;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;

import com.gardavik.models.FilterParams;
import com.gardavik.models.pnm.PnmItem;
import com.gardavik.viewmodels.RecordsViewModel;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.List;

/**
 * The plants (tab 0) and machines (tab 1) lists, pages from 1, and the item opened from them.
 * The query's category flag tells plants from machines.
 */
public class PnmViewModel extends RecordsViewModel {
    private static final String URL = "http://erp.example/api/plant/v1/";
    private final MutableLiveData<List<PnmItem>> plants = new MutableLiveData<>();
    private final MutableLiveData<List<PnmItem>> machines = new MutableLiveData<>();
    private final MutableLiveData<PnmItem> selectedItem = new MutableLiveData<>();

    public void load(FilterParams params) {
        JSONObject body = new JSONObject();
        try {
            body.put("plant", params.isCategoryFlag())
                    .put("page", params.getPage())
                    .put("search", params.getKeyword())
                    .put("filtered", params.isApplied())
                    .put("site_id", params.getSiteId())
                    .put("state_id", params.getPnmStateId())
                    .put("category_id", params.getPnmCategoryId());
        } catch (JSONException ignored) {
        }
        fetchList(URL + "plant_machinery_list", body, PnmItem.class, params.getPage() > 1,
                params.isCategoryFlag() ? plants : machines, params.isCategoryFlag() ? 0 : 1);
    }

    public void loadItem(PnmItem item) {
        JSONObject body = new JSONObject();
        try {
            body.put("id", item.getId());
        } catch (JSONException ignored) {
        }
        fetchOne(URL + "plant_machinery_details", body, PnmItem.class, selectedItem, item.isPlant() ? 0 : 1);
    }

    public LiveData<List<PnmItem>> getPlants() {
        return plants;
    }

    public LiveData<List<PnmItem>> getMachines() {
        return machines;
    }

    public LiveData<PnmItem> getSelectedItem() {
        return selectedItem;
    }
}
