package com.gardavik.util;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.ArrayList;
import java.util.List;

import com.gardavik.models.EmployeeDetails;
import com.gardavik.models.attendance.AttendanceRecord;
import com.gardavik.models.company.CompanyProfile;
import com.gardavik.models.filter.FilterListModel;
import com.gardavik.models.hr.OdRequest;
import com.gardavik.models.roles.RoleModel;
import com.gardavik.models.settings.PendingStatus;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.List;

/**
 * The app's stored settings and session data, in one SharedPreferences file. Objects are kept as
 * JSON.
 */
public final class PrefUtils {
    /**
     * Keys of stored values. Screens name some values under two or three constants; those hold
     * the same key, so that what one screen stores the other reads.
     */
    public static final String API_TIME_DELAY_KEY = "api_time_delay";
    public static final String KEY_API_TIME_DELAY = API_TIME_DELAY_KEY;
    public static final String ATTENDANCE_DETAILS_LOADED_KEY = "attendance_details_loaded";
    public static final String IS_LOGGED_IN = "is_logged_in";
    public static final String KEY_ACCOUNT_CODE = "account_code";
    public static final String KEY_APP_VERSION = "app_version";
    public static final String KEY_DEVICE_TOKEN = "device_token";
    public static final String KEY_EMPLOYEE_TYPE_ID = "employee_type_id";
    public static final String KEY_FIRST_TRIP_LOCATION = "first_trip_location";
    public static final String KEY_GEOFENCE_ACTIVE = "geofence_active";
    public static final String geofenceActiveKey = KEY_GEOFENCE_ACTIVE;
    public static final String KEY_GEO_LATITUDE = "geofence_latitude";
    public static final String geofenceLatitudeKey = KEY_GEO_LATITUDE;
    public static final String latitudeKey = KEY_GEO_LATITUDE;
    public static final String KEY_GEO_LONGITUDE = "geofence_longitude";
    public static final String geofenceLongitudeKey = KEY_GEO_LONGITUDE;
    public static final String longitudeKey = KEY_GEO_LONGITUDE;
    public static final String KEY_LOAN_OR_ADVANCE = "loan_or_advance";
    public static final String KEY_LOAN_USER_TYPE = "loan_user_type";
    public static final String KEY_LOCATION_ID = "location_id";
    public static final String KEY_LOCATION_RADIUS = "location_radius";
    public static final String KEY_MIN_DISTANCE = "min_distance";
    public static final String MIN_DISTANCE_CHECK_KEY = KEY_MIN_DISTANCE;
    public static final String KEY_NETWORK_TYPE = "network_type";
    public static final String networkTypeKey = KEY_NETWORK_TYPE;
    public static final String KEY_OD_ID = "od_id";
    public static final String KEY_SERVICE_START_TIME = "service_start_time";
    public static final String KEY_SESSION_FLAG = "session_flag";
    public static final String KEY_STATE = "state";
    public static final String KEY_TRACKING_INTERRUPTED = "tracking_interrupted";
    public static final String KEY_USER_ID = "user_id";
    public static final String PREFS_OD_NEEDED = "od_needed";
    public static final String PREFS_TEMP_ID = "temp_id";
    public static final String attendanceCheckKey = "attendance_checked";
    public static final String autoSubmitKey = "auto_submit";
    public static final String distanceKey = "geofence_distance";
    public static final String geofenceDistanceKey = distanceKey;
    public static final String groupedOdKey = "grouped_od";
    public static final String lastLocationIdKey = "last_location_id";
    public static final String odEnabledKey = "od_enabled";
    public static final String odStateKey = "od_state";
    public static final String pendingCheckInKey = "pending_check_in";
    public static final String strictOdKey = "strict_od";
    public static final String syncDoneKey = "sync_done";
    public static final String tripActiveKey = "is_trip_ongoing";
    public static final String userRoleKey = "user_role";

    private static final String PREFS_NAME = "cleardekho_prefs";
    private static final String KEY_EMPLOYEE_DETAILS = "employee_details";
    private static final String KEY_ATTENDANCE_RECORD = "attendance_record";
    private static final String KEY_SETTINGS = "settings";
    private static final String KEY_FILTER_LIST = "filter_list";
    private static final String KEY_COMPANY_PROFILE = "company_profile";
    private static final String KEY_ADMIN_ROLE = "admin_role";
    private static final String KEY_OD_REQUEST = "od_request";
    private static final String KEY_USER_OD_LIST = "user_od_list";
    private static final Gson gson = new Gson();

