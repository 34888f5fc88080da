package com.gardavik.helpers;

import android.app.ProgressDialog;
import android.view.View;

/**
 * Shows a screen's busy state over its root view.
 */
public class LoadingHelper {
    private final View root;
    private ProgressDialog progressDialog;

    public LoadingHelper(View root) {
        this.root = root;
    }

    public void showProgress() {
        if (progressDialog == null) {
            progressDialog = new ProgressDialog(root.getContext());
            progressDialog.setMessage("Please wait...");
            progressDialog.setCancelable(false);
        }
        progressDialog.show();
    }

    public void hideProgress() {
        if (progressDialog != null)
            progressDialog.dismiss();
    }
}
