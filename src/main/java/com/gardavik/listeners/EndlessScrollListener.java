package com.gardavik.listeners;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

/**
 * Asks for the next page when a list is scrolled to within a few rows of its end. Pages count
 * from 1, the page already shown: the first request is page 2. While a page is awaited no
 * further one is asked; it counts as arrived when the list grows by more than the one progress
 * row a list may show meanwhile. A list that shrinks (a new query) starts again from page 1, and
 * so does one whose owner calls resetState when a new query's first page replaces its rows.
 */
public abstract class EndlessScrollListener extends RecyclerView.OnScrollListener {
    private static final int VISIBLE_THRESHOLD = 5;

    private int currentPage = 1;
    private int previousTotal = 0;
    private boolean loading = true;

    /**
     * The list's own layout manager is read on each scroll, so the one given here may be null.
     */
    public EndlessScrollListener(LinearLayoutManager layoutManager) {
    }

    public abstract void onLoadMore(int page, int totalItemsCount, RecyclerView view);

    /** The next scroll starts again from page 1, as it does when the list shrinks. */
    public void resetState() {
        previousTotal = Integer.MAX_VALUE;
    }

    @Override
    public void onScrolled(RecyclerView view, int dx, int dy) {
        LinearLayoutManager layoutManager = (LinearLayoutManager) view.getLayoutManager();
        int total = layoutManager.getItemCount();
        if (total < previousTotal) {
            currentPage = 1;
            previousTotal = total;
            loading = total == 0;
        }
        if (loading && total > previousTotal + 1) {
            loading = false;
            previousTotal = total;
        }
        if (!loading && layoutManager.findLastVisibleItemPosition() + VISIBLE_THRESHOLD > total) {
            currentPage++;
            loading = true;
            onLoadMore(currentPage, total, view);
        }
    }
}
