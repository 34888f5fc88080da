/*
 * Builds an equipment requisition by category. The find button sets search code 8 on the shared
 * RequisitionHost and opens the search, and the chosen category arrives through the host's
 * selected-category LiveData. onCategorySelected records it on the EquipmentRequisition model,
 * tells the host the item is not an existing one, shows the name and sets the unit to "No(s)".
 * submitRequisition validates, makes sure a validation error value is set, copies quantity,
 * remarks and attachments into the model and buffer, then delivers the buffer with code 161.
 */
package com.gardavik.fragments.requisition;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.google.android.material.button.MaterialButton;
import com.gardavik.cleardekho.R;
import com.gardavik.data.store.requisition.RequisitionHost;
import com.gardavik.models.ContentItem;
import com.gardavik.models.store.requisition.EquipmentRequisition;
import com.gardavik.models.store.requisition.items.CategoryItem;
import com.gardavik.models.store.requisition.items.ItemSelection;
import com.gardavik.models.store.requisition.items.SearchResult;
import com.gardavik.models.store.requisition.items.ValidationError;

public class EquipmentRequisitionFragment extends BaseFragment {

    private ContentItem<EquipmentRequisition> categoryBuffer;
    private EquipmentRequisition categoryModel;

    private TextView categoryView;
    private MaterialButton findCategoryButton;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        categoryBuffer = new ContentItem<>(32);
        categoryModel = new EquipmentRequisition();

        return inflater.inflate(R.layout.fragment_requisition_create_equipment, container, false);
    }

    @Override
    public void initViews(View view) {
        super.initViews(view);
        categoryView = view.findViewById(R.id.tv_category);
        findCategoryButton = view.findViewById(R.id.btn_find_category);
    }

    @Override
    public void setupListeners(View view) {
        super.setupListeners(view);
        findCategoryButton.setOnClickListener(this);
    }

    @Override
    public void observeData(View view) {
        super.observeData(view);

        getRequisitionHost().getSelectedCategory().observe(this, this::onCategorySelected);
    }

    @Override
    public void submitRequisition() {
        if (!validateInputs()) return;
        // When the user picked no validation error, the default is applied via setValidationError
        // so that the base fragment and the model both receive it.
        if (!categoryModel.hasValidationError()) setValidationError(ValidationError.getDefault());

        categoryModel.setQuantity(getQuantity());
        categoryModel.setRemarks(getRemarks());

        categoryBuffer.setAttachments(getAttachments());
        categoryBuffer.setContent(categoryModel);

        deliverResult(161, categoryBuffer);

    }

    @Override
    public void applySelection(ItemSelection userInfo) {
        super.applySelection(userInfo);
        // Keeps the model's selection at the base fragment's current index equal to what the base
        // fragment just applied.
        categoryModel.setSelection(getSelectionIndex(), userInfo);
    }

    @Override
    public void setValidationError(ValidationError error) {
        super.setValidationError(error);
        categoryModel.setValidationError(error);
    }

    @Override
    public void onClick(View v) {
        RequisitionHost requisitionHost;
        int searchCode;

        if (v.getId() == R.id.btn_find_category) {
            searchCode = 8;
            requisitionHost = getRequisitionHost();
        } else {
            super.onClick(v);
            return;
        }

        requisitionHost.setSearchCode(searchCode);
        openSearch();
    }

    public void onCategorySelected(SearchResult item) {
        CategoryItem category = (CategoryItem) item;
        // A category is always reported as a new item. The material and lubricant flows instead
        // decide this by which stream delivered the item.
        getRequisitionHost().setExistingItem(false);
        categoryModel.setCategory(category);
        showDetailsSection();
        // The name is set directly, with no "-" fallback.
        categoryView.setText(category.getName());
        setUnit("No(s)");
        updateSearchButton(findCategoryButton, true, R.string.change_category);
    }

}
