package com.gardavik.viewmodels.store.diesel;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.MediatorLiveData;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.Transformations;
import androidx.lifecycle.ViewModel;

import com.gardavik.attendance2.sync.slips.DailySyncManager;
import com.gardavik.dao.StockDao;
import com.gardavik.data.store.StoreRequest;
import com.gardavik.data.store.diesel.DieselRepository;
import com.gardavik.models.DieselSlip;
import com.gardavik.network.ApiError;
import com.gardavik.util.SessionManager;
import com.gardavik.venue.Diesel;
import com.gardavik.venue.DieselStock;

import java.util.List;

/**
 * The diesel screen's data, kept on the device: the stock, the open requisitions (daily and
 * tanker), and how many slips issued or rejected here wait to be synced. Loading from the server
 * refreshes the stored stock and adds new requisitions; a failure comes as an ApiError.
 */
public class DieselsViewModel extends ViewModel {
    private final DieselRepository repository = DieselRepository.getInstance();
    private final StockDao stockDao = SessionManager.getDatabase().getStockDao();
    private final MediatorLiveData<List<DieselStock>> stock = new MediatorLiveData<>();
    private final LiveData<Integer> pendingCount =
            Transformations.distinctUntilChanged(SessionManager.getDatabase().getIssueSlipDao().countUnsyncedSlips());
    private final MutableLiveData<Integer> requisitionCount = new MutableLiveData<>();
    private final MutableLiveData<ApiError> error = new MutableLiveData<>();
    private final MutableLiveData<DieselSlip> selectedSlip = new MutableLiveData<>();

    public DieselsViewModel() {
        stock.addSource(stockDao.getStock(), stock::setValue);
    }

    /** Also tells how many requisitions the server holds open for the site. */
    public void loadStock() {
        repository.loadStock((success, message, answer) -> {
            if (!success) {
                error.setValue(new ApiError(0, message));
                return;
            }
            stockDao.insertStock(StoreRequest.parseList(answer.optJSONObject("data").optJSONArray("stock"), DieselStock.class));
            requisitionCount.setValue(answer.optJSONObject("data").optInt("requisition_count"));
        });
    }

    /** Shows the stock held on the device again. */
    public void reloadStock() {
        stock.setValue(stockDao.getStockList());
    }

    public void loadRequisitions() {
        repository.loadRequisitions((success, message, answer) -> {
            if (success)
                SessionManager.getDatabase().getIssueSlipDao().insertRequisitions(
                        StoreRequest.parseList(answer.optJSONArray("data"), Diesel.class));
            else
                error.setValue(new ApiError(0, message));
        });
    }

    /** The server's answer shows as a message. */
    public void syncSlips() {
        DailySyncManager.getInstance().syncNow((success, message, answer) -> {
            if (success)
                selectedSlip.setValue(new DieselSlip("Diesel slips", message));
            else
                error.setValue(new ApiError(0, message));
        });
    }

    public LiveData<List<Diesel>> getRequisitions(boolean tanker) {
        return SessionManager.getDatabase().getIssueSlipDao().getRequisitions(tanker);
    }

    public LiveData<List<DieselStock>> getStockLiveData() {
        return stock;
    }

    public LiveData<Integer> getPendingCountLiveData() {
        return pendingCount;
    }

    public LiveData<Integer> getRequisitionCountLiveData() {
        return requisitionCount;
    }

    public LiveData<ApiError> getErrorLiveData() {
        return error;
    }

    public LiveData<DieselSlip> getSelectedSlip() {
        return selectedSlip;
    }
}
