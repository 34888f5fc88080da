package com.gardavik.viewmodels;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.MediatorLiveData;
import androidx.lifecycle.ViewModel;
import androidx.lifecycle.ViewModelProvider;

import com.gardavik.attendance2.NotificationRepository;
import com.gardavik.venue.NotificationEntity;
import com.gardavik.venue.NotificationItem;

import java.util.ArrayList;
import java.util.List;

/**
 * The stored store notifications, all or those of a requisition number, and one notification
 * with its requisition's trail. The list is fetched from the server when the model is made and
 * on refresh.
 */
public class NotificationViewModel extends ViewModel {
    private final NotificationRepository repository;
    private final MediatorLiveData<List<NotificationItem>> notifications = new MediatorLiveData<>();
    private final MediatorLiveData<List<NotificationItem.Trail>> trails = new MediatorLiveData<>();
    private final MediatorLiveData<NotificationItem> details = new MediatorLiveData<>();
    private LiveData<List<NotificationEntity>> source;
    private LiveData<List<NotificationEntity>> trailSource;

    public NotificationViewModel(NotificationRepository repository) {
        this.repository = repository;
        repository.fetchNotificationList();
    }

    public static class Factory implements ViewModelProvider.Factory {
        private final NotificationRepository repository;

        public Factory(NotificationRepository repository) {
            this.repository = repository;
        }

        @Override
        @SuppressWarnings("unchecked")
        public <T extends ViewModel> T create(Class<T> modelClass) {
            return (T) new NotificationViewModel(repository);
        }
    }

    public LiveData<List<NotificationItem>> getNotifications() {
        return notifications;
    }

    /**
     * Lists the notifications whose requisition number starts with the text, or all of them for
     * null; text that is not a number throws NumberFormatException.
     */
    public void search(String text) {
        if (source != null)
            notifications.removeSource(source);
        source = text == null ? repository.getAllNotifications()
                : repository.searchNotifications(String.valueOf(Integer.parseInt(text.trim())));
        notifications.addSource(source, entities -> {
            List<NotificationItem> items = new ArrayList<>();
            for (NotificationEntity entity : entities)
                items.add(entity.toItem());
            notifications.setValue(items);
        });
    }

    public void refresh() {
        repository.fetchNotificationList();
    }

    public LiveData<List<NotificationItem.Trail>> getTrails() {
        return trails;
    }

    public void loadTrails(int requisitionNo) {
        if (trailSource != null)
            trails.removeSource(trailSource);
        trailSource = repository.searchNotifications(String.valueOf(requisitionNo));
        trails.addSource(trailSource, entities -> {
            for (NotificationEntity entity : entities)
                if (entity.requisitionNo == requisitionNo && entity.toItem().getTrails() != null) {
                    trails.setValue(entity.toItem().getTrails());
                    return;
                }
            trails.setValue(new ArrayList<>());
        });
    }

    public LiveData<NotificationItem> getDetails() {
        return details;
    }

    public void loadDetails(int id) {
        details.addSource(repository.getNotificationById(id), entity -> {
            if (entity != null)
                details.setValue(entity.toItem());
        });
    }
}
