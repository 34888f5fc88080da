package com.gardavik.util;

import android.content.Context;

import androidx.appcompat.app.AlertDialog;

/**
 * Message, error and confirmation dialogs. All forms end in show, which builds one AlertDialog.
 */
public final class DialogUtils {

    /**
     * A null text leaves its button out; a null action only closes the dialog.
     */
    public static AlertDialog show(Context context, String title, CharSequence message,
                                   String positiveText, Runnable onPositive,
                                   String negativeText, Runnable onNegative, boolean cancelable) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context)
                .setTitle(title)
                .setMessage(message)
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

    public static void showMessage(Context context, String message) {
        show(context, null, message, "OK", null, null, null, true);
    }

    public static void showMessageDialog(Context context, String message) {
        showMessage(context, message);
    }

    public static void showMessageWithAction(Context context, String message, Runnable action) {
        show(context, null, message, "OK", action, null, null, false);
    }

    public static void showActionDialog(Context context, String message, Runnable action) {
        showMessageWithAction(context, message, action);
    }

    public static void showAlertDialog(Context context, String message, Runnable action) {
        show(context, "Alert", message, "OK", action, null, null, false);
    }

    public static void showAlertWithCallback(Context context, String message, Runnable action) {
        showAlertDialog(context, message, action);
    }

    public static void showErrorDialog(Context context, String message) {
        show(context, "Error", message, "OK", null, null, null, true);
    }

    public static void showErrorDialog(Context context, String message, String title) {
        show(context, title, message, "OK", null, null, null, true);
    }
}