    private static SharedPreferences prefs(Context context) {
        return context.getApplicationContext().getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }

    //region plain values

    public static boolean getBoolean(Context context, String key) {
        return prefs(context).getBoolean(key, false);
    }

    public static boolean readBoolean(Context context, String key) {
        return getBoolean(context, key);
    }

    public static boolean isFlagSet(Context context, String key) {
        return getBoolean(context, key);
    }

    public static boolean getBooleanFlag(Context context, String key) {
        return getBoolean(context, key);
    }

    public static void putBoolean(Context context, String key, boolean value) {
        prefs(context).edit().putBoolean(key, value).apply();
    }

    public static void saveBoolean(Context context, String key, boolean value) {
        putBoolean(context, key, value);
    }

    public static void setBoolean(Context context, String key, boolean value) {
        putBoolean(context, key, value);
    }

    public static void putBooleanFlag(Context context, String key, boolean value) {
        putBoolean(context, key, value);
    }

    public static void saveCheckInFlag(Context context, String key, boolean value) {
        putBoolean(context, key, value);
    }

    /** 0 when nothing is stored. */
    public static int getInt(Context context, String key) {
        return prefs(context).getInt(key, 0);
    }

    public static int getIntValue(Context context, String key) {
        return getInt(context, key);
    }

    public static int readInt(Context context, String key) {
        return getInt(context, key);
    }

    public static void putInt(Context context, String key, int value) {
        prefs(context).edit().putInt(key, value).apply();
    }

    public static long getLong(Context context, String key) {
        return prefs(context).getLong(key, 0L);
    }

    public static void putLong(Context context, String key, long value) {
        prefs(context).edit().putLong(key, value).apply();
    }

    public static float getFloat(Context context, String key) {
        return prefs(context).getFloat(key, 0);
    }

    public static void putFloat(Context context, String key, float value) {
        prefs(context).edit().putFloat(key, value).apply();
    }

    public static void putDouble(Context context, String key, double value) {
        putString(context, key, String.valueOf(value));
    }

    /** "" when nothing is stored. */
    public static String getString(Context context, String key) {
        return prefs(context).getString(key, "");
    }

    public static String getStringValue(Context context, String key) {
        return getString(context, key);
    }

    public static String readString(Context context, String key) {
        return getString(context, key);
    }

    /** "LOAN" or "ADVANCE", as the loan screens were opened. */
    public static String getLoanOrAdvance(Context context, String key) {
        return getString(context, key);
    }

    /** "USER" or "APPROVER", as the loan screens were opened. */
    public static String getLoanUserType(Context context, String key) {
        return getString(context, key);
    }

    public static String getPreviousLatitude(Context context, String key) {
        return getString(context, key);
    }

    public static String getPreviousLongitude(Context context, String key) {
        return getString(context, key);
    }

    public static void putString(Context context, String key, String value) {
        prefs(context).edit().putString(key, value).apply();
    }

    public static void putStringValue(Context context, String key, String value) {
        putString(context, key, value);
    }

    public static void putSessionString(Context context, String key, String value) {
        putString(context, key, value);
    }

    public static void writeString(Context context, String key, String value) {
        putString(context, key, value);
    }

    public static void putLatitude(Context context, String key, String value) {
        putString(context, key, value);
    }

    public static void putLongitude(Context context, String key, String value) {
        putString(context, key, value);
    }

    public static boolean hasKey(Context context, String key) {
        return prefs(context).contains(key);
    }

    public static void remove(Context context, String key) {
        prefs(context).edit().remove(key).apply();
    }

    public static void clearPref(Context context, String key) {
        remove(context, key);
    }

    //endregion

