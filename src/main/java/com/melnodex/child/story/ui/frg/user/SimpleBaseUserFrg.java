/*
 * Base for the paged lists on a user's page. createContentView builds the RecyclerView with the
 * subclass's layout manager and adapter, then adds a scroll listener that calls loadMore once
 * scrolling stops at the last item while hasMore is set. Subclasses clear hasMore when the server
 * reports no further pages. setUserIdAndReload switches the user, clearing state through the
 * subclass's reloadData before it starts a load.
 */
package com.melnodex.child.story.ui.frg.user;

import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.StaggeredGridLayoutManager;

import com.melnodex.child.story.data.CommonBean;
import com.melnodex.child.story.ui.adapter.RecyclerHeaderFooterAdapter;
import com.melnodex.child.story.ui.frg.LoadableFrg;
import com.melnodex.child.story.ui.widgets.DuoRecycleView;
import com.melnodex.games.earlyedu.R;

public abstract class SimpleBaseUserFrg extends LoadableFrg {
    protected long userId;
    protected RecyclerHeaderFooterAdapter<CommonBean> adapter;
    protected DuoRecycleView recyclerView;
    /**
     * Cleared by subclasses when the last page arrives; while false, reaching the end of the list
     * loads nothing.
     */
    public boolean hasMore = true;

    @Override
    protected View createContentView(ViewGroup containerView) {
        View root = getInflater().inflate(R.layout.common_recyclerview_frg, containerView, false);
        recyclerView = (DuoRecycleView) findView(root, R.id.content_lv);
        recyclerView.setLayoutManager(createLayoutManager());
        adapter = createRecyclerAdapter(recyclerView);
        recyclerView.setAdapter(this.adapter);
        recyclerView.setHasFixedSize(true);
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            // Reused buffer, sized once to the staggered grid's span count on first use.
            private int[] lastVisiblePositions;

            // Expects a non-empty array; the span count gives it at least one element.
            private int findMax(final int[] arr) {
                int max = arr[0];
                for (int value : arr) {
                    if (value > max) {
                        max = value;
                    }
                }
                return max;
            }

            // In a staggered grid each span reports its own last visible item, so the largest is
            // taken; in a linear list only a fully visible item counts. Any other layout manager
            // yields 0.
            private int findLastVisiblePosition() {
                int lastVisiblePos = 0;
                final RecyclerView.LayoutManager layoutManager = recyclerView.getLayoutManager();
                if (layoutManager instanceof StaggeredGridLayoutManager) {
                    final StaggeredGridLayoutManager staggeredGridLayoutManager = (StaggeredGridLayoutManager) layoutManager;
                    if (lastVisiblePositions == null) {
                        lastVisiblePositions = new int[staggeredGridLayoutManager.getSpanCount()];
                    }
                    staggeredGridLayoutManager.findLastVisibleItemPositions(lastVisiblePositions);
                    lastVisiblePos = findMax(lastVisiblePositions);
                } else if (layoutManager instanceof LinearLayoutManager) {
                    lastVisiblePos = ((LinearLayoutManager) layoutManager)
                            .findLastCompletelyVisibleItemPosition();
                }
                return lastVisiblePos;
            }

            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                final int visibleCount = recyclerView.getLayoutManager().getChildCount();
                final int totalCount = recyclerView.getLayoutManager().getItemCount();
                final int lastItemPosition = totalCount - 1;
                // Example: 20 items give lastItemPosition 19, so loadMore runs only once scrolling
                // is idle, something is on screen and the last visible position is 19 or more.
                if (visibleCount <= 0 || newState != RecyclerView.SCROLL_STATE_IDLE
                        || findLastVisiblePosition() < lastItemPosition)
                    return;
                if (hasMore) {
                    loadMore();
                }
            }
        });
        return root;
    }

    public void setUserIdAndReload(long uid) {
        // Same user with data already shown: there is nothing to reload.
        if (this.userId == uid && adapter != null && !adapter.isDataEmpty()) {
            return;
        }
        this.userId = uid;
        // Resets lists, paging and footer before the new request so the previous user's items are
        // not mixed in.
        reloadData();
        loadDataWithLoading();
    }

    @Override
    protected boolean isLoadable() {
        return false;
    }

    @Override
    protected boolean isPreloadEnabled() {
        return true;
    }

    protected RecyclerView.LayoutManager createLayoutManager() {
        return new LinearLayoutManager(getHostActivity());
    }

    protected abstract RecyclerHeaderFooterAdapter createRecyclerAdapter(DuoRecycleView recyclerView);

    public abstract void reloadData();
}
