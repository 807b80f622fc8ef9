/*
 * Shows either a grid of hot search keywords or the paged results of a keyword search, and sends
 * taps on results to playback, downloads, sharing and detail screens. startSearch resets the
 * adapters and page, doSearch requests one page, and handleSearchResponse splits the response into
 * its "nav", "story" and "list" arrays. The first two fill a grid and a list inside the result
 * list's header, but only while the audio adapter is still empty; "list" is appended to the result
 * list on every page. Load-more increments page and calls doSearch again, and the error callback
 * rolls the page back. The hotShown and suppressBack fields decide whether a back press swaps the
 * results back to the hot keywords.
 */
package com.melnodex.child.story.ui.frg;

import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.melnodex.base.log.Logger;
import com.melnodex.base.utils.CollectionUtils;
import com.melnodex.base.utils.ToastUtil;
import com.melnodex.child.story.App;
import com.melnodex.child.story.base.analysis.Analytics;
import com.melnodex.child.story.base.http.HttpError;
import com.melnodex.child.story.base.network.ApiUrls;
import com.melnodex.child.story.base.network.NetworkCallbacks;
import com.melnodex.child.story.base.network.NetworkManager2;
import com.melnodex.child.story.base.network.NetworkRequest;
import com.melnodex.child.story.data.CommonBean;
import com.melnodex.child.story.data.PagedList;
import com.melnodex.child.story.data.mgr.DataManager;
import com.melnodex.child.story.data.parser.ListParser;
import com.melnodex.child.story.data.parser.ListParser2;
import com.melnodex.child.story.data.parser.ParserFactory;
import com.melnodex.child.story.media.MediaEventAdapter;
import com.melnodex.child.story.media.MediaEvents;
import com.melnodex.child.story.media.MediaPlayerManager;
import com.melnodex.child.story.media.mgr.MediaManager;
import com.melnodex.child.story.thirdparty.umeng.UmengShareHelper;
import com.melnodex.child.story.ui.adapter.AudioListAdapter;
import com.melnodex.child.story.ui.adapter.SearchHotAdapter;
import com.melnodex.child.story.ui.adapter.SearchNavAdapter;
import com.melnodex.child.story.ui.adapter.user.UserStoryAdapter;
import com.melnodex.child.story.ui.controller.GradeAgeController;
import com.melnodex.child.story.ui.controller.KeywordTipController;
import com.melnodex.child.story.ui.controller.PlayerController2;
import com.melnodex.child.story.ui.frg.user.UserAlbumSongFrg;
import com.melnodex.child.story.ui.util.ActivityLauncher;
import com.melnodex.child.story.ui.util.FragmentNavigator;
import com.melnodex.core.utils.StringUtils;
import com.melnodex.games.earlyedu.R;
import com.melnodex.ui.utils.ViewHolder;
import com.melnodex.ui.utils.ViewUtils;
import com.melnodex.ui.widget.PullAndLoadListView;
import com.melnodex.ui.widget.UnScrollGridView;
import com.melnodex.ui.widget.UnScrollListView;

import java.util.List;

import org.json.JSONObject;

import channel.ChannelFilter;
import format.PlayCountFormatter;
import callback.Callback2;

/**
 * The fragment is also the click listener for action buttons in the main result rows; those
 * buttons carry their row position as a text tag.
 */
public class SearchResultFrg extends DuoLoadableFrg implements View.OnClickListener {
    private static final String TAG = "SearchResult";
    private View hotLayout;
    private View videoLayout;
    private TextView addMoreView;
    protected PullAndLoadListView resultListView;
    private UnScrollListView storyListView;
    private View audioTipsView;
    private View storyTipsView;
    private UnScrollGridView userGridView;
    private GridView hotGridView;
    /**
     * Each controller re-binds one row of its own view when told that an item changed. One is
     * attached to a bean as itemController before the bean is downloaded, so the list that shows
     * the bean gets its updates.
     */
    private KeywordTipController userController, storyController, videoController;
    private SearchNavAdapter userAdapter;
    private UserStoryAdapter storyAdapter;
    private AudioListAdapter videoAdapter;
    private SearchHotAdapter hotAdapter;
    private OnKeywordSelectedListener keywordListener;
    /**
     * Used only for hot keywords; handleSearchResponse builds its own parser for each response.
     */
    private ListParser2<CommonBean> responseParser = new ListParser<>();
    /**
     * Action buttons in the nav grid carry their row position as a text tag. A missing tag ends
     * the handler, and a non-numeric tag would make parseInt throw.
     */
    private View.OnClickListener userItemClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            if (view.getTag() == null) {
                return;
            }

