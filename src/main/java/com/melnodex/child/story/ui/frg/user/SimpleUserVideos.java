/*
 * Shows a user's uploaded works as a three-column staggered grid and plays one on tap.
 * createRequest asks the works-list endpoint for userId, and parseResult parses the reply and
 * passes only current pages to appendData, which adds the items, drops the footer at the last page
 * and returns the page state. Tapping an item builds a PlayEntry from the whole adapter list,
 * starting at the tapped position.
 */
package com.melnodex.child.story.ui.frg.user;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.StaggeredGridLayoutManager;

import com.melnodex.child.story.base.network.ApiUrls;
import com.melnodex.child.story.base.network.NetworkRequest;
import com.melnodex.child.story.data.CommonBean;
import com.melnodex.child.story.data.PagedList;
import com.melnodex.child.story.data.parser.ListParser;
import com.melnodex.child.story.data.parser.ParserFactory;
import com.melnodex.child.story.media.mgr.MediaManager;
import com.melnodex.child.story.media.data.PlayEntry;
import com.melnodex.child.story.ui.adapter.RecyclerHeaderFooterAdapter;
import com.melnodex.child.story.ui.adapter.RecyclerViewAdapter;
import com.melnodex.child.story.ui.adapter.UserVideoListAdapter;
import com.melnodex.child.story.ui.widgets.DuoRecycleView;
import com.melnodex.games.earlyedu.R;

import org.json.JSONObject;

public class SimpleUserVideos extends SimpleBaseUserFrg {
    private View footerView;

    @Override
    protected NetworkRequest createRequest(boolean isFirst) {
        if (userId == 0) {
            return null;
        }
        return isFirst ? ApiUrls.getWorksList(userId, 0, SimpleBaseUserFrg.pageSize)
            : ApiUrls.getWorksList(userId, pageNo, SimpleBaseUserFrg.pageSize);
    }

    /**
     * Gives the fragment a parent bean with a fixed source page, root id and type, which
     * onItemClick passes on as the play context.
     */
    public static SimpleUserVideos newInstance(){
        SimpleUserVideos frg = new SimpleUserVideos();
        frg.parentBean = new CommonBean();
        frg.parentBean.fromPage = "user_home";
        frg.parentBean.rootId = 35;
        frg.parentBean.type = 103;
        return frg;
    }

    @Override
    protected int parseResult(final JSONObject result, final boolean isFirst) {
        if (result == null) {
            return getState();
        }
        PagedList<CommonBean> tmpList = null;
        if (result.has("list")) {
            tmpList = new ListParser<CommonBean>().parse(result, "list", ParserFactory.commonBeanParser(), null, null);
        }
        // An empty reply yields the empty state 4 only when nothing is shown yet; otherwise the
        // current state stays.
        if (tmpList == null || tmpList.size() == 0) {
            if (adapter == null || adapter.isDataEmpty()) {
                return 4;
            } else {
                return getState();
            }
        }

        // A reply for a page earlier than pageNo is dropped: with pageNo 3, a reply for page 2
        // keeps the current state. A null adapter also skips appending.
        if (tmpList.getCurPage() >= pageNo && adapter!= null) {
            return appendData(tmpList);
        } else {
            return getState();
        }
    }

    @Override
    public void reloadData() {
        if (adapter != null) {
            adapter.clearItems();
        }
        // Same reset as the audio list but without extra lists; the footer is added back because
        // appendData removes it on the last page.
        pageNo = 0;
        if (adapter != null && !adapter.hasFooter()) {
            adapter.setFooterView(footerView);
        }
        hasMore = true;
        if (recyclerView != null) {
            recyclerView.scrollTo(0, 0);
        }
    }

    @Override
    protected RecyclerHeaderFooterAdapter createRecyclerAdapter(DuoRecycleView recyclerView) {
        adapter = new UserVideoListAdapter(getHostActivity(), getSpanCount());
        footerView = getInflater().inflate(R.layout.list_more_data, recyclerView, false);
        adapter.setFooterView(footerView);
        adapter.setItemClickListener(new RecyclerViewAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(int position, View view) {
                // Falls back to a bean with id 0 and type 103 when the fragment was created
                // without newInstance.
                CommonBean playParentBean = parentBean != null ? parentBean : new CommonBean.Builder()
                    .setId(0).setType(103).build();
                PlayEntry playEntry = new PlayEntry(playParentBean, adapter.getDataList(), position);
                MediaManager.getInstance().play(getHostActivity(), playEntry);
            }
        });
        return adapter;
    }

    @Override
    protected RecyclerView.LayoutManager createLayoutManager() {
        StaggeredGridLayoutManager lm = new StaggeredGridLayoutManager(
                getSpanCount(), StaggeredGridLayoutManager.VERTICAL);
        // GAP_HANDLING_NONE stops the grid from moving items between spans to fill gaps.
        lm.setGapStrategy(StaggeredGridLayoutManager.GAP_HANDLING_NONE);
        lm.setItemPrefetchEnabled(true);
        return lm;
    }

    /**
     * Returns 2 when items are shown and 4 when the adapter is still empty after appending.
     */
    protected int appendData(final PagedList<CommonBean> list) {
        if (list == null)
            return getState();
        adapter.appendItems(list);
        if (!list.HasMore()) {
            adapter.removeFooter();
            hasMore = false;
        }
        if (adapter.isDataEmpty()) {
            return 4;
        } else {
            return 2;
        }
    }

    /**
     * Fixed at 3; the adapter and the layout manager both read it, so their column counts stay
     * equal.
     */
    private int getSpanCount() {
        return 3;
    }
}
