package com.gardavik.util;

import android.content.Context;
import android.content.SharedPreferences;

import com.gardavik.models.EmployeeDetails;
import com.google.gson.Gson;

/**
 * The app's stored settings and session data, in one SharedPreferences file. Objects are kept as
 * JSON.
 */
public final class PrefUtils {
    private static final String PREFS_NAME = "cleardekho_prefs";
    private static final String KEY_EMPLOYEE_DETAILS = "employee_details";
    private static final Gson gson = new Gson();

    private static SharedPreferences prefs(Context context) {
        return context.getApplicationContext().getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }

    /**
     * Removes everything stored, as on logout.
     */
    public static void clear(Context context) {
        prefs(context).edit().clear().apply();
    }

    /**
     * Never null: before a login this is an empty EmployeeDetails.
     */
    public static EmployeeDetails getEmployeeDetails(Context context) {
        EmployeeDetails details = gson.fromJson(prefs(context).getString(KEY_EMPLOYEE_DETAILS, null), EmployeeDetails.class);
        return details != null ? details : new EmployeeDetails();
    }

    public static EmployeeDetails getEmployee(Context context) {
        return getEmployeeDetails(context);
    }

    public static void saveEmployeeDetails(Context context, EmployeeDetails employeeDetails) {
        prefs(context).edit().putString(KEY_EMPLOYEE_DETAILS, gson.toJson(employeeDetails)).apply();
    }
}
