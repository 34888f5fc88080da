package com.gardavik.data.store.requisition;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModel;

import com.android.volley.VolleyError;
import com.gardavik.model.common.DepartmentItem;
import com.gardavik.models.AttachedFile;
import com.gardavik.models.ContentItem;
import com.gardavik.models.store.requisition.items.AssetItem;
import com.gardavik.models.store.requisition.items.CategoryItem;
import com.gardavik.models.store.requisition.items.EquipmentItem;
import com.gardavik.models.store.requisition.items.LubricantItem;
import com.gardavik.models.store.requisition.items.MaterialItem;
import com.gardavik.models.store.requisition.items.PartItem;
import com.gardavik.models.store.requisition.items.SearchResult;
import com.gardavik.network.ApiClient;
import com.gardavik.util.SessionManager;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Consumer;

/**
 * What the new-requisition screen and its form share: the department, the item searches (search
 * code 5 equipment, 6 parts, 7 materials, 8 and 10 categories, 9 assets, 16 lubricants) and their
 * picks, items created on the form, the attachments, and the requisition the form hands over.
 */
public class RequisitionHost extends ViewModel {
    private final MutableLiveData<AssetItem> selectedAsset = new MutableLiveData<>();
    private final MutableLiveData<CategoryItem> selectedCategory = new MutableLiveData<>();
    private final MutableLiveData<EquipmentItem> selectedEquipment = new MutableLiveData<>();
    private final MutableLiveData<PartItem> selectedPart = new MutableLiveData<>();
    private final MutableLiveData<LubricantItem> createdLubricant = new MutableLiveData<>();
    private final MutableLiveData<MaterialItem> createdMaterial = new MutableLiveData<>();
    private final MutableLiveData<ContentItem<?>> requisition = new MutableLiveData<>();
    private List<AttachedFile> attachments = new ArrayList<>();
    private DepartmentItem department;
    private int searchCode;
    private boolean nonMechanical, existingItem, searchPending;

    public DepartmentItem getDepartment() {
        return department;
    }

    public void setDepartment(DepartmentItem department) {
        this.department = department;
    }

    public List<AttachedFile> getAttachments() {
        return attachments;
    }

    /** The screen's attachment list, kept across a recreation of the screen. */
    public void setAttachments(List<AttachedFile> attachments) {
        this.attachments = attachments;
    }

    public LiveData<AssetItem> getSelectedAsset() {
        return selectedAsset;
    }

    public LiveData<CategoryItem> getSelectedCategory() {
        return selectedCategory;
    }

    public LiveData<CategoryItem> getCategorySelection() {
        return getSelectedCategory();
    }

    public LiveData<EquipmentItem> getSelectedEquipment() {
        return selectedEquipment;
    }

    public LiveData<EquipmentItem> getEquipmentSelection() {
        return getSelectedEquipment();
    }

    public LiveData<PartItem> getSelectedPart() {
        return selectedPart;
    }

    public LiveData<PartItem> getPartSelection() {
        return getSelectedPart();
    }

    public LiveData<LubricantItem> getCreatedLubricant() {
        return createdLubricant;
    }

    public void createLubricant(LubricantItem lubricant) {
        createdLubricant.setValue(lubricant);
    }

    public LiveData<MaterialItem> getCreatedMaterial() {
        return createdMaterial;
    }

    public void createMaterial(MaterialItem material) {
        createdMaterial.setValue(material);
    }

    public int getSearchCode() {
        return searchCode;
    }

    public void setSearchCode(int searchCode) {
        this.searchCode = searchCode;
    }

    public void setSearchType(int searchCode) {
        setSearchCode(searchCode);
    }

    public boolean isSearchPending() {
        return searchPending;
    }

    public void setSearchPending(boolean searchPending) {
        this.searchPending = searchPending;
    }

    public boolean isNonMechanical() {
        return nonMechanical;
    }

    public void setNonMechanical(boolean nonMechanical) {
        this.nonMechanical = nonMechanical;
    }

    public boolean isExistingItem() {
        return existingItem;
    }

    public void setExistingItem(boolean existingItem) {
        this.existingItem = existingItem;
    }

    private Class<? extends SearchResult> resultType() {
        switch (searchCode) {
            case 5:
                return EquipmentItem.class;
            case 6:
                return PartItem.class;
            case 7:
                return MaterialItem.class;
            case 9:
                return AssetItem.class;
            case 16:
                return LubricantItem.class;
            default:
                return CategoryItem.class;
        }
    }

    /** Looks up the items of the current search code; the callback gets null when that fails. */
    public void search(Consumer<List<SearchResult>> callback) {
        JSONObject body = new JSONObject();
        try {
            body.put("REQUEST_TYPE_SENT", "SEARCH_REQUISITION_ITEMS")
                    .put("search_code", searchCode)
                    .put("department_id", department.getId());
        } catch (JSONException ignored) {
        }
        Class<? extends SearchResult> type = resultType();
        SessionManager.getApiClient().postDefault(body, new ApiClient.ResponseListener() {
            @Override
            public void onResponse(JSONObject response) {
                callback.accept(response.optInt("status") != 200 ? null : new Gson().fromJson(
                        response.optJSONArray("data").toString(), TypeToken.getParameterized(List.class, type).getType()));
            }

            @Override
            public void onError(VolleyError error) {
                callback.accept(null);
            }
        }, false);
    }

    /** Takes the item picked from a search that the form's own search does not answer. */
    public void select(SearchResult item) {
        if (item instanceof AssetItem)
            selectedAsset.setValue((AssetItem) item);
        else if (item instanceof EquipmentItem)
            selectedEquipment.setValue((EquipmentItem) item);
        else if (item instanceof PartItem)
            selectedPart.setValue((PartItem) item);
        else if (item instanceof CategoryItem)
            selectedCategory.setValue((CategoryItem) item);
    }

    /** The requisition a form handed over; null once the screen took it. */
    public MutableLiveData<ContentItem<?>> getRequisition() {
        return requisition;
    }
}
