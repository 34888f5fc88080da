package com.gardavik.viewmodels.store.mrn;

import androidx.annotation.NonNull;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModel;
import androidx.lifecycle.ViewModelProvider;

import com.gardavik.data.store.StoreRequest;
import com.gardavik.data.store.mrn.MrnSupplierRepository;
import com.gardavik.data.store.mrn.TripStore;
import com.gardavik.models.ApiResponse;
import com.gardavik.models.FilterParams;
import com.gardavik.models.store.mrn.Chainage;
import com.gardavik.models.store.mrn.MrnPo;
import com.gardavik.models.store.mrn.MrnSupplier;

import java.util.ArrayList;

/**
 * Picks what a new supplier trip is for: a supplier, then one of its approved orders, then a
 * chainage of the order's site. Each load answers 161 or the server's message.
 */
public class MrnSuppliersViewModel extends ViewModel {
    private final MrnSupplierRepository repository;
    private final MutableLiveData<ArrayList<MrnSupplier>> suppliers = new MutableLiveData<>();
    private final MutableLiveData<ArrayList<MrnPo>> pos = new MutableLiveData<>();
    private final MutableLiveData<ArrayList<Chainage>> chainages = new MutableLiveData<>();
    private final MutableLiveData<ApiResponse> response = new MutableLiveData<>();
    private MrnSupplier supplier;

    public static class MrnSuppliersViewModelFactory implements ViewModelProvider.Factory {
        private final MrnSupplierRepository repository;

        public MrnSuppliersViewModelFactory(MrnSupplierRepository repository) {
            this.repository = repository;
        }

        @NonNull
        @Override
        @SuppressWarnings("unchecked")
        public <T extends ViewModel> T create(@NonNull Class<T> modelClass) {
            return (T) new MrnSuppliersViewModel(repository);
        }
    }

    public MrnSuppliersViewModel(MrnSupplierRepository repository) {
        this.repository = repository;
    }

    /** A new list of suppliers clears the orders and chainages picked from the last one. */
    public void loadSuppliers(FilterParams params) {
        repository.loadSuppliers(StoreRequest.params("search", params.getKeyword()), (success, message, answer) -> {
            if (success) {
                suppliers.setValue(StoreRequest.parseList(answer.optJSONArray("data"), MrnSupplier.class));
                pos.setValue(new ArrayList<>());
                chainages.setValue(new ArrayList<>());
            }
            response.setValue(new ApiResponse(success ? 161 : 165, message));
        });
    }

    public void selectSupplier(int supplierId) {
        for (MrnSupplier candidate : suppliers.getValue()) {
            if (candidate.getId() == supplierId) {
                supplier = candidate;
                pos.setValue(new ArrayList<>(candidate.getPos()));
                chainages.setValue(new ArrayList<>());
            }
        }
    }

    /** The chainages offered are those of the order's site. */
    public void selectPo(int poId) {
        for (MrnPo po : pos.getValue()) {
            if (po.getPoId() == poId)
                chainages.setValue(new ArrayList<>(po.getChainages()));
        }
    }

    /** Keeps the picks for the trip screen; the positions are those of the order and chainage lists. */
    public void setSelection(int poPosition, int chainagePosition) {
        TripStore.getInstance().select(supplier, pos.getValue().get(poPosition), chainages.getValue().get(chainagePosition));
    }

    public LiveData<ArrayList<MrnSupplier>> getSuppliers() {
        return suppliers;
    }

    public LiveData<ArrayList<MrnPo>> getPos() {
        return pos;
    }

    public LiveData<ArrayList<Chainage>> getChainages() {
        return chainages;
    }

    public LiveData<ApiResponse> getResponse() {
        return response;
    }
}
