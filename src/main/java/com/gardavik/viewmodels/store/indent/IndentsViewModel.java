package com.gardavik.viewmodels.store.indent;

import androidx.annotation.NonNull;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModel;
import androidx.lifecycle.ViewModelProvider;

import com.gardavik.models.DieselSlip;
import com.gardavik.models.FilterParams;
import com.gardavik.models.store.indent.IndentEntity;
import com.gardavik.models.store.indent.IndentSummary;
import com.gardavik.network.ApiClient;
import com.gardavik.network.ApiError;
import com.gardavik.repository.store.indent.IndentRepository;
import com.gardavik.viewmodels.RecordsViewModel;

import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * The open (0) and closed (1) indent lists, each holding the pages loaded so far, and the indent
 * opened from either. A failed list load goes to its tab as an ApiError; an indent that could not
 * be opened, as a message.
 */
public class IndentsViewModel extends RecordsViewModel {
    private final IndentRepository repository;
    private final List<MutableLiveData<List<IndentSummary>>> lists = new ArrayList<>();
    private final List<MutableLiveData<IndentEntity>> details = new ArrayList<>();
    private final MutableLiveData<DieselSlip> dialogMessage = new MutableLiveData<>();

    public static class IndentsViewModelFactory implements ViewModelProvider.Factory {
        private final IndentRepository repository;

        public IndentsViewModelFactory(IndentRepository repository) {
            this.repository = repository;
        }

        @NonNull
        @Override
        @SuppressWarnings("unchecked")
        public <T extends ViewModel> T create(@NonNull Class<T> modelClass) {
            return (T) new IndentsViewModel(repository);
        }
    }

    public IndentsViewModel(IndentRepository repository) {
        this.repository = repository;
        for (int type = 0; type < 2; type++) {
            lists.add(new MutableLiveData<>());
            details.add(new MutableLiveData<>());
        }
    }

    /**
     * Loads from the offset the params name: 0 for the list again, else the index of the last
     * indent the list holds.
     */
    public void setFilterParams(FilterParams params) {
        fetchList(ApiClient.DEFAULT_URL, storeQuery("GET_INDENT_LIST", params), IndentSummary.class, params.getPage() > 0,
                lists.get(params.getType()), params.getType());
    }

    public void refresh(FilterParams params) {
        JSONObject query = storeQuery("GET_INDENT_LIST", params);
        query.remove("page");
        fetchList(ApiClient.DEFAULT_URL, query, IndentSummary.class, false, lists.get(params.getType()), params.getType());
    }

    /** open: from the open list; a failure emits null there. */
    public void loadIndentDetails(int id, boolean open) {
        repository.loadIndent(id, open, (indent, message) -> {
            if (indent == null)
                dialogMessage.setValue(new DieselSlip("Indent", message));
            details.get(open ? 0 : 1).setValue(indent);
        });
    }

    public LiveData<List<IndentSummary>> getIndentList() {
        return lists.get(0);
    }

    public LiveData<List<IndentSummary>> getArchivedIndentList() {
        return lists.get(1);
    }

    public LiveData<List<IndentSummary>> getOpenIndents() {
        return getIndentList();
    }

    public LiveData<List<IndentSummary>> getClosedIndents() {
        return getArchivedIndentList();
    }

    public LiveData<IndentEntity> getIndentDetails() {
        return details.get(0);
    }

    public LiveData<IndentEntity> getArchivedIndentDetails() {
        return details.get(1);
    }

    public LiveData<ApiError> getEvents() {
        return getError();
    }

    public LiveData<DieselSlip> getDialogMessage() {
        return dialogMessage;
    }
}
