package com.gardavik.services;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

import androidx.core.app.NotificationCompat;

import com.gardavik.activities.NotificationsActivity;
import com.gardavik.attendance2.DeviceTokenRegistrar;
import com.gardavik.attendance2.NotificationRepository;
import com.gardavik.cleardekho.R;
import com.gardavik.util.SessionManager;
import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Receives pushed store notifications (the "notification" field of the data payload, one
 * notification as JSON), stores them, and keeps a system notification showing how many are
 * unread. A new push token goes to the server.
 */
public class AppMessagingService extends FirebaseMessagingService {
    private static final String CHANNEL = "notifications";
    private static final int BADGE_ID = 1;

    @Override
    public void onMessageReceived(RemoteMessage message) {
        try {
            JSONObject notification = new JSONObject(message.getData().get("notification"));
            NotificationRepository.getInstance(this).saveNotifications(1, new JSONArray().put(notification));
        } catch (JSONException | NullPointerException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onNewToken(String token) {
        DeviceTokenRegistrar.registerToken(this, token, null);
    }

    /** Shows the number of unread stored notifications; opening it lists them. */
    public static void refreshBadgeCount() {
        Context context = SessionManager.getAppContext();
        int unread = SessionManager.getDatabase().departmentDao().countUnread();
        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O)
            manager.createNotificationChannel(new NotificationChannel(CHANNEL, "Notifications", NotificationManager.IMPORTANCE_DEFAULT));
        PendingIntent open = PendingIntent.getActivity(context, 0, new Intent(context, NotificationsActivity.class),
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        manager.notify(BADGE_ID, new NotificationCompat.Builder(context, CHANNEL)
                .setSmallIcon(R.drawable.notification)
                .setContentTitle(context.getString(R.string.app_name))
                .setContentText(unread + " unread notifications")
                .setNumber(unread)
                .setContentIntent(open)
                .setAutoCancel(true)
                .build());
    }
}
