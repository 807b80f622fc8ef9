/*
 * Asks a LoadMoreListener for more data whenever scrolling settles with the last item fully
 * visible. attachFooter stores that listener and gives the adapter an inflated footer view. The
 * check runs in a scroll listener added by every constructor and works only with a
 * LinearLayoutManager.
 */
package com.melnodex.child.story.ui.widgets;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.melnodex.child.story.ui.adapter.RecyclerHeaderFooterAdapterMore;
import com.melnodex.games.earlyedu.R;

/**
 * 具备加载更多特性的 list view
 */
public class MoreRecyclerView extends RecyclerView {

    /**
     * hasMore is consulted before each onLoadMore call.
     */
    public interface LoadMoreListener {
        void onLoadMore();

        boolean hasMore();
    }

    private LoadMoreListener loadMoreListener;

    public MoreRecyclerView(@NonNull Context context) {
        super(context);
        initScrollListener();
    }

    public void attachFooter(LoadMoreListener listener, Activity activity, RecyclerHeaderFooterAdapterMore adapter) {
        // The listener is stored even when activity or adapter is null; in that case no footer is
        // inflated.
        this.loadMoreListener = listener;
        if (activity != null && adapter != null) {
            // Inflated against this view for layout params but not attached; the adapter places
            // it.
            View footerView = LayoutInflater.from(activity).inflate(R.layout.list_more_data, this, false);
            adapter.setFooterView(footerView);
        }
    }


    public MoreRecyclerView(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initScrollListener();
    }

    public MoreRecyclerView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initScrollListener();
    }

    private void initScrollListener() {
        addOnScrollListener(new OnScrollListener() {
            @Override
            public void onScrollStateChanged(@NonNull RecyclerView recyclerView, int newState) {
                if (loadMoreListener == null) {
                    return;
                }
                // Only the settle to idle is checked, so the test runs when motion stops, not on
                // every frame.
                if (newState != RecyclerView.SCROLL_STATE_IDLE) {
                    return;
                }

                RecyclerView.LayoutManager layoutManager = getLayoutManager();
                if (!(layoutManager instanceof LinearLayoutManager))
                    return;
                LinearLayoutManager llm = (LinearLayoutManager) layoutManager;
                int visibleItemCount = layoutManager.getChildCount();
                int totalItemCount = layoutManager.getItemCount();
                int pastVisiblesItems = llm.findLastCompletelyVisibleItemPosition();
                // An empty layout with no children never triggers a load.
                if (visibleItemCount > 0) {
                    // With 20 items, a last fully visible position of 19 satisfies 19 >= 19. Each
                    // later idle at the bottom asks hasMore again, so onLoadMore can repeat until
                    // hasMore returns false.
                    if (newState == RecyclerView.SCROLL_STATE_IDLE && pastVisiblesItems >= totalItemCount - 1) {
                        if (loadMoreListener.hasMore()) {
                            loadMoreListener.onLoadMore();
                        }
                    }
                }
            }
        });
    }
}
