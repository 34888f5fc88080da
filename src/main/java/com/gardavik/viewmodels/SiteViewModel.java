package com.gardavik.viewmodels;

import android.content.Context;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModel;

import com.android.volley.VolleyError;
import com.gardavik.attendance2.DeviceTokenRegistrar;
import com.gardavik.attendance3.AttendanceTrackingRepository;
import com.gardavik.attendance3.OfflineOdRepository;
import com.gardavik.listeners.LoginListener;
import com.gardavik.models.ApiResponse;
import com.gardavik.models.EmployeeDetails;
import com.gardavik.models.SitesResponse;
import com.gardavik.models.filter.FilterListModel;
import com.gardavik.models.roles.OpenRequest;
import com.gardavik.models.roles.RoleModel;
import com.gardavik.models.sites.SiteModel;
import com.gardavik.network.ApiClient;
import com.gardavik.util.PrefUtils;
import com.gardavik.util.SessionManager;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import org.json.JSONException;
import org.json.JSONObject;

import java.lang.reflect.Type;
import java.util.ArrayList;

/**
 * Sign-in and the signed-in state: the sites, the employee's roles and open requests, the
 * pending offline work, the unread notification count, the push token and logout.
 * <p>
 * Answers of 161 mean the server has ended the session.
 */
public class SiteViewModel extends ViewModel {
    private static final String API = "http://api.example:81/api/";
    private static final String NOTIFICATIONS = "http://servicesv1.example:81/api/notificator_workflow/erp_notification/v1/";
    private static final Gson GSON = new Gson();

    private final MutableLiveData<ApiResponse> sessionLiveData = new MutableLiveData<>();
    private final MutableLiveData<Integer> pendingCount = new MutableLiveData<>();
    private final MutableLiveData<Integer> pendingSyncCount = new MutableLiveData<>();
    private final MutableLiveData<ArrayList<SitesResponse.PnmStateItem>> sites = new MutableLiveData<>();
    private final MutableLiveData<VolleyError> errorLiveData = new MutableLiveData<>();
    private final MutableLiveData<ArrayList<OpenRequest>> openRequests = new MutableLiveData<>();
    private final MutableLiveData<ArrayList<RoleModel>> userRoles = new MutableLiveData<>();
    private final MutableLiveData<Boolean> adminLiveData = new MutableLiveData<>();
    private final MutableLiveData<Boolean> logoutLiveData = new MutableLiveData<>();
    private final MutableLiveData<String> unreadCount = new MutableLiveData<>();
    private final MutableLiveData<ArrayList<FilterListModel>> filterList = new MutableLiveData<>();
    private final MutableLiveData<Boolean> unregisterLiveData = new MutableLiveData<>();
    private final MutableLiveData<ApiResponse> authResult = new MutableLiveData<>();
    private final MutableLiveData<Integer> errorCode = new MutableLiveData<>();
    private final MutableLiveData<ApiResponse> loadResult = new MutableLiveData<>();
    private final Context context = SessionManager.getAppContext();

    /** Starts the home screen's model with no error seen. */
    public void init() {
        errorCode.setValue(0);
    }

    private ApiClient client() {
        return SessionManager.getApiClient();
    }

    /** A listener whose errors reach the error and error-code LiveData. */
    private abstract class Answer implements ApiClient.ResponseListener {
        @Override
        public void onError(VolleyError error) {
            errorCode.setValue(error.networkResponse != null ? error.networkResponse.statusCode : -1);
            errorLiveData.setValue(error);
        }
    }

    private static <T> ArrayList<T> list(JSONObject response, Type type) {
        ArrayList<T> list = GSON.fromJson(String.valueOf(response.optJSONArray("data")), type);
        return list != null ? list : new ArrayList<>();
    }

