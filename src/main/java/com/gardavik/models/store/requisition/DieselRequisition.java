package com.gardavik.models.store.requisition;

import com.gardavik.models.store.requisition.items.AssetItem;

public class DieselRequisition extends RequisitionForm {
    private AssetItem asset;

    public void setAsset(AssetItem asset) {
        this.asset = asset;
    }
}
