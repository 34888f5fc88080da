/*
 * Drives the form that builds one requisition entry: a non-mechanical checkbox, category,
 * equipment and part pickers, and labels showing what was picked. Each find button stores a search
 * type on the requisition host and opens the search, and the host's three selection LiveData feed
 * the chosen item back into showSelection, which writes it into the entry and its labels. The
 * entry and its ContentItem wrapper are created in onCreateView, before any other callback runs,
 * so every method here shares those two objects. submit validates, fills in owner, quantity and
 * description, and posts the wrapper.
 */
package com.gardavik.fragments.requisition;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;

import com.google.android.material.button.MaterialButton;
import com.gardavik.cleardekho.R;
import com.gardavik.models.ContentItem;
import com.gardavik.models.store.requisition.RequisitionEntry;
import com.gardavik.models.store.requisition.items.CategoryItem;
import com.gardavik.models.store.requisition.items.EquipmentItem;
import com.gardavik.models.store.requisition.items.ItemSelection;
import com.gardavik.models.store.requisition.items.PartItem;
import com.gardavik.models.store.requisition.items.SearchResult;
import com.gardavik.models.store.requisition.items.ValidationError;
import com.gardavik.util.StringUtils;
import com.gardavik.util.ViewUtils;

public class RequisitionCreateFragment extends BaseFragment implements CompoundButton.OnCheckedChangeListener {
    private CheckBox cbNonMechanical;

    private TextView tvCategory;
    private TextView tvEquipment;
    private TextView tvSpecifications;
    private TextView tvPart;
    private TextView tvDescriptions;

    private MaterialButton btnFindCategory;
    private MaterialButton btnFindEquipment;
    private MaterialButton btnFindPart;

    /**
     * Accumulates every selection, owner and item for this view; it is replaced in onCreateView,
     * so a recreated view starts from an empty entry.
     */
    private RequisitionEntry requisition;

    /**
     * Wrapper that submit hands on, with its title and data set just before posting.
     */
    private ContentItem<RequisitionEntry> requisitionList;

    @Override
    public void initViews(View view) {
        super.initViews(view);

        cbNonMechanical = (CheckBox) view.findViewById(R.id.cb_non_mechanical);

        tvCategory = (TextView) view.findViewById(R.id.tv_category);
        tvEquipment = (TextView) view.findViewById(R.id.tv_equipment);
        tvSpecifications = (TextView) view.findViewById(R.id.tv_specifications);
        tvPart = (TextView) view.findViewById(R.id.tv_part);
        tvDescriptions = (TextView) view.findViewById(R.id.tv_descriptions);
        btnFindCategory = (MaterialButton) view.findViewById(R.id.btn_find_category);
        btnFindEquipment = (MaterialButton) view.findViewById(R.id.btn_find_equipment);
        btnFindPart = (MaterialButton) view.findViewById(R.id.btn_find_part);
    }

    @Override
    public void setListeners(View view) {
        super.setListeners(view);

        cbNonMechanical.setOnCheckedChangeListener(this);

        btnFindCategory.setOnClickListener(this);
        btnFindEquipment.setOnClickListener(this);
        btnFindPart.setOnClickListener(this);
    }

    @Override
    public void observeData(View view) {
        super.observeData(view);
        // All three sources go to the same showSelection, which tells them apart by the runtime
        // type of the result.
        getRequisitionHost().getCategorySelection().observe(this, this::showSelection);
        getRequisitionHost().getEquipmentSelection().observe(this, this::showSelection);
        getRequisitionHost().getPartSelection().observe(this, this::showSelection);
    }

    @Override
    public void updateCheckState(boolean enabled) {
        cbNonMechanical.setEnabled(enabled);
        // The checked state comes from the host. setChecked fires onCheckedChanged, which updates
        // row visibility and, because setEnabled ran first, writes the value back to the host only
        // when the box is enabled.
        cbNonMechanical.setChecked(getRequisitionHost().isNonMechanical());
    }

    @Override
    public void submit() {
        // A failed validation leaves the entry and wrapper untouched and posts nothing.
        if (!validateInput()) {
            return;
        }

        // A default owner is set only when none was chosen; going through setOwner updates both
        // the base class and the entry.
        if (!requisition.hasOwner()) {
            setOwner(ValidationError.getDefault());
        }

        requisition.setQuantity(getQuantity());
        requisition.setDescription(getDescription());

        requisitionList.setTitle(getContentTitle());
        requisitionList.setData(requisition);

        // The wrapper is posted only after its title and data are set from the finished entry.
        submitContent(161, requisitionList);
    }

