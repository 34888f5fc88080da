package com.gardavik.fragments.requisition;

import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.lifecycle.ViewModelProviders;

import com.gardavik.cleardekho.R;
import com.gardavik.data.store.requisition.RequisitionHost;
import com.gardavik.fragments.search.DeviceFilterFragment;
import com.gardavik.models.AttachedFile;
import com.gardavik.models.ContentItem;
import com.gardavik.models.filter.FilterListModel;
import com.gardavik.models.store.requisition.items.ItemSelection;
import com.gardavik.models.store.requisition.items.SearchResult;
import com.gardavik.models.store.requisition.items.ValidationError;
import com.gardavik.util.CommonUtils;
import com.gardavik.util.DialogUtils;
import com.google.android.material.button.MaterialButton;
import com.gardavik.viewmodels.store.requisition.SearchViewModel;

import java.util.ArrayList;
import java.util.List;

/**
 * Base of the requisition forms. It holds the part every form shares (priority, what the
 * requisition is for, quantity with its unit, remarks), shown once an item has been picked, and
 * runs the item searches. The forms use two vocabularies; the second names (setListeners,
 * submit, setOwner, updateRequisitionItem, ...) pass on to the first.
 */
public abstract class BaseFragment extends com.gardavik.fragments.BaseFragment implements AdapterView.OnItemSelectedListener {
    private View detailsSection;
    private Spinner prioritySpinner, purposeSpinner;
    private EditText quantityInput, remarksInput;
    private TextView unitView;

    @Override
    public void initViews(View view) {
        detailsSection = view.findViewById(R.id.ll_requisition_details);
        prioritySpinner = view.findViewById(R.id.spn_priority);
        purposeSpinner = view.findViewById(R.id.spn_purpose);
        quantityInput = view.findViewById(R.id.et_quantity);
        remarksInput = view.findViewById(R.id.et_remarks);
        unitView = view.findViewById(R.id.tv_unit);
    }

    @Override
    public void setupListeners(View view) {
        setListeners(view);
    }

    public void setListeners(View view) {
        prioritySpinner.setOnItemSelectedListener(this);
        purposeSpinner.setOnItemSelectedListener(this);
    }

    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
        String label = String.valueOf(parent.getItemAtPosition(position));
        if (parent == prioritySpinner)
            setOwner(new ValidationError(position + 1, label));
        else
            updateRequisitionItem(new ItemSelection(label));
    }

    @Override
    public void onNothingSelected(AdapterView<?> parent) {
    }

    public RequisitionHost getRequisitionHost() {
        return ViewModelProviders.of(requireActivity()).get(RequisitionHost.class);
    }

    // Hooks the forms fill in.

    public void submitRequisition() {
    }

    public void setValidationError(ValidationError priority) {
    }

    public void applySelection(ItemSelection purpose) {
    }

    public void setSelectionEnabled(boolean enabled) {
    }

    public void setAddButtonVisible(boolean visible) {
    }

    // The second vocabulary.

    public void submit() {
        submitRequisition();
    }

    public void setOwner(ValidationError priority) {
        setValidationError(priority);
    }

    public void updateRequisitionItem(ItemSelection purpose) {
        applySelection(purpose);
    }

    public void updateCheckState(boolean enabled) {
        setSelectionEnabled(enabled);
    }

    /** An item must have been picked and a quantity given. */
    public boolean validateInputs() {
        if (detailsSection.getVisibility() != View.VISIBLE) {
            DialogUtils.showMessage(getContext(), "Please select an item to continue.");
            return false;
        }
        if (getQuantity() <= 0) {
            quantityInput.setError("Please enter the quantity");
            return false;
        }
        return true;
    }

    public boolean validateInput() {
        return validateInputs();
    }

    public int getSelectionIndex() {
        return purposeSpinner.getSelectedItemPosition();
    }

    public int getItemKey() {
        return getSelectionIndex();
    }

    public double getQuantity() {
        return CommonUtils.parseDoubleSafe(quantityInput.getText().toString());
    }

    public String getRemarks() {
        return remarksInput.getText().toString().trim();
    }

    public String getDescription() {
        return getRemarks();
    }

    public String getContentTitle() {
        return getRequisitionHost().getDepartment().getName();
    }

    public List<AttachedFile> getAttachments() {
        return getRequisitionHost().getAttachments();
    }

    /** Hands the filled requisition to the screen, which submits it. */
    public void deliverResult(int resultCode, ContentItem<?> item) {
        getRequisitionHost().getRequisition().setValue(item);
    }

    public void submitContent(int resultCode, ContentItem<?> item) {
        deliverResult(resultCode, item);
    }

    public void showDetailsSection() {
        detailsSection.setVisibility(View.VISIBLE);
    }

    public void showQuantityInput() {
        showDetailsSection();
    }

    public void setUnit(String unit) {
        unitView.setText(unit);
    }

    public void setQuantityUnit(String unit) {
        setUnit(unit);
    }

    /** Once an item is picked its find button reads "Change ...". */
    public void updateSearchButton(MaterialButton button, boolean picked, int captionRes) {
        if (picked)
            button.setText(captionRes);
    }

    public void updateFindButton(MaterialButton button, boolean picked, int captionRes) {
        updateSearchButton(button, picked, captionRes);
    }

    /**
     * Lists the items of the host's search code in a searchable sheet. The pick goes to the
     * form's own search when it answers that code, else to the host.
     */
    public void openSearch() {
        RequisitionHost host = getRequisitionHost();
        if (host.isSearchPending())
            return;
        host.setSearchPending(true);
        host.search(results -> {
            host.setSearchPending(false);
            if (results == null) {
                DialogUtils.showMessage(getContext(), "Could not load the items. Please try again.");
                return;
            }
            ArrayList<FilterListModel> names = new ArrayList<>();
            for (int i = 0; i < results.size(); i++) {
                FilterListModel name = new FilterListModel();
                name.setId(String.valueOf(i));
                name.setName(results.get(i).getName());
                names.add(name);
            }
            DeviceFilterFragment sheet = new DeviceFilterFragment(getContext(), names, "Select an item");
            sheet.setListener(picked -> onItemPicked(host, results.get(Integer.parseInt(picked.getId()))));
            sheet.show(getParentFragmentManager(), DeviceFilterFragment.Companion.getTag());
        });
    }

    private void onItemPicked(RequisitionHost host, SearchResult item) {
        SearchViewModel search = ViewModelProviders.of(this).get(SearchViewModel.class);
        if (search.getSearchType() == host.getSearchCode())
            search.setResult(item);
        else
            host.select(item);
    }
}
