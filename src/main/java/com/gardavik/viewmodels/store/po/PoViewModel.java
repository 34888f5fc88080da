package com.gardavik.viewmodels.store.po;

import androidx.annotation.NonNull;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModel;
import androidx.lifecycle.ViewModelProvider;

import com.gardavik.data.store.po.PoRepository;
import com.gardavik.models.DieselSlip;
import com.gardavik.models.FilterParams;
import com.gardavik.models.store.po.Po;
import com.gardavik.models.store.po.PoItem;
import com.gardavik.network.ApiClient;
import com.gardavik.network.ApiError;
import com.gardavik.viewmodels.RecordsViewModel;

import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * The three purchase order lists of the PO screen (0 local purchase, 1 actual, 2 amended). Each
 * list holds the pages loaded so far: page 0 starts it again. A failed load goes to its tab as an
 * ApiError; an order that could not be opened, as a message.
 */
public class PoViewModel extends RecordsViewModel {
    private final PoRepository repository;
    private final List<MutableLiveData<List<PoItem>>> lists = new ArrayList<>();
    private final List<MutableLiveData<Po>> pos = new ArrayList<>();
    private final MutableLiveData<DieselSlip> message = new MutableLiveData<>();

    public static class Factory implements ViewModelProvider.Factory {
        private final PoRepository repository;

        public Factory(PoRepository repository) {
            this.repository = repository;
        }

        @NonNull
        @Override
        @SuppressWarnings("unchecked")
        public <T extends ViewModel> T create(@NonNull Class<T> modelClass) {
            return (T) new PoViewModel(repository);
        }
    }

    public PoViewModel(PoRepository repository) {
        this.repository = repository;
        for (int type = 0; type < 3; type++) {
            lists.add(new MutableLiveData<>());
            pos.add(new MutableLiveData<>());
        }
    }

    /** Loads the page the params name. */
    public void setFilterParams(FilterParams params) {
        fetchList(ApiClient.DEFAULT_URL, storeQuery("GET_PO_LIST", params), PoItem.class, params.getPage() > 0,
                lists.get(params.getType()), params.getType());
    }

    /** Loads the list again from its first page. */
    public void refresh(FilterParams params) {
        JSONObject query = storeQuery("GET_PO_LIST", params);
        query.remove("page");
        fetchList(ApiClient.DEFAULT_URL, query, PoItem.class, false, lists.get(params.getType()), params.getType());
    }

    /** Opens an order of the list of the given type; a failure emits null there. */
    public void loadPo(int id, int code, int type) {
        repository.loadPo(id, code, type, (po, text) -> {
            if (po == null)
                message.setValue(new DieselSlip("Purchase Order", text));
            pos.get(type).setValue(po);
        });
    }

    public LiveData<List<PoItem>> getDefaultPos() {
        return lists.get(0);
    }

    public LiveData<List<PoItem>> getPrimaryPos() {
        return lists.get(1);
    }

    public LiveData<List<PoItem>> getSecondaryPos() {
        return lists.get(2);
    }

    public LiveData<List<PoItem>> getLocalPurchaseList() {
        return getDefaultPos();
    }

    public LiveData<List<PoItem>> getActualList() {
        return getPrimaryPos();
    }

    public LiveData<List<PoItem>> getAmendedList() {
        return getSecondaryPos();
    }

    public LiveData<Po> getDefaultPo() {
        return pos.get(0);
    }

    public LiveData<Po> getPrimaryPo() {
        return pos.get(1);
    }

    public LiveData<Po> getSecondaryPo() {
        return pos.get(2);
    }

    public LiveData<ApiError> getFragmentEvent() {
        return getError();
    }

    public LiveData<DieselSlip> getMessage() {
        return message;
    }
}
