/*
 * Builds a material requisition around a single MaterialItem. The find button sends search code 7
 * to the shared RequisitionHost and opens the search, while the add button opens an
 * ItemSearchDialog. A material comes back either through the host's created-material LiveData or
 * through this fragment's SearchViewModel material result, and the two wrappers set isNewSelection
 * before passing it to onMaterialSelected. That method tells the host whether the item already
 * existed, fills the name, product code, maker and specification fields, and takes the unit from
 * the material. Submission copies quantity, remarks and attachments onto the HeaderRequisition
 * model and delivers the buffer with code 161.
 */
package com.gardavik.fragments.requisition;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.lifecycle.ViewModelProviders;

import com.google.android.material.button.MaterialButton;
import com.gardavik.cleardekho.R;
import com.gardavik.data.store.requisition.RequisitionHost;
import com.gardavik.models.ContentItem;
import com.gardavik.models.store.requisition.HeaderRequisition;
import com.gardavik.models.store.requisition.items.ItemSelection;
import com.gardavik.models.store.requisition.items.MaterialItem;
import com.gardavik.models.store.requisition.items.SearchResult;
import com.gardavik.models.store.requisition.items.ValidationError;
import com.gardavik.util.ViewUtils;
import com.gardavik.viewmodels.store.requisition.SearchViewModel;

public class MaterialRequisitionFragment extends BaseFragment {

    public static final String TAG = MaterialRequisitionFragment.class.getCanonicalName();
    private SearchViewModel viewModel;

    private ContentItem<HeaderRequisition> materialBuffer;
    private HeaderRequisition materialModel;

    private TextView materialNameView, productCodeView, makerView, specificationsView;
    private MaterialButton addMaterialButton, findMaterialButton;

    /**
     * Written by each wrapper immediately before onMaterialSelected reads it. True means the
     * material came from the created stream.
     */
    private boolean isNewSelection;
    private void onMaterialCreated(MaterialItem result) {
        isNewSelection = true;
        onMaterialSelected(result);
    }

    private void onMaterialFound(MaterialItem result) {
        isNewSelection = false;
        onMaterialSelected(result);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        materialBuffer = new ContentItem<>(32);
        materialModel = new HeaderRequisition();

        // Scoped to this fragment. Search type 7, set in observeData, matches the code the find
        // button sends to the host.
        viewModel = ViewModelProviders.of(this).get(SearchViewModel.class);
        return inflater.inflate(R.layout.fragment_requisition_create_hea, container, false);
    }

    @Override
    public void initViews(View view) {
        super.initViews(view);

        materialNameView = view.findViewById(R.id.tv_material_name);
        productCodeView = view.findViewById(R.id.tv_product_code);
        makerView = view.findViewById(R.id.tv_maker);
        specificationsView = view.findViewById(R.id.tv_specifications);

        addMaterialButton = view.findViewById(R.id.btn_add_material);
        findMaterialButton = view.findViewById(R.id.btn_find_material);

    }

    @Override
    public void setupListeners(View view) {
        super.setupListeners(view);

        addMaterialButton.setOnClickListener(this);
        findMaterialButton.setOnClickListener(this);
    }

    @Override
    public void observeData(View view) {
        super.observeData(view);

        getRequisitionHost().getCreatedMaterial().observe(this, this::onMaterialCreated);

        viewModel.setSearchType(7);
        viewModel.getMaterialResult().observe(this, this::onMaterialFound);
    }

    @Override
    public void submitRequisition() {
        if (!validateInputs()) return;
        // The default validation error is applied when none was chosen, so the base fragment and
        // the model agree before delivery.
        if (!materialModel.hasValidationError()) setValidationError(ValidationError.getDefault());

        materialModel.setQuantity(getQuantity());
        materialModel.setRemarks(getRemarks());

        materialBuffer.setAttachments(getAttachments());
        materialBuffer.setContent(materialModel);

        deliverResult(161, materialBuffer);
    }

    @Override
    public void applySelection(ItemSelection userInfo) {
        super.applySelection(userInfo);
        materialModel.setSelection(getSelectionIndex(), userInfo);
    }

    @Override
    public void setValidationError(ValidationError error) {
        super.setValidationError(error);
        materialModel.setValidationError(error);
    }

    @Override
    public void onClick(View v) {
        RequisitionHost requisitionHost;
        int searchCode, id = v.getId();

        // Add returns early without touching the host's search code.
        if (id == R.id.btn_add_material) {
            openAddDialog();
            return;
        } else if (id == R.id.btn_find_material) {
            searchCode = 7;
            requisitionHost = getRequisitionHost();
        } else {
            super.onClick(v);
            return;
        }

        requisitionHost.setSearchCode(searchCode);
        openSearch();
    }

    @Override
    public void setAddButtonVisible(boolean savingData) {
        // Shows the add button only while the passed flag is true.
        ViewUtils.setVisible(savingData, addMaterialButton);
    }

    public void onMaterialSelected(SearchResult item) {
        MaterialItem material = (MaterialItem) item;
        // A created material is reported to the host as not existing, and a found one as existing.
        getRequisitionHost().setExistingItem(!isNewSelection);
        materialModel.setMaterial(material);
        showDetailsSection();
        // These fields are set directly, without the "-" fallback used by the diesel and lubricant
        // fragments.
        materialNameView.setText(material.getName());
        productCodeView.setText(material.getProductCode());
        makerView.setText(material.getMaker());
        specificationsView.setText(material.getSpecifications());

        // The unit comes from the material itself, unlike the fixed units in the diesel and
        // equipment flows.
        setUnit(material.getUnit());
        updateSearchButton(findMaterialButton, true, R.string.change_material);
    }

    public void openAddDialog() {
        // The dialog is shown on the parent fragment manager, with this class's canonical name as
        // its tag.
        new ItemSearchDialog().show(getParentFragmentManager(), TAG);
    }

}
