package com.gardavik.activities.taskmanagement.admin;

import androidx.recyclerview.widget.RecyclerView;

import com.gardavik.listeners.EndlessScrollListener;

/**
 * Pageable RecyclerView helper that requests more task data after the user nears the end.
 */
class LoadMoreListener extends EndlessScrollListener {

    AdminTaskListActivity activity;

    @Override
    public void onLoadMore(int page, int totalItemsCount, RecyclerView view) {

        // Ignored while a page is in flight; the header or task observer resets the flags once
        // data arrives.
        if (activity.isPaging) return;
        activity.isFetching = true;
        activity.isPaging = true;

        activity.viewModel.fetchTaskHeaders("APPROVER",1, false, activity.searchQuery,
                "","","","");
    }

    protected LoadMoreListener() {
        super(null);
    }
}