    @Override
    public void updateRequisitionItem(ItemSelection itemType) {
        super.updateRequisitionItem(itemType);
        // The base class is updated first, then the entry stores the item under getItemKey().
        requisition.putItem(getItemKey(), itemType);
    }

    @Override
    public void setOwner(ValidationError owner) {
        super.setOwner(owner);
        requisition.setOwner(owner);
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        switch (buttonView.getId()) {
            case R.id.cb_non_mechanical:
                // Checking the box hides the category and equipment rows, and unchecking shows
                // them again.
                ViewUtils.setVisible(
                        !isChecked,

                        getView().findViewById(R.id.ll_category),
                        getView().findViewById(R.id.ll_equipment)
                );

                // Only a user-enabled box writes to the host, so the programmatic setChecked in
                // updateCheckState on a disabled box does not change the host flag.
                if (buttonView.isEnabled()) {
                    getRequisitionHost().setNonMechanical(isChecked);
                }

                break;
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_find_category:
                // The search type is stored on the host before openSearch, so the search knows
                // which kind of item to return.
                getRequisitionHost().setSearchType(10);
                openSearch();
                break;
            case R.id.btn_find_equipment:
                getRequisitionHost().setSearchType(5);
                openSearch();
                break;
            case R.id.btn_find_part:
                getRequisitionHost().setSearchType(6);
                openSearch();
                break;
            default:
                super.onClick(v);
        }
    }

    /**
     ** show new selection
     **/
    public void showSelection(SearchResult searchResult) {
        MaterialButton materialButton;
        int textId;

        // Each branch records the item in the entry, fills its labels (showing "-" for null
        // values) and picks the find button and its "change" text; a result of any other type
        // returns before the button is touched.
        if (searchResult instanceof PartItem) {
            PartItem partItem = (PartItem) searchResult;

            showQuantityInput();
            requisition.setPart(partItem);

            // A null name reaches setTextOrDefault as null, so the default is shown.
            StringUtils.setTextOrDefault(tvPart, partItem.getName() == null ? null : String.valueOf(partItem.getName()), "-");
            StringUtils.setTextOrDefault(tvDescriptions, partItem.getDescription() == null ? null : String.valueOf(partItem.getDescription()), "-");
            setQuantityUnit("No(s)");

            // Picking a part clears the host's pending-search flag and re-sends the checkbox state
            // to the host when the box is enabled.
            getRequisitionHost().setSearchPending(false);

            if (cbNonMechanical.isEnabled()) {
                getRequisitionHost().setNonMechanical(cbNonMechanical.isChecked());
            }

            materialButton = btnFindPart;
            textId = R.string.change_part;
        } else if (searchResult instanceof EquipmentItem) {
            EquipmentItem equipmentItem = (EquipmentItem) searchResult;

            requisition.setEquipment(equipmentItem);

            StringUtils.setTextOrDefault(tvEquipment, equipmentItem.getName() == null ? null : String.valueOf(equipmentItem.getName()), "-");
            StringUtils.setTextOrDefault(tvSpecifications, equipmentItem.getSpecifications() == null ? null : String.valueOf(equipmentItem.getSpecifications()), "-");

            materialButton = btnFindEquipment;
            textId = R.string.change_equipment;
        } else if (searchResult instanceof CategoryItem) {
            CategoryItem categoryItem = (CategoryItem) searchResult;

            requisition.setCategory(categoryItem);

            StringUtils.setTextOrDefault(tvCategory, categoryItem.getName() == null ? null : String.valueOf(categoryItem.getName()), "-");

            materialButton = btnFindCategory;
            textId = R.string.change_category;
        } else {
            // do nothing
            return;
        }

        // The button for the kind just picked switches to its "change" label.
        updateFindButton(materialButton, true, textId);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Both objects are built here, before the layout is inflated, so the listeners and
        // observers set up later never see them as null.
        requisitionList = new ContentItem<>(32);
        requisition = new RequisitionEntry();

        return inflater.inflate(R.layout.fragment_requisition_create_mechanical, container, false);
    }
}
