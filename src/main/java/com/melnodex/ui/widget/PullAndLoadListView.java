/*
 * Takes the list's own OnScrollListener slot so it can see the end of the list, and forwards every
 * scroll event to the listener set through setOnScrollListener. A load adds a non-selectable
 * footer, records the data row count, arms a timeout and calls onLoadMore. A changed data count,
 * setHasMore or the timeout each end it and remove the footer. Comparing against the recorded
 * count is what stops a list that stays at the same length from asking again.
 */
package com.melnodex.ui.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

/**
 * ListView that asks its OnLoadMoreListener for the next page when scrolled to the end, showing a
 * loading footer until new rows arrive or setHasMore reports the result. No further page is asked
 * for after setHasMore(false), nor while the last request brought no rows.
 */
public class PullAndLoadListView extends ListView implements AbsListView.OnScrollListener {
    public interface OnLoadMoreListener {
        void onLoadMore();
    }

    /**
     * After this many ms the load ends even if no rows arrived. countAtLastLoad stays set, so the
     * same row count does not trigger another load.
     */
    private static final long LOAD_TIMEOUT_MS = 10000;

    private OnLoadMoreListener loadMoreListener;
    private OnScrollListener userScrollListener;
    private final View footer;
    private boolean footerAdded;
    private boolean hasMore = true;
    private boolean loading;
    /**
     * -1 means no load is recorded. dataCount is never negative, so the first load is never
     * blocked.
     */
    private int countAtLastLoad = -1;
    private boolean refreshable = true;
    private final Runnable endLoading = new Runnable() {
        @Override
        public void run() {
            endLoading();
        }
    };

    public PullAndLoadListView(Context context) {
        this(context, null);
    }

    public PullAndLoadListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        footer = createFooter(context);
        // super is required here because this class's override only stores the caller's listener.
        super.setOnScrollListener(this);
    }

    private static View createFooter(Context context) {
        LinearLayout layout = new LinearLayout(context);
        layout.setGravity(Gravity.CENTER);
        int pad = (int) (12 * context.getResources().getDisplayMetrics().density);
        layout.setPadding(pad, pad, pad, pad);
        ProgressBar bar = new ProgressBar(context, null, android.R.attr.progressBarStyleSmall);
        layout.addView(bar);
        TextView text = new TextView(context);
        text.setText("正在加载...");
        text.setPadding(pad, 0, 0, 0);
        layout.addView(text);
        layout.setLayoutParams(new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));
        return layout;
    }

    /** Whether pulling down may refresh the list; no refresh is offered while false. */
    public void setRefreshable(boolean refreshable) {
        this.refreshable = refreshable;
    }

    public void setOnLoadMoreListener(OnLoadMoreListener listener) {
        this.loadMoreListener = listener;
    }

    /** Ends a pending load and says whether a further page exists. */
    public void setHasMore(boolean hasMore) {
        this.hasMore = hasMore;
        // Clearing the count lets a load start again at the current length.
        countAtLastLoad = -1;
        endLoading();
    }

    private int dataCount() {
        // Headers and footers are left out so the loading footer is not counted as a new row.
        // Twenty rows plus the footer gives getCount 21 and a dataCount of 20.
        return getCount() - getHeaderViewsCount() - getFooterViewsCount();
    }

    private void startLoading() {
        loading = true;
        countAtLastLoad = dataCount();
        if (!footerAdded) {
            // false makes the footer non-selectable.
            addFooterView(footer, null, false);
            footerAdded = true;
        }
        postDelayed(endLoading, LOAD_TIMEOUT_MS);
        // loading is already true here, so scroll events raised by adding the footer cannot start
        // a second load.
        loadMoreListener.onLoadMore();
    }

    private void endLoading() {
        loading = false;
        // Cancels a pending timeout so it cannot end a later load early.
        removeCallbacks(endLoading);
        if (footerAdded) {
            removeFooterView(footer);
            footerAdded = false;
        }
    }

    @Override
    protected void handleDataChanged() {
        super.handleDataChanged();
        if (loading && dataCount() != countAtLastLoad) {
            // Posted so the footer is removed after the list has finished handling the data
            // change, not during it.
            post(endLoading);
        }
    }

    /** Rebinds the row of an adapter position if it is on screen. */
    public void refreshItem(int position) {
        // Converts to a list position by adding headers. With one header, adapter position 3
        // becomes 4; with visible rows 2 to 8 that is child index 2.
        int pos = position + getHeaderViewsCount();
        int first = getFirstVisiblePosition();
        if (getAdapter() == null || pos < first || pos > getLastVisiblePosition()) {
            return;
        }
        View row = getChildAt(pos - first);
        if (row != null) {
            // getAdapter includes header and footer rows when they were added, so the list
            // position matches. Passing the existing row as convertView rebinds it in place.
            getAdapter().getView(pos, row, this);
        }
    }

    @Override
    public void setOnScrollListener(OnScrollListener l) {
        userScrollListener = l;
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        if (userScrollListener != null) {
            userScrollListener.onScrollStateChanged(view, scrollState);
        }
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        if (userScrollListener != null) {
            userScrollListener.onScroll(view, firstVisibleItem, visibleItemCount, totalItemCount);
        }
        if (hasMore && !loading && loadMoreListener != null && dataCount() > 0
                && firstVisibleItem + visibleItemCount >= totalItemCount && dataCount() != countAtLastLoad) {
            startLoading();
        }
    }
}
