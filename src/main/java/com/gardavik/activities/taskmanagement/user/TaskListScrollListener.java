/*
 * Loads the next page of tasks into the owning task list screen when its list scrolls near the
 * end, reusing that screen's search text and paging flags.
 */
package com.gardavik.activities.taskmanagement.user;

import androidx.recyclerview.widget.RecyclerView;

import com.gardavik.listeners.EndlessScrollListener;

class TaskListScrollListener extends EndlessScrollListener {

    UserTaskListActivity activity;

    @Override
    public void onLoadMore(int page, int totalItemsCount, RecyclerView view) {
        // isPaging blocks a second page request until the screen's header or task observer clears
        // it once results arrive.
        if (activity.isPaging) return;
        activity.isLoading = true;
        activity.isPaging = true;
        activity.taskViewModel.loadTasks(activity.callerType, page, false, activity.searchQuery, "", "", "", "");
    }

    protected TaskListScrollListener() {
        super(null);
    }

}
