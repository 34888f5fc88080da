package com.gardavik.viewmodels.store.po;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModel;

import com.gardavik.data.store.po.PoRepository;
import com.gardavik.data.store.po.PoSelection;
import com.gardavik.models.ApiResponse;
import com.gardavik.models.store.po.Po;
import com.gardavik.models.store.po.PoActionState;
import com.gardavik.network.ApiError;

/**
 * The selected purchase order and its approve, close (reject) and force close actions. A server
 * answer comes as an ApiResponse (161 done, 165 refused); a server out of reach, as an ApiError.
 */
public class PoDetailsViewModel extends ViewModel {
    private final PoRepository repository = new PoRepository();
    private final Po po = PoSelection.getInstance().getPo();
    private final MutableLiveData<ApiResponse> response = new MutableLiveData<>();
    private final MutableLiveData<ApiError> error = new MutableLiveData<>();
    private final MutableLiveData<PoActionState> actionState = new MutableLiveData<>(po.getActionState());

    public Po getPo() {
        return po;
    }

    public boolean isClosed() {
        return po.isClosed();
    }

    public boolean canForceClose() {
        return po.canForceClose();
    }

    public boolean canApprove() {
        return po.canApprove();
    }

    public String getTermsAndConditions() {
        return po.getTermsAndConditions();
    }

    public void approve() {
        send("APPROVE_PO", null);
    }

    public void closePo(String remark) {
        send("CLOSE_PO", remark);
    }

    public void forceClosePo(String remark) {
        send("FORCE_CLOSE_PO", remark);
    }

    private void send(String requestType, String remark) {
        repository.changeStatus(requestType, po.getId(), remark, (success, message, answer) -> {
            if (answer == null)
                error.setValue(new ApiError(0, message));
            else
                response.setValue(new ApiResponse(success ? 161 : 165, message));
        });
    }

    public LiveData<ApiResponse> getResponse() {
        return response;
    }

    public LiveData<ApiError> getError() {
        return error;
    }

    public LiveData<PoActionState> getActionState() {
        return actionState;
    }
}
