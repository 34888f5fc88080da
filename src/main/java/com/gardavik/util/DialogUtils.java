package com.gardavik.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.provider.Settings;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;

import com.gardavik.listeners.DepartmentPickListener;
import com.gardavik.model.common.DepartmentItem;

import java.util.ArrayList;

/**
 * Message, error and confirmation dialogs. All forms end in show, which builds one AlertDialog.
 * In the (context, boolean, message, action) forms the boolean is cancelable; the title comes from
 * the form's name.
 */
public final class DialogUtils {

    public static AlertDialog show(Context context, String title, CharSequence message,
                                   String positiveText, Runnable onPositive,
                                   String negativeText, Runnable onNegative, boolean cancelable) {
        return show(context, title, message, positiveText, onPositive, negativeText, onNegative, cancelable, 0);
    }

    /**
     * A null text leaves its button out; a null action only closes the dialog. An icon of 0 shows
     * none, and an icon shows only with a title.
     */
    public static AlertDialog show(Context context, String title, CharSequence message,
                                   String positiveText, Runnable onPositive,
                                   String negativeText, Runnable onNegative, boolean cancelable,
                                   int icon) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context)
                .setTitle(title)
                .setMessage(message)
                .setIcon(icon)
                .setCancelable(cancelable);
        if (positiveText != null)
            builder.setPositiveButton(positiveText, (dialog, which) -> run(onPositive));
        if (negativeText != null)
            builder.setNegativeButton(negativeText, (dialog, which) -> run(onNegative));
        return builder.show();
    }

    private static void run(Runnable action) {
        if (action != null)
            action.run();
    }

    public static boolean isOnline(Context context) {
        return NetworkUtils.isOnline(context);
    }

    public static boolean isInternetConnected(Context context) {
        return NetworkUtils.isOnline(context);
    }

    public static boolean isLocationEnabled(Context context) {
        return NetworkUtils.isLocationEnabled(context);
    }

    public static void showToast(Context context, String message) {
        Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
    }

    public static void showMessage(Context context, String message) {
        show(context, null, message, "OK", null, null, null, true);
    }

    public static void showMessageDialog(Context context, String message) {
        showMessage(context, message);
    }

    public static void showMessage(Context context, String title, String message) {
        show(context, title, message, "OK", null, null, null, true);
    }

    public static void showInfoDialog(Context context, String title, String message) {
        showMessage(context, title, message);
    }

    public static void showSlipDialog(Context context, String title, String message) {
        showMessage(context, title, message);
    }

    public static void showWarning(Context context, String message) {
        showMessage(context, "Warning", message);
    }

    public static void showMessageWithAction(Context context, String message, Runnable action) {
        show(context, null, message, "OK", action, null, null, false);
    }

    public static void showActionDialog(Context context, String message, Runnable action) {
        showMessageWithAction(context, message, action);
    }

    public static void showMessageThen(Context context, String message, Runnable action) {
        showMessageWithAction(context, message, action);
    }

    public static void showMessageDialog(Context context, boolean cancelable, String message, Runnable action) {
        show(context, null, message, "OK", action, null, null, cancelable);
    }

    public static void showActionDialog(Context context, boolean cancelable, String message, Runnable action) {
        showMessageDialog(context, cancelable, message, action);
    }

    public static void showConfirmDialog(Context context, boolean cancelable, String message, Runnable action) {
        showMessageDialog(context, cancelable, message, action);
    }

    public static void showResultDialog(Context context, boolean cancelable, String message, Runnable action) {
        showMessageDialog(context, cancelable, message, action);
    }

    public static void showSuccessDialog(Context context, boolean cancelable, String message, Runnable action) {
        show(context, "Success", message, "OK", action, null, null, cancelable);
    }

    public static void showSuccess(Context context, boolean cancelable, String message, Runnable action) {
        showSuccessDialog(context, cancelable, message, action);
    }

    public static void showSuccessDialog(Context context, String message, Runnable action) {
        showSuccessDialog(context, false, message, action);
    }

    public static void showAlertDialog(Context context, String message, Runnable action) {
        show(context, "Alert", message, "OK", action, null, null, false);
    }

    public static void showAlertWithCallback(Context context, String message, Runnable action) {
        showAlertDialog(context, message, action);
    }

    public static void showAlert(Context context, String message, Runnable action) {
        showAlertDialog(context, message, action);
    }

    public static void showAlert(Context context, String message) {
        showAlertDialog(context, message, null);
    }

    public static void showErrorDialog(Context context, String message) {
        show(context, "Error", message, "OK", null, null, null, true);
    }

    public static void showErrorDialog(Context context, String message, String title) {
        show(context, title, message, "OK", null, null, null, true);
    }

    public static void showErrorDialog(Context context, boolean cancelable, String message, Runnable action) {
        show(context, "Error", message, "OK", action, null, null, cancelable);
    }

    public static void showError(Context context, String message) {
        showErrorDialog(context, message);
    }

    public static void showError(Context context, String message, Runnable action) {
        showErrorDialog(context, false, message, action);
    }

    public static void showErrorMessage(Context context, String message, boolean cancelable) {
        showErrorDialog(context, cancelable, message, null);
    }

    public static void showErrorWithRetry(Context context, String message, Runnable retry) {
        show(context, "Error", message, "Retry", retry, null, null, true);
    }

    public static void showNoInternetDialog(Context context) {
        showMessage(context, "No Internet Connection",
                "There is No Internet Connection, Please Connect and Try again Later.");
    }

    public static void showOfflineMessage(Context context) {
        showNoInternetDialog(context);
    }

    /**
     * Answers HTTP 426 (Upgrade Required).
     */
    public static void showUpdateDialog(Context context) {
        showMessage(context, "Update Required",
                "A new version of the app is available. Please update the app to continue.");
    }

    /**
     * Settings opens the system location settings.
     */
    public static void showEnableLocationDialog(Context context) {
        show(context, "Location Off", "Please turn on location to continue.", "Settings",
                () -> context.startActivity(new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS)),
                "Cancel", null, true);
    }

    public static void showGpsDialog(Context context) {
        showEnableLocationDialog(context);
    }

    public static void showLogoutDialog(Context context, Runnable onLogout) {
        show(context, "Logout", "Are you sure you want to logout?", "Yes", onLogout, "No", null, true);
    }

    public static void showLogoutConfirmation(Context context, Runnable onLogout) {
        showLogoutDialog(context, onLogout);
    }

    public static void showConfirmDialog(Context context, String message, String positiveText, Runnable onPositive,
                                         String negativeText, Runnable onNegative) {
        show(context, null, message, positiveText, onPositive, negativeText, onNegative, false);
    }

    public static void showChoiceDialog(Context context, String message, String positiveText, Runnable onPositive,
                                        String negativeText, Runnable onNegative) {
        showConfirmDialog(context, message, positiveText, onPositive, negativeText, onNegative);
    }

    public static void showConfirmation(Context context, Runnable onYes) {
        showConfirmDialog(context, "Are you sure?", "Yes", onYes, "No", null);
    }

    public static void showConfirmDialog(Context context, String message, int icon, Runnable onYes, Runnable onNo) {
        show(context, "Confirmation", message, "Yes", onYes, "No", onNo, false, icon);
    }

    public static void showConfirmDialog(Context context, String title, String message,
                                         String positiveText, Runnable onPositive,
                                         String negativeText, Runnable onNegative, boolean cancelable) {
        show(context, title, message, positiveText, onPositive, negativeText, onNegative, cancelable);
    }

    public static void showConfirmation(Context context, String title, String message,
                                        String positiveText, Runnable onPositive,
                                        String negativeText, Runnable onNegative, boolean cancelable) {
        show(context, title, message, positiveText, onPositive, negativeText, onNegative, cancelable);
    }

    public static void showConfirmationDialog(Context context, String title, String message,
                                              String positiveText, Runnable onPositive,
                                              String negativeText, Runnable onNegative, boolean cancelable) {
        show(context, title, message, positiveText, onPositive, negativeText, onNegative, cancelable);
    }

    /**
     * The two flags before the icon are false at every call site; nothing tells what they switch,
     * so they switch nothing.
     */
    public static void showConfirmDialog(Context context, String title, String message,
                                         String positiveText, Runnable onPositive,
                                         String negativeText, Runnable onNegative, boolean cancelable,
                                         boolean showIcon, boolean unusedA, boolean unusedB, int icon) {
        show(context, title, message, positiveText, onPositive, negativeText, onNegative, cancelable,
                showIcon ? icon : 0);
    }

    /**
     * The one-button titled form: the booleans are cancelable and whether the icon shows.
     */
    public static void showAlertDialog(Context context, String title, String message, String positiveText,
                                       Runnable action, boolean cancelable, boolean showIcon, int icon) {
        show(context, title, message, positiveText, action, null, null, cancelable, showIcon ? icon : 0);
    }

    public static void showAlertDialog(Context context, String title, String message, String positiveText,
                                       Runnable action, boolean cancelable, boolean showIcon) {
        showAlertDialog(context, title, message, positiveText, action, cancelable, showIcon, 0);
    }

    public static void showAlert(Context context, String title, String message, String positiveText,
                                 Runnable action, boolean cancelable, boolean showIcon) {
        showAlertDialog(context, title, message, positiveText, action, cancelable, showIcon);
    }

    public static void showDialog(Context context, String title, String message, String positiveText,
                                  Runnable action, boolean cancelable, boolean showIcon) {
        showAlertDialog(context, title, message, positiveText, action, cancelable, showIcon);
    }

    public static void showInfoDialog(Context context, String title, String message, String positiveText,
                                      Runnable action, boolean cancelable, boolean showIcon) {
        showAlertDialog(context, title, message, positiveText, action, cancelable, showIcon);
    }

    public static void showAlertWithIcon(Context context, String title, String message, String positiveText,
                                         Runnable action, boolean cancelable, boolean showIcon, int icon) {
        showAlertDialog(context, title, message, positiveText, action, cancelable, showIcon, icon);
    }

    public static void showDialogWithIcon(Context context, String title, String message, String positiveText,
                                          Runnable action, boolean cancelable, boolean showIcon, int icon) {
        showAlertDialog(context, title, message, positiveText, action, cancelable, showIcon, icon);
    }

    public static void showStatusDialog(Context context, String title, String message, String positiveText,
                                        Runnable action, boolean cancelable, boolean showIcon, int icon) {
        showAlertDialog(context, title, message, positiveText, action, cancelable, showIcon, icon);
    }

    public static void showResultDialog(Context context, String title, String message, String positiveText,
                                        Runnable action, boolean cancelable, boolean showIcon, int icon) {
        showAlertDialog(context, title, message, positiveText, action, cancelable, showIcon, icon);
    }

    public static void showSuccessDialog(Context context, String title, String message, String positiveText,
                                         Runnable action, boolean cancelable, boolean showIcon, int icon) {
        showAlertDialog(context, title, message, positiveText, action, cancelable, showIcon, icon);
    }

    public static void showMessage(Context context, String title, String message, String positiveText,
                                   Runnable action, boolean cancelable, boolean showIcon, int icon) {
        showAlertDialog(context, title, message, positiveText, action, cancelable, showIcon, icon);
    }

    /** Lists the departments to pick one; Continue reports that the picking is done. */
    public static void pickDepartment(Activity activity, ArrayList<DepartmentItem> departments, DepartmentPickListener listener) {
        String[] names = new String[departments.size()];
        for (int i = 0; i < names.length; i++)
            names[i] = departments.get(i).getName();
        new AlertDialog.Builder(activity)
                .setTitle("Select department")
                .setSingleChoiceItems(names, -1, (dialog, which) -> listener.onDepartmentSelected(departments.get(which)))
                .setPositiveButton("Continue", (dialog, which) -> listener.onDone())
                .show();
    }
}
