package com.gardavik.activities;

import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.gardavik.attendance2.NotificationRepository;
import com.gardavik.cleardekho.R;
import com.gardavik.helpers.LoadingHelper;
import com.gardavik.model.NotificationItem;

import java.util.ArrayList;
import java.util.List;

/**
 * The employee's HR notifications (the home bell and the Notification tile), newest first,
 * unread ones in bold. Tapping one marks it read; the list then reloads.
 */
public class HRMNotificationActivity extends BaseActivity {
    private static final int PAGE_SIZE = 50;
    private final List<NotificationItem> items = new ArrayList<>();
    private NotificationRepository repository;
    private LoadingHelper stateView;
    private RecyclerView recyclerView;

    public static Intent createIntent(Context context) {
        return new Intent(context, HRMNotificationActivity.class);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        repository = NotificationRepository.getInstance(this);
        setContentView(R.layout.activity_hrm_notifications);
    }

    @Override
    public void setupToolbar() {
        setToolbarTitle(getString(R.string.notifications), false);
    }

    @Override
    public void bindViews() {
        stateView = new LoadingHelper(findViewById(R.id.root));
        recyclerView = findViewById(R.id.rv_notifications);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
    }

    @Override
    public void setListeners() {
    }

    @Override
    public void setupObservers() {
        repository.getNotificationsLiveData().observe(this, list -> {
            items.clear();
            items.addAll(list);
            recyclerView.setAdapter(new Adapter());
            stateView.showContent(!items.isEmpty());
        });
        repository.getUpdateStatusLiveData().observe(this, status -> loadData());
    }

    @Override
    public void loadData() {
        stateView.showLoading();
        repository.fetchNotifications(1, PAGE_SIZE);
    }

    private class Adapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return new RecyclerView.ViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.row_notification_line, parent, false)) {
            };
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            NotificationItem item = items.get(position);
            TextView title = holder.itemView.findViewById(R.id.tv_title);
            title.setText(item.getMessage());
            title.setTypeface(null, item.isUnread() ? Typeface.BOLD : Typeface.NORMAL);
            ((TextView) holder.itemView.findViewById(R.id.tv_subtitle)).setText(String.format("%s, %s",
                    item.getCreatedBy() != null ? item.getCreatedBy().getName() : "", item.getCreatedOn()));
            holder.itemView.setOnClickListener(v -> {
                if (item.isUnread())
                    repository.markAsRead(item.getId(), false);
            });
        }

        @Override
        public int getItemCount() {
            return items.size();
        }
    }
}
