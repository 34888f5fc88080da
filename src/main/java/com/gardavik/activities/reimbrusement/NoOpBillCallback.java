/*
 * Two-argument callback that ignores its input: invoke unboxes the Integer, calls the empty handle
 * and returns Unit. super(2) gives the arity, and the single INSTANCE is handed to BillAdapter.
 */
package com.gardavik.activities.reimbrusement;

import com.gardavik.models.reimbursement.BillModel;

import kotlin.Unit;
import kotlin.jvm.functions.Function2;
import kotlin.jvm.internal.Lambda;

final class NoOpBillCallback extends Lambda<Unit> implements Function2<BillModel, Integer, Unit> {
    public static final NoOpBillCallback INSTANCE = new NoOpBillCallback();

    NoOpBillCallback() {
        super(2);
    }

    @Override
    public Unit invoke(BillModel billModel, Integer n) {
        handle(billModel, n.intValue());
        return Unit.INSTANCE;
    }

    public final void handle(BillModel billModel, int n) {
    }
}
