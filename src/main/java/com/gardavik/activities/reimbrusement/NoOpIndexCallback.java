/*
 * One-argument counterpart of NoOpBillCallback: invoke unboxes the index, calls the empty handle
 * and returns Unit, and its single INSTANCE is passed to BillAdapter.
 */
package com.gardavik.activities.reimbrusement;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Lambda;

final class NoOpIndexCallback extends Lambda<Unit> implements Function1<Integer, Unit> {
    public static final NoOpIndexCallback INSTANCE = new NoOpIndexCallback();

    NoOpIndexCallback() {
        super(1);
    }

    @Override
    public Unit invoke(Integer n) {
        handle(n.intValue());
        return Unit.INSTANCE;
    }

    public final void handle(int n) {
    }
}
