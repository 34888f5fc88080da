/*
 * Builds a diesel requisition for one piece of equipment. The find button sets search code 9 on
 * the shared RequisitionHost and opens the search, and the asset picked there comes back through
 * the host's selected-asset LiveData into onEquipmentSelected. That callback stores the asset on
 * the DieselRequisition model, fills the registration, asset code and last reading fields, and
 * sets the unit to litres. On submit, the quantity, remarks and attachments gathered by
 * BaseFragment are copied onto the model, which is wrapped in a ContentItem and passed to
 * deliverResult with code 161.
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
import com.gardavik.models.store.requisition.DieselRequisition;
import com.gardavik.models.store.requisition.items.AssetItem;
import com.gardavik.models.store.requisition.items.ItemSelection;
import com.gardavik.models.store.requisition.items.SearchResult;
import com.gardavik.models.store.requisition.items.ValidationError;
import com.gardavik.util.StringUtils;

public class DieselRequisitionFragment extends BaseFragment {

    private ContentItem<DieselRequisition> itemBuffer;
    private DieselRequisition dieselModel;

    private TextView regNumberView, assetCodeView, lastReadingView;
    private MaterialButton findEquipmentButton;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The buffer and model are created again with each view, so a recreated view starts an
        // empty requisition instead of keeping the earlier selections.
        itemBuffer = new ContentItem<>(32);
        dieselModel = new DieselRequisition();

        return inflater.inflate(R.layout.fragment_requisition_create_diesel, container, false);
    }

    @Override
    public void initViews(View view) {
        super.initViews(view);

        regNumberView = view.findViewById(R.id.tv_reg_number);
        assetCodeView = view.findViewById(R.id.tv_pnm_asset_code);
        lastReadingView = view.findViewById(R.id.tv_last_reading);

        findEquipmentButton = view.findViewById(R.id.btn_find_equipment);
    }

    @Override
    public void setupListeners(View view) {
        super.setupListeners(view);
        findEquipmentButton.setOnClickListener(this);
    }

    @Override
    public void observeData(View view) {
        super.observeData(view);

        getRequisitionHost().getSelectedAsset().observe(this, this::onEquipmentSelected);
    }

    @Override
    public void submitRequisition() {
        // Submission stops when validation fails. When no validation error was chosen, the default
        // one is applied through the override below, so both the base fragment and the model hold
        // it before delivery.
        if (!validateInputs()) return;
        if (!dieselModel.hasValidationError()) setValidationError(ValidationError.getDefault());

        dieselModel.setQuantity(getQuantity());
        dieselModel.setRemarks(getRemarks());

        itemBuffer.setAttachments(getAttachments());
        itemBuffer.setContent(dieselModel);

        deliverResult(161, itemBuffer);
    }

    @Override
    public void applySelection(ItemSelection userInfo) {
        super.applySelection(userInfo);
        // Mirrors the selection the base fragment just applied into the model, at the index the
        // base fragment reports, so the two stay in step.
        dieselModel.setSelection(getSelectionIndex(), userInfo);
    }

    @Override
    public void setValidationError(ValidationError error) {
        super.setValidationError(error);
        dieselModel.setValidationError(error);
    }

    @Override
    public void onClick(View v) {
        RequisitionHost requisitionHost;
        int searchCode;

        if (v.getId() == R.id.btn_find_equipment) {
            searchCode = 9;
            requisitionHost = getRequisitionHost();
        } else {
            super.onClick(v);
            return;
        }

        requisitionHost.setSearchCode(searchCode);
        openSearch();
    }

    public void onEquipmentSelected(SearchResult item) {
        // In this class only the selected-asset observer calls this, which is what the cast relies
        // on. The buffer is marked complete as soon as an asset is set.
        AssetItem equipment = (AssetItem) item;
        itemBuffer.setComplete(true);
        dieselModel.setAsset(equipment);
        showDetailsSection();
        StringUtils.setTextOrDefault(regNumberView, equipment.getRegNumber(), "-");
        StringUtils.setTextOrDefault(assetCodeView, equipment.getAssetCode(), "-");
        // The last reading is formatted before display. Each field falls back to "-" through
        // setTextOrDefault.
        StringUtils.setTextOrDefault(lastReadingView, StringUtils.format(equipment.getLastReading()), "-");

        setUnit("Ltrs");
        updateSearchButton(findEquipmentButton, true, R.string.change_equipment);
    }
}
