package com.melnodex.child.story.ui.frg.user;

import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.melnodex.child.story.base.network.NetworkRequest;
import com.melnodex.child.story.data.CommonBean;
import com.melnodex.child.story.ui.adapter.RecyclerHeaderFooterAdapter;
import com.melnodex.child.story.ui.frg.LoadableFrg;
import com.melnodex.child.story.ui.widgets.DuoRecycleView;
import com.melnodex.games.earlyedu.R;

import org.json.JSONObject;

/**
 * A tab list under a collapsing profile header: a RecyclerView whose first myOffset pixels are a
 * header spacer, loading the next page when scrolled to the end.
 */
public abstract class UserScrollSubFrg extends LoadableFrg {
    protected RecyclerHeaderFooterAdapter<CommonBean> recyclerAdapter;
    protected DuoRecycleView recyclerView;
    /** Scroll to apply once the first page is shown. */
    protected int pendingScrollY;
    /** Height of the header spacer (the profile header above the tabs). */
    protected int myOffset;
    protected int topOffset;
    protected boolean hasMore = true;

    @SuppressWarnings("unchecked")
    @Override
    protected View createContentView(ViewGroup container) {
        View root = getInflater().inflate(R.layout.common_recyclerview_frg, container, false);
        recyclerView = findView(root, R.id.content_lv);
        recyclerView.setLayoutManager(createLayoutManager());
        recyclerAdapter = createAdapter(recyclerView, myOffset, 0);
        recyclerView.setAdapter(recyclerAdapter);
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(@NonNull RecyclerView rv, int newState) {
                if (newState == RecyclerView.SCROLL_STATE_IDLE && hasMore && !rv.canScrollVertically(1)) {
                    loadMore();
                }
            }
        });
        return root;
    }

    protected abstract RecyclerHeaderFooterAdapter createAdapter(DuoRecycleView recyclerView, int headerViewHeight, int footerViewHeight);

    protected RecyclerView.LayoutManager createLayoutManager() {
        return new LinearLayoutManager(getHostActivity());
    }

    /** true when the page shows data of its own and makes no request. */
    protected boolean hasLocalData() {
        return false;
    }

    protected NetworkRequest buildRequest(boolean isRefresh) {
        return null;
    }

    protected int parseResponse(JSONObject json, boolean isFirstPage) {
        return getState();
    }

    @Override
    protected NetworkRequest createRequest(boolean isFromRemote) {
        return hasLocalData() ? null : buildRequest(pageNo == 0);
    }

    @Override
    protected int parseResult(JSONObject resultJson, boolean isFromCache) {
        return parseResponse(resultJson, pageNo == 0);
    }

    /** The last page is shown: scrolling to the end loads nothing more. */
    protected void showNoMoreFooter() {
        hasMore = false;
    }

    /** Loads page pageNo. */
    public void loadPage(int pageNo) {
        this.pageNo = pageNo;
        loadData();
    }

    /** Starts again from the first page. */
    public void refreshPage(int pageNo) {
        this.pageNo = 0;
        hasMore = true;
        refresh();
    }

    @Override
    protected boolean isPreloadEnabled() {
        return true;
    }
}
