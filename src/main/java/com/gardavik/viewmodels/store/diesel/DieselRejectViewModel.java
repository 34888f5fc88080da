package com.gardavik.viewmodels.store.diesel;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModel;

import com.gardavik.attendance2.sync.slips.DailySyncManager;
import com.gardavik.dao.StockDao;
import com.gardavik.data.store.StoreRequest;
import com.gardavik.data.store.diesel.DieselRepository;
import com.gardavik.model.tracking.TrackingResult;
import com.gardavik.network.ApiError;
import com.gardavik.util.SessionManager;
import com.gardavik.venue.Diesel;
import com.gardavik.venue.DieselStock;

import java.util.List;

/**
 * Issues or rejects the requisition picked on the diesel screen. The slip is kept on the device
 * and synced at once when online, else later from the diesel screen.
 */
public class DieselRejectViewModel extends ViewModel {
    private final StockDao stockDao = SessionManager.getDatabase().getStockDao();
    private final LiveData<List<DieselStock>> stock = stockDao.getStock();
    private final MutableLiveData<Diesel> issueSlip = new MutableLiveData<>(DieselRepository.getInstance().getSelected());
    private final MutableLiveData<TrackingResult> gps = new MutableLiveData<>();
    private final MutableLiveData<ApiError> error = new MutableLiveData<>();

    /** The vehicle's GPS report since the requisition's last update. */
    public void loadHistory(int equipmentId, long updatedAt) {
        DieselRepository.getInstance().loadGpsData(equipmentId, updatedAt, (success, message, answer) -> {
            if (success)
                gps.setValue(StoreRequest.parse(answer.optJSONObject("data"), TrackingResult.class));
            else
                error.setValue(new ApiError(0, message));
        });
    }

    public void updateStock(int stockId, double quantity) {
        stockDao.updateQuantity(stockId, quantity);
    }

    public void saveIssueSlipToDb(Diesel slip, boolean online) {
        slip.issued = true;
        save(slip, online);
    }

    public void reject(Diesel slip, boolean online) {
        save(slip, online);
    }

    private void save(Diesel slip, boolean online) {
        SessionManager.getDatabase().getIssueSlipDao().updateSlip(slip);
        if (online)
            DailySyncManager.getInstance().syncNow();
    }

    public void clearError() {
        if (error.getValue() != null)
            error.setValue(null);
    }

    public LiveData<List<DieselStock>> getStockLiveData() {
        return stock;
    }

    public LiveData<Diesel> getIssueSlipLiveData() {
        return issueSlip;
    }

    public LiveData<TrackingResult> getGpsLiveData() {
        return gps;
    }

    public LiveData<ApiError> getErrorLiveData() {
        return error;
    }
}
