package com.gardavik.viewmodels.inventory.stock;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;

import com.gardavik.models.FilterParams;
import com.gardavik.models.inventory.stock.Transfer;
import com.gardavik.network.ApiClient;
import com.gardavik.viewmodels.RecordsViewModel;

import java.util.List;

/** The stock transfers list (pages from 0) and the transfer opened from it. */
public class TransferViewModel extends RecordsViewModel {
    private final MutableLiveData<List<Transfer>> items = new MutableLiveData<>();
    private final MutableLiveData<Transfer> itemResult = new MutableLiveData<>();

    public void setFilter(FilterParams params) {
        fetchList(ApiClient.DEFAULT_URL, storeQuery("GET_STOCK_TRANSFERS", params), Transfer.class, params.getPage() > 0, items, 0);
    }

    public void loadTransfers(FilterParams params) {
        setFilter(params);
    }

    public void refresh(FilterParams params) {
        setFilter(params);
    }

    public void reloadTransfers(FilterParams params) {
        refresh(params);
    }

    public void loadItem(int id, boolean fromSecondList) {
        fetchOne(ApiClient.DEFAULT_URL, query("GET_STOCK_TRANSFER", id), Transfer.class, itemResult, 0);
    }

    public void loadTransfer(int id, boolean fromSecondList) {
        loadItem(id, fromSecondList);
    }

    public LiveData<List<Transfer>> getItems() {
        return items;
    }

    public LiveData<List<Transfer>> getTransfers() {
        return getItems();
    }

    public LiveData<Transfer> getItemResult() {
        return itemResult;
    }

    public LiveData<Transfer> getTransfer() {
        return getItemResult();
    }
}
