package com.gardavik.activities.hr;

import android.content.Context;
import android.content.Intent;

import com.gardavik.activities.TileListActivity;
import com.gardavik.cleardekho.R;

import org.json.JSONObject;

/**
 * The employee's payslips: month, gross and net pay.
 */
public class PaySlipActivity extends TileListActivity {
    public static Intent createIntent(Context context) {
        return new Intent(context, PaySlipActivity.class);
    }

    @Override
    protected String title() {
        return getString(R.string.payslips);
    }

    @Override
    protected String url() {
        return "http://api.example:81/api/payroll/v1/payslip/list";
    }

    @Override
    protected String[] row(JSONObject item) {
        return new String[]{item.optString("month"),
                "Gross " + item.optString("grossPay") + "  Net " + item.optString("netPay")};
    }
}