    /** Values are read from the preferences each time, so there is no copy to reload. */
    public static void reload(Context context) {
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

    public static EmployeeDetails getUserSession(Context context) {
        return getEmployeeDetails(context);
    }

    public static EmployeeDetails getPrefs(Context context) {
        return getEmployeeDetails(context);
    }

    /** The last location the tracking kept, as {latitude, longitude}; 0 where none is kept. */
    public static double[] getSavedLocation(Context context) {
        return new double[]{CommonUtils.parseDoubleSafe(getPreviousLatitude(context, KEY_GEO_LATITUDE)),
                CommonUtils.parseDoubleSafe(getPreviousLongitude(context, KEY_GEO_LONGITUDE))};
    }

    public static double[] getLocation(Context context) {
        return getSavedLocation(context);
    }

    public static void saveEmployeeDetails(Context context, EmployeeDetails employeeDetails) {
        prefs(context).edit().putString(KEY_EMPLOYEE_DETAILS, gson.toJson(employeeDetails)).apply();
    }

    //region attendance

    /** Today's attendance state from the last attendance details answer, or null. */
    public static AttendanceRecord getAttendanceRecord(Context context) {
        return gson.fromJson(prefs(context).getString(KEY_ATTENDANCE_RECORD, null), AttendanceRecord.class);
    }

    public static void saveAttendanceRecord(Context context, AttendanceRecord record) {
        prefs(context).edit().putString(KEY_ATTENDANCE_RECORD, gson.toJson(record)).apply();
    }

    /** The company settings saved at sign-in; empty before. */
    public static List<PendingStatus> getSettings(Context context) {
        List<PendingStatus> settings = gson.fromJson(prefs(context).getString(KEY_SETTINGS, null), new TypeToken<List<PendingStatus>>() {
        }.getType());
        return settings != null ? settings : new ArrayList<>();
    }

    /** The sites the lists filter by, as the home screen saved them; empty before. */
    public static List<FilterListModel> getSites(Context context) {
        List<FilterListModel> sites = gson.fromJson(prefs(context).getString(KEY_FILTER_LIST, null), new TypeToken<List<FilterListModel>>() {
        }.getType());
        return sites != null ? sites : new ArrayList<>();
    }

    public static List<FilterListModel> getSavedSites(Context context) {
        return getSites(context);
    }

    public static void saveFilterList(Context context, List<FilterListModel> sites) {
        prefs(context).edit().putString(KEY_FILTER_LIST, gson.toJson(sites)).apply();
    }

    /** The role the user works in, when one was chosen; else null. */
    public static RoleModel getSelectedRole(Context context) {
        return gson.fromJson(prefs(context).getString(userRoleKey, null), RoleModel.class);
    }

    /** Keeps the role the user works in. */
    public static void saveUserRole(Context context, RoleModel role) {
        prefs(context).edit().putString(userRoleKey, gson.toJson(role)).apply();
    }

    public static void saveAdminRole(Context context, RoleModel role) {
        prefs(context).edit().putString(KEY_ADMIN_ROLE, gson.toJson(role)).apply();
    }

    /** The first role of the signed-in employee. */
    public static RoleModel getDefaultRole(Context context) {
        return getEmployeeDetails(context).getRoles().get(0);
    }

    /** What the attendance details sync saved, or null before the first sync. */
    public static AttendanceRecord getSyncData(Context context) {
        return getAttendanceRecord(context);
    }

    /** The outdoor duty still open, which a check-out closes. */
    public static void saveOdRequest(Context context, OdRequest request) {
        prefs(context).edit().putString(KEY_OD_REQUEST, gson.toJson(request)).apply();
    }

    /** The employee's outdoor duty list as last loaded, for offline use; empty before. */
    public static ArrayList<OdRequest> getUserOdList(Context context) {
        ArrayList<OdRequest> list = gson.fromJson(prefs(context).getString(KEY_USER_OD_LIST, null), new TypeToken<ArrayList<OdRequest>>() {
        }.getType());
        return list != null ? list : new ArrayList<>();
    }

    public static void saveOdList(Context context, List<OdRequest> list) {
        prefs(context).edit().putString(KEY_USER_OD_LIST, gson.toJson(list)).apply();
    }

    public static void resetGroupState(Context context, String key) {
        remove(context, key);
    }

    //endregion

    public static RoleModel getRoleModel(Context context) {
        return getDefaultRole(context);
    }

    /** The profile saved when the drawer last loaded it, or null. */
    public static CompanyProfile getCompanyProfile(Context context) {
        return gson.fromJson(prefs(context).getString(KEY_COMPANY_PROFILE, null), CompanyProfile.class);
    }

    public static void saveCompanyProfile(Context context, CompanyProfile companyProfile) {
        prefs(context).edit().putString(KEY_COMPANY_PROFILE, gson.toJson(companyProfile)).apply();
    }

    public static List<FilterListModel> getSiteList(Context context) {
        return getSites(context);
    }
}
