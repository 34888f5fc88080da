/*
 * Builds a lubricant requisition that may also name a category, equipment and part. Each find
 * button writes its own search code (10, 5, 6 or 16) to the shared RequisitionHost and opens the
 * search. Results return through host LiveData for category, equipment and part, through the
 * host's created-lubricant stream, or through this fragment's SearchViewModel lubricant result,
 * and all of them end in onItemSelected, which branches on the item's runtime type. The two
 * lubricant entry points set isNewSelection first, so the lubricant branch can tell the host
 * whether the item already existed. A non-mechanical checkbox hides category and equipment and is
 * kept in sync with the host.
 */
package com.gardavik.fragments.requisition;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;

import androidx.lifecycle.ViewModelProviders;

import com.google.android.material.button.MaterialButton;
import com.gardavik.cleardekho.R;
import com.gardavik.data.store.requisition.RequisitionHost;
import com.gardavik.models.ContentItem;
import com.gardavik.models.store.requisition.LubricantRequisition;
import com.gardavik.models.store.requisition.items.CategoryItem;
import com.gardavik.models.store.requisition.items.EquipmentItem;
import com.gardavik.models.store.requisition.items.ItemSelection;
import com.gardavik.models.store.requisition.items.LubricantItem;
import com.gardavik.models.store.requisition.items.PartItem;
import com.gardavik.models.store.requisition.items.SearchResult;
import com.gardavik.models.store.requisition.items.ValidationError;
import com.gardavik.util.StringUtils;
import com.gardavik.util.ViewUtils;
import com.gardavik.viewmodels.store.requisition.SearchViewModel;

public class LubricantRequisitionFragment extends BaseFragment implements CompoundButton.OnCheckedChangeListener {

    public static final String TAG = LubricantRequisitionFragment.class.getCanonicalName();
    private SearchViewModel viewModel;

    private ContentItem<LubricantRequisition> lubricantBuffer;
    private LubricantRequisition lubricantModel;

    private TextView categoryView, equipmentView, specificationsView, partView, descriptionsView, lubricantView;
    private MaterialButton findCategoryButton, findEquipmentButton, findPartButton, addLubricantButton, findLubricantButton;
    private CheckBox nonMechanicalCheck;

    /**
     * True only when the last lubricant came from the created stream. It is read only in the
     * LubricantItem branch of onItemSelected, so it must be written before that call.
     */
    private boolean isNewSelection;
    private void onLubricantCreated(LubricantItem result) {
        isNewSelection = true;
        onItemSelected(result);
    }

    private void onLubricantFound(LubricantItem result) {
        isNewSelection = false;
        onItemSelected(result);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        lubricantBuffer = new ContentItem<>(32);

        lubricantModel = new LubricantRequisition();

        // The SearchViewModel is scoped to this fragment rather than the activity, so its
        // lubricant result belongs to this fragment alone.
        viewModel = ViewModelProviders.of(this).get(SearchViewModel.class);
        return inflater.inflate(R.layout.fragment_requisition_create_lubricant, container, false);
    }

    @Override
    public void initViews(View view) {
        super.initViews(view);

        nonMechanicalCheck = view.findViewById(R.id.cb_non_mechanical);

        categoryView = view.findViewById(R.id.tv_category);
        equipmentView = view.findViewById(R.id.tv_equipment);
        specificationsView = view.findViewById(R.id.tv_specifications);
        partView = view.findViewById(R.id.tv_part);
        descriptionsView = view.findViewById(R.id.tv_descriptions);
        lubricantView = view.findViewById(R.id.tv_lubricant);

        findCategoryButton = view.findViewById(R.id.btn_find_category);
        findEquipmentButton = view.findViewById(R.id.btn_find_equipment);
        findPartButton = view.findViewById(R.id.btn_find_part);
        addLubricantButton = view.findViewById(R.id.btn_add_lubricant);
        findLubricantButton = view.findViewById(R.id.btn_find_lubricant);
    }

    @Override
    public void setupListeners(View view) {
        super.setupListeners(view);

        nonMechanicalCheck.setOnCheckedChangeListener(this);

        findCategoryButton.setOnClickListener(this);
        findEquipmentButton.setOnClickListener(this);
        findPartButton.setOnClickListener(this);
        addLubricantButton.setOnClickListener(this);
        findLubricantButton.setOnClickListener(this);

    }

    @Override
    public void observeData(View view) {
        super.observeData(view);

        getRequisitionHost().getSelectedCategory().observe(this, this::onItemSelected);
        getRequisitionHost().getSelectedEquipment().observe(this, this::onItemSelected);
        getRequisitionHost().getSelectedPart().observe(this, this::onItemSelected);
        // Created lubricants come from the host and found ones from the local view model. The two
        // wrapper methods above route both into onItemSelected.
        getRequisitionHost().getCreatedLubricant().observe(this, this::onLubricantCreated);

        // Search type 16 matches the search code that the find-lubricant button sends to the host.
        viewModel.setSearchType(16);
        viewModel.getLubricantResult().observe(this, this::onLubricantFound);
    }

