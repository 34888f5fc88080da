package com.gardavik.util;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.android.volley.VolleyError;
import com.gardavik.MyApplication;
import com.gardavik.activities.FilterActivity;
import com.gardavik.cleardekho.R;
import com.gardavik.data.store.pnm.PnmStore;
import com.gardavik.models.EmployeeDetails;
import com.gardavik.models.FilterParams;
import com.gardavik.network.ApiClient;
import com.gardavik.room.StoreDatabase;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The signed-in session: the bearer token, its renewal from the stored server session, and
 * logout.
 */
public final class SessionManager {
    private static final String BASE_URL = "http://api.example:81/api/";
    private static final String TOKEN_URL = BASE_URL + "auth/v1/token";
    private static final String LOGOUT_URL = BASE_URL + "auth/v1/logout";

    /**
     * Answers a token renewal. Screens implement it under several method names; the defaults
     * pass each answer on to the next name, so whichever pair a screen overrides is called.
     */
    public interface SessionCallback {
        default void onSessionSuccess(String token) {
            onSuccess(token);
        }

        default void onSessionError(String error) {
            onFailure(error);
        }

        default void onSuccess(String message) {
        }

        default void onFailure(String error) {
            onError(error);
        }

        default void onError(String error) {
        }
    }

    /** The same answer under the name a few screens use. */
    public interface TokenCallback extends SessionCallback {
    }

    public static Context getAppContext() {
        return MyApplication.getContext();
    }

    public static Context getContext() {
        return getAppContext();
    }

    private static EmployeeDetails employee() {
        return PrefUtils.getEmployeeDetails(getAppContext());
    }

    public static int getUserId() {
        return employee().getUserId();
    }

    public static int getEmpId() {
        return employee().getEmpId();
    }

    public static int getCompanyId() {
        return employee().getCompanyId();
    }

    public static int getSiteId() {
        return employee().getSiteId();
    }

    public static String getSiteName() {
        return employee().getSiteName();
    }

    public static String getEmpName() {
        return employee().getDisplayName();
    }

    public static String getUserName() {
        return getEmpName();
    }

    /** The device's id as Android gives it, which the server keys push tokens and logins by. */
    public static String getDeviceId() {
        return Settings.Secure.getString(getAppContext().getContentResolver(), Settings.Secure.ANDROID_ID);
    }

    public static String getAuthToken() {
        return StringUtils.authToken;
    }

    public static String getAccessToken() {
        return getAuthToken();
    }

    public static String getSessionToken() {
        return getAuthToken();
    }

    public static String getToken() {
        return getAuthToken();
    }

    /** One line about the session, for the log. */
    public static String getSessionInfo() {
        return "user " + getUserId() + ", company " + getCompanyId() + ", site " + getSiteId()
                + (StringUtils.isNullOrEmpty(getAuthToken()) ? ", no token" : ", token set");
    }

