package com.gardavik.attendance2;

import android.content.Context;

import androidx.lifecycle.t;

import com.gardavik.data.store.equipment.EquipmentManager;
import com.gardavik.helper.PermissionUtils;
import com.gardavik.model.department.DepartmentItem;
import com.gardavik.model.equipment.ServiceTypeItem;
import com.gardavik.model.equipment.SiteItem;
import com.gardavik.model.equipment.service.ServiceRequestItem;
import com.gardavik.model.equipment.service.ServiceStateItem;
import com.gardavik.model.equipment.service.ServiceTypeOption;
import com.gardavik.model.pnm.PnmStateItem;
import com.gardavik.network.ApiClient;
import com.gardavik.tasks.equipment.EquipmentStateParseTask;
import com.gardavik.tasks.equipment.category.MachineryCategoryParseTask;
import com.gardavik.tasks.equipment.service.ServiceStateParseTask;
import com.gardavik.tasks.equipment.service.ServiceTypeParseTask;
import com.gardavik.util.SessionManager;

import d.a.a.u;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public final class ListsViewModel extends BaseViewModel {
    private t<List<PnmStateItem>> categoriesLiveData;
    private t<List<DepartmentItem>> plantsLiveData;
    private t<List<ServiceRequestItem>> equipmentLiveData;
    private t<List<ServiceTypeOption>> serviceTypesLiveData;
    private t<List<ServiceStateItem>> serviceStatesLiveData;
    private t<List<ServiceTypeItem>> equipmentStatesLiveData;
    private t<List<SiteItem>> machineryCategoriesLiveData;

    public ListsViewModel(Context context) {
        initialize();

        categoriesLiveData = new t<>();
        plantsLiveData = new t<>();
        equipmentLiveData = new t<>();
        serviceTypesLiveData = new t<>();
        serviceStatesLiveData = new t<>();
        equipmentStatesLiveData = new t<>();
        machineryCategoriesLiveData = new t<>();
    }


    public void loadCategories() {
        categoriesLiveData.l(SessionManager.getPnmStore().getPnmStates());
    }

    public void loadPlants(int pageNo, int pageSize) {
        plantsLiveData.l(PermissionUtils.getInstance().getDepartments(pageNo, pageSize));
    }

    public void loadEquipmentStates(boolean isEquipmentMachinery) {
        String url = isEquipmentMachinery ? "http://erp.example/api/plant/v1/get_plant_states"
                : "http://erp.example/api/equipmentstate/v1/active_equipment_state_list";
        getApiClient().getRequest(url, new ApiClient.ResponseListener() {
            @Override
            public void onError(u error) {
                equipmentStatesLiveData.l(null);
            }

            @Override
            public void onResponse(JSONObject response) {
                if(response.has("data")) {
                    JSONArray dataArray = response.optJSONArray("data");
                    new EquipmentStateParseTask(SessionManager.getAppContext(), isEquipmentMachinery, (success, data) -> {
                        equipmentStatesLiveData.l(data);
                    }).execute(dataArray.toString());
                } else {
                    equipmentStatesLiveData.l(null);
                }
            }
        }, false, true);
    }

    public void loadServiceTypes() {
        getApiClient().getRequest("http://erp.example/api/servicetype/v1/active_servicetypelist", new ApiClient.ResponseListener() {
            @Override
            public void onError(u error) {
                serviceTypesLiveData.l(null);
            }

            @Override
            public void onResponse(JSONObject response) {
                if(response.has("data")) {
                    JSONArray dataArray = response.optJSONArray("data");
                    new ServiceTypeParseTask((success, data) -> {
                        serviceTypesLiveData.l(data);
                    }).execute(dataArray.toString());
                } else {
                    serviceTypesLiveData.l(null);
                }
            }
        }, false, true);
    }

    public void loadServiceStates() {
        getApiClient().getRequest("http://erp.example/api/planForService/v1/service_state_list", new ApiClient.ResponseListener() {
            @Override
            public void onError(u error) {
                serviceStatesLiveData.l(null);
            }

            @Override
            public void onResponse(JSONObject response) {
                if(response.has("data")) {
                    JSONArray dataArray = response.optJSONArray("data");
                    new ServiceStateParseTask((success, data) -> {
                        serviceStatesLiveData.l(data);
                    }).execute(dataArray.toString());
                } else {
                    serviceStatesLiveData.l(null);
                }
            }
        }, false, true);
    }

    public void loadEquipment() {
        equipmentLiveData.l(EquipmentManager.getEquipmentList());
    }

    public void loadMachineryCategories(int typeId) {
        getApiClient().getRequest("http://erp.example/api/equipmentcategory/v1/active_machinery_categories/" + typeId, new ApiClient.ResponseListener() {
            @Override
            public void onError(u error) {
                machineryCategoriesLiveData.l(null);
            }

            @Override
            public void onResponse(JSONObject response) {
                if(response.has("data")) {
                    JSONArray dataArray = response.optJSONArray("data");
                    new MachineryCategoryParseTask((success, data) -> {
                        machineryCategoriesLiveData.l(data);
                    }).execute(dataArray.toString());
                } else {
                    machineryCategoriesLiveData.l(null);
                }
            }
        }, false, true);
    }

    public t<List<PnmStateItem>> getCategoriesLiveData() {
        return categoriesLiveData;
    }

    public t<List<DepartmentItem>> getPlantsLiveData() {
        return plantsLiveData;
    }

    public t<List<ServiceRequestItem>> getEquipmentLiveData() {
        return equipmentLiveData;
    }

    public t<List<ServiceTypeOption>> getServiceTypesLiveData() {
        return serviceTypesLiveData;
    }

    public t<List<ServiceStateItem>> getServiceStatesLiveData() {
        return serviceStatesLiveData;
    }

    public t<List<ServiceTypeItem>> getEquipmentStatesLiveData() {
        return equipmentStatesLiveData;
    }

    public t<List<SiteItem>> getMachineryCategoriesLiveData() {
        return machineryCategoriesLiveData;
    }
}
