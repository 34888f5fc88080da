package com.gardavik.viewmodels.store.po;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModel;

import com.gardavik.data.store.po.PoSelection;
import com.gardavik.models.store.po.Po;
import com.gardavik.models.store.po.PoMaterial;

import java.util.List;

/**
 * The materials of the selected purchase order, read only.
 */
public class PoItemsViewModel extends ViewModel {
    private final Po po = PoSelection.getInstance().getPo();
    private final MutableLiveData<List<PoMaterial>> poItems = new MutableLiveData<>(po.getItems());

    public Po getPoData() {
        return po;
    }

    /** The list the order was opened from: 0 local purchase, 1 actual, 2 amended. */
    public int getOrderType() {
        return po.getType();
    }

    public LiveData<List<PoMaterial>> getPoItems() {
        return poItems;
    }
}
