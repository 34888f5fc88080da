/*
 * Shows one requisition notification: a header with the requisition number, status, department and
 * site, creator and creation date, plus lists of items, actions and trails. The notification
 * arrives as a parcelable extra in onNewIntent, which onCreate calls first with the launching
 * intent. Later intents redraw through loadData and setupAdapter once isActivityCreated is set.
 * setupAdapter observes NotificationViewModel for trails and details, and the progress bar hides
 * only after all three adapters have reported a data change. For an unread notification it also
 * fetches the notification by id through NotificationRepository and cancels the system
 * notification.
 */
package com.gardavik.activities;

import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.widget.TextView;

import androidx.core.widget.ContentLoadingProgressBar;
import androidx.lifecycle.ViewModelProviders;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.gardavik.adapters.ActionsAdapter;
import com.gardavik.adapters.ItemsAdapter;
import com.gardavik.adapters.TrailsAdapter;
import com.gardavik.attendance2.NotificationRepository;
import com.gardavik.cleardekho.R;
import com.gardavik.util.SessionManager;
import com.gardavik.util.StringUtils;
import com.gardavik.venue.NotificationItem;
import com.gardavik.viewmodels.NotificationViewModel;

import java.util.Locale;

public class NotificationDetailsActivity extends BaseActivity {

    /**
     * The extra key is built from NotificationsActivity's name, so senders need the
     * EXTRA_NOTIFICATION constant rather than a key of their own.
     */
    private static final String NOTIFICATIONS_CLASS_NAME =
      NotificationsActivity.class.getCanonicalName();
    public static final String EXTRA_NOTIFICATION = NOTIFICATIONS_CLASS_NAME + ".extra_notification";
    private static final String CALLED_FROM_NOTIFICATION =
      NOTIFICATIONS_CLASS_NAME + ".called_from_notification";
    private ContentLoadingProgressBar progressBar;
    private ActionsAdapter actionsAdapter;
    private NotificationItem notification;
    private NotificationViewModel viewModel;
    /**
     * Stays false during the onNewIntent call made from onCreate, so the first intent only stores
     * the notification without redrawing.
     */
    private boolean isActivityCreated = false;
    /**
     * These three flags are set by the adapters' data observers, and the progress bar hides when
     * the third of them becomes true.
     */
    private boolean trailsLoaded = false;
    private boolean itemsLoaded = false;
    private boolean actionsLoaded = false;

    private void markRead() {
        // Calls the repository singleton's fetchNotificationById with this notification's id.
        NotificationRepository.getInstance(this)
                .fetchNotificationById(notification.getId());
    }

    /**
     * section is ignored, and the action at position supplies the URL opened through
     * SessionManager.
     */
    private void onActionClicked(int section, int position) {
        SessionManager.openAction(this, actionsAdapter.getItem(position).getUrl());
    }

    /**
     * Replaces the items and the actions when the details carry them. When either is null, that
     * adapter is still notified, so its observer sets the loaded flag and the progress bar is not
     * left waiting.
     */
    private void applyDetailsUpdate(ItemsAdapter itemsAdapter, NotificationItem notification) {
        if (notification.getItems() != null) {
            itemsAdapter.setItems(notification.getItems());
        } else {
            itemsAdapter.notifyDataSetChanged();
        }
        if (notification.getActions() != null) {
            actionsAdapter.setActions(notification.getActions());
        } else {
            actionsAdapter.notifyDataSetChanged();
        }
    }

