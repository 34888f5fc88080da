package com.gardavik.start;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.gardavik.activities.HRMNotificationActivity;
import com.gardavik.activities.NotificationDetailsActivity;
import com.gardavik.activities.NotificationsActivity;
import com.gardavik.cleardekho.R;
import com.gardavik.services.AppMessagingService;
import com.gardavik.util.PrefUtils;
import com.gardavik.util.SessionManager;
import com.google.firebase.messaging.RemoteMessage;
import com.google.gson.JsonObject;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import backend.Backend;

import static com.gardavik.TestSupport.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/**
 * The notification lists, a notification's details, a push and the push token.
 */
@RunWith(RobolectricTestRunner.class)
public class NotificationsTest {
    @Before
    public void setUp() throws Exception {
        freshBackend();
        SessionManager.getDatabase().departmentDao().clear();
    }

    private static JsonObject stored(String list, int id) {
        return Backend.state().find(list, "id", id);
    }

    private static String text(android.view.View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    private NotificationsActivity openList() {
        NotificationsActivity activity = Robolectric.buildActivity(NotificationsActivity.class).setup().get();
        RecyclerView list = activity.findViewById(R.id.recycler_notifications);
        waitFor(() -> list.getAdapter().getItemCount() == 2);
        return activity;
    }

    @Test
    public void listShowsTheStoreNotificationsSearchesByRequisitionNumberAndRefreshes() throws Exception {
        signIn("supervisor", "super123");
        NotificationsActivity activity = openList();
        RecyclerView list = activity.findViewById(R.id.recycler_notifications);
        assertEquals("#4101  Pending Approval", text(listRow(list, 0), R.id.tv_title));

        activity.onSearchQuery("408");
        waitFor(() -> list.getAdapter().getItemCount() == 1);
        assertEquals("#4087  Approved", text(listRow(list, 0), R.id.tv_title));

        activity.onSearchQuery("abc");
        assertEquals("Please enter requisition number to search!", ShadowToast.getTextOfLatestToast());
        activity.onSearchCleared();
        waitFor(() -> list.getAdapter().getItemCount() == 2);
        JsonObject fresh = stored("storeNotifications", 502).deepCopy();
        fresh.addProperty("id", 503);
        Backend.state().list("storeNotifications").add(fresh);
        activity.onRefresh();
        waitFor(() -> list.getAdapter().getItemCount() == 3);
    }

    /** A second notification sent to the open details screen replaces what it shows. */
    @Test
    public void openingAnUnreadNotificationShowsItsDetailsAndMarksItRead() throws Exception {
        signIn("supervisor", "super123");
        NotificationsActivity list = openList();
        listRow(list.findViewById(R.id.recycler_notifications), 0).performClick();
        Intent intent = shadowOf(list).getNextStartedActivity();
        assertEquals(NotificationDetailsActivity.class.getName(), intent.getComponent().getClassName());

        ActivityController<NotificationDetailsActivity> screen = Robolectric.buildActivity(NotificationDetailsActivity.class, intent).setup();
        NotificationDetailsActivity details = screen.get();
        assertEquals("4101", ((TextView) details.findViewById(R.id.tv_requisition_no)).getText().toString());
        assertEquals("Civil, North Yard", ((TextView) details.findViewById(R.id.tv_department_site)).getText().toString());
        assertEquals("Meena Das(GV103)", ((TextView) details.findViewById(R.id.tv_created_by)).getText().toString());
        RecyclerView items = details.findViewById(R.id.rv_notifications_items);
        waitFor(() -> items.getAdapter().getItemCount() == 2);
        waitFor(() -> !stored("storeNotifications", 501).get("is_unread").getAsBoolean());
        RecyclerView trails = details.findViewById(R.id.rv_notifications_trails);
        waitFor(() -> trails.getAdapter().getItemCount() == 1);
        waitFor(() -> SessionManager.getDatabase().departmentDao().countUnread() == 0);

        RecyclerView actions = details.findViewById(R.id.rv_notifications_actions);
        listRow(actions, 0).performClick();
        Intent action = shadowOf(details).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, action.getAction());
        assertEquals("http://store.example/requisitions/4101", action.getDataString());

        listRow(list.findViewById(R.id.recycler_notifications), 1).performClick();
        screen.newIntent(shadowOf(list).getNextStartedActivity());
        assertEquals("4087", ((TextView) details.findViewById(R.id.tv_requisition_no)).getText().toString());
    }

    @Test
    public void hrNotificationsAreListedAndATapMarksOneRead() throws Exception {
        signIn("user", "user123");
        HRMNotificationActivity activity = Robolectric.buildActivity(HRMNotificationActivity.class,
                HRMNotificationActivity.createIntent(context())).setup().get();
        RecyclerView list = activity.findViewById(R.id.rv_notifications);
        waitFor(() -> list.getAdapter() != null && list.getAdapter().getItemCount() == 2);
        assertEquals("Your leave for 20 Jan was approved", text(listRow(list, 0), R.id.tv_title));
        listRow(list, 0).performClick();
        waitFor(() -> !stored("hrNotifications", 901).get("isUnread").getAsBoolean());
        assertTrue(stored("hrNotifications", 902).get("isUnread").getAsBoolean());
    }

    @Test
    public void aPushedNotificationIsStoredAndCountedInTheSystemNotification() {
        Bundle data = new Bundle();
        data.putString("notification", "{\"id\":777,\"requisition_no\":4200,\"status\":\"Issued\",\"is_unread\":true,"
                + "\"created_on\":\"2026-01-13 10:00:00\"}");
        Robolectric.setupService(AppMessagingService.class).onMessageReceived(new RemoteMessage(data));
        NotificationManager manager = (NotificationManager) context().getSystemService(Context.NOTIFICATION_SERVICE);
        waitFor(() -> shadowOf(manager).getAllNotifications().size() == 1);
        Notification shown = shadowOf(manager).getAllNotifications().get(0);
        assertEquals(1, shown.number);
        assertEquals(NotificationsActivity.class.getName(), shadowOf(shown.contentIntent).getSavedIntent().getComponent().getClassName());
        assertEquals(1, SessionManager.getDatabase().departmentDao().countUnread());
    }

    @Test
    public void aNewPushTokenIsRegisteredForTheSignedInUser() throws Exception {
        signIn("user", "user123");
        PrefUtils.putInt(context(), PrefUtils.KEY_USER_ID, 3);
        Robolectric.setupService(AppMessagingService.class).onNewToken("push-token-3");
        waitFor(() -> "push-token-3".equals(Backend.text(Backend.state().employee(3), "deviceToken")));
        assertEquals("push-token-3", PrefUtils.getString(context(), PrefUtils.KEY_DEVICE_TOKEN));
    }
}
