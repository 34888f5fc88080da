package com.gardavik.attendance2.pnm.store;

import com.gardavik.models.pnm.PnmItem;

/** The plant or machine whose state is being changed. */
public final class SelectionStore {
    private static final SelectionStore INSTANCE = new SelectionStore();
    private PnmItem selectedItem;

    public static SelectionStore getInstance() {
        return INSTANCE;
    }

    public PnmItem getSelectedItem() {
        return selectedItem;
    }

    public void setSelectedItem(PnmItem selectedItem) {
        this.selectedItem = selectedItem;
    }
}
