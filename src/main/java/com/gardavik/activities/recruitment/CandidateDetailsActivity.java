package com.gardavik.activities.recruitment;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.gardavik.activities.TileListActivity;
import com.gardavik.cleardekho.R;
import com.gardavik.fragments.interview.UpdateInterviewStatusDialog;
import com.gardavik.models.recruitment.Employee;
import com.gardavik.util.DialogUtils;
import com.google.gson.Gson;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A candidate's interview round; Update Status opens the interview status dialog, whose choice
 * is sent from here.
 */
public class CandidateDetailsActivity extends TileListActivity {
    private static final String EXTRA_CANDIDATE = "candidate";
    private Employee candidate;

    public static Intent createIntent(Context context, Employee candidate) {
        return new Intent(context, CandidateDetailsActivity.class).putExtra(EXTRA_CANDIDATE, candidate);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        candidate = getIntent().getParcelableExtra(EXTRA_CANDIDATE);
        super.onCreate(savedInstanceState);
    }

    @Override
    protected String title() {
        return candidate.getName();
    }

    /** The rounds of the candidate's interview. */
    @Override
    protected String url() {
        return "http://services.example:81/api/recruitment/rounds?candidateId=" + candidate.getCandidateId();
    }

    @Override
    protected String[] row(JSONObject item) {
        return new String[]{item.optString("roundName") + "  " + item.optString("statusName"),
                item.optString("interviewDate") + " " + item.optString("startTime") + "-" + item.optString("endTime")
                        + "  " + item.optString("interviewMode")};
    }

    @Override
    public void setListeners() {
        findViewById(R.id.ll_input).setVisibility(View.VISIBLE);
        findViewById(R.id.et_input).setVisibility(View.GONE);
        TextView update = findViewById(R.id.btn_action);
        update.setText(R.string.update_status);
        update.setOnClickListener(v -> UpdateInterviewStatusDialog.newInstance(candidate.getCandidateId(), candidate.getId(),
                candidate.getHiringOpeningId(), candidate.getStatusId(), candidate).show(getSupportFragmentManager(), "status"));
    }

    public void updateInterviewStatus(String candidateId, String id, String interviewDate, String startTime, String endTime,
                                      String interviewerId, String interviewMode, boolean cleared, String statusId,
                                      String roundId, String dateOfJoining) {
        JSONObject body = new JSONObject();
        try {
            body.put("candidateId", candidateId).put("id", id).put("interviewDate", interviewDate).put("startTime", startTime)
                    .put("endTime", endTime).put("interviewerId", interviewerId).put("interviewMode", interviewMode)
                    .put("isCleared", cleared).put("statusId", statusId).put("roundId", roundId).put("dateOfJoining", dateOfJoining);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        loadingHelper.showLoading("Updating status...");
        post("http://services.example:81/api/recruitment/updateInterviewStatus", body, response -> {
            candidate = new Gson().fromJson(String.valueOf(response.optJSONObject("data")), Employee.class);
            loadData();
            DialogUtils.showMessage(this, response.optString("responseDescription"));
        });
    }
}
