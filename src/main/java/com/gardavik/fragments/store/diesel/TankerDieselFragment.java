package com.gardavik.fragments.store.diesel;

/**
 * The requisitions of diesel tankers.
 */
public class TankerDieselFragment extends DieselListFragment {
    public TankerDieselFragment() {
        super(true);
    }
}
