package com.gardavik.data.store.equipment;

import com.gardavik.model.pnm.service.ServiceRequestItem;

import java.util.ArrayList;
import java.util.List;

/**
 * The job service requests met in the service lists so far, which the services filter offers.
 */
public final class EquipmentManager {
    private static final List<ServiceRequestItem> REQUESTS = new ArrayList<>();

    private EquipmentManager() {
    }

    public static synchronized List<ServiceRequestItem> getEquipmentList() {
        return new ArrayList<>(REQUESTS);
    }

    /** Adds the requests not known yet. */
    public static synchronized void addAll(List<ServiceRequestItem> requests) {
        outer:
        for (ServiceRequestItem request : requests) {
            for (ServiceRequestItem known : REQUESTS) {
                if (known.getId() == request.getId())
                    continue outer;
            }
            REQUESTS.add(request);
        }
    }
}
