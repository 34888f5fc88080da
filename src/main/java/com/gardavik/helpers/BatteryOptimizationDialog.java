package com.gardavik.helpers;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.provider.Settings;

import androidx.appcompat.app.AlertDialog;

/**
 * Asks the user to exempt the app from battery optimisation, which outdoor duty tracking needs,
 * and opens the system's request for it.
 */
public class BatteryOptimizationDialog {
    public void show(Activity activity) {
        new AlertDialog.Builder(activity)
                .setTitle("Battery Optimization")
                .setMessage("Outdoor duty tracking needs the app to run without battery optimization. Please allow it on the next screen.")
                .setPositiveButton("Allow", (dialog, which) -> activity.startActivity(new Intent(Settings.ACTION_REQUEST_IGNORE_BATTERY_OPTIMIZATIONS,
                        Uri.parse("package:" + activity.getPackageName()))))
                .setNegativeButton("Cancel", null)
                .show();
    }
}
