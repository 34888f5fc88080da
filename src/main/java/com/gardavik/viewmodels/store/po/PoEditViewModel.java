package com.gardavik.viewmodels.store.po;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModel;

import com.gardavik.data.store.StoreRequest;
import com.gardavik.data.store.po.PoRepository;
import com.gardavik.data.store.po.PoSessionStore;
import com.gardavik.models.ApiResponse;
import com.gardavik.models.store.po.CustomTax;
import com.gardavik.models.store.po.FreightType;
import com.gardavik.models.store.po.Po;
import com.gardavik.models.store.po.PoMaterial;

import java.util.List;

/**
 * Edits a copy of the purchase order in PoSessionStore: its materials (quantity, price, discount,
 * P&amp;F, GST), extra charges, TCS and freight, keeping the total up to date, then sends the
 * changes. Freight is edited without its GST. Update is enabled once something changed.
 */
public class PoEditViewModel extends ViewModel {
    private final PoRepository repository = new PoRepository();
    private final PoSessionStore state = PoSessionStore.getInstance();
    private final List<PoMaterial> items;
    private final List<CustomTax> customTaxes;
    private double tcsAmount;
    private int freightTypeId;
    private double freightAmount;
    private double freightGst;
    private final MutableLiveData<List<PoMaterial>> itemsData = new MutableLiveData<>();
    private final MutableLiveData<List<CustomTax>> customTaxesData = new MutableLiveData<>();
    private final MutableLiveData<List<FreightType>> freightTypes = new MutableLiveData<>();
    private final MutableLiveData<Double> totalAmount = new MutableLiveData<>();
    private final MutableLiveData<Boolean> updateEnabled = new MutableLiveData<>(false);
    private final MutableLiveData<ApiResponse> updateResult = new MutableLiveData<>();

    public PoEditViewModel() {
        Po po = state.getPo();
        items = StoreRequest.parseList(StoreRequest.toJsonArray(po.getItems()), PoMaterial.class);
        customTaxes = StoreRequest.parseList(StoreRequest.toJsonArray(po.getCustomTaxes()), CustomTax.class);
        Po.Amounts amounts = po.getAmounts();
        tcsAmount = amounts.getTcsAmount();
        freightTypeId = amounts.getTaxTypeId();
        freightGst = amounts.getFreightGst();
        freightAmount = amounts.getFreight() / (freightGst + 100.0) * 100.0;
        itemsData.setValue(items);
        customTaxesData.setValue(customTaxes);
        totalAmount.setValue(amounts.getTotalAmount());
        repository.loadFreightTypes((success, message, answer) -> {
            if (success)
                freightTypes.setValue(StoreRequest.parseList(answer.optJSONArray("data"), FreightType.class));
        });
    }

    public PoSessionStore getPoState() {
        return state;
    }

    private void changed() {
        double total = tcsAmount + freightAmount * (1 + freightGst / 100);
        for (PoMaterial item : items)
            total += item.getAmount();
        for (CustomTax tax : customTaxes)
            total += tax.getSignedValue();
        totalAmount.setValue(total);
        updateEnabled.setValue(true);
    }

    public void setTcsAmount(double amount) {
        tcsAmount = amount;
        changed();
    }

    /** A new freight type starts without freight. */
    public void selectFreightType(FreightType freightType) {
        freightTypeId = freightType.getId();
        freightAmount = 0;
        freightGst = 0;
        changed();
    }

    public void setFreightAmount(double amount) {
        freightAmount = amount;
        changed();
    }

    public void setFreightGst(double gst) {
        freightGst = gst;
        changed();
    }

    public void changeDiscount(int position, double amount) {
        items.get(position).setDiscount(amount);
        changed();
    }

    public void changeGst(int position, double amount) {
        items.get(position).setGst(amount);
        changed();
    }

    public void changePf(int position, double amount) {
        items.get(position).setPf(amount);
        changed();
    }

    public void changePrice(int position, double amount) {
        items.get(position).setPrice(amount);
        changed();
    }

    public void changeQuantity(int position, double amount) {
        items.get(position).setQuantity(amount);
        changed();
    }

    /** The list is handed out again, so the screen's copy gets the new charge. */
    public void addCustomTax(CustomTax tax) {
        customTaxes.add(tax);
        customTaxesData.setValue(customTaxes);
        changed();
    }

    public void removeCustomTax(int position) {
        customTaxes.remove(position);
        changed();
    }

    public void setCustomTaxAmount(int position, double amount) {
        customTaxes.get(position).setValue(amount);
        changed();
    }

    public void updatePo() {
        repository.updatePo(StoreRequest.params("po_id", state.getPo().getId(), "local_purchase", state.getPoType(),
                "items", StoreRequest.toJsonArray(items), "custom_taxes", StoreRequest.toJsonArray(customTaxes),
                "tcs_amount", tcsAmount, "freight_type_id", freightTypeId, "freight_amount", freightAmount,
                "freight_gst", freightGst, "total_amount", totalAmount.getValue()),
                (success, message, answer) -> updateResult.setValue(new ApiResponse(success ? 161 : 165, message)));
    }

    public LiveData<ApiResponse> getUpdateResult() {
        return updateResult;
    }

    public LiveData<Boolean> getUpdateEnabled() {
        return updateEnabled;
    }

    public LiveData<List<PoMaterial>> getItems() {
        return itemsData;
    }

    public LiveData<List<CustomTax>> getCustomTaxes() {
        return customTaxesData;
    }

    public LiveData<List<FreightType>> getFreightTypes() {
        return freightTypes;
    }

    public LiveData<Double> getTotalAmount() {
        return totalAmount;
    }
}
