package com.gardavik.activities.mess;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.gardavik.activities.TileListActivity;
import com.gardavik.cleardekho.R;
import com.gardavik.util.DialogUtils;
import com.gardavik.util.StringUtils;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Marks meals at the mess counter by the employee code read from an employee's card; lists
 * today's meals of the site.
 */
public class MessAdminActivity extends TileListActivity {
    public static Intent createIntent(Context context) {
        return new Intent(context, MessAdminActivity.class);
    }

    @Override
    protected String title() {
        return getString(R.string.scan_meal);
    }

    @Override
    protected String url() {
        return "http://api.example:81/api/mess/v1/meals/today";
    }

    @Override
    protected String[] row(JSONObject item) {
        return new String[]{item.optString("name"), item.optString("employeeCode") + "  " + item.optString("date")};
    }

    @Override
    public void setListeners() {
        findViewById(R.id.ll_input).setVisibility(View.VISIBLE);
        EditText code = findViewById(R.id.et_input);
        code.setHint(R.string.employee_code);
        Button scan = findViewById(R.id.btn_action);
        scan.setText(R.string.scan_meal);
        scan.setOnClickListener(v -> {
            if (StringUtils.checkRequired(code, "Please enter the employee code"))
                return;
            JSONObject body = employeeBody();
            try {
                body.put("employeeCode", code.getText().toString().trim());
            } catch (JSONException e) {
                e.printStackTrace();
            }
            post("http://api.example:81/api/mess/v1/meals/scan", body, response -> {
                code.setText("");
                loadData();
                DialogUtils.showMessage(this, response.optString("responseDescription"));
            });
        });
    }
}