            int position = Integer.parseInt(view.getTag().toString());
            CommonBean bean = (CommonBean) userAdapter.getItem(position);
            onDownloadOrShare(view.getId(), position, bean);
        }
    };

    /**
     * Set when a type-15 nav item opens its own fragment. consumeBack then returns false once, so
     * that one back press is not taken here to swap back to the hot keywords.
     */
    private boolean suppressBack = false;

    /**
     * Turns off the inherited title flag before the fragment is shown.
     */
    public static SearchResultFrg newInstance() {
        SearchResultFrg frg = new SearchResultFrg();
        frg.showTitle = false;
        return frg;
    }

    /**
     * Returns true only when it handled the press by switching from visible results back to the
     * hot keyword grid. A set suppressBack is cleared on the way, so it lets exactly one press
     * pass.
     */
    public boolean consumeBack() {
        if (this.suppressBack) {
            this.suppressBack = false;
            return false;
        }

        if (isVisible() && !hotShown) {
            setHotVisible(true);
            return true;
        }

        return false;
    }

    /**
     * Unlike the other action listeners, these buttons carry the bean itself as their tag, not a
     * position.
     */
    private View.OnClickListener storyItemActionListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            int id = view.getId();
            CommonBean bean = (CommonBean) view.getTag();

            if (bean == null) {
                return;
            }

            if (id == R.id.layout_user_panel) {
                ActivityLauncher.startUserHome(getHostActivity(), 7, bean.uid,
                        bean.userName);

            } else if (id == R.id.tv_act_album) {
                // Opens the album screen with the uploader id, album id and album name, plus a
                // keyword bean that records which search led there.
                FragmentActivity act = getHostActivity();
                long cp = bean.uid, tid = bean.albumId;
                String title = bean.albumName;
                FragmentNavigator.addFragmentTo(act, R.id.app_child_layout,
                        UserAlbumSongFrg.newInstance(cp, tid, title, createKeywordBean(keyword)));

            } else if (id == R.id.tv_act_download) {
                // A refused access check ends the handler before any toast or download.
                if (!ChannelFilter.checkAccess(bean, getHostActivity(), "user_audio_download")) {
                    return;
                }

                ToastUtil.show(
                        App.getResString(R.string.toast_begin_download_song)
                                + bean.name);

                // Attaching storyController lets download updates re-bind this bean's row in the
                // story list.
                bean.itemController = storyController;
                DataManager.getInstance().download(getHostActivity(), bean, parentBean);

                Analytics.logUserDownload(0, bean.id, 0);
            }
        }
    };

    /**
     * Positions here include the header row, so the item is read through the parent view instead
     * of indexing videoAdapter directly.
     */
    private AdapterView.OnItemClickListener videoItemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            CommonBean item = (CommonBean) parent.getItemAtPosition(position);

            if (item == null) {
                return;
            }

            // Type 1 items open AudioBookListFrg instead of playing. setArguments then replaces
            // the fragment's argument bundle with the bean's own bundle.
            if (item.type == 1) {
                item.source = sourceOf(searchSource);
                item.module = 7;

                Fragment frg = AudioBookListFrg.newInstance(true, item);

                frg.setArguments(item.toBundle());
                FragmentNavigator.addFragment(R.id.app_child_layout, frg);
                return;
            }

            // Builds a playlist without type 1 items and finds the tapped item's index in it. For
            // rows [A type 1, B, C] and a tap on C, the list is [B, C] and index is 1. Matching is
            // by id, so if two rows share an id, the later one sets the index.
            PagedList<CommonBean> list = new PagedList<>();
            int index = 0;

            for (CommonBean aItem : videoAdapter.getList()) {
                if (aItem.type == 1) {
                    continue;
                }

                if (aItem.id == item.id) {
                    index = list.size();
                }

                list.add(aItem);
            }

            PagedList<CommonBean> playList = new PagedList<>();
            // The copy is flagged with hasMoreStories, taken from the last loaded page.
            playList.appendList(list, hasMoreStories);

            // The access check runs after the playlist is built; a refusal means nothing is
            // played.
            if (!ChannelFilter.checkAccess(item, getHostActivity(), "search_a")) {
                return;
            }

            MediaPlayerManager.getInstance(getHostActivity()).play(
                    playList, createKeywordBean(keyword), index);
        }
    };

    /**
     * Plays the whole story list from the tapped position. The local keyword variable hides the
     * field: it is a fresh bean with id 0 and type 101, not the one createKeywordBean would build.
     */
    private AdapterView.OnItemClickListener storyItemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            CommonBean keyword = new CommonBean(0, 101, "搜索", "");
            keyword.source = sourceOf(searchSource);
            keyword.module = 7;
            MediaPlayerManager.getInstance(getHostActivity())
                    .play(storyAdapter.getList(), keyword, position);
        }
    };

    private AdapterView.OnItemClickListener userGridItemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            CommonBean item = (CommonBean) userAdapter
                    .getItem(position);

            if (item == null) {
                return;
            }

            PagedList<CommonBean> list = new PagedList<>();
            int index = 0;

            // Type 15 opens a fragment tagged with its class name. suppressBack is set so that the
            // next back press is not consumed by consumeBack.
            if (item.type == 15) {
                item.source = sourceOf(searchSource);
                item.module = 7;

                Fragment frg = VideoBookListFrg.newInstance(item);

                frg.setArguments(item.toBundle());
                suppressBack = true;
                FragmentNavigator.addFragmentWithTag(frg, frg.getClass().getName());
                return;
            }

            // Type 19 only runs the channel access check; its result is not used and nothing is
            // played.
            if (item.type == 19) {
                ChannelFilter.checkAccess(item, getHostActivity(), "search_v");
                return;
            }

            // Filters out types 15 and 19 and indexes the tapped item the same way as the audio
            // list. The playlist is flagged as having no more pages.
            for (CommonBean aItem : userAdapter.getList()) {
                if (aItem.type == 19 || aItem.type == 15) {
                    continue;
                }

                if (aItem.id == item.id) {
                    index = list.size();
                }

                list.add(aItem);
            }

            PagedList<CommonBean> playList = new PagedList<>();
            playList.appendList(list, false);
            MediaManager.getInstance()
                    .playVideo(getHostActivity(), createKeywordBean(keyword), playList, index);
        }
    };

    private AdapterView.OnItemClickListener hotItemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            // Hides the keyboard first. The listener is told the chosen word before the search
            // starts, then the search runs with source 29, which sourceOf maps to "search_hotkey".
            PlayCountFormatter.hideKeyboard(getActivity(), view);
            CommonBean bean = (CommonBean) hotAdapter
                    .getItem(position);

            if (bean == null) {
                return;
            }

            if (keywordListener != null) {
                keywordListener.onKeywordSelected(bean.name);
            }
            startSearch(bean.name,
                    29);
        }
    };

    /**
     * Marks as playing only the rows whose id matches the now-current bean and clears the rest. A
     * row is refreshed only when its flag flipped (the XOR), so rows that stay the same are not
     * re-bound.
     */
    private MediaEvents.MediaEventListener playStateListener = new MediaEventAdapter() {
        @Override
        public void onPlayStateChanged(boolean isPlay, CommonBean curBean) {
            if (videoAdapter == null || videoAdapter.getList() == null) {
                return;
            }

            for (int i = 0; i < videoAdapter.getCount(); i++) {
                CommonBean bean = (CommonBean) videoAdapter.getItem(i);

                if (bean == null) {
                    continue;
                }

                boolean before_b = bean.playing;

                if (bean.id == curBean.id) {
                    bean.playing = true;
                } else {
                    bean.playing = false;
                }

                if (before_b ^ bean.playing) {
                    resultListView.refreshItem(i);
                }
            }
        }
    };

    /**
     * page is zero-based and is sent with pageSize, 30 items per request.
     */
    public int page = 0;
    public int pageSize = 30;
    /**
     * Last keyword searched. When it is empty, loadData shows hot keywords instead of searching
     * again.
     */
    private String keyword = null;
    /**
     * The default 33 is not one of sourceOf's cases, so it maps to "search".
     */
    private int searchSource = 33;
    /**
     * Guards only hot keyword loads; it is cleared by the remote result or an error, not by the
     * cached one.
     */
    private boolean requesting = false;
    private boolean searching = false;
    private boolean hotShown = true; // 首次进入搜索为热键过的
    private ViewHolder viewFinder;

    /**
     * Sends back presses that reach GradeAgeController into consumeBack.
     */
    private GradeAgeController.BackPressedListener panelCallback = new GradeAgeController.BackPressedListener() {
        @Override
        public boolean handleBackPressed() {
            return consumeBack();
        }
    };
    /**
     * page is incremented before the request; doSearch's error callback decrements it again if the
     * page fails.
     */
    private PullAndLoadListView.OnLoadMoreListener loadMoreListener = new PullAndLoadListView.OnLoadMoreListener() {
        @Override
        public void onLoadMore() {
            page++;
            doSearch(keyword);
        }
    };
    /**
     * hasMoreUsers mirrors userAdapter.canShowMore(), and hasMoreStories mirrors HasMore() of the
     * last page of "list".
     */
    private boolean hasMoreUsers = false;
    private boolean hasMoreStories = false;

    /**
     * Re-binds one row in place by handing its current child view back to the adapter. Child
     * indexes count from the first visible child, headers included. With first visible position 3
     * and one header, firstVisibleIndex is 2, so position 5 maps to child 3. When the header is on
     * screen, firstVisibleIndex becomes -1 and position 0 maps to child 1, just after the header.
     */
    protected void refreshItemView(AbsListView listView,
                                   BaseAdapter adapter, int headCount, int position) {
        int firstVisibleIndex = listView.getFirstVisiblePosition() - headCount;
        int lastVisibleIndex = listView.getLastVisiblePosition() - headCount + 1;
        // The +1 lets through a position one past the last visible row; getChildAt returns null
        // there and nothing is re-bound.
        if (position < firstVisibleIndex || position > lastVisibleIndex) {
            return;
        }

        int offset = position - firstVisibleIndex;
        // Errors from getView are logged rather than thrown, so a failed refresh does not
        // interrupt the caller.
        try {
            View view = listView.getChildAt(offset);
            if (view != null) {
                adapter.getView(position, view, listView);
            }
        } catch (Exception e) {
            Logger.error(TAG, "更新进度失败");
        }
    }

    private void doSearch(String keyword) {
        // Saves the keyword for load-more and loadData, and hides the hot grid before the request
        // goes out.
        this.keyword = keyword;
        setHotVisible(false);

        NetworkRequest request = ApiUrls
                .searchV2(this.keyword, this.page, pageSize);
        Log.i("innerSearch", request.getUrl());
        this.searching = true;

        // Load state 1 is set only when the audio adapter is empty, which after startSearch means
        // the first page; load-more pages skip it.
        if (videoAdapter.isEmpty()) {
            setLoadState(1);
        }

        NetworkManager2.getInstance()
                .request(request,
                        new NetworkCallbacks.CacheCallback<JSONObject>() {
                            @Override
                            public void onCacheResult(JSONObject resp) {
                                // A later page comes again from the server; only the first is shown from the cache.
                                if (page == 0) {
                                    handleSearchResponse(resp);
                                }
                            }
                        },
                        true,
                        new NetworkCallbacks.RemoteCallback2<JSONObject>() {
                            @Override
                            public void onRemoteResult(JSONObject resp) {
                                handleSearchResponse(resp);
                            }
                        },
                        new NetworkCallbacks.ErrorCallback() {
                            @Override
                            public void onError(HttpError error) {
                                // Clearing loading lets a later load-more attempt start again,
                                // and the page number returns to the one that failed.
                                setLoadState(3);
                                // loading is inherited; clearing it here lets the list ask for
                                // more again.
                                loading = false;
                                if (page > 0) {
                                    page--;
                                }
                            }
                        });
    }

    /**
     * Does nothing while an earlier hot keyword request is still waiting for its remote result.
     */
    private void loadHotWords() {
        if (requesting) {
            return;
        }

        setHotVisible(true);

        NetworkRequest operation = ApiUrls.getHotKeyList();
        // With no request available, the hot grid stays visible and requesting stays false.
        if (operation == null) {
            return;
        }

        requesting = true;
        setLoadState(1);

        NetworkManager2
                .getInstance()
                .request(operation,
                        new NetworkCallbacks.CacheCallback<JSONObject>() {
                            @Override
                            public void onCacheResult(JSONObject response) {
                                // Both cached and remote results go through handleHotResponse, so
                                // a cached keyword list can show first and then be replaced.
                                handleHotResponse(response);
                            }
                        },
                        true,
                        new NetworkCallbacks.RemoteCallback2<JSONObject>() {
                            @Override
                            public void onRemoteResult(JSONObject response) {
                                handleHotResponse(response);
                                requesting = false;
                            }
                        }, new NetworkCallbacks.ErrorCallback() {
                    @Override
                    public void onError(HttpError error) {
                        requesting = false;
                    }
                });
    }

    /**
     * A null response sets load state 3 and leaves the grid's current contents as they were.
     */
    private void handleHotResponse(JSONObject response) {
        if (response == null) {
            setLoadState(3);
            return;
        }

        // parse

        PagedList<CommonBean> list = responseParser.parseList(response,
                "list", ParserFactory.commonBeanParser(), null, null);

        // The parsed list replaces the grid's contents; it is not appended.
        hotAdapter.updateList(list);

        setLoadState(2);
    }

    /**
     * Swaps the hot grid and the result list, which are never visible together, after first
     * calling setLoadState(2). Scrolling the result list to the top when it hides means the next
     * search starts from its first row.
     */
    private void setHotVisible(boolean visible) {
        setLoadState(2);

        hotLayout.setVisibility(visible ? View.VISIBLE : View.GONE);
        resultListView.setVisibility(visible ? View.GONE : View.VISIBLE);

        hotShown = visible;

        if(visible){
        	resultListView.smoothScrollToPosition(0);
        }
    }

    private void handleSearchResponse(JSONObject response) {
        // Each parsed item passes through DataManager's download and local sync calls before it
        // reaches any adapter.
        Callback2<CommonBean> callback2 = new Callback2<CommonBean>() {
            @Override
            public CommonBean onResult(CommonBean item, Object flag) {
                DataManager.getInstance().syncDownloadState(item);
                DataManager.getInstance().syncLocalState(item);
                return item;
            }
        };

        ListParser2<CommonBean> parser = new ListParser<>();
        PagedList<CommonBean> nav = parser.parseList(
                response, "nav", ParserFactory.commonBeanParser(), null,
                callback2);
        PagedList<CommonBean> story = parser.parseList(
                response, "story", ParserFactory.commonBeanParser(), null,
                callback2);
        PagedList<CommonBean> list = parser.parseList(
                response, "list", ParserFactory.commonBeanParser(), null,
                callback2);

        // Load state 4 is set only when all three arrays are empty and no rows are already shown.
        // An empty later page with earlier rows still shown skips this.
        if (CollectionUtils.isEmpty(nav)
                && CollectionUtils.isEmpty(list) &&
                CollectionUtils.isEmpty(story) && videoAdapter.isEmpty()) {
            setLoadState(4);
            return;
        }

        // The header grid and story list are filled only while the audio adapter is empty, that
        // is, from a first page. "nav" and "story" on later pages are ignored.
        if (videoAdapter.isEmpty()) {
            videoLayout
                    .setVisibility(CollectionUtils
                            .isEmpty(nav)
                            && CollectionUtils.isEmpty(story) ? View.GONE
                            : View.VISIBLE);

            showUserList(nav, list);
            showStoryList(story);
        }

        // "list" is appended on every page, including the first.
        showStoryResult(list);
        setLoadState(2);
    }

    /**
     * A null or empty list hides both the story tips and the story list.
     */
    private void showStoryList(PagedList<CommonBean> list) {
        storyTipsView.setVisibility(CollectionUtils
                .isEmpty(list) ? View.GONE : View.VISIBLE);
        storyListView
                .setVisibility(CollectionUtils.isEmpty(list) ? View.GONE : View.VISIBLE);

        storyAdapter.setList(list);
    }

    /**
     * The adapter gets the nav items and the size of the audio list, which is 0 when that list is
     * null; whether the "more" button shows is then read back from canShowMore.
     */
    private void showUserList(PagedList<CommonBean> res, PagedList<CommonBean> list) {
        userAdapter.setList(res);
        this.userAdapter.setAudioCount(list == null ? 0 : list.size());

        hasMoreUsers = userAdapter.canShowMore();
        addMoreView.setVisibility(hasMoreUsers ? View.VISIBLE : View.GONE);
    }

    /**
     * Rebuilds the header's visibility from what the adapters already hold, for use after the view
     * is recreated. res is the nav list and list is the audio list.
     */
    private void updateVisibility(List<CommonBean> res, List<CommonBean> list) {
        videoLayout
                .setVisibility(CollectionUtils
                        .isEmpty(res) ? View.GONE : View.VISIBLE);

        addMoreView
                .setVisibility(userAdapter.canShowMore() ? View.VISIBLE
                        : View.GONE);

        audioTipsView
                .setVisibility(CollectionUtils.isEmpty(list) ? View.GONE : View.VISIBLE);
        this.resultListView
                .setHasMore(hasMoreStories);
    }

    /**
     * The audio tips follow only this page's list, so an empty later page hides them even though
     * earlier rows remain.
     */
    private void showStoryResult(PagedList<CommonBean> list) {
        this.audioTipsView.setVisibility(CollectionUtils.isEmpty(list)
                ? View.GONE : View.VISIBLE);

        this.videoAdapter.addItems(list);
        
        // A null page leaves hasMoreStories false and does not touch the list view's own flag.
        hasMoreStories = false;

        if (list != null) {
            hasMoreStories = list.HasMore();
            this.resultListView
                    .setHasMore(list.HasMore());
        }
    }

    /**
     * Maps the search source codes 29 to 32 to their labels; any other value gives "search".
     */
    private String sourceOf(int searchSourceType){
        switch (searchSourceType) {
            case 29:
                return "search_hotkey";
            case 30:
                return "search_push";
            case 31:
                return "search_history";
            case 32:
                return "search_input";
        }

        return "search";
    }

    private CommonBean createKeywordBean(String text) {
        // Trims the text; the bean has id -1 and takes its type from searchSource, so its source
        // label follows the same mapping.
        text = text.trim();

        CommonBean bean = new CommonBean();
        bean.id = -1;
        bean.type = searchSource;
        bean.name = text;
        bean.keyword = text;

        bean.source = sourceOf(bean.type);

        bean.module = 7;
        return bean;
    }

    /**
     * Clearing both adapters is what makes doSearch and handleSearchResponse treat the next
     * response as a first page.
     */
    public void startSearch(String keyword,
                            int searchSourceType) {
        videoAdapter.clear();
        userAdapter.reset();
        page = 0;
        searchSource = searchSourceType;
        doSearch(keyword);
    }

    /**
     * Handles the download and share buttons of both the result rows and the nav grid; position
     * only matters for picking the row to refresh.
     */
    private void onDownloadOrShare(int id, int position, CommonBean bean) {
        if (id == R.id.download_btn) {
            if (bean == null) {
                return;
            }

            // Type 1 items toggle: a downloaded item is deleted, any other is downloaded as a
            // picture. The flag is then flipped locally without waiting for either call.
            if (bean.type == 1) {
                if (bean.downloaded) {
                    DataManager.getInstance().deleteDownload(bean);
                    ToastUtil.show(
                            App.getResString(R.string.toast_downlaod_delete_picture)
                                    + bean.name);
                } else {
                    DataManager.getInstance().downloadPicture(getHostActivity(),
                            bean);
                    ToastUtil.show(
                            App.getResString(R.string.toast_begin_download_picture)
                                    + bean.name);
                }

                bean.downloaded = !bean.downloaded;

                // If the result list holds this same object at that position, its row is refreshed
                // there, counting the header. Otherwise the position is taken as a nav grid row,
                // which has no header.
                if (position < videoAdapter.getCount()
                        && videoAdapter.getItem(position) == bean) {
                    refreshItemView(resultListView, videoAdapter,
                            resultListView.getHeaderViewsCount(), position);
                } else {
                    refreshItemView(userGridView, userAdapter,
                            0, position);
                }
                return;
            }

            // Other types need channel access before the download starts.
            if (!ChannelFilter.checkAccess(bean, getHostActivity(), "search")) {
                return;
            }

            ToastUtil.show(
                    App.getResString(R.string.toast_begin_download_song)
                            + bean.name);

            // Type 16 beans report through the nav grid's controller and all others through the
            // result list's, so download updates re-bind the row in the view that shows them.
            if (bean.type == 16) {
                bean.itemController = userController;
            } else {
                bean.itemController = videoController;
            }

            DataManager.getInstance().download(getHostActivity(), bean, parentBean);

            Analytics.logDownload(bean.id, -1, true,
                    "search_d");

        } else if (id == R.id.iv_share || id == R.id.tv_share) {
            // Sharing uses the inherited parentBean as context and shares the item as audio.
            UmengShareHelper
                    .shareByType(getHostActivity(), bean, parentBean,
                            UmengShareHelper.TYPE_SHARE_AUDIO);
        }
    }

    @Override
    protected View createContentView(ViewGroup parent) {
        // The four adapters are created before any view is wired, so the listeners set below
        // always find them.
        userAdapter = new SearchNavAdapter(
                getHostActivity());

        storyAdapter = new UserStoryAdapter(
                getHostActivity());
        videoAdapter = new AudioListAdapter(
                getHostActivity());
        hotAdapter = new SearchHotAdapter(
                getHostActivity());

        View contentView = getInflater().inflate(R.layout.frg_search_result,
                parent, false);
        viewFinder = new ViewHolder(contentView);
        hotLayout = contentView.findViewById(R.id.search_hot_layout);

        hotGridView = (GridView) viewFinder
                .getView(R.id.search_hot_gv);
        hotGridView.setAdapter(hotAdapter);
        hotGridView.setOnItemClickListener(hotItemClickListener);

        resultListView = (PullAndLoadListView) viewFinder.getView(R.id.search_result_lv);

        // The header is inflated with the list as parent only to get layout params. It is added
        // before setAdapter, which older ListView versions require.
        View searchResultVideoHeader = getInflater()
                .inflate(R.layout.search_result_video_layout,
                        resultListView, false);
        resultListView.addHeaderView(searchResultVideoHeader);
        resultListView.setAdapter(videoAdapter);
        resultListView.setOnItemClickListener(videoItemClickListener);
        // Action buttons in result rows call this fragment's onClick.
        videoAdapter.setActionListener(this);

        videoController = new KeywordTipController(
                new KeywordTipController.KeywordTipSource() {
                    @Override
                    public void onItemChanged(int position) {
                        refreshItemView(resultListView, videoAdapter,
                                resultListView.getHeaderViewsCount(), position);
                    }

                    @Override
                    public CommonBean getItem(int position) {
                        return (CommonBean) videoAdapter.getItem(position);
                    }
                });

        // Pull-to-refresh is off; only load-more paging is used.
        resultListView.setRefreshable(false);
        resultListView.setOnLoadMoreListener(loadMoreListener);
        // setHotVisible touches only hotLayout and resultListView, both already assigned, so it
        // can run before the header views are looked up.
        setHotVisible(true);

        videoLayout = searchResultVideoHeader
                .findViewById(R.id.search_result_video_layout);

        // setTextAndClick registers this fragment as the click listener; the next line replaces it
        // with a listener that expands the nav grid.
        addMoreView = ViewUtils.setTextAndClick(searchResultVideoHeader, R.id.add_more, "更多视频和绘本", this);
        addMoreView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (userAdapter == null || userAdapter.isEmpty()) {
                    addMoreView.setVisibility(View.GONE);
                    return;
                }

                // Each click lets the nav adapter show more items; the button hides once
                // canShowMore is false.
                userAdapter.showMore();
                addMoreView.setVisibility(userAdapter.canShowMore() ? View.VISIBLE : View.GONE);
            }
        });

        audioTipsView = searchResultVideoHeader
                .findViewById(R.id.search_audio_tips);
        storyTipsView = searchResultVideoHeader
                .findViewById(R.id.search_story_tips);

        userGridView = (UnScrollGridView) searchResultVideoHeader.findViewById(R.id.search_result_user_gv);
        userGridView.setAdapter(userAdapter);
        userAdapter.setActionListener(userItemClickListener);
        userGridView
                .setOnItemClickListener(userGridItemClickListener);

        userController = new KeywordTipController(
                new KeywordTipController.KeywordTipSource() {
                    @Override
                    public void onItemChanged(int position) {
                        refreshItemView(userGridView, userAdapter, 0, position);
                    }

                    @Override
                    public CommonBean getItem(int position) {
                        return (CommonBean) userAdapter.getItem(position);
                    }
                });

        // Created before storyListView is looked up; the callback reads the field only when it is
        // called.
        storyController = new KeywordTipController(
                new KeywordTipController.KeywordTipSource() {
                    @Override
                    public void onItemChanged(int position) {
                        refreshItemView(storyListView,
                                storyAdapter, 0, position);
                    }

                    @Override
                    public CommonBean getItem(int position) {
                        return (CommonBean) storyAdapter.getItem(position);
                    }
                });

        storyListView = (UnScrollListView) searchResultVideoHeader.findViewById(R.id.search_story_listview);
        storyListView.setAdapter(storyAdapter);
        storyAdapter.setActionListener(storyItemActionListener);
        storyListView
                .setOnItemClickListener(storyItemClickListener);

        // Restores state when the view is rebuilt: the hot grid shows only if both adapters are
        // empty, and the header sections follow the adapters' contents.
        setHotVisible(videoAdapter.isEmpty() && userAdapter.isEmpty());
        updateVisibility(userAdapter.getList(), videoAdapter.getList());

        // playStateListener is removed again in onDestroy.
        GradeAgeController.getInstance(this.getHostActivity()).setListener(
                panelCallback);
        PlayerController2.getInstance(this.getHostActivity()).addListener(playStateListener);

        return contentView;
    }

    @Override
    protected void loadData() {
        // Loads only when both the result and nav adapters are empty. Without a saved keyword it
        // loads hot words; otherwise it reruns the last search with its saved source.
        if (videoAdapter.isEmpty()) {
            if (userAdapter.isEmpty()) {
                if (StringUtils.isEmpty(keyword)) {
                    loadHotWords();
                } else {
                    startSearch(keyword, searchSource);
                }
            }
        }
    }

    @Override
    protected boolean isTitleHidden() {
        return false;
    }

    @Override
    protected String getTitleText() {
        return null;
    }

    /**
     * Handles action buttons in the main result rows, whose tag is the row position as text.
     */
    @Override
    public void onClick(View view) {
        if (view.getTag() == null) {
            return;
        }

        int position = Integer.parseInt(view.getTag().toString());
        CommonBean item = videoAdapter.getItem(position);
        onDownloadOrShare(view.getId(), position, item);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Removes the play state listener added in createContentView.
        PlayerController2.getInstance(this.getHostActivity()).removeListener(playStateListener);
    }

    /**
     * Told the text of a hot keyword just before the search for it starts.
     */
    public interface OnKeywordSelectedListener {
        void onKeywordSelected(String keyword);
    }

    public void setKeywordListener(OnKeywordSelectedListener keywordListener) {
        this.keywordListener = keywordListener;
    }
}
