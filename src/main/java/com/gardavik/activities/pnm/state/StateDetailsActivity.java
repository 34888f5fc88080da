package com.gardavik.activities.pnm.state;

import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.lifecycle.ViewModelProviders;

import com.android.volley.VolleyError;
import com.gardavik.activities.BaseActivity;
import com.gardavik.attendance2.pnm.store.SelectionStore;
import com.gardavik.cleardekho.R;
import com.gardavik.fragments.pnm.StateSelectSheet;
import com.gardavik.helpers.LoadingHelper;
import com.gardavik.model.pnm.ServiceTypeItem;
import com.gardavik.models.pnm.PnmItem;
import com.gardavik.network.ApiClient;
import com.gardavik.util.DialogUtils;
import com.gardavik.util.SessionManager;
import com.gardavik.util.StringUtils;
import com.gardavik.viewmodels.pnm.common.StateViewModel;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A plant or machine (from SelectionStore) with its state. Change state picks the new state in
 * the states sheet and sends it with the remark; the list reloads on return.
 */
public class StateDetailsActivity extends BaseActivity implements StateSelectSheet.OnStateSelectedListener {
    private PnmItem item;
    private EditText remarkInput;
    private LoadingHelper loadingHelper;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        item = SelectionStore.getInstance().getSelectedItem();
        ViewModelProviders.of(this).get(StateViewModel.class).load(item.isPlant());
        setContentView(R.layout.activity_state_details);
    }

    @Override
    public void setupToolbar() {
        setToolbarTitleWithSubtitle(item.getName(), item.getCode());
    }

    @Override
    public void bindViews() {
        remarkInput = findViewById(R.id.et_state_remark);
        loadingHelper = new LoadingHelper(findViewById(R.id.root));
    }

    @Override
    public void setListeners() {
        findViewById(R.id.btn_change_state).setOnClickListener(this);
    }

    @Override
    public void loadData() {
        show(R.id.tv_site, item.getSiteName());
        show(R.id.tv_state, item.getStateName());
        show(R.id.tv_state_changed_by, item.getStateChangedBy());
        show(R.id.tv_state_change_remark, item.getStateChangeRemark());
    }

    private void show(int viewId, String value) {
        StringUtils.setText((TextView) findViewById(viewId), value, "-");
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.btn_change_state) {
            if (remarkInput.getText().toString().trim().isEmpty()) {
                remarkInput.setError("Please enter a remark");
                return;
            }
            StateSelectSheet sheet = new StateSelectSheet();
            sheet.setListener(this);
            sheet.show(getSupportFragmentManager(), StateSelectSheet.class.getSimpleName());
        } else {
            super.onClick(v);
        }
    }

    @Override
    public void onStateSelected(ServiceTypeItem state) {
        JSONObject body = new JSONObject();
        try {
            body.put("id", item.getId()).put("state_id", state.getId()).put("remark", remarkInput.getText().toString().trim());
        } catch (JSONException ignored) {
        }
        loadingHelper.showLoading("Changing state...");
        SessionManager.getApiClient().postRequest("http://erp.example/api/plant/v1/change_state", body, new ApiClient.ResponseListener() {
            @Override
            public void onResponse(JSONObject response) {
                loadingHelper.hide();
                if (response.optInt("status") == 200) {
                    DialogUtils.showSuccessDialog(StateDetailsActivity.this, false, response.optString("message"), () -> {
                        setResult(RESULT_OK);
                        finish();
                    });
                } else {
                    DialogUtils.showErrorDialog(StateDetailsActivity.this, response.optString("message"));
                }
            }

            @Override
            public void onError(VolleyError error) {
                loadingHelper.hide();
                DialogUtils.showErrorDialog(StateDetailsActivity.this, "Could not change the state. Please try again.");
            }
        }, false);
    }
}
