package com.gardavik.activities.mess;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.Button;

import com.gardavik.activities.TileListActivity;
import com.gardavik.cleardekho.R;
import com.gardavik.util.DialogUtils;

import org.json.JSONObject;

/**
 * Marks the employee's meal for today; lists the meals marked so far.
 */
public class MessUserActivity extends TileListActivity {
    public static Intent createIntent(Context context) {
        return new Intent(context, MessUserActivity.class);
    }

    @Override
    protected String title() {
        return getString(R.string.mark_meal);
    }

    @Override
    protected String url() {
        return "http://api.example:81/api/mess/v1/meals/mine";
    }

    @Override
    protected String[] row(JSONObject item) {
        return new String[]{item.optString("date"), item.optString("markedBy")};
    }

    @Override
    public void setListeners() {
        findViewById(R.id.ll_input).setVisibility(View.VISIBLE);
        findViewById(R.id.et_input).setVisibility(View.GONE);
        Button mark = findViewById(R.id.btn_action);
        mark.setText(R.string.mark_meal);
        mark.setOnClickListener(v -> post("http://api.example:81/api/mess/v1/meals/mark", employeeBody(), response -> {
            loadData();
            DialogUtils.showMessage(this, response.optString("responseDescription"));
        }));
    }
}
