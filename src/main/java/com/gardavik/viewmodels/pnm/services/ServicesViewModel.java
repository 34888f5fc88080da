package com.gardavik.viewmodels.pnm.services;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;

import com.gardavik.data.store.equipment.EquipmentManager;
import com.gardavik.model.pnm.service.ServiceRequestItem;
import com.gardavik.models.FilterParams;
import com.gardavik.models.pnm.services.ServiceItem;
import com.gardavik.viewmodels.RecordsViewModel;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * The pending (list type 0, tab 0) and completed (list type 1, tab 1) job services, pages from 1,
 * and the service opened from them. The services met are offered by the services filter.
 */
public class ServicesViewModel extends RecordsViewModel {
    private static final String URL = "http://erp.example/api/planForService/v1/";
    private final MutableLiveData<List<ServiceItem>> pendingServices = new MutableLiveData<>();
    private final MutableLiveData<List<ServiceItem>> completedServices = new MutableLiveData<>();
    private final MutableLiveData<ServiceItem> serviceDetails = new MutableLiveData<>();

    public void setQuery(FilterParams params) {
        boolean completed = params.getType() == 1;
        JSONObject body = new JSONObject();
        try {
            body.put("completed", completed)
                    .put("page", params.getPage())
                    .put("search", params.getKeyword())
                    .put("filtered", params.isApplied())
                    .put("service_request_id", params.getServiceRequestId())
                    .put("service_type_id", params.getServiceTypeId())
                    .put("service_state_id", params.getServiceStateId())
                    .put("pnm_state_id", params.getPnmStateId());
        } catch (JSONException ignored) {
        }
        fetchList(URL + "service_list", body, ServiceItem.class, params.getPage() > 1,
                completed ? completedServices : pendingServices, completed ? 1 : 0);
    }

    @Override
    protected void onPageLoaded(List<?> page) {
        List<ServiceRequestItem> requests = new ArrayList<>();
        for (Object service : page)
            requests.add(new ServiceRequestItem(((ServiceItem) service).getId(),
                    String.valueOf(((ServiceItem) service).getJobcardNo()), ((ServiceItem) service).getName()));
        EquipmentManager.addAll(requests);
    }

    public void fetchServiceDetails(ServiceItem service, boolean completed) {
        JSONObject body = new JSONObject();
        try {
            body.put("id", service.getId());
        } catch (JSONException ignored) {
        }
        fetchOne(URL + "service_details", body, ServiceItem.class, serviceDetails, completed ? 1 : 0);
    }

    public LiveData<List<ServiceItem>> getPendingServices() {
        return pendingServices;
    }

    public LiveData<List<ServiceItem>> getCompletedServices() {
        return completedServices;
    }

    public LiveData<ServiceItem> getServiceDetails() {
        return serviceDetails;
    }
}
