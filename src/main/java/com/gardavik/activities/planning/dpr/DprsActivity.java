package com.gardavik.activities.planning.dpr;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Spinner;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.VolleyError;
import com.gardavik.activities.BaseActivity;
import com.gardavik.adapters.ListRowAdapter;
import com.gardavik.cleardekho.R;
import com.gardavik.helpers.LoadingHelper;
import com.gardavik.models.planning.dpr.ResourceRepository;
import com.gardavik.models.planning.dpr.SiteBoqDpr;
import com.gardavik.models.planning.dpr.SiteItem;
import com.gardavik.network.ApiClient;
import com.gardavik.util.DateUtils;
import com.gardavik.util.DialogUtils;
import com.gardavik.util.SessionManager;
import com.gardavik.util.StringUtils;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Consumer;

/**
 * The daily progress reports (tile 495): the sites of the user, the DPRs filed for the chosen
 * one, and the button that adds a DPR there.
 */
public class DprsActivity extends BaseActivity implements AdapterView.OnItemSelectedListener {
    private static final String URL = "http://erp.example:8080/planning/v1/planning/";
    private Spinner siteSpinner;
    private LoadingHelper loadingHelper;
    private ListRowAdapter<SiteBoqDpr> adapter;

    public static Intent createIntent(Context context) {
        return new Intent(context, DprsActivity.class);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_dprs);
    }

    @Override
    public void setupToolbar() {
        setToolbarTitleAndSubtitle("Daily Progress Reports", true, false);
    }

    @Override
    public void bindViews() {
        siteSpinner = findViewById(R.id.spinner_dpr_site);
        loadingHelper = new LoadingHelper(findViewById(R.id.root));
    }

    @Override
    public void setListeners() {
        siteSpinner.setOnItemSelectedListener(this);
        findViewById(R.id.fab_add_dpr).setOnClickListener(this);
    }

    @Override
    public void setupAdapter() {
        adapter = new ListRowAdapter<SiteBoqDpr>((id, position) -> {
        }) {
            @Override
            protected int getId(SiteBoqDpr dpr) {
                return dpr.getId();
            }

            @Override
            protected void bind(Holder holder, SiteBoqDpr dpr) {
                holder.title.setText(dpr.getBoqName());
                holder.subtitle.setText(dpr.getChainageName());
                holder.details.setText(dpr.getDescription());
                holder.status.setText(StringUtils.formatDouble(dpr.getQuantity()) + " · " + DateUtils.formatDate(dpr.getDprFilingDate()));
            }
        };
        RecyclerView dprsView = findViewById(R.id.rv_dprs);
        dprsView.setLayoutManager(new LinearLayoutManager(this));
        dprsView.setAdapter(adapter);
    }

    @Override
    public void loadData() {
        post("fetchSitesByUserLoginId", "userLoginId", SessionManager.getUserId(), data -> {
            List<SiteItem> sites = ResourceRepository.getInstance().getSites();
            sites.clear();
            sites.addAll(new Gson().fromJson(data, new TypeToken<List<SiteItem>>() {}.getType()));
            List<String> names = new ArrayList<>();
            for (SiteItem site : sites)
                names.add(site.getName());
            siteSpinner.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_spinner_dropdown_item, names));
        });
    }

    private void loadDprs() {
        SiteItem site = ResourceRepository.getInstance().getSites().get(ResourceRepository.getInstance().getSelectedSiteIndex());
        post("fetchSiteBoqDprsBySiteId", "id", site.getId(), data -> {
            List<SiteBoqDpr> dprs = new Gson().fromJson(data, new TypeToken<List<SiteBoqDpr>>() {}.getType());
            adapter.setItems(dprs);
            loadingHelper.setContentShown(!dprs.isEmpty());
        });
    }

    /** Posts {key: value} to the planning operation; onData gets the answer's data as JSON text. */
    private void post(String operation, String key, int value, Consumer<String> onData) {
        JSONObject body = new JSONObject();
        try {
            body.put(key, value);
        } catch (JSONException ignored) {
        }
        SessionManager.getApiClient().postRequest(URL + operation, body, new ApiClient.ResponseListener() {
            @Override
            public void onResponse(JSONObject response) {
                if (response.optInt("statusCode") == 200)
                    onData.accept(response.opt("data").toString());
                else
                    DialogUtils.showAlert(DprsActivity.this, response.optString("message"));
            }

            @Override
            public void onError(VolleyError error) {
                DialogUtils.showAlert(DprsActivity.this, "Could not reach the planning server. Please try again.");
            }
        }, false);
    }

    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
        ResourceRepository.getInstance().setSelectedSiteIndex(position);
        loadDprs();
    }

    @Override
    public void onNothingSelected(AdapterView<?> parent) {
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.fab_add_dpr) {
            if (ResourceRepository.getInstance().getSites().isEmpty())
                DialogUtils.showMessage(this, "No site to report on.");
            else
                startActivityForResult(DprAddActivity.createIntent(this), 1);
        } else {
            super.onClick(v);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 1 && resultCode == RESULT_OK)
            loadDprs();
    }
}