    private JSONObject employeeBody() {
        JSONObject body = new JSONObject();
        try {
            body.put("companyId", SessionManager.getCompanyId());
            body.put("userId", SessionManager.getUserId());
            body.put("empId", SessionManager.getEmpId());
            body.put("siteId", SessionManager.getSiteId());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return body;
    }

    /**
     * Signs in. An accepted login stores the employee with its server session, the token, the
     * user id the push token is sent with, and the state that routes the next start to home.
     */
    public void login(Context context, String username, String password, LoginListener listener) {
        JSONObject body = new JSONObject();
        try {
            body.put("username", username);
            body.put("password", password);
            body.put("deviceId", SessionManager.getDeviceId());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        ApiClient.getInstance(context).postRequest(context, API + "auth/v1/login", body, new ApiClient.ResponseListener() {
            @Override
            public void onResponse(JSONObject response) {
                JSONObject data = response.optJSONObject("data");
                if (response.optInt("responseCode") != 200 || data == null) {
                    listener.onFailure(response.optString("responseDescription", "Login failed"));
                    return;
                }
                EmployeeDetails details = GSON.fromJson(String.valueOf(data.optJSONObject("employee")), EmployeeDetails.class);
                details.setSessionId(data.optString("sessionId"));
                PrefUtils.saveEmployeeDetails(context, details);
                PrefUtils.putInt(context, PrefUtils.KEY_USER_ID, details.getUserId());
                SessionManager.saveToken(data.optString("token"));
                boolean noWorkLocation = data.optBoolean("isPrimaryWorkLocationNotSet");
                if (!noWorkLocation)
                    PrefUtils.putInt(context, PrefUtils.KEY_STATE, 2);
                listener.onSuccess(noWorkLocation, data.optBoolean("isFirstLogin"));
            }

            @Override
            public void onError(VolleyError error) {
                listener.onError(error);
            }
        }, false);
    }

    /** Forgets what the sign-in screen's model holds, then runs the action, if any. */
    public void resetData(Runnable then) {
        sites.setValue(null);
        if (then != null)
            then.run();
    }

    /** Renews the token of the stored session, then runs the action. */
    public void resetSession(Runnable then) {
        SessionManager.refreshSession(context, new SessionManager.SessionCallback() {
            @Override
            public void onSuccess(String token) {
                then.run();
            }

            @Override
            public void onError(String error) {
                loadResult.setValue(new ApiResponse(161, error));
            }
        });
    }

    public void loadSites(Context context) {
        loadSites();
    }

    /** The company's sites: the site picker's rows, and whether the home screen has any. */
    public void loadSites() {
        client().getRequest(context, API + "site/v1/active_site_list", new Answer() {
            @Override
            public void onResponse(JSONObject response) {
                int code = response.optInt("status", response.optInt("responseCode"));
                if (code == 200) {
                    sites.setValue(list(response, new TypeToken<ArrayList<SitesResponse.PnmStateItem>>() {
                    }.getType()));
                } else {
                    loadResult.setValue(new ApiResponse(code, response.optString("message")));
                    sessionLiveData.setValue(new ApiResponse(code, response.optString("message")));
                }
            }
        }, false, false, null);
    }

    /** The roles of the signed-in employee, and the requests that wait for the employee. */
    public void loadUserRoles(Context context) {
        client().postRequest(context, API + "employee/v1/roles", employeeBody(), new Answer() {
            @Override
            public void onResponse(JSONObject response) {
                userRoles.setValue(list(response, new TypeToken<ArrayList<RoleModel>>() {
                }.getType()));
                loadOpenRequests();
            }
        }, false);
    }

    private void loadOpenRequests() {
        client().postRequest(context, API + "employee/v1/open_requests", employeeBody(), new Answer() {
            @Override
            public void onResponse(JSONObject response) {
                openRequests.setValue(list(response, new TypeToken<ArrayList<OpenRequest>>() {
                }.getType()));
            }
        }, false);
    }

    /** Whether any of the loaded roles is the Admin role. */
    public void loadAdminStatus() {
        boolean admin = false;
        if (userRoles.getValue() != null)
            for (RoleModel role : userRoles.getValue())
                admin |= role.isAdmin();
        adminLiveData.setValue(admin);
    }

    /** Attendance marked offline and not yet sent. */
    public void loadPendingCount() {
        pendingCount.setValue(new OfflineOdRepository(context).getCount());
    }

    /** Trip points recorded offline and not yet sent. */
    public void loadPendingSyncCount() {
        pendingSyncCount.setValue(new AttendanceTrackingRepository(context).getRowCount());
    }

    public void loadUnreadCount(int userId, int companyId, String deviceId) {
        JSONObject body = employeeBody();
        try {
            body.put("deviceId", deviceId);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        client().postRequest(context, NOTIFICATIONS + "unread_count", body, new Answer() {
            @Override
            public void onResponse(JSONObject response) {
                JSONObject data = response.optJSONObject("data");
                if (response.optInt("status") == 200 && data != null)
                    unreadCount.setValue(data.optString("count"));
            }
        }, false);
    }

    /** The sites the lists filter by. */
    public void loadFilterList(Context context) {
        client().getRequest(context, API + "site/v1/active_site_list", new Answer() {
            @Override
            public void onResponse(JSONObject response) {
                filterList.setValue(list(response, new TypeToken<ArrayList<FilterListModel>>() {
                }.getType()));
            }
        }, false, false, null);
    }

    public void registerDeviceToken(String token) {
        DeviceTokenRegistrar.registerToken(context, token, null);
    }

    /** Sends an empty token in place of the device's, so no pushes reach it any more. */
    public void unregisterDeviceToken(String token) {
        DeviceTokenRegistrar.registerToken(context, "", (success, message) -> unregisterLiveData.setValue(success));
    }

    /** Forgets the token and the routing state; the next start shows the login. */
    public void clearSession() {
        SessionManager.saveToken("");
        PrefUtils.putInt(context, PrefUtils.KEY_STATE, 0);
    }

    public void clearData() {
        clearSession();
    }

    /**
     * Ends the session on the server. Once it has ended (or had already), the logout LiveData
     * turns true and the load result reports the ended session.
     */
    public void logout() {
        client().postRequest(context, API + "auth/v1/logout", new JSONObject(), new Answer() {
            @Override
            public void onResponse(JSONObject response) {
                int code = response.optInt("responseCode");
                if (code == 200 || code == 161) {
                    logoutLiveData.setValue(true);
                    loadResult.setValue(new ApiResponse(161, response.optString("responseDescription")));
                } else {
                    authResult.setValue(new ApiResponse(code, response.optString("responseDescription")));
                }
            }
        }, false);
    }

    public LiveData<ApiResponse> getSessionLiveData() {
        return sessionLiveData;
    }

    public LiveData<Integer> getPendingCount() {
        return pendingCount;
    }

    public LiveData<Integer> getPendingSyncLiveData() {
        return pendingSyncCount;
    }

    /** The sites as the home screen counts them. */
    @SuppressWarnings({"unchecked", "rawtypes"})
    public LiveData<ArrayList<SiteModel>> getSitesLiveData() {
        return (LiveData) sites;
    }

    public LiveData<ArrayList<SitesResponse.PnmStateItem>> getSites() {
        return sites;
    }

    public LiveData<VolleyError> getErrorLiveData() {
        return errorLiveData;
    }

    public LiveData<ArrayList<OpenRequest>> getRoleLiveData() {
        return openRequests;
    }

    public LiveData<ArrayList<RoleModel>> getUserRoles() {
        return userRoles;
    }

    public LiveData<Boolean> getAdminLiveData() {
        return adminLiveData;
    }

    public LiveData<Boolean> getLogoutLiveData() {
        return logoutLiveData;
    }

    public LiveData<String> getUnreadCount() {
        return unreadCount;
    }

    public LiveData<ArrayList<FilterListModel>> getFilterList() {
        return filterList;
    }

    public LiveData<Boolean> getUnregisterLiveData() {
        return unregisterLiveData;
    }

    public LiveData<ApiResponse> getAuthResult() {
        return authResult;
    }

    public LiveData<Integer> getErrorCode() {
        return errorCode;
    }

    public LiveData<ApiResponse> getLoadResult() {
        return loadResult;
    }
}
