package com.melnodex.child.story.ui.widgets;

import android.content.Context;
import android.util.AttributeSet;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.melnodex.ui.widget.PullAndLoadListView;

/**
 * The user home list: a DuoRecycleView that asks for the next page when scrolled to its end.
 */
public class UserHomeRecycleView extends DuoRecycleView {
    private PullAndLoadListView.OnLoadMoreListener loadMoreListener;
    private boolean loadMoreEnabled;

    public UserHomeRecycleView(Context context) {
        this(context, null);
    }

    public UserHomeRecycleView(Context context, AttributeSet attrs) {
        super(context, attrs);
        addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(@NonNull RecyclerView rv, int newState) {
                if (newState == SCROLL_STATE_IDLE && loadMoreEnabled && loadMoreListener != null && !rv.canScrollVertically(1)) {
                    loadMoreListener.onLoadMore();
                }
            }
        });
    }

    public void setOnLoadMoreListener(PullAndLoadListView.OnLoadMoreListener listener) {
        loadMoreListener = listener;
    }

    /** Whether reaching the end loads more (there are more pages). */
    public void setLoadMoreEnabled(boolean enabled) {
        loadMoreEnabled = enabled;
    }
}
