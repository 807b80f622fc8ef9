/*
 * Shows a user's albums and songs in one list and pages through them. createRequest asks the
 * home-list endpoint for userId, parseResult appends the parsed albums and songs to albumList and
 * songList, and updateListState hands both lists to the adapter and sets the footer. The footer
 * created in createRecyclerAdapter holds the first-loading, loading, empty and failed views that
 * showState2 toggles. SongMenuHandler, DeleteResultCallback and the id filters edit these lists
 * from outside the fragment.
 */
package com.melnodex.child.story.ui.frg.user;

import android.view.View;

import com.melnodex.child.story.base.network.ApiUrls;
import com.melnodex.child.story.base.network.NetworkRequest;
import com.melnodex.child.story.data.CommonBean;
import com.melnodex.child.story.data.PagedList;
import com.melnodex.child.story.data.mgr.DataManager;
import com.melnodex.child.story.data.parser.ListParser;
import com.melnodex.child.story.data.parser.ParserFactory;
import com.melnodex.child.story.ui.adapter.RecyclerHeaderFooterAdapter;
import com.melnodex.child.story.ui.adapter.user.UserSongRecyclerAdapter;
import com.melnodex.child.story.ui.controller.KeywordTipController;
import com.melnodex.child.story.ui.widgets.DuoRecycleView;
import com.melnodex.core.utils.JsonUtils2;
import com.melnodex.games.earlyedu.R;

import callback.Callback2;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class SimpleUserAudios extends SimpleBaseUserFrg {
    /**
     * Page state that shows only the footer's loading row in showState2.
     */
    protected static final int PAGE_STATE_LOAD_MORE = 5;
    /**
     * Stamped onto every parsed song so later actions know which list it came from.
     */
    private String userKey = "";
    PagedList<CommonBean> songList = new PagedList<>();
    PagedList<CommonBean> albumList = new PagedList<>();
    KeywordTipController downloadController = null;
    private View footerView = null;
    private View firstLoadingView = null;
    private View emptyView2 = null;
    private View loadFailedView = null;
    private View loadingView2 = null;

    public static SimpleUserAudios newInstance(String key) {
        SimpleUserAudios frg = new SimpleUserAudios();
        frg.userKey = key;
        return frg;
    }

    @Override
    protected NetworkRequest createRequest(boolean isFirst) {
        // With no user set there is nothing to request.
        if (userId == 0) {
            return null;
        }
        // A first request always asks for page 0; later ones use the current pageNo.
        return isFirst ? ApiUrls.getHomeList(userId, 0, SimpleBaseUserFrg.pageSize)
                : ApiUrls.getHomeList(userId, pageNo, SimpleBaseUserFrg.pageSize);
    }

    @Override
    protected int parseResult(final JSONObject result, final boolean isFirst) {
        if (result == null)
            return getState();
        PagedList<CommonBean> tmpAlbumlist = null;
        PagedList<CommonBean> tmpList = null;
        if (result.has("albumlist")) {
            tmpAlbumlist = new ListParser<CommonBean>()
                    .parse(result, "albumlist", ParserFactory.commonBeanParser(), null, null);
        }
        if (result.has("list")) {
            // Each song bean has its download and local state synced and is stamped with this
            // fragment's key and user id before it is stored.
            tmpList = new ListParser<CommonBean>().parse(result, "list", ParserFactory.commonBeanParser(), null, new Callback2<CommonBean>() {

                @Override
                public CommonBean onResult(CommonBean bean, Object object) {
                    DataManager.getInstance().syncDownloadState(bean);
                    DataManager.getInstance().syncLocalState(bean);
                    bean.userKey = userKey;
                    bean.uid = userId;
                    return bean;
                }
            });
        }
        // Only a value of exactly 1 means more pages; a missing field reads as 0, so hasmore 0 or
        // 2 both end paging.
        int hasmore = JsonUtils2.getInt(result, "hasmore", 0);
        boolean hm = true;
        if (hasmore != 1) {
            hm = false;
        }
        // Items in either list count as new data; both are appended so the adapter keeps albums
        // before songs.
        if ((tmpAlbumlist != null && tmpAlbumlist.size() != 0)
                || (tmpList != null && tmpList.size() != 0)) {
            albumList.appendList(tmpAlbumlist);
            songList.appendList(tmpList);
            updateListState(hm);
            return 2;
        }
        // Nothing new and nothing shown: show the empty view and stop paging. If items are already
        // shown, the current state is kept.
        if (adapter == null || adapter.isDataEmpty()) {
            showState2(4);
            hasMore = false;
            return 2;
        } else {
            return getState();
        }
    }

    @Override
    public void reloadData() {
        albumList.reset();
        songList.reset();
        if (adapter != null) {
            adapter.clearItems();
        }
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
        adapter = new UserSongRecyclerAdapter(getHostActivity(), false);
        footerView = getInflater().inflate(R.layout.view_user_song_footer, recyclerView, false);
        loadFailedView = footerView.findViewById(R.id.load_failed_layout);
        firstLoadingView = footerView.findViewById(R.id.first_loading_layout);
        emptyView2 = footerView.findViewById(R.id.empty_data_layout);
        loadingView2 = footerView.findViewById(R.id.loading_layout);
        adapter.setFooterView(footerView);
        ((UserSongRecyclerAdapter) adapter).setActionListener(new SongMenuHandler(this));
        // Controller whose source refreshes one adapter row by position; SongMenuHandler attaches
        // it to beans being downloaded.
        downloadController = new KeywordTipController(new KeywordTipController.KeywordTipSource() {
            @Override
            public void onItemChanged(int position) {
                adapter.notifyItemChanged(position);
            }

            @Override
            public CommonBean getItem(int pos) {
                return adapter.getItem(pos);
            }
        });
        return adapter;
    }

    /**
     * The parameter shadows the field; only a false value changes the field, clearing it and
     * dropping the footer.
     */
    protected void updateListState(boolean hasMore) {
        List<PagedList<CommonBean>> items = new ArrayList<>();
        items.add(albumList);
        items.add(songList);
        ((UserSongRecyclerAdapter) adapter).setLists(items);
        if (!hasMore) {
            adapter.removeFooter();
            this.hasMore = false;
        }
        if (adapter.isDataEmpty()) {
            showState2(4);
        } else {
            // With data shown, the loading row stays visible while songList still reports more
            // pages; otherwise the footer is hidden.
            showState2(songList.HasMore() ? PAGE_STATE_LOAD_MORE : 2);
        }
    }

    /**
     * Maps a page state to footer views: 1 first loading, 5 loading more, 3 load failed, 4 empty,
     * and 2 hides the whole footer. The views are null until createRecyclerAdapter runs, hence the
     * checks.
     */
    protected void showState2(int pagestate) {
        if (firstLoadingView != null) {
            firstLoadingView.setVisibility(pagestate == 1 ? View.VISIBLE : View.GONE);
        }
        if (loadingView2 != null) {
            loadingView2.setVisibility(pagestate == PAGE_STATE_LOAD_MORE ? View.VISIBLE : View.GONE);
        }
        if (footerView != null) {
            footerView.setVisibility(pagestate == 2 ? View.GONE : View.VISIBLE);
        }
        if (loadFailedView != null) {
            loadFailedView.setVisibility(pagestate == 3 ? View.VISIBLE : View.GONE);
        }
        if (emptyView2 != null) {
            emptyView2.setVisibility(pagestate == 4 ? View.VISIBLE : View.GONE);
        }
    }
}
