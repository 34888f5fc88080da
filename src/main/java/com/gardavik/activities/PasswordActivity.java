/*
 * Change-password form. On submit the three fields are checked in order, and a JSON request
 * carrying the stored employee id and the old and new passwords is sent through ApiClient. A
 * non-cancelable progress dialog covers the wait. A 200 status clears the session and finishes the
 * screen; any other status shows the server message in an error dialog.
 */
package com.gardavik.activities;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.gardavik.cleardekho.R;
import com.gardavik.models.ApiResponse;
import com.gardavik.network.ApiClient;
import com.gardavik.util.DialogUtils;
import com.gardavik.util.JsonParser;
import com.gardavik.util.PrefUtils;

import com.android.volley.VolleyError;

import org.json.JSONException;
import org.json.JSONObject;

public class PasswordActivity extends BaseActivity implements View.OnClickListener {
    private EditText oldPasswordField, newPasswordField, confirmPasswordField;
    private Button submitButton;
    /**
     * Created in bindViews; each response path dismisses it.
     */
    private ProgressDialog progressDialog;

    public static Intent createIntent(Context context) {
        return new Intent(context, PasswordActivity.class);
    }

    /**
     * The confirm field is not sent, only compared locally. On JSONException the object still
     * holds every key put before the failure.
     */
    private JSONObject buildRequestBody() {
        JSONObject requestBody = new JSONObject();
        try {
            requestBody.put("REQUEST_TYPE_SENT", "CHANGE_PASSWORD");
            requestBody.put("emp_id", PrefUtils.getEmployeeDetails(this).getEmpId());
            requestBody.put("old_password", oldPasswordField.getText().toString());
            requestBody.put("new_password", newPasswordField.getText().toString());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return requestBody;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_password);
    }

    @Override
    public void loadData() {

    }

    @Override
    public void setupToolbar() {
        setSupportActionBar(findViewById(R.id.toolbar));
    }

    @Override
    public void onBackPressed() {
        clearSession();
        super.onBackPressed();
    }

    /**
     * Stops at the first failing check and marks only that field. With old "a", new "x" and
     * confirm "y", the first three checks pass and the mismatch is flagged on the confirm field.
     */
    private boolean validateInputs() {
        // Compares against the empty string exactly, so text made only of spaces passes.
        if (oldPasswordField.getText().toString().equals("")) {
            oldPasswordField.setError("Invalid old password");
            return false;
        } else if (newPasswordField.getText().toString().equals("")) {
            newPasswordField.setError("Invalid new password");
            return false;
        } else if (confirmPasswordField.getText().toString().equals("")) {
            confirmPasswordField.setError("Invalid confirm password");
            return false;
        } else if (!newPasswordField.getText().toString().equals(confirmPasswordField.getText().toString())) {
            confirmPasswordField.setError("Password don't match");
            return false;
        }
        return true;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_submit:
                if (validateInputs()) {
                    progressDialog.show();
                    ApiClient.getInstance(this).request(this, buildRequestBody(), new ApiClient.ResponseListener() {
                        @Override
                        public void onSuccess(JSONObject response) {
                            ApiResponse apiResponse = JsonParser.parseResponse(response);
                            // Only status 200 counts as success.
                            if (apiResponse.getStatusCode() == 200) {
                                progressDialog.dismiss();
                                // The toast uses the application context because the activity is
                                // finishing at that point.
                                clearSession();
                                finish();
                                Toast.makeText(getApplicationContext(), "Password changed successfully.", Toast.LENGTH_SHORT).show();
                            } else {
                                progressDialog.dismiss();
                                DialogUtils.showErrorDialog(PasswordActivity.this, apiResponse.getMessage());
                            }
                        }

                        @Override
                        public void onError(VolleyError error) {
                            // A network error only closes the progress dialog, with no message to
                            // the user.
                            progressDialog.dismiss();
                        }
                    }, false);

                }
                break;
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The up button goes through onBackPressed, so it also calls clearSession.
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void bindViews() {
        progressDialog = new ProgressDialog(this);
        progressDialog.setTitle("Changing Password");
        progressDialog.setMessage("Please wait wile we change your password...");
        progressDialog.setCancelable(false);

        oldPasswordField = findViewById(R.id.et_old_password);
        newPasswordField = findViewById(R.id.et_new_password);
        confirmPasswordField = findViewById(R.id.et_confirm_password);
        submitButton = findViewById(R.id.btn_submit);
    }

    @Override
    public void setListeners() {
        submitButton.setOnClickListener(this);
    }
}
