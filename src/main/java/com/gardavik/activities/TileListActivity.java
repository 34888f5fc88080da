package com.gardavik.activities;

import android.os.Bundle;

import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.VolleyError;
import com.gardavik.adapters.TextRowAdapter;
import com.gardavik.cleardekho.R;
import com.gardavik.helpers.LoadingHelper;
import com.gardavik.network.ApiClient;
import com.gardavik.util.DialogUtils;
import com.gardavik.util.SessionManager;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * A dashboard tile's list screen: the rows a server list answers ({"data": [...]}), each shown
 * as a title and a subtitle. Screens with an action show the input row above the list.
 */
public abstract class TileListActivity extends BaseActivity {
    private final List<String[]> rows = new ArrayList<>();
    protected final List<JSONObject> items = new ArrayList<>();
    protected LoadingHelper loadingHelper;
    private RecyclerView list;

    protected interface OnAnswer {
        void onAnswer(JSONObject response);
    }

    protected abstract String title();

    /** The list's endpoint, answered to a POST of the employee's ids. */
    protected abstract String url();

    protected abstract String[] row(JSONObject item);

    protected void onRowClick(JSONObject item) {
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_tile_list);
    }

    @Override
    public void setupToolbar() {
        setToolbarTitle(title(), false);
    }

    @Override
    public void bindViews() {
        loadingHelper = new LoadingHelper(findViewById(R.id.root));
        list = findViewById(R.id.rv_items);
        list.setAdapter(new TextRowAdapter(rows, position -> onRowClick(items.get(position))));
    }

    @Override
    public void setListeners() {
    }

    protected static JSONObject employeeBody() {
        JSONObject body = new JSONObject();
        try {
            body.put("companyId", SessionManager.getCompanyId()).put("siteId", SessionManager.getSiteId())
                    .put("userId", SessionManager.getUserId()).put("empId", SessionManager.getEmpId());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return body;
    }

    @Override
    public void loadData() {
        loadingHelper.showLoading();
        post(url(), employeeBody(), response -> {
            JSONArray data = response.optJSONArray("data");
            items.clear();
            rows.clear();
            for (int i = 0; data != null && i < data.length(); i++) {
                items.add(data.optJSONObject(i));
                rows.add(row(data.optJSONObject(i)));
            }
            list.getAdapter().notifyDataSetChanged();
            loadingHelper.showContent(!rows.isEmpty());
        });
    }

    /** Posts, and hands a 200 answer on; another answer's message, or a failure, shows in a dialog. */
    protected void post(String url, JSONObject body, OnAnswer onOk) {
        SessionManager.getApiClient().postRequest(this, url, body, new ApiClient.ResponseListener() {
            @Override
            public void onResponse(JSONObject response) {
                loadingHelper.hide();
                if (response.optInt("responseCode") == 200)
                    onOk.onAnswer(response);
                else
                    DialogUtils.showError(TileListActivity.this, response.optString("responseDescription"));
            }

            @Override
            public void onError(VolleyError error) {
                loadingHelper.hide();
                DialogUtils.showError(TileListActivity.this, "No response from server");
            }
        }, false);
    }
}
