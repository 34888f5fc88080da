package com.gardavik.activities.recruitment;

import android.content.Context;
import android.content.Intent;

import com.gardavik.activities.TileListActivity;
import com.gardavik.cleardekho.R;
import com.gardavik.models.recruitment.Employee;
import com.google.gson.Gson;

import org.json.JSONObject;

/**
 * The candidates of the site's hiring openings with their interview status; a tap opens the
 * candidate.
 */
public class CandidateTrackerActivity extends TileListActivity {
    public static Intent createIntent(Context context) {
        return new Intent(context, CandidateTrackerActivity.class);
    }

    @Override
    protected String title() {
        return getString(R.string.candidates);
    }

    @Override
    protected String url() {
        return "http://services.example:81/api/recruitment/candidates";
    }

    @Override
    protected String[] row(JSONObject item) {
        return new String[]{item.optString("name"), item.optString("openingName") + "  " + item.optString("statusName")};
    }

    @Override
    protected void onRowClick(JSONObject item) {
        startActivity(CandidateDetailsActivity.createIntent(this, new Gson().fromJson(item.toString(), Employee.class)));
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        loadData();
    }
}
