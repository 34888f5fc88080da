package com.gardavik.viewmodels.store.requisition;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModel;

import com.gardavik.models.store.requisition.items.LubricantItem;
import com.gardavik.models.store.requisition.items.MaterialItem;
import com.gardavik.models.store.requisition.items.SearchResult;

/**
 * A requisition form's own search: the search code it answers (7 materials, 16 lubricants) and
 * the item picked from it.
 */
public class SearchViewModel extends ViewModel {
    private int searchType;
    private final MutableLiveData<MaterialItem> materialResult = new MutableLiveData<>();
    private final MutableLiveData<LubricantItem> lubricantResult = new MutableLiveData<>();

    public int getSearchType() {
        return searchType;
    }

    public void setSearchType(int searchType) {
        this.searchType = searchType;
    }

    public LiveData<MaterialItem> getMaterialResult() {
        return materialResult;
    }

    public LiveData<LubricantItem> getLubricantResult() {
        return lubricantResult;
    }

    public void setResult(SearchResult item) {
        if (item instanceof MaterialItem)
            materialResult.setValue((MaterialItem) item);
        else if (item instanceof LubricantItem)
            lubricantResult.setValue((LubricantItem) item);
    }
}