    private void cancelNotification() {
        // The system notification is cancelled with the object's hashCode as the id, so it only
        // disappears if it was posted under that same id. Failures are printed and ignored.
        try {
            ((NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE))
              .cancel(notification.hashCode());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void loadData() {
        // Without a notification extra the header keeps its layout text. A null creator name or id
        // becomes an empty string, so name Admin with id 7 shows Admin(7), and a missing id shows
        // Admin().
        if (notification != null) {
            ((TextView) findViewById(R.id.tv_requisition_no)).setText(String
                    .format(Locale.getDefault(), "%d", notification.getRequisitionNo()));
            ((TextView) findViewById(R.id.tv_requisition_status)).setText(notification.getStatus());
            ((TextView) findViewById(R.id.tv_department_site)).setText(String
                    .format(Locale.getDefault(), "%s, %s", notification.getDepartment(),
                            notification.getSite()));

            ((TextView) findViewById(R.id.tv_created_by)).setText(String
                    .format("%s(%s)",
                            StringUtils.nullToEmpty(notification.getCreatedByName()),
                            StringUtils.nullToEmpty(notification.getCreatedById())));
            ((TextView) findViewById(R.id.tv_created_on))
                    .setText(notification.getCreatedOn());
        }
    }

    @Override
    public void setupAdapter() {
        // Without a notification no lists, observers or requests are set up, so nothing on this
        // screen hides the progress bar.
        if (notification == null) {
            return;
        }
        RecyclerView rvNotifications = findViewById(R.id.rv_notifications_items);
        rvNotifications.setNestedScrollingEnabled(false);
        rvNotifications.setLayoutManager(new LinearLayoutManager(NotificationDetailsActivity.this));
        // If no items update is provided with notification payload,
        // show initial items.
        final ItemsAdapter itemsAdapter =
          new ItemsAdapter(this, notification.getInitialItems(), null);
        // Each adapter's onChanged sets its own flag and hides the bar only if the other two are
        // already set, so whichever adapter reports last hides it.
        itemsAdapter.registerAdapterDataObserver(new RecyclerView.AdapterDataObserver() {
            @Override
            public void onChanged() {
                itemsLoaded = true;
                if (trailsLoaded && actionsLoaded) {
                    progressBar.hide();
                }
            }
        });
        rvNotifications.setAdapter(itemsAdapter);

        RecyclerView rvActions = findViewById(R.id.rv_notifications_actions);
        rvActions.setNestedScrollingEnabled(false);
        rvActions.setLayoutManager(new LinearLayoutManager(NotificationDetailsActivity.this));
        // actionsAdapter is kept in a field because onActionClicked and applyDetailsUpdate use it
        // later.
        actionsAdapter = new ActionsAdapter(NotificationDetailsActivity.this,
          (section, position) -> onActionClicked(section, position));
        actionsAdapter.registerAdapterDataObserver(new RecyclerView.AdapterDataObserver() {
            @Override
            public void onChanged() {
                actionsLoaded = true;
                if (trailsLoaded && itemsLoaded) {
                    progressBar.hide();
                }
            }
        });
        rvActions.setAdapter(actionsAdapter);

        // The trails list starts empty and is filled by the trails observer registered below.
        TrailsAdapter trailsAdapter = new TrailsAdapter(NotificationDetailsActivity.this, null);
        RecyclerView rvTrails = findViewById(R.id.rv_notifications_trails);
        rvTrails.setNestedScrollingEnabled(false);
        rvTrails.setLayoutManager(new LinearLayoutManager(NotificationDetailsActivity.this));
        trailsAdapter.registerAdapterDataObserver(new RecyclerView.AdapterDataObserver() {
            @Override
            public void onChanged() {
                trailsLoaded = true;
                if (itemsLoaded && actionsLoaded) {
                    progressBar.hide();
                }
            }
        });
        rvTrails.setAdapter(trailsAdapter);

        // Trails are requested by requisition number and details by notification id, and each
        // result reaches its adapter through the observer registered just before the request.
        viewModel.getTrails().observe(this, trailsAdapter::setTrails);
        viewModel.loadTrails(this.notification.getRequisitionNo());

        viewModel.getDetails().observe(this, details -> applyDetailsUpdate(itemsAdapter, details));
        viewModel.loadDetails(this.notification.getId());

        // If notification was unread, make it read
        if (notification.isUnread()) {
            markRead();
            cancelNotification();
        }
    }

    @Override
    public void setupToolbar() {
        setToolbarTitle("Details", false);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // This runs before isActivityCreated is set and before the view model exists, so the
        // redraw branch is skipped on first creation.
        onNewIntent(getIntent());
        isActivityCreated = true;
        // The factory supplies the NotificationRepository singleton to the view model.
        viewModel = ViewModelProviders.of(this,
          new NotificationViewModel.Factory(NotificationRepository
            .getInstance(this)))
          .get(NotificationViewModel.class);
        setContentView(R.layout.activity_notification_details);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);

        // Get Notification details.
        notification = intent.getParcelableExtra(EXTRA_NOTIFICATION);

        // Redraw the layout in case the activity is already created.
        if (isActivityCreated) {
            // A later intent fills the header and the lists again from the new notification; the
            // old lists' observers go first, so each answer is applied once.
            viewModel.getTrails().removeObservers(this);
            viewModel.getDetails().removeObservers(this);
            loadData();
            setupAdapter();
        }
    }

    @Override
    public void bindViews() {
        progressBar = findViewById(R.id.pb_loadingContentHorizontal);
    }

    @Override
    public void setListeners() {

    }
}