    @Override
    public void setSelectionEnabled(boolean isSelectionEnabled) {
        // Enabled is set before checked because setChecked fires onCheckedChanged, which writes
        // back to the host only while the box is enabled. A disabled box therefore just mirrors
        // the host's value and updates the row visibility.
        nonMechanicalCheck.setEnabled(isSelectionEnabled);
        nonMechanicalCheck.setChecked(getRequisitionHost().isNonMechanical());
    }

    @Override
    public void submitRequisition() {
        if (!validateInputs()) return;
        // The default validation error is applied when none was chosen, so it reaches both the
        // base fragment and the model before delivery.
        if (!lubricantModel.hasValidationError()) setValidationError(ValidationError.getDefault());

        lubricantModel.setQuantity(getQuantity());
        lubricantModel.setRemarks(getRemarks());

        lubricantBuffer.setAttachments(getAttachments());
        lubricantBuffer.setContent(lubricantModel);

        deliverResult(161, lubricantBuffer);

    }

    @Override
    public void applySelection(ItemSelection userInfo) {
        super.applySelection(userInfo);
        lubricantModel.setSelection(getSelectionIndex(), userInfo);
    }

    @Override
    public void setValidationError(ValidationError error) {
        super.setValidationError(error);
        lubricantModel.setValidationError(error);
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        if (buttonView.getId() == R.id.cb_non_mechanical) {
            // Category and equipment only apply to mechanical requisitions
            ViewUtils.setVisible(!isChecked,
                    getView().findViewById(R.id.ll_category),
                    getView().findViewById(R.id.ll_equipment));
            // A disabled box is only mirroring the host, so its changes are not written back.
            if (buttonView.isEnabled()) getRequisitionHost().setNonMechanical(isChecked);
        }
    }

    @Override
    public void onClick(View v) {
        RequisitionHost requisitionHost;
        int searchCode, id = v.getId();

        // Add opens the item dialog and returns early. The find buttons share the path below,
        // which stores the search code and opens the search.
        if (id == R.id.btn_add_lubricant) {
            openAddDialog();
            return;
        } else if (id == R.id.btn_find_category) {
            searchCode = 10;
            requisitionHost = getRequisitionHost();
        } else if (id == R.id.btn_find_equipment) {
            searchCode = 5;
            requisitionHost = getRequisitionHost();
        } else if (id == R.id.btn_find_part) {
            searchCode = 6;
            requisitionHost = getRequisitionHost();
        } else if (id == R.id.btn_find_lubricant) {
            searchCode = 16;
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
        // The add button is visible exactly when the flag passed in is true.
        ViewUtils.setVisible(savingData, addLubricantButton);
    }

    public void onItemSelected(SearchResult item) {
        MaterialButton activeButton;
        int captionRes;

        if (item instanceof LubricantItem) {
            LubricantItem lubricant = (LubricantItem) item;
            // A lubricant from the created stream is reported as not existing, and one from the
            // search result as existing. The non-mechanical state is then pushed to the host again
            // if the box can be edited.
            getRequisitionHost().setExistingItem(!isNewSelection);
            lubricantModel.setLubricant(lubricant);
            showDetailsSection();
            StringUtils.setTextOrDefault(lubricantView, textOf(lubricant.getName()), "-");
            if (nonMechanicalCheck.isEnabled())
                getRequisitionHost().setNonMechanical(nonMechanicalCheck.isChecked());

            activeButton = findLubricantButton;
            captionRes = R.string.change_lubricant;
        } else if (item instanceof PartItem) {
            PartItem part = (PartItem) item;
            lubricantModel.setPart(part);
            StringUtils.setTextOrDefault(partView, textOf(part.getPartName()), "-");
            StringUtils.setTextOrDefault(descriptionsView, textOf(part.getDescription()), "-");

            activeButton = findPartButton;
            captionRes = R.string.change_part;
        } else if (item instanceof EquipmentItem) {
            EquipmentItem equipment = (EquipmentItem) item;
            lubricantModel.setEquipment(equipment);
            StringUtils.setTextOrDefault(equipmentView, textOf(equipment.getName()), "-");
            StringUtils.setTextOrDefault(specificationsView, textOf(equipment.getSpecifications()), "-");

            // Equipment and category selections clear the unit by passing null. Part and lubricant
            // selections leave the unit as it was.
            setUnit(null);
            activeButton = findEquipmentButton;
            captionRes = R.string.change_equipment;
        } else if (item instanceof CategoryItem) {
            CategoryItem category = (CategoryItem) item;
            lubricantModel.setCategory(category);
            StringUtils.setTextOrDefault(categoryView, textOf(category.getName()), "-");

            setUnit(null);
            activeButton = findCategoryButton;
            captionRes = R.string.change_category;
        } else
            return;
        // The button that started the matching search is switched to its "change" caption.
        updateSearchButton(activeButton, true, captionRes);
    }

    public void openAddDialog() {
        new ItemSearchDialog().show(getParentFragmentManager(), TAG);
    }

    private static String textOf(Object value) {
        // Keeps null as null instead of letting String.valueOf turn it into the text "null",
        // leaving the "-" default to setTextOrDefault.
        return value == null ? null : String.valueOf(value);
    }

}
