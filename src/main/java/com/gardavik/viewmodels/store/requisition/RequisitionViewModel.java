package com.gardavik.viewmodels.store.requisition;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;

import com.gardavik.data.store.requisition.RequisitionStore;
import com.gardavik.model.common.DepartmentItem;
import com.gardavik.models.FilterParams;
import com.gardavik.models.store.requisition.ValidationResult;
import com.gardavik.network.ApiClient;
import com.gardavik.util.SessionManager;
import com.gardavik.viewmodels.RecordsViewModel;

import java.util.List;

/**
 * The requisitions list (pages from 0), the requisition opened from it, and the department picked
 * for a new requisition. The two list screens call the same operations by different names.
 */
public class RequisitionViewModel extends RecordsViewModel {
    private final MutableLiveData<List<ValidationResult>> requisitions = new MutableLiveData<>();
    private final MutableLiveData<ValidationResult> details = new MutableLiveData<>();
    private DepartmentItem department;

    public void setFilter(FilterParams params) {
        fetchList(ApiClient.DEFAULT_URL, storeQuery("GET_REQUISITION_LIST", params), ValidationResult.class,
                params.getPage() > 0, requisitions, 0);
    }

    public void load(FilterParams params) {
        setFilter(params);
    }

    public void refresh(FilterParams params) {
        setFilter(params);
    }

    public void reload(FilterParams params) {
        setFilter(params);
    }

    public LiveData<List<ValidationResult>> getRequisitions() {
        return requisitions;
    }

    public LiveData<ValidationResult> getDetails() {
        return details;
    }

    public LiveData<ValidationResult> getSelectedRequisition() {
        return getDetails();
    }

    /** The details arrive in getDetails, or null when they cannot be had. */
    public void loadDetails(int id, boolean fromList) {
        RequisitionStore.fetchDetails(SessionManager.getAppContext(), id, 0, SessionManager.getEmpId(), (success, message) -> {
            details.setValue(success ? RequisitionStore.getInstance().getRequisition() : null);
            if (!success)
                reportError(0, message);
        });
    }

    public void fetchRequisition(int id, boolean fromList) {
        loadDetails(id, fromList);
    }

    public void setDepartment(DepartmentItem department) {
        this.department = department;
    }

    public boolean hasDepartment() {
        return department != null;
    }

    public DepartmentItem getDepartment() {
        return department;
    }
}
