package com.gardavik.viewmodels.inventory.stock;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;

import com.gardavik.models.FilterParams;
import com.gardavik.models.inventory.stock.Gatepass;
import com.gardavik.network.ApiClient;
import com.gardavik.viewmodels.RecordsViewModel;

import java.util.List;

/**
 * The stock gatepasses (list type 1, tab 0) and the permitted ones (list type 0, tab 1), pages
 * from 0, and the gatepass opened from each.
 */
public class GatepassViewModel extends RecordsViewModel {
    private final MutableLiveData<List<Gatepass>> items = new MutableLiveData<>();
    private final MutableLiveData<List<Gatepass>> permittedItems = new MutableLiveData<>();
    private final MutableLiveData<Gatepass> itemResult = new MutableLiveData<>();
    private final MutableLiveData<Gatepass> permittedItemResult = new MutableLiveData<>();

    public void setFilter(FilterParams params) {
        boolean permitted = params.getType() == 0;
        fetchList(ApiClient.DEFAULT_URL, storeQuery("GET_GATEPASSES", params), Gatepass.class, params.getPage() > 0,
                permitted ? permittedItems : items, permitted ? 1 : 0);
    }

    public void refresh(FilterParams params) {
        setFilter(params);
    }

    public void loadItem(int id, boolean permitted) {
        fetchOne(ApiClient.DEFAULT_URL, query("GET_GATEPASS", id), Gatepass.class,
                permitted ? permittedItemResult : itemResult, permitted ? 1 : 0);
    }

    public LiveData<List<Gatepass>> getItems() {
        return items;
    }

    public LiveData<List<Gatepass>> getPermittedItems() {
        return permittedItems;
    }

    public LiveData<Gatepass> getItemResult() {
        return itemResult;
    }

    public LiveData<Gatepass> getPermittedItemResult() {
        return permittedItemResult;
    }
}
