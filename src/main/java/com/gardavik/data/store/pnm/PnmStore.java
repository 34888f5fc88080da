package com.gardavik.data.store.pnm;

import com.android.volley.VolleyError;
import com.gardavik.model.pnm.PnmStateItem;
import com.gardavik.network.ApiClient;
import com.gardavik.util.SessionManager;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * The active sites of the company, which the store and P&amp;M filters offer; loaded from the
 * ERP and kept for the session.
 */
public final class PnmStore {
    private static final PnmStore INSTANCE = new PnmStore();
    private final List<PnmStateItem> sites = new ArrayList<>();

    public static PnmStore getInstance() {
        return INSTANCE;
    }

    public synchronized List<PnmStateItem> getPnmStates() {
        return new ArrayList<>(sites);
    }

    /** Reloads the sites; onLoaded runs on the main thread afterwards, also when loading failed. */
    public void load(Runnable onLoaded) {
        SessionManager.getApiClient().getRequest("http://erp.example/api/site/v1/active_site_list", new ApiClient.ResponseListener() {
            @Override
            public void onResponse(JSONObject response) {
                JSONArray data = response.optJSONArray("data");
                synchronized (PnmStore.this) {
                    sites.clear();
                    for (int i = 0; data != null && i < data.length(); i++) {
                        JSONObject site = data.optJSONObject(i);
                        sites.add(new PnmStateItem(site.optInt("id"), site.optString("name")));
                    }
                }
                onLoaded.run();
            }

            @Override
            public void onError(VolleyError error) {
                onLoaded.run();
            }
        }, false, true);
    }
}