    /**
     * Whether the app may write its files. From Android 10 its own folders need no permission;
     * before, a missing permission is asked for when request is true.
     */
    public static boolean hasStoragePermission(Activity activity, boolean request) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q || ContextCompat.checkSelfPermission(activity,
                Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED)
            return true;
        if (request)
            ActivityCompat.requestPermissions(activity, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 0);
        return false;
    }

    public static ApiClient getApiClient() {
        return ApiClient.getInstance(getAppContext());
    }

    public static ApiClient getInstance() {
        return getApiClient();
    }

    public static ApiClient getNetworkManager() {
        return getApiClient();
    }

    public static ApiClient getRequestHandler() {
        return getApiClient();
    }

    public static ApiClient getRequestQueue() {
        return getApiClient();
    }

    public static PnmStore getPnmStore() {
        return PnmStore.getInstance();
    }

    /**
     * Opens the filter screen for a list's filter; the activity gets the result under the request
     * code. Module 1 (store) lists name their filter groups in tabs, or get all of them; P&amp;M
     * and job services lists have the groups of their sub-module.
     */
    public static void openFilter(Activity activity, int module, int subModule, int permission, int[] tabs, FilterParams params, int requestCode) {
        activity.startActivityForResult(FilterActivity.createIntent(activity, module, subModule, permission, tabs, params), requestCode);
    }

    public static void openFilter(Activity activity, int module, int subModule, int permission, FilterParams params, int requestCode) {
        openFilter(activity, module, subModule, permission, new int[]{2818, 2819, 2820}, params, requestCode);
    }

    public static String getBaseUrl() {
        return BASE_URL;
    }

    public static int getPlaceholderIcon() {
        return R.drawable.ic_launcher_foreground;
    }

    public static int getDefaultColor() {
        return ContextCompat.getColor(getAppContext(), R.color.colorPrimary);
    }

    /**
     * Sets the token that every request carries.
     */
    public static void saveToken(String newToken) {
        StringUtils.authToken = newToken;
        StringUtils.token = newToken;
        StringUtils.bearerToken = newToken;
        StringUtils.accessToken = newToken;
        StringUtils.apiToken = newToken;
        StringUtils.AUTH_HEADER = newToken;
        StringUtils.authHeader = newToken;
    }

    /**
     * Asks the server for a new token for the stored session. A session the server has ended
     * answers 161, which reaches the callback as an error with the server's message.
     */
    public static void refreshSession(Context context, SessionCallback callback) {
        JSONObject body = new JSONObject();
        try {
            body.put("sessionId", PrefUtils.getEmployeeDetails(context).getSessionId());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        ApiClient.getInstance(context).postRequest(context, TOKEN_URL, body, new ApiClient.ResponseListener() {
            @Override
            public void onResponse(JSONObject response) {
                JSONObject data = response.optJSONObject("data");
                if (response.optInt("responseCode") == 200 && data != null) {
                    saveToken(data.optString("token"));
                    callback.onSessionSuccess(StringUtils.authToken);
                } else {
                    callback.onSessionError(response.optString("responseDescription", "Session expired"));
                }
            }

            @Override
            public void onError(VolleyError error) {
                callback.onSessionError(error.getMessage() != null ? error.getMessage() : "No response from server");
            }
        }, false);
    }

    public static void refreshToken(Context context, SessionCallback callback) {
        refreshSession(context, callback);
    }

    public static void fetchSession(Context context, SessionCallback callback) {
        refreshSession(context, callback);
    }

    public static void fetchToken(Context context, SessionCallback callback) {
        refreshSession(context, callback);
    }

    public static void fetchAccessToken(Context context, SessionCallback callback) {
        refreshSession(context, callback);
    }

    public static void generateToken(Context context, SessionCallback callback) {
        refreshSession(context, callback);
    }

    public static void checkSession(Context context, SessionCallback callback) {
        refreshSession(context, callback);
    }

    public static void validateSession(Context context, SessionCallback callback) {
        refreshSession(context, callback);
    }

    /** Opens the dialer on the number. */
    public static void callNumber(Context context, String phone) {
        context.startActivity(new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + phone)));
    }

    /** The store's offline database (diesel slips and stock). */
    public static StoreDatabase getDatabase() {
        return StoreDatabase.getInstance(getAppContext());
    }

    public static void executeInTransaction(Runnable work) {
        getDatabase().runInTransaction(work);
    }

    /**
     * Ends the session on the server, forgets it here and starts the app again from its launcher,
     * which then shows the login.
     */
    public static void logout() {
        Context context = getAppContext();
        ApiClient.getInstance(context).postRequest(context, LOGOUT_URL, new JSONObject(), new ApiClient.ResponseListener() {
            @Override
            public void onError(VolleyError error) {
            }
        }, false);
        saveToken("");
        PrefUtils.clear(context);
        Intent intent = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        if (intent != null) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            context.startActivity(intent);
        }
    }
}
