package com.gardavik.viewmodels.pnm.common;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.ViewModel;

import com.gardavik.attendance2.ListsViewModel;
import com.gardavik.model.pnm.ServiceTypeItem;
import com.gardavik.util.SessionManager;

import java.util.List;

/** The states a plant or a machine can be put in. */
public class StateViewModel extends ViewModel {
    private final ListsViewModel lists = new ListsViewModel(SessionManager.getAppContext());

    public void load(boolean plant) {
        lists.loadEquipmentStates(plant);
    }

    public LiveData<List<ServiceTypeItem>> getStates() {
        return lists.getEquipmentStatesLiveData();
    }
}
