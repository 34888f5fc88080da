package com.gardavik.helpers;

import android.app.ProgressDialog;
import android.content.Context;
import android.view.View;

import com.gardavik.cleardekho.R;
import com.gardavik.util.DialogUtils;

/**
 * A screen's busy, empty and error states over its root view. Busy is a modal progress dialog;
 * empty shows the root's tv_empty_state view, where the layout has one; errors open a dialog.
 * Screens call it under many names: each is a one-line form of showLoading, hide,
 * setContentShown or showError.
 */
public class LoadingHelper {
    /** How long screens wait before re-checking their content after a refresh. */
    public static final long DELAY_MILLIS = 500L;

    private final View root;
    private ProgressDialog progressDialog;
    private String errorMessage;
    public boolean isRetryVisible = true;

    public LoadingHelper(View root) {
        this.root = root;
    }

    private Context context() {
        return root.getContext();
    }

    //region busy

    public void showLoading(String message) {
        if (progressDialog == null) {
            progressDialog = new ProgressDialog(context());
            progressDialog.setCancelable(false);
        }
        progressDialog.setMessage(message != null ? message : "Please wait...");
        if (!progressDialog.isShowing())
            progressDialog.show();
    }

    public void hide() {
        if (progressDialog != null && progressDialog.isShowing())
            progressDialog.dismiss();
    }

    public void show() {
        showLoading(null);
    }

    public void showLoading() {
        showLoading(null);
    }

    public void showProgress() {
        showLoading(null);
    }

    public void showProgress(String message) {
        showLoading(message);
    }

    public void showWithMessage(String message) {
        showLoading(message);
    }

    public void showProgressDialog() {
        showLoading(null);
    }

    public void showLoader() {
        showLoading(null);
    }

    public void start() {
        showLoading(null);
    }

    public void setLoading(boolean loading) {
        if (loading)
            showLoading(null);
        else
            hide();
    }

    public void hideLoading() {
        hide();
    }

    public void hideProgress() {
        hide();
    }

    public void hideLoader() {
        hide();
    }

    public void dismiss() {
        hide();
    }

    public void stop() {
        hide();
    }

    public void showSuccess() {
        hide();
    }

    public void onSuccess() {
        hide();
    }

    public void onFailure() {
        hide();
    }

    public void showFailure() {
        hide();
    }

    /** Back to the plain content state: not busy, no error kept. */
    public void reset() {
        hide();
        clearError();
    }

    public void init() {
        reset();
    }

    public void attach() {
        reset();
    }

    //endregion

    //region content

    /**
     * The content has arrived: leaves the busy state and shows the empty-state view when there is
     * no content, hides it when there is.
     */
    public void setContentShown(boolean hasContent) {
        hide();
        View emptyView = root.findViewById(R.id.tv_empty_state);
        if (emptyView != null)
            emptyView.setVisibility(hasContent ? View.GONE : View.VISIBLE);
    }

    public void show(boolean hasContent) {
        setContentShown(hasContent);
    }

    public void showContent(boolean hasContent) {
        setContentShown(hasContent);
    }

    public void showContent() {
        hide();
        setContentShown(true);
    }

    public void showEmptyState() {
        setContentShown(false);
    }

    public void setContentVisible(boolean hasContent) {
        setContentShown(hasContent);
    }

    public void setHasContent(boolean hasContent) {
        setContentShown(hasContent);
    }

    public void setHasData(boolean hasContent) {
        setContentShown(hasContent);
    }

    public void setHasItems(boolean hasContent) {
        setContentShown(hasContent);
    }

    public void setDataAvailable(boolean hasContent) {
        setContentShown(hasContent);
    }

    public void setEmptyState(boolean hasContent) {
        setContentShown(hasContent);
    }

    public void toggleEmptyView(boolean hasContent) {
        setContentShown(hasContent);
    }

    public void updateEmptyState(boolean hasContent) {
        setContentShown(hasContent);
    }

    public void setEnabled(boolean enabled) {
        root.setEnabled(enabled);
    }

    //endregion

    //region errors and messages

    public void setErrorMessage(String message) {
        errorMessage = message;
    }

    public void clearError() {
        errorMessage = null;
    }

    /** Leaves the busy state and shows the message in a dialog. */
    public void showError(String message) {
        hide();
        DialogUtils.showErrorDialog(context(), message != null ? message : "Something went wrong!");
    }

    public void showError() {
        showError(errorMessage);
    }

    public void showErrorDialog() {
        showError(errorMessage);
    }

    public void showErrorMessage(String message) {
        showError(message);
    }

    public void showMessage(String message) {
        hide();
        DialogUtils.showMessage(context(), message);
    }

    public void showAlert(Context context, String message, boolean cancelable) {
        hide();
        DialogUtils.show(context, "Alert", message, "OK", null, null, null, cancelable);
    }

    //endregion
}
