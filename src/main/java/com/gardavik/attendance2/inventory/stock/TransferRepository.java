package com.gardavik.attendance2.inventory.stock;

import com.gardavik.models.inventory.stock.Transfer;

/** The transfer last opened from its list. */
public final class TransferRepository {
    private static final TransferRepository INSTANCE = new TransferRepository();
    private Transfer transfer;

    public static TransferRepository getInstance() {
        return INSTANCE;
    }

    public void update(Transfer transfer) {
        this.transfer = transfer;
    }

    public void setTransfer(Transfer transfer) {
        update(transfer);
    }
}
