/*
 * Supplies lookup lists to screens, one LiveData per list. Categories, plants and equipment come
 * from in-process stores and are posted straight away. Equipment states, service types, service
 * states and machinery categories are fetched with GET requests, and each response's "data" array
 * is passed as a string to a parse task whose callback posts the parsed list. Each remote load
 * posts null on a network error or when "data" is absent, so observers must treat null as "no
 * list". Every update uses postValue, so loads can be started from any thread and observers see
 * only the latest value.
 */
package com.gardavik.attendance2;

import android.content.Context;

import androidx.lifecycle.MutableLiveData;

import com.gardavik.data.store.equipment.EquipmentManager;
import com.gardavik.helpers.PermissionUtils;
import com.gardavik.model.common.DepartmentItem;
import com.gardavik.model.pnm.ServiceTypeItem;
import com.gardavik.model.pnm.SiteItem;
import com.gardavik.model.pnm.service.ServiceRequestItem;
import com.gardavik.model.pnm.service.ServiceStateItem;
import com.gardavik.model.pnm.service.ServiceTypeOption;
import com.gardavik.model.pnm.PnmStateItem;
import com.gardavik.network.ApiClient;
import com.gardavik.tasks.equipment.EquipmentStateParseTask;
import com.gardavik.tasks.equipment.category.MachineryCategoryParseTask;
import com.gardavik.tasks.equipment.service.ServiceStateParseTask;
import com.gardavik.tasks.equipment.service.ServiceTypeParseTask;
import com.gardavik.util.SessionManager;

