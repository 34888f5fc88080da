package com.gardavik.adapters.od2;

import com.gardavik.models.AttachedFile;
import com.gardavik.models.reimbursement.BillModel;

import kotlin.Unit;

import java.util.ArrayList;

/**
 * The bill rows of an OD expense for its approver: files, the approve amount and tick of each
 * bill, and a button to attach files to a bill.
 */
public final class BillAdapter extends com.gardavik.adapters2.BillAdapter {

    public interface BillListener {
        void onViewFiles(ArrayList<AttachedFile> files);

        void onApproveAmountChanged(double total);

        void onUploadFile(BillModel bill, int position);
    }

    public BillAdapter(ArrayList<BillModel> bills, BillListener listener) {
        super(2, true, true, bills, (bill, position) -> Unit.INSTANCE, position -> Unit.INSTANCE, files -> {
            listener.onViewFiles(files);
            return Unit.INSTANCE;
        }, new BillChangeListener() {
            @Override
            public void onBillChanged(BillModel bill, int position) {
                listener.onUploadFile(bill, position);
            }

            @Override
            public void onTotalChanged(double total) {
                listener.onApproveAmountChanged(total);
            }
        });
    }
}
