package com.gardavik.viewmodel;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModel;

import com.gardavik.attendance2.ListsViewModel;
import com.gardavik.data.store.pnm.PnmStore;
import com.gardavik.model.common.DepartmentItem;
import com.gardavik.model.pnm.PnmStateItem;
import com.gardavik.model.pnm.ServiceTypeItem;
import com.gardavik.model.pnm.SiteItem;
import com.gardavik.model.pnm.service.ServiceRequestItem;
import com.gardavik.model.pnm.service.ServiceStateItem;
import com.gardavik.model.pnm.service.ServiceTypeOption;
import com.gardavik.models.FilterParams;
import com.gardavik.util.SessionManager;

import java.util.List;

/**
 * The filter being edited on the filter screen: module 1 (store lists: site, department, dates),
 * or module 2 with sub-module 14 (P&amp;M: site, state, category) or 15 (job services: request,
 * type, state, P&amp;M state). The choice lists come from ListsViewModel.
 */
public class FilterViewModel extends ViewModel {
    private final ListsViewModel lists = new ListsViewModel(SessionManager.getAppContext());
    private final MutableLiveData<Integer> selectedTab = new MutableLiveData<>();
    private int module, subModule;
    private FilterParams filter;
    private String original;

    /** Takes the list's filter and loads the choices; a second call (after rotation) does nothing. */
    public void init(int module, int subModule, int permission, FilterParams params) {
        if (filter != null)
            return;
        this.module = module;
        this.subModule = subModule;
        filter = params;
        original = key(params);
        if (module == 1) {
            PnmStore.getInstance().load(lists::loadCategories);
            lists.loadPlants(module, permission);
        } else if (subModule == 15) {
            lists.loadEquipment();
            lists.loadServiceTypes();
            lists.loadServiceStates();
            lists.loadEquipmentStates(false);
        } else if (subModule == 14) {
            PnmStore.getInstance().load(lists::loadCategories);
            lists.loadEquipmentStates(filter.isCategoryFlag());
            lists.loadMachineryCategories(filter.isCategoryFlag() ? 1 : 2);
        }
    }

    private static String key(FilterParams p) {
        return p.getSiteId() + "," + p.getDepartmentId() + "," + p.getServiceRequestId() + "," + p.getServiceTypeId()
                + "," + p.getServiceStateId() + "," + p.getPnmStateId() + "," + p.getPnmCategoryId()
                + "," + p.getFromDate() + "," + p.getToDate();
    }

    public int getModule() {
        return module;
    }

    public int getSubModule() {
        return subModule;
    }

    public LiveData<Integer> getSelectedTab() {
        return selectedTab;
    }

    public void selectTab(int tabId) {
        selectedTab.setValue(tabId);
    }

    public FilterParams getGeneralFilter() {
        return filter;
    }

    public FilterParams getServiceFilter() {
        return filter;
    }

    public FilterParams getPnmFilter() {
        return filter;
    }

    public LiveData<List<PnmStateItem>> getSites() {
        return lists.getCategoriesLiveData();
    }

    public LiveData<List<DepartmentItem>> getDepartments() {
        return lists.getPlantsLiveData();
    }

    public LiveData<List<ServiceRequestItem>> getServiceRequests() {
        return lists.getEquipmentLiveData();
    }

    public LiveData<List<ServiceTypeOption>> getServiceTypes() {
        return lists.getServiceTypesLiveData();
    }

    public LiveData<List<ServiceStateItem>> getServiceStates() {
        return lists.getServiceStatesLiveData();
    }

    public LiveData<List<ServiceTypeItem>> getPnmStates() {
        return lists.getEquipmentStatesLiveData();
    }

    public LiveData<List<SiteItem>> getPnmCategories() {
        return lists.getMachineryCategoriesLiveData();
    }

    public void setFromDate(long millis) {
        filter.setFromDate(millis);
    }

    public void setToDate(long millis) {
        filter.setToDate(millis);
    }

    // Id 0 is the "None" choice, which clears the value and its label.

    public void selectSite(int id, String name) {
        filter.setSite(id, id == 0 ? null : name);
    }

    public void selectDepartment(int id, String name) {
        filter.setDepartment(id, id == 0 ? null : name);
    }

    public void selectServiceRequest(int id, String code) {
        filter.setServiceRequest(id, id == 0 ? null : code);
    }

    public void selectServiceType(int id, String name) {
        filter.setServiceType(id, id == 0 ? null : name);
    }

    public void selectServiceState(int id, String code) {
        filter.setServiceState(id, id == 0 ? null : code);
    }

    public void selectPnmState(int id, String name) {
        filter.setPnmState(id, id == 0 ? null : name);
    }

    public void selectPnmCategory(int id, String name) {
        filter.setPnmCategory(id, id == 0 ? null : name);
    }

    /** Drops every value of the filter. */
    public void clear() {
        filter.setSite(0, null);
        filter.setDepartment(0, null);
        filter.setServiceRequest(0, null);
        filter.setServiceType(0, null);
        filter.setServiceState(0, null);
        filter.setPnmState(0, null);
        filter.setPnmCategory(0, null);
        filter.setFromDate(0);
        filter.setToDate(0);
    }

    /** The filter as edited: applied when it holds any value, changed when it differs from the list's. */
    public FilterParams getResult() {
        String current = key(filter);
        filter.setApplied(!current.equals(key(new FilterParams())));
        filter.setChanged(!current.equals(original));
        return filter;
    }
}
