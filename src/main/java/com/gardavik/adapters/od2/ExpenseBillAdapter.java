package com.gardavik.adapters.od2;

import com.gardavik.adapters2.BillAdapter;
import com.gardavik.models.AttachedFile;
import com.gardavik.models.reimbursement.BillModel;

import kotlin.Unit;

import java.util.ArrayList;

/**
 * The bill rows of the user's own OD expense: files and an edit button per bill.
 */
public final class ExpenseBillAdapter extends BillAdapter {

    public interface BillActionListener {
        void onViewFiles(ArrayList<AttachedFile> files);

        void onEditBill(int position, BillModel bill);
    }

    public ExpenseBillAdapter(ArrayList<BillModel> bills, BillActionListener listener) {
        super(1, false, false, bills, (bill, position) -> {
            listener.onEditBill(position, bill);
            return Unit.INSTANCE;
        }, position -> Unit.INSTANCE, files -> {
            listener.onViewFiles(files);
            return Unit.INSTANCE;
        }, new BillChangeListener() {
            @Override
            public void onBillChanged(BillModel bill, int position) {
            }

            @Override
            public void onTotalChanged(double total) {
            }
        });
    }
}
