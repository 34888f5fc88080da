/*
 * Central access point for notifications, combining DAO-backed local reads with several server
 * calls. The by-id, all, search and by-type reads return LiveData straight from the DAO.
 * fetchNotificationList and fetchNotificationById download notifications and pass them to
 * saveNotifications, which runs NotificationParseTask on them with a type number.
 * fetchNotifications instead parses a paged server list into NotificationItem objects and
 * publishes them on notificationsLiveData, and markAsRead publishes the server's status code on
 * updateStatusLiveData. A single shared instance is obtained through getInstance and holds the
 * application context.
 */
package com.gardavik.attendance2;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.Log;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;

import com.gardavik.db.DepartmentDao;
import com.gardavik.model.NotificationItem;
import com.gardavik.network.ApiClient;
import com.gardavik.room.DatabaseManager;
import com.gardavik.services.AppMessagingService;
import com.gardavik.tasks.NotificationParseTask;
import com.gardavik.util.Logger;
import com.gardavik.util.SessionManager;
import com.gardavik.util.StringUtils;
import com.gardavik.venue.NotificationEntity;
import com.gardavik.venue.model.TimestampedItem;

import com.android.volley.VolleyError;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class NotificationRepository extends BaseViewModel {
    public static final String TAG = "com.gardavik.o.t";
    /**
     * The shared instance created by getInstance.
     */
    private static NotificationRepository instance;
    private DepartmentDao notificationDao;
    /**
     * Monitor that getInstance synchronizes on while it creates the instance.
     */
    private static final Object lock = new Object();
    /**
     * Holds the application context, never an activity, so the static instance keeps no screen
     * alive; it is passed to postAuthorized calls.
     */
    private Context context;
    private MutableLiveData<List<NotificationItem>> notificationsLiveData;
    private MutableLiveData<String> updateStatusLiveData;

    private NotificationRepository(Context context) {
        initialize();

        this.context = context;
        notificationsLiveData = new MutableLiveData<>();
        updateStatusLiveData = new MutableLiveData<>();
        // The DAO is taken from the session database at construction, so that database must be
        // available before the first getInstance call.
        notificationDao = SessionManager.getDatabase().departmentDao();
    }

    public static NotificationRepository getInstance(Context context) {
        if (instance == null) {
            synchronized (lock) {
                // Wrapping with getApplicationContext means the caller's activity or service
                // context is never stored.
                instance = new NotificationRepository(context.getApplicationContext());
            }
        }
        return instance;
    }

    public LiveData<NotificationEntity> getNotificationById(int notificationId) {
        // The returned LiveData comes directly from the DAO; this class adds no caching or mapping
        // of its own.
        return notificationDao.getById(notificationId);
    }

    public LiveData<List<NotificationEntity>> getAllNotifications() {
        return notificationDao.getAll();
    }

    public LiveData<List<NotificationEntity>> searchNotifications(String searchQuery) {
        return notificationDao.search(searchQuery);
    }

    public LiveData<List<TimestampedItem>> getNotificationsByType(int notificationType) {
        // Filters stored items by the given notification type and returns the DAO's
        // TimestampedItem projection.
        return notificationDao.getTimestampedItems(notificationType);
    }

    /**
     * Runs NotificationParseTask on the array, tagged with notificationType: fetchNotificationList
     * passes 2 and fetchNotificationById passes 3. A failed task is only logged; nothing is
     * published from here.
     */
    public void saveNotifications(int notificationType, JSONArray notifications) {
        NotificationParseTask task = new NotificationParseTask(SessionManager.getAppContext(),
                notificationType, new NotificationParseTask.Listener() {
            @Override
            public void onComplete(boolean success, String message, List<NotificationEntity> entities) {
                if (!success)
                    Logger.logError(TAG, message);
            }

            @Override
            public void onItem(NotificationEntity item) {
                // Only type 1 refreshes the app badge, once per item; the 2 and 3 used in this
                // class do not.
                if (notificationType == 1) {
                    AppMessagingService.refreshBadgeCount();
                }
            }

            @Override
            public void onProgress(int progress) {
            }
        });

        // The task receives the JSONArray object itself, not a string as the parse tasks in the
        // other view models do.
        task.execute(notifications);
    }

    /**
     * Requests one page of the user's notifications from the workflow service and publishes the
     * flattened result on notificationsLiveData without storing it.
     */
    public void fetchNotifications(int pageNo, int pageSize) {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("pageNo", pageNo);
            jsonObject.put("pageSize", pageSize);
            jsonObject.put("companyId", SessionManager.getCompanyId());
            jsonObject.put("siteId", SessionManager.getSiteId());
            jsonObject.put("userId", SessionManager.getEmpId());
        } catch (Exception e) {
            e.printStackTrace();
        }

        getApiClient().postAuthorized(context, "http://servicesv1.example:81/api/notificator_workflow/erp_notification/v1/get/all", StringUtils.apiToken, jsonObject, new ApiClient.ResponseListener() {
            @Override
            public void onError(VolleyError error) {
                Logger.logError(TAG, String.valueOf(error));
                // On error an empty list is published rather than null, so observers always
                // receive a non-null list from this fetch.
                notificationsLiveData.setValue(new ArrayList<>());
            }

            @SuppressLint("LongLogTag")
            @Override
            public void onResponse(JSONObject response) {
                if (response != null) {
                    try {
                        Log.d(TAG, response.toString());
                        // This service reports its result under "status"; a missing key reads as 0
                        // and publishes nothing.
                        int responseCode = response.optInt("status");
                        if(responseCode == 200) {
                            // The list is created before "data" is checked, so a 200 response with
                            // no data or no dataList publishes an empty list.
                            List<NotificationItem> notificationItemList = new ArrayList<>();
                            JSONObject data = response.optJSONObject("data");
                            if(data != null) {
                                JSONArray dataList = data.optJSONArray("dataList");
                                if(dataList != null) {
                                    int totalSize = dataList.length();
                                    // Each dataList entry is a group with its own "response"
                                    // array, and all groups are flattened into one list in order;
                                    // for example, groups of 3 and 2 responses give 5 items.
                                    for(int i=0; i<totalSize; i++) {
                                        JSONObject dataItem = dataList.optJSONObject(i);
                                        // Entries that are not JSON objects are skipped.
                                        if (dataItem != null) {
                                            JSONArray responseArray = dataItem.optJSONArray("response");
                                            if(responseArray != null) {
                                                int size = responseArray.length();
                                                for(int j=0; j<size; j++) {
                                                    NotificationItem notificationItem = new NotificationItem();
                                                    JSONObject responseJSONObject = responseArray.optJSONObject(j);

                                                    notificationItem.setId(responseJSONObject.optInt("id"));
                                                    notificationItem.setEmpId(responseJSONObject.optInt("empId"));
                                                    notificationItem.setEntityId(responseJSONObject.optInt("entityId"));
                                                    notificationItem.setSiteId(responseJSONObject.optInt("siteId"));
                                                    notificationItem.setCompanyId(responseJSONObject.optInt("companyId"));
                                                    notificationItem.setCreatedOn(responseJSONObject.optString("createdOn"));
                                                    notificationItem.setMessage(responseJSONObject.optString("message"));
                                                    // optBoolean treats a missing "isUnread" as false,
                                                    // so such items appear as read.
                                                    notificationItem.setUnread(responseJSONObject.optBoolean("isUnread"));
                                                    notificationItem.setPayload(responseJSONObject.optString("payload"));

                                                    // Sender details are optional: with no "createdBy"
                                                    // object setCreatedBy is not called, and with no
                                                    // "image" object setImage is not called.
                                                    JSONObject createdBy = responseJSONObject.optJSONObject("createdBy");
                                                    if(createdBy != null) {
                                                        NotificationItem.Sender sender = new NotificationItem.Sender();
                                                        sender.setId(createdBy.optInt("id"));
                                                        sender.setRoleId(createdBy.optInt("roleId"));
                                                        sender.setDepartmentId(createdBy.optInt("departmentId"));
                                                        sender.setEmailAddress(createdBy.optString("emailAddress"));
                                                        sender.setName(createdBy.optString("name"));

                                                        JSONObject image = createdBy.optJSONObject("image");
                                                        if(image !=null) {
                                                            NotificationItem.Sender.SenderImage senderImage = new NotificationItem.Sender.SenderImage();
                                                            senderImage.setName(image.optString("name"));
                                                            senderImage.setImagePath(image.optString("imagePath"));
                                                            senderImage.setId(image.optInt("id"));
                                                            sender.setImage(senderImage);
                                                        }
                                                        notificationItem.setCreatedBy(sender);
                                                    }
                                                    notificationItemList.add(notificationItem);
                                                }
                                            }
                                        }
                                    }
                                }
                            }
                            // Published only for a 200 status; any other status leaves the
                            // previous value in place.
                            notificationsLiveData.setValue(notificationItemList);
                        }
                    } catch (Exception e) {
                        // A parse exception is only printed, and nothing is published for this
                        // response.
                        e.printStackTrace();
                    }
                }
            }
        },false);
    }

    /**
     * Downloads the user's full notification list for the current site through the default
     * endpoint and hands it to saveNotifications as type 2.
     */
    public void fetchNotificationList() {
        try {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("REQUEST_TYPE_SENT", "GET_NOTIFICATION_LIST");
            jsonObject.put("user_id", SessionManager.getEmpId());
            jsonObject.put("site_id", SessionManager.getSiteId());

            getApiClient().postDefault(jsonObject, new ApiClient.ResponseListener() {
                @Override
                public void onError(VolleyError error) {
                    Logger.logError(TAG, error.toString());
                }

                @Override
                public void onResponse(JSONObject response) {
                    int status = response.optInt("status");
                    if (status == 200) {
                        // On success the stored core data is cleared before the new list is passed
                        // on for saving.
                        DatabaseManager.getInstance(SessionManager.getAppContext()).clearCoreDataAsync();
                        saveNotifications(2, response.optJSONArray("data"));
                    }
                }
            }, false);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void fetchNotificationById(int notificationId) {
        try {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("REQUEST_TYPE_SENT", "GET_NOTIFICATION_BY_ID");
            jsonObject.put("notification_id", notificationId);
            jsonObject.put("emp_id", SessionManager.getEmpId());

            getApiClient().postDefault(jsonObject, new ApiClient.ResponseListener() {
                @Override
                public void onError(VolleyError error) {

                }

                @Override
                public void onResponse(JSONObject response) {
                    int status = response.optInt("status");
                    if (status == 200) {
                        // The single "data" object is wrapped in a one-element array so it can
                        // follow the same saveNotifications path as a full list, tagged as type 3.
                        JSONArray notifications = new JSONArray();
                        notifications.put(response.optJSONObject("data"));
                        saveNotifications(3, notifications);
                    }
                }
            }, false);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Marks a notification as read on the server; valid is sent as "isAll", while "isRead" is
     * always true, so this call never marks anything unread.
     */
    public void markAsRead(int notificationId, Boolean valid) {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("companyId", SessionManager.getCompanyId());
            jsonObject.put("empId", SessionManager.getEmpId());
            jsonObject.put("id", notificationId);
            // valid is a Boolean, so the put(String, Object) overload is used, and a null value
            // removes "isAll" from the body instead of sending false.
            jsonObject.put("isAll", valid);
            jsonObject.put("isRead", true);
            jsonObject.put("siteId", SessionManager.getSiteId());
        } catch (Exception e) {
            e.printStackTrace();
        }

        getApiClient().postAuthorized(context, "http://servicesv1.example:81/api/notificator_workflow/erp_notification/v1/readUnreadNotification", StringUtils.apiToken, jsonObject, new ApiClient.ResponseListener() {
            @Override
            public void onError(VolleyError error) {

            }

            @Override
            public void onResponse(JSONObject response) {
                Log.d(TAG, response.toString());
                int status = response.optInt("status");
                // The status is published as text, for example 200 becomes "200"; a missing status
                // becomes "0".
                updateStatusLiveData.setValue(String.valueOf(status));
            }
        },false);
    }

    public MutableLiveData<List<NotificationItem>> getNotificationsLiveData() {
        return notificationsLiveData;
    }

    public MutableLiveData<String> getUpdateStatusLiveData() {
        return updateStatusLiveData;
    }
}