import com.android.volley.VolleyError;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public final class ListsViewModel extends BaseViewModel {
    private MutableLiveData<List<PnmStateItem>> categoriesLiveData;
    private MutableLiveData<List<DepartmentItem>> plantsLiveData;
    private MutableLiveData<List<ServiceRequestItem>> equipmentLiveData;
    private MutableLiveData<List<ServiceTypeOption>> serviceTypesLiveData;
    private MutableLiveData<List<ServiceStateItem>> serviceStatesLiveData;
    private MutableLiveData<List<ServiceTypeItem>> equipmentStatesLiveData;
    private MutableLiveData<List<SiteItem>> machineryCategoriesLiveData;

    /**
     * The seven LiveData are created once here and never replaced, so a reference taken from a
     * getter stays valid for the life of the view model.
     */
    public ListsViewModel(Context context) {
        initialize();

        categoriesLiveData = new MutableLiveData<>();
        plantsLiveData = new MutableLiveData<>();
        equipmentLiveData = new MutableLiveData<>();
        serviceTypesLiveData = new MutableLiveData<>();
        serviceStatesLiveData = new MutableLiveData<>();
        equipmentStatesLiveData = new MutableLiveData<>();
        machineryCategoriesLiveData = new MutableLiveData<>();
    }


    public void loadCategories() {
        // Posts the PNM state list held by the session's PNM store, as the store returns it.
        categoriesLiveData.postValue(SessionManager.getPnmStore().getPnmStates());
    }

    public void loadPlants(int pageNo, int pageSize) {
        // The paging arguments are passed unchanged to PermissionUtils, which chooses the
        // departments to return.
        plantsLiveData.postValue(PermissionUtils.getInstance().getDepartments(pageNo, pageSize));
    }

    public void loadEquipmentStates(boolean isEquipmentMachinery) {
        // The flag picks the plant-state endpoint or the active equipment-state endpoint, and the
        // same flag goes to EquipmentStateParseTask so it parses the matching response shape.
        String url = isEquipmentMachinery ? "http://erp.example/api/plant/v1/get_plant_states"
                : "http://erp.example/api/equipmentstate/v1/active_equipment_state_list";
        getApiClient().getRequest(url, new ApiClient.ResponseListener() {
            @Override
            public void onError(VolleyError error) {
                // null tells observers the load failed, as distinct from an empty list.
                equipmentStatesLiveData.postValue(null);
            }

            @Override
            public void onResponse(JSONObject response) {
                // optJSONArray returns null when "data" is missing or is not an array; for
                // example, {"data":{}} takes the else branch and posts null.
                if(response.optJSONArray("data") != null) {
                    JSONArray dataArray = response.optJSONArray("data");
                    // The array is turned into a string and parsed again inside the task. The
                    // callback ignores its success flag and posts whatever data the task returns.
                    new EquipmentStateParseTask(SessionManager.getAppContext(), isEquipmentMachinery, (success, data) -> {
                        equipmentStatesLiveData.postValue(data);
                    }).execute(dataArray.toString());
                } else {
                    equipmentStatesLiveData.postValue(null);
                }
            }
        }, false, true);
    }

    public void loadServiceTypes() {
        getApiClient().getRequest("http://erp.example/api/servicetype/v1/active_servicetypelist", new ApiClient.ResponseListener() {
            @Override
            public void onError(VolleyError error) {
                serviceTypesLiveData.postValue(null);
            }

            @Override
            public void onResponse(JSONObject response) {
                if(response.optJSONArray("data") != null) {
                    JSONArray dataArray = response.optJSONArray("data");
                    // Follows the same pattern as loadEquipmentStates: the "data" array goes to
                    // the parse task as a string, and null is posted when it is absent.
                    new ServiceTypeParseTask((success, data) -> {
                        serviceTypesLiveData.postValue(data);
                    }).execute(dataArray.toString());
                } else {
                    serviceTypesLiveData.postValue(null);
                }
            }
        }, false, true);
    }

    public void loadServiceStates() {
        getApiClient().getRequest("http://erp.example/api/planForService/v1/service_state_list", new ApiClient.ResponseListener() {
            @Override
            public void onError(VolleyError error) {
                serviceStatesLiveData.postValue(null);
            }

            @Override
            public void onResponse(JSONObject response) {
                if(response.optJSONArray("data") != null) {
                    JSONArray dataArray = response.optJSONArray("data");
                    // The parsed service states are posted as the task returns them, whatever its
                    // success flag says.
                    new ServiceStateParseTask((success, data) -> {
                        serviceStatesLiveData.postValue(data);
                    }).execute(dataArray.toString());
                } else {
                    serviceStatesLiveData.postValue(null);
                }
            }
        }, false, true);
    }

    public void loadEquipment() {
        // Posts the equipment list currently held by EquipmentManager, with no network request.
        equipmentLiveData.postValue(EquipmentManager.getEquipmentList());
    }

    public void loadMachineryCategories(int typeId) {
        // typeId is appended as the last path segment, so each category type is a separate request
        // whose result replaces the previous one in machineryCategoriesLiveData.
        getApiClient().getRequest("http://erp.example/api/equipmentcategory/v1/active_machinery_categories/" + typeId, new ApiClient.ResponseListener() {
            @Override
            public void onError(VolleyError error) {
                machineryCategoriesLiveData.postValue(null);
            }

            @Override
            public void onResponse(JSONObject response) {
                if(response.optJSONArray("data") != null) {
                    JSONArray dataArray = response.optJSONArray("data");
                    // As with the other remote lists, the task's success flag is ignored and its
                    // data is posted as-is.
                    new MachineryCategoryParseTask((success, data) -> {
                        machineryCategoriesLiveData.postValue(data);
                    }).execute(dataArray.toString());
                } else {
                    machineryCategoriesLiveData.postValue(null);
                }
            }
        }, false, true);
    }

    /**
     * Each getter returns the same mutable instance created in the constructor, so callers can
     * observe it or write to it directly.
     */
    public MutableLiveData<List<PnmStateItem>> getCategoriesLiveData() {
        return categoriesLiveData;
    }

    public MutableLiveData<List<DepartmentItem>> getPlantsLiveData() {
        return plantsLiveData;
    }

    public MutableLiveData<List<ServiceRequestItem>> getEquipmentLiveData() {
        return equipmentLiveData;
    }

    public MutableLiveData<List<ServiceTypeOption>> getServiceTypesLiveData() {
        return serviceTypesLiveData;
    }

    public MutableLiveData<List<ServiceStateItem>> getServiceStatesLiveData() {
        return serviceStatesLiveData;
    }

    public MutableLiveData<List<ServiceTypeItem>> getEquipmentStatesLiveData() {
        return equipmentStatesLiveData;
    }

    public MutableLiveData<List<SiteItem>> getMachineryCategoriesLiveData() {
        return machineryCategoriesLiveData;
    }
}
