package com.gardavik.fragments.store.diesel;

/**
 * The daily requisitions: diesel for vehicles, assets, contractors and employees.
 */
public class DailyDieselFragment extends DieselListFragment {
    public DailyDieselFragment() {
        super(false);
    }
}
