/*
 * Shows search results for a keyword, and a hot-keyword panel when no keyword is set.
 * createContentView builds both views, registers the back-press and media listeners, and creates
 * the controller that maps download progress to result rows. loadData then either fetches hot
 * keywords or runs search(). search() resets paging and calls loadSearchResults(), whose response
 * onSearchResult() flattens into header and content rows. Row clicks dispatch by view type to
 * open, play or download handlers, and EventBus download events and player updates refresh the
 * matching rows in place. keyword, searchSource, pageIndex and hotShown are shared by all of these
 * paths.
 */
package com.melnodex.child.story.ui.frg;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.melnodex.base.log.Logger;
import com.melnodex.base.utils.ToastUtil;
import com.melnodex.child.games.babysong.model.VideoAlbum;
import com.melnodex.child.games.babysong.ui.main.video.album.AlbumListActivity;
import com.melnodex.child.games.babysong.ui.main.video.album.NewVideoListActivity;
import com.melnodex.child.story.AppInfo2;
import com.melnodex.child.story.base.http.HttpError;
import com.melnodex.child.story.base.network.ApiUrls;
import com.melnodex.child.story.base.network.NetworkCallbacks;
import com.melnodex.child.story.base.network.NetworkManager2;
import com.melnodex.child.story.base.network.NetworkRequest;
import com.melnodex.child.story.data.CommonBean;
import com.melnodex.child.story.data.PagedList;
import com.melnodex.child.story.data.mgr.DataManager;
import com.melnodex.child.story.data.parser.ListParser;
import com.melnodex.child.story.data.parser.ParserFactory;
import com.melnodex.child.story.gson.GsonHelper;
import com.melnodex.child.story.media.MediaEvents;
import com.melnodex.child.story.media.MediaEventAdapter;
import com.melnodex.child.story.media.mgr.MediaManager;
import com.melnodex.child.story.messagemgr.events.DownloadEvents2;
import com.melnodex.child.story.ui.activity.ContainerActivity;
import com.melnodex.child.story.ui.activity.PlayActivity;
import com.melnodex.child.story.ui.adapter.search.SearchItem;
import com.melnodex.child.story.ui.adapter.search.SearchResultAdapter;
import com.melnodex.child.story.ui.controller.GradeAgeController;
import com.melnodex.child.story.ui.controller.ItemActionController;
import com.melnodex.child.story.ui.controller.KeywordTipController;
import com.melnodex.child.story.ui.controller.PlayerController2;
import com.melnodex.child.story.ui.util.DownloadChecker;
import com.melnodex.child.story.ui.util.SearchSourceUtil;
import com.melnodex.core.utils.JsonUtils2;
import com.melnodex.games.earlyedu.R;
import com.google.gson.reflect.TypeToken;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

import callback.BeanFilter;
import callback.Callback2;
import format.PlayCountFormatter;
import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SearchResultFrgN extends DuoLoadableFrg {
    private static final String TAG = SearchResultFrgN.class.getSimpleName();
    
    /**
     * Offset used to place the keyword-tips row: it is inserted at keyTipsPos +
     * TIPS_LATER_AUDIO_NUMS + 1, so with keyTipsPos 2 the row lands at index 8.
     */
    public static final int TIPS_LATER_AUDIO_NUMS = 5;
    
    private SearchResultListener resultListener;

    private SearchHotkeyView hotController;
    private RecyclerView resultRecycler;
    private SearchResultAdapter resultAdapter;
    // 热词布局
    private View searchHotLayout;
    private View emptyView;
    /**
     * True while the hot-keyword panel is visible and the result list is hidden; only setHotShown
     * changes it, and showEmpty leaves it untouched.
     */
    private boolean hotShown = true;

    // 关键词
    private String keyword = null;
    private boolean loading = false;
    /**
     * Sent with every search request, copied into bean.type by buildSearchBean, and mapped to a
     * source string by SearchSourceUtil; each call to search() replaces it.
     */
    private int searchSource = 33;
    private boolean requesting = false;
    /**
     * Zero means the first page. Load-more increments it before requesting, the error callback
     * decrements it again, and search() resets it to zero.
     */
    public int pageIndex = 0;
    public int pageSize = 30;
    private int keyTipsPos = 0;
    /**
     * Index of the video header row, recorded on page 0 only; video rows from later pages reuse it
     * as their parent position because those pages add no new header.
     */
    private int videoHeaderPos = 0;
    /**
     * Created in createContentView and attached to a bean before download, so progress updates can
     * find the row through getItem and onItemChanged.
     */
    private KeywordTipController downloadController;

    /**
     * On back press, returns from the results to the hot panel and consumes the event; it returns
     * false (normal back handling) when the panel is already shown or the fragment is not visible.
     */
    private GradeAgeController.BackPressedListener hotCallback = new GradeAgeController.BackPressedListener() {
        @Override
        public boolean handleBackPressed() {
            return tryShowHot();
        }
    };

    /**
     * Keeps the isPlaying flag of every result bean in step with the player: only the bean whose
     * id matches the reported bean is marked as playing.
     */
    private MediaEvents.MediaEventListener mediaListener = new MediaEventAdapter() {
        @Override
        public void onMediaUpdate(boolean isPlaying, CommonBean bean) {
            if (isResultEmpty()) {
                return;
            }
            for (int i = 0; i < resultAdapter.getItemCount(); i++) {
                SearchItem item = resultAdapter.getItem(i);
                if (item == null) {
                    continue;
                }
                CommonBean searchBean = item.getBean();
                if (searchBean == null) {
                    continue;
                }
                boolean oldIsPlaying = searchBean.isPlaying;
                searchBean.isPlaying = searchBean.id == bean.id;
                // XOR is true only when the flag changed, so at most the previously playing row
                // and the newly playing row rebind. For example, if row 3 was playing and the new
                // bean matches row 7, only rows 3 and 7 are notified.
                if (oldIsPlaying ^ searchBean.isPlaying) {
                    resultAdapter.notifyItemChanged(i);
                }
            }
        }
    };

    /**
     * 初始化数据
     */
    @Override
    protected void loadData() {
        // Skips loading when rows already exist, so coming back to the fragment does not refetch
        // and drop pages that have already loaded.
        if (!isResultEmpty()) {
            return;
        }

        if (TextUtils.isEmpty(keyword)) {
            loadDefaultResults();
        } else {
            search(keyword, searchSource);
        }
    }

    private void bindEmptyView(View rootView) {
        emptyView = rootView.findViewById(R.id.view_search_empty);
        hotController.bindEmptyStarGrid(emptyView);
    }

    private void loadDefaultResults() {
        // Guards against overlapping hot-keyword requests. The flag is cleared only by the remote
        // result or an error, so a cache hit alone keeps it set.
        if (loading) {
            return;
        }
        setHotShown(true);
        NetworkRequest request = ApiUrls.getHotKeyV1();
        if (request == null) {
            return;
        }
        loading = true;
        
        showProgressView(1);

        // The cached response may render first; the remote response then parses again and
        // overwrites it through the same onHotResult path.
        NetworkManager2.getInstance().request(request,
                new NetworkCallbacks.CacheCallback<JSONObject>() {
                    @Override
                    public void onCacheResult(JSONObject jsonObject) {
                        onHotResult(jsonObject);
                    }
                },
                true,
                new NetworkCallbacks.RemoteCallback2<JSONObject>() {
                    @Override
                    public void onRemoteResult(JSONObject jsonObject) {
                        onHotResult(jsonObject);
                        loading = false;
                    }
                },
                new NetworkCallbacks.ErrorCallback() {
                    @Override
                    public void onError(HttpError error) {
                        loading = false;
                    }
                }
        );
    }

    private void initHotView(View view) {
        searchHotLayout = view.findViewById(R.id.search_hot_layout);
        RecyclerView recyclerView = view.findViewById(R.id.rv);
        recyclerView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // The listener returns false, so the RecyclerView still receives the touch for
                // scrolling and clicks after the keyboard is hidden.
                if (event.getAction() == MotionEvent.ACTION_DOWN) { // 有按下动作时隐藏键盘
                    PlayCountFormatter.hideKeyboard(getActivity(), recyclerView);
                }
                return false;
            }
        });
        hotController = new SearchHotkeyView();
        hotController.init((ViewGroup) view, getActivityOrNull(), new SearchHotkeyView.HotkeyClickListener() {
            @Override
            public void onHotkeyClick(String keyword, int tag, View view) {
                onKeywordClick(keyword, tag, view);
            }
        });

        // The empty view must be bound before setHotShown runs, because setHotShown hides
        // emptyView.
        bindEmptyView(view);

        setHotShown(true);
    }

    private void initResultView(View view) {
        resultRecycler = view.findViewById(R.id.rv_result);
        // Six-span grid; how many spans each row takes is left to the adapter.
        resultRecycler.setLayoutManager(new GridLayoutManager(getActivityOrNull(), 6));
        resultAdapter = new SearchResultAdapter(null, getActivity(), new SearchHotkeyView.HotkeyClickListener() {
            @Override
            public void onHotkeyClick(String keyword, int tag, View view) {
                onKeywordClick(keyword, tag, view);
            }
        });
        resultAdapter.bindToRecyclerView(resultRecycler);
        resultAdapter.setOnLoadMoreListener(new BaseQuickAdapter.RequestLoadMoreListener() {
            @Override
            public void onLoadMoreRequested() {
                // The page index is bumped before the request so that loadSearchResults picks the
                // paged API; a failed request rolls it back.
                pageIndex++;
                loadSearchResults(keyword);
            }
        }, resultRecycler);
        resultAdapter.setOnItemChildClickListener(new BaseQuickAdapter.OnItemChildClickListener() {
            @Override
            public void onItemChildClick(BaseQuickAdapter adapter, View view, int position) {
                // Every child click records the analytics event first, then dispatches on the
                // row's view type; each handler further checks which child view was tapped. Types
                // not listed do nothing.
                final int type = adapter.getItemViewType(position);
                SearchItem item = resultAdapter.getItem(position);
                MobclickAgent.onEvent(getContext(), "ev_search_click");
                switch (type) {
                    case 16:
                        handleCardClick(item.getBean(), view);
                        break;
                    case 3: // 合集
                        handleAlbumPlay(item, view);
                        break;
                    case 15:
                        playVideo(item, view);
                        break;
                    case 21:
                        openAlbumList(item);
                        break;
                    case 2:
                        handleVideoClick(item, view, position);
                        break;
                    case 11:
                    case 18:
                        openVideoList(item.getBean());
                        break;
                    case 14:
                        onCommentClick(item.getBean());
                        break;
                    case 4:
                        handleTvClick(item.getBean(), view);
                        break;
                    case 12:
                        openContainer(item.getBean());
                        break;
                    case 13: // 媒体合集
                        CommonBean commonBean = item.getBean();
                        ItemActionController.openItem(commonBean, buildSearchBean(keyword), getActivityOrNull(),
                                "jumpFrSearch");
                        break;
                }

            }
        });
    }

    public static SearchResultFrgN newInstance() {
        SearchResultFrgN frg = new SearchResultFrgN();
        // Search results are hosted without this fragment's own title bar.
        frg.hasTitleBar = false;
        return frg;
    }

    private boolean isCardDisabled(CommonBean bean) {
        return false;
    }

    /**
     * 卡片点击事件
     *
     * @param v
     */
    private void handleCardClick(CommonBean bean, View v) {
        if (isCardDisabled(bean)) {
            return;
        }
        int id = v.getId();
        if (id == R.id.download_btn) {
            startDownload(bean);
        } else if (id == R.id.v_container) {
            onOpenClick(bean);
        }
    }

    /**
     * 专辑列表
     *
     * @param bean common bean
     */
    private void openContainer(CommonBean bean) {
        // Modifies the bean held in the adapter data directly, setting its source from the current
        // searchSource and the path id "7" used throughout this screen, and stores the keyword
        // before the list opens.
        bean.source = SearchSourceUtil.getSource(searchSource);
        bean.pathId = "7";
        SearchHotkeyView.setCurrentKeyword(keyword);
        ContainerActivity.startAudioBookList(getActivity(), bean, 0);
    }

    private void handleTvClick(CommonBean bean, View clickView) {
        if (isCardDisabled(bean)) {
            return;
        }
        int id = clickView.getId();
        if (id == R.id.tv_down) {
            startDownload(bean);
        } else if (id == R.id.tv_open) {
            onOpenClick(bean);
        }
    }

    /**
     * 视频点击事件
     * 
     */
    private void handleVideoClick(SearchItem item, View clickView, int position) {
        if (item.getBean() == null) {
            return;
        }
        item.getBean();
        if (clickView.getId() == R.id.tv_open) {
            ItemActionController.openItem(item.getBean(), buildSearchBean(keyword), getActivityOrNull(),
                    "jumpFrSearch");
        }
    }
    
    /**
     * 播放按钮点击事件
     * 
     */
    private void handleAlbumPlay(SearchItem item, View clickView) {
        if (item.getBean() == null) {
            return;
        }
        CommonBean resultBean = item.getBean();
        // Download and open are distinguished only by the tapped child id; any other child does
        // nothing.
        int id = clickView.getId();
        if (id == R.id.tv_down) {
            startDownload(resultBean);
        } else if (id == R.id.tv_open) {
            CommonBean commonBean = buildSearchBean(keyword);
            // If albumIdText is not numeric, the exception is swallowed and the id stays -1 from
            // buildSearchBean; the clicked item's own id still travels as cid.
            try {
                commonBean.id = Integer.parseInt(resultBean.albumIdText);
            } catch (Exception e) {
            }
            VideoAlbum videoAlbum = VideoAlbum.fromCommonBean(commonBean);
            videoAlbum.cid = resultBean.id;
            videoAlbum.vv = "vv_search";
            PlayActivity.startVideoAlbum(getContext(), videoAlbum);
        }
    }

    /**
     * 跳转列表
     */
    private void openAlbumList(SearchItem item) {
        // Rows with a negative position are ignored. The list screen receives only the isSearched
        // flag and the current keyword, not the tapped item.
        if (item.getPosition() < 0) {
            return;
        }
        Intent i = new Intent(getContext(), AlbumListActivity.class);
        i.putExtra("isSearched", true);
        i.putExtra("keys", keyword);
        getActivityOrNull().startActivity(i);
    }

    /**
     * 跳转播放
     */
    private void playVideo(SearchItem item, View clickView) {
        CommonBean videoBean = item.getBean();
        CommonBean commonBean = buildSearchBean(keyword);
        try {
            // Same fallback as the album case: an unparsable or missing albumIdText leaves the
            // album id at -1.
            commonBean.id = Integer.parseInt(videoBean != null ? videoBean.albumIdText : null);
        } catch (Exception e) {
        }
        VideoAlbum videoAlbum = VideoAlbum.fromCommonBean(commonBean);
        videoAlbum.cid = videoBean.id;
        videoAlbum.vv = "vv_search";
        videoAlbum.pathid = "7";
        PlayActivity.startVideoAlbum(getContext(), videoAlbum);
    }

    private void openVideoList(CommonBean commonBean) {
        // Like openContainer, this writes source, pathId and fromTag into the adapter's own bean
        // before it is converted into a VideoAlbum.
        commonBean.source = SearchSourceUtil.getSource(searchSource);
        commonBean.pathId = "7";
        commonBean.fromTag = "7";
        //保存当前关键字
        SearchHotkeyView.setCurrentKeyword(keyword);

        VideoAlbum videoAlbum = VideoAlbum.fromCommonBean(commonBean);
        videoAlbum.vv = "vv_search";

        Intent intent = new Intent(getContext(), NewVideoListActivity.class);
        intent.putExtra("videoAlbum", videoAlbum);
        startActivity(intent);
    }

    // 点击热词
    private void onKeywordClick(String keyword, int tag, View triggerView) {
        // Tells the host which keyword was picked, hides the keyboard, then searches with the
        // click tag as the new searchSource.
        if (resultListener != null) {
            resultListener.onKeywordSelected(keyword);
        }
        PlayCountFormatter.hideKeyboard(getActivity(), triggerView);
        search(keyword, tag);
    }

    private void onCommentClick(CommonBean bean) {
    }

    private void onOpenClick(CommonBean bean) {
    }

    /**
     * 取下载路径bean
     */
    private void startDownload(CommonBean bean) {
        // A blocked download shows a message chosen by bean type (16 or anything else) and stops;
        // otherwise a start toast with the bean name is shown and the detail fetch begins.
        if (DownloadChecker.isDownloadBlocked(bean, null)) {
            ToastUtil.show(getActivityOrNull().getResources().getString((bean.type == 16) ?
                    R.string.ban_down : R.string.ban_down_audio));
            return;
        } else {
            ToastUtil.show(AppInfo2.getStringRes(R.string.toast_begin_download_song) + bean.name);
        }
        fetchDetailThenDownload(bean);
    }

    private void onDetailResult(JSONObject jsonObject, CommonBean bean) {
        // The cdnhost value selects the parser. If parsing throws, downloadBean stays null and the
        // download falls back to parentBean.
        String cdnHost = JsonUtils2.getString(jsonObject, "cdnhost", "");
        CommonBean downloadBean = null;
        try {
            downloadBean = ParserFactory.create(cdnHost).parse(jsonObject);
            downloadBean.source = SearchSourceUtil.getSource(searchSource);
            downloadBean.pathId = "7";
        } catch (Exception e) {
            e.printStackTrace();
        }
        playOrDownload(bean, downloadBean == null ? parentBean : downloadBean);
    }

    /**
     * 播放或者下载音频
     */
    private void playOrDownload(CommonBean bean, CommonBean downloadBean) {
        // The bean carries downloadController, so download progress can refresh the matching row.
        bean.itemController = downloadController;
        // DataManager receives both the tapped bean and the bean describing what to download.
        DataManager.getInstance().download(getActivityOrNull(), bean, downloadBean);
    }

    /**
     * 播放一个音频
     */
    private void playAudioAt(int pos, CommonBean bean) {
        // Stores the current keyword and source before handing playback of position pos to
        // MediaManager with the same path code 7 used elsewhere.
        String source = SearchSourceUtil.getSource(searchSource);
        SearchHotkeyView.setCurrentKeyword(keyword);

        MediaManager.getInstance().playAt(getActivityOrNull(), pos, bean, source, 7);
    }

    /**
     * 需要音频下载路径bean
     */
    private void fetchDetailThenDownload(CommonBean bean) {
        int id = bean.listId;
        // Only a positive listId triggers a fetch of the first 30 entries; otherwise the download
        // goes ahead at once with parentBean. Both the cache and the remote callbacks feed
        // onDetailResult.
        if (id > 0) {
            NetworkRequest request = ApiUrls.getList(id, 0, 30);
            NetworkManager2.getInstance().request(request,
                    new NetworkCallbacks.CacheCallback<JSONObject>() {
                        @Override
                        public void onCacheResult(JSONObject jsonObject) {
                            onDetailResult(jsonObject, bean);
                        }
                    },
                    true,
                    new NetworkCallbacks.RemoteCallback2<JSONObject>() {
                        @Override
                        public void onRemoteResult(JSONObject jsonObject) {
                            onDetailResult(jsonObject, bean);
                        }
                    },
                    new NetworkCallbacks.ErrorCallback() {
                        @Override
                        public void onError(HttpError error) {
                            ToastUtil.show("请检查网络状态");
                        }
                    },
                    false
            );
        } else {
            playOrDownload(bean, parentBean);
        }
    }

    private boolean isResultEmpty() {
        // A null or empty data list both count as empty; loadData and the media listener rely on
        // this check.
        return resultAdapter.getData() == null || resultAdapter.getData().size() == 0;
    }

    public boolean tryShowHot() {
        // Succeeds only while the fragment is visible and results are showing; the return value
        // tells GradeAgeController whether back was consumed.
        if (isVisible() && !hotShown) {
            setHotShown(true);
            return true;
        }
        return false;
    }

    @Override
    protected String getStatName() {
        return null;
    }

    @Override
    protected boolean isRefreshable() {
        return false;
    }

    @Override
    protected View createContentView(ViewGroup parent) {
        View contentView = getInflater().inflate(R.layout.frg_search_result_n2, parent, false);
        // The result view must be initialised before the hot view, because initHotView ends with
        // setHotShown, which uses resultRecycler.
        initResultView(contentView);
        initHotView(contentView);
        GradeAgeController.getInstance(getActivityOrNull()).setListener(hotCallback);
        PlayerController2.getInstance(getActivityOrNull()).addListener(mediaListener);
        // Maps row positions to beans so the controller can update and rebind download rows
        // without knowing the adapter.
        downloadController = new KeywordTipController(new KeywordTipController.KeywordTipSource() {
            @Override
            public CommonBean getItem(int pos) {
                SearchItem item = resultAdapter.getItem(pos);
                if (item == null) {
                    return null;
                }
                return item.getBean();
            }

            @Override
            public void onItemChanged(int pos) {
                // Passing a payload requests a partial rebind of the row rather than a full one.
                resultAdapter.notifyItemChanged(pos, Integer.valueOf(101));
            }
        });
        return contentView;
    }

    @Override
    protected boolean isLazyLoad() {
        return false;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registered here and unregistered in onDestroy, so download events are received for the
        // whole fragment lifetime, even while its view is hidden.
        EventBus.getDefault().register(this);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Removes the media listener added in createContentView, so the player no longer refers to
        // this fragment.
        PlayerController2.getInstance(getActivityOrNull()).removeListener(mediaListener);
        EventBus.getDefault().unregister(this);
    }

    private CommonBean buildSearchBean(String name) {
        // Trimming means a null name throws. The id of -1 acts as a placeholder that callers
        // overwrite when they have a real id.
        name = name.trim();
        CommonBean bean = new CommonBean();
        bean.id = -1;
        bean.type = searchSource;
        bean.name = name;
        bean.title = name;
        bean.source = SearchSourceUtil.getSource(searchSource);
        bean.pathId = "7";
        return bean;
    }

    /**
     * Both subscribers send their event to onDownloadEvent, which takes a DownloadProgressEvent,
     * so both event classes must be of that type for this to compile.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMsgDownGame(DownloadEvents2.DownloadFinishEvent2 downloadEvent) {
        onDownloadEvent(downloadEvent);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMsgDownGame(DownloadEvents2.DownloadFinishEvent downloadEvent) {
        onDownloadEvent(downloadEvent);
    }

    private void onDownloadEvent(DownloadEvents2.DownloadProgressEvent event) {
        int position = event.getPosition();
        CommonBean bean = event.getBean();
        Logger.debug("event_study_home",
                "pos: " + position + " bean:" + bean.name + " prog: " + bean.progress);
        if (resultAdapter == null) {
            return;
        }
        // The position carried by the event is trusted only if the row there holds a bean with the
        // same id; this avoids updating the wrong row after the list has been replaced.
        SearchItem item = resultAdapter.getItem(position);
        if (item == null || item.getBean() == null) {
            return;
        }

        if (item.getBean().id != bean.id) {
            return;
        }

        CommonBean itemBean = item.getBean();
        // Copies only progress and state into the adapter's bean, then rebinds the row with the
        // partial-update payload.
        itemBean.progress = bean.progress;
        itemBean.downloadState = bean.downloadState;

        resultAdapter.notifyItemChanged(position, Integer.valueOf(101));
    }

    public void search(String keys, int searchSource) {
        // Adds the keyword to history, clears the rows, and resets page and tips position before
        // loading, so the new results start at page 0.
        if (hotController != null) {
            hotController.addHistory(keys);
        }

        resultAdapter.setNewData(null);
        pageIndex = 0;
        keyTipsPos = 0;
        this.searchSource = searchSource;
        loadSearchResults(keys);
    }

    // 拉取搜索结果
    private void loadSearchResults(final String keyword) {
        // The keyword is stored here so that load-more requests reuse it.
        this.keyword = keyword;
        
        if (resultAdapter != null) {
            resultAdapter.setKeyword(keyword, searchSource);
        }

        setHotShown(false);
        // Page 0 uses the simple search endpoint; later pages use the paged one with 16 items
        // each, e.g. pageIndex 2 requests the third page.
        NetworkRequest request =
                pageIndex == 0 ? ApiUrls.searchSimple(this.keyword, searchSource) :
                        ApiUrls.search(this.keyword, searchSource, pageIndex, 16);
        Log.i("url", request.getUrl());
        requesting = true;
        
        // The progress view appears only for an empty list, so load-more keeps the current rows
        // visible.
        if (isResultEmpty()) {
            showProgressView(1);
        }
        
        NetworkManager2.getInstance().request(request,
                new NetworkCallbacks.CacheCallback<JSONObject>() {
                    @Override
                    public void onCacheResult(JSONObject jsonObject) {
                        // Cached responses are applied only to page 0, so a cached page is never
                        // appended to later pages.
                        if (pageIndex == 0) {
                            onSearchResult(jsonObject);
                        }
                    }
                },
                true,
                new NetworkCallbacks.RemoteCallback2<JSONObject>() {
                    @Override
                    public void onRemoteResult(JSONObject jsonObject) {
                        onSearchResult(jsonObject);
                    }
                },
                new NetworkCallbacks.ErrorCallback() {
                    @Override
                    public void onError(HttpError error) {
                        // A failed later page rolls back the index and marks load-more as failed,
                        // so the next attempt requests the same page; a failed first page shows
                        // state 3.
                        if (pageIndex > 0) {
                            pageIndex--;
                            resultAdapter.loadMoreFail();
                        } else {
                            showProgressView(3);
                        }
                        isLoading = false;
                    }
                });
    }

    public boolean isHotShown() {
        // Returns true when the fragment is visible and the hot panel is hidden, that is, while
        // results are showing.
        return isVisible() && !hotShown;
    }

    private void onHotResult(JSONObject data) {
        if (data == null) {
            showProgressView(3);
            return;
        }
        // The panel's state comes from the code returned by parseHotkeys; a null response shows
        // state 3 directly.
        int loadResult = hotController.parseHotkeys(data);
        
        showProgressView(loadResult);
    }

    private void onSearchResult(JSONObject rootObject) {
        if (rootObject == null) {
            MobclickAgent.onEvent(getContext(), "pv_search", "0");
            showProgressView(2);
            showEmpty();
            return;
        }
        MobclickAgent.onEvent(getContext(), "pv_search", "1");

        String cdnHost = JsonUtils2.getString(rootObject, "cdnhost", "");
        int firstRecId = 0;
        PagedList<CommonBean> recList = null;
        // Each recommended bean is synced with the local download state as it is parsed.
        if (rootObject.has("rec")) {
            recList = new ListParser<CommonBean>().parse(rootObject, "rec",
                    ParserFactory.create(cdnHost), null, new Callback2<CommonBean>() {
                @Override
                public CommonBean onResult(CommonBean item, Object holder) {
                    DataManager.getInstance().syncDownloadState(item);
                    return item;
                }
            });
            // 用来剔除推荐列表重复的speech或者course
            if (recList != null && recList.size() > 0) {
                // The id of the first recommendation is kept only when its type is 16, 4 or 27;
                // sections then drop beans with that id so the same item is not shown twice.
                int module = recList.get(0).type;
                if (module == 16 || module == 4 || module == 27) {
                    firstRecId = recList.get(0).id;
                }
            }
        }

        PagedList<CommonBean> videoList = null;
        PagedList<CommonBean> albumList = null;
        PagedList<CommonBean> courseList = null;

        final int finalRecId = firstRecId;

        JSONArray array;
        try {
            // A missing or unreadable list returns without touching the rows or the progress view.
            array = JsonUtils2.getJSONArray(rootObject, "list");
            if (array == null)
                return;
        } catch (Exception e) {
            return;
        }

        // Each entry carries its own method and list. An empty list is skipped, a later entry with
        // the same method replaces an earlier one, and other methods are ignored. An exception
        // stops the loop but keeps the sections already collected.
        for (int k = 0, count = array.length(); k < count; k++) {
            try {
                JSONObject po = array.getJSONObject(k);

                PagedList<CommonBean> commonBeans = new ListParser<CommonBean>().parse(po, "list",
                        ParserFactory.create(cdnHost), new BeanFilter<CommonBean>() {
                    @Override
                    public boolean accept(CommonBean commonBean) {
                        if (finalRecId <= 0) {
                            return true;
                        }
                        // 过滤掉和recommon中相同的是speech或者course
                        if (commonBean == null || commonBean.id != finalRecId) {
                            return true;
                        }
                        return false;
                    }
                }, new Callback2<CommonBean>() {
                    @Override
                    public CommonBean onResult(CommonBean item, Object holder) {
                        DataManager.getInstance().syncDownloadState(item);
                        return item;
                    }
                });

                int method = JsonUtils2.getInt(po, "method", 0);
                if (commonBeans == null || commonBeans.size() == 0) {
                    continue;
                }

                switch (method) {
                    case 15: // 专辑
                        albumList = commonBeans;
                        break;
                    case 16: // 视频
                        videoList = commonBeans;
                        break;
                    case 27: // 课程
                        courseList = commonBeans;
                        break;
                }
            } catch (Exception e) {
                break;
            }
        }

        // Rows are built in a fixed order: recommendation, album, course, then video sections.
        List<SearchItem> items = new ArrayList<>();

        // 推荐
        if (recList != null && recList.size() > 0) {
            int recType = recList.get(0).type;
            // Type 100 puts the whole recommendation list in one row of type 1; types 16 and 27
            // show only the first recommendation; type 4 adds nothing.
            if (recType == 100) {
                SearchItem header = SearchItem.createHeader("动画明星");
                items.add(header);
                SearchItem item = new SearchItem(1);
                item.setBeans(recList);
                items.add(item);
            } else if (recType == 16) { //视频
                SearchItem header = SearchItem.createHeader("推荐视频");
                items.add(header);
                items.add(new SearchItem(3, recList.get(0)));
            } else if (recType == 4) {

            } else if (recType == 27) { //课件
                SearchItem header = SearchItem.createHeader("推荐课件");
                items.add(header);
                items.add(new SearchItem(2, recList.get(0)));
            }
        }

        // 视频合集
        if (albumList != null && albumList.size() > 0) {
            SearchItem header;
            if (albumList.HasMore()) {
                header = SearchItem.createMoreHeader("视频合集", "查看更多", 15);
            } else {
                header = SearchItem.createHeader("视频合集");
            }
            items.add(header);
            // Index of the header just added, given to each child as its parent position; e.g.
            // after two recommendation rows this is 2.
            int headerSize = items.size() - 1;
            // Two or more albums give up to three child rows; exactly one album gives a single row
            // of type 18.
            if (albumList.size() > 1) { // 最多三个
                int size = Math.min(albumList.size(), 3);
                for (int i = 0; i < size; i++) {
                    CommonBean bean = albumList.get(i);
                    SearchItem videoAlbumItem = SearchItem.createChild(bean, headerSize);
                    items.add(videoAlbumItem);
                }
            } else { //一个
                SearchItem item = new SearchItem(18, (albumList.get(0)));
                item.setParentPos(headerSize);
                items.add(item);
            }
        }

        //课件
        if (courseList != null && courseList.size() > 0) {
            SearchItem header = SearchItem.createHeader("课件");
            items.add(header);
            for (int i = 0; i < courseList.size(); i++) {
                CommonBean bean = courseList.get(i);
                items.add(new SearchItem(13, bean));
            }
        }

        // Only the video section decides whether more pages exist, so load-more continues only
        // while the video list reports more.
        boolean hasMore = false;
        // 视频
        if (videoList != null && videoList.size() > 0) {
            SearchItem header;
            hasMore = videoList.HasMore();
            // Only page 0 adds a video header; later pages attach their rows to the header
            // position stored earlier.
            if (pageIndex == 0) {
                header = SearchItem.createHeader("视频");
                items.add(header);
                videoHeaderPos = items.size() - 1;
            }
            for (int i = 0; i < videoList.size(); i++) {
                CommonBean bean = videoList.get(i);
                SearchItem videoAlbumItem = new SearchItem(15, bean);
                videoAlbumItem.setParentPos(videoHeaderPos);
                items.add(videoAlbumItem);
            }
        }

        // If no section produced rows, a later page ends load-more, and page 0 is treated the same
        // as a null response.
        if (items.size() == 0) {
            if (pageIndex > 0) {
                resultAdapter.loadMoreEnd();
                return;
            }
            MobclickAgent.onEvent(getContext(), "pv_search", "0");
            showProgressView(2);
            showEmpty();
            return;
        }

        if (pageIndex == 0) {
            // Page 0 replaces the adapter data, while later pages are appended.
            resultAdapter.setNewData(items);
        } else {
            resultAdapter.addData(items);
        }
        if (hasMore) {
            resultAdapter.loadMoreComplete();
        } else {
            resultAdapter.loadMoreEnd();
        }
        
        showProgressView(2);
    }

    private void loadKeyTips() {
        // Captures the keyword at request time so that onKeyTipsResult can discard a response
        // belonging to an earlier search.
        if (TextUtils.isEmpty(keyword)) {
            return;
        }
        final String keytipsName = keyword;
        NetworkRequest request = ApiUrls.getKeyTips(keytipsName);

        NetworkManager2.getInstance().request(request,
                new NetworkCallbacks.RemoteCallback<JSONObject>() {
                    @Override
                    public void onRemoteStart() {

                    }

                    @Override
                    public void onRemoteResult(JSONObject jsonObject) {
                        onKeyTipsResult(jsonObject, keytipsName);
                    }
                },
                new NetworkCallbacks.ErrorCallback() {
                    @Override
                    public void onError(HttpError error) {
                        Logger.debug(TAG, "HttpResult: " + error.message + " ");
                    }
                });

    }

    private void onKeyTipsResult(JSONObject result, String keytipsName) {
        if (result == null || !result.has("list")) {
            return;
        } else {
            if (!TextUtils.equals(keytipsName, keyword)) {  //必须一致，否则放弃
                return;
            }
            // Insertion needs keyTipsPos above zero and enough rows after it: with keyTipsPos 2
            // the target index is 8, so at least 9 rows must exist.
            if (resultAdapter == null || keyTipsPos <= 0 || resultAdapter.getItemCount() <= (keyTipsPos + TIPS_LATER_AUDIO_NUMS + 1)) {
                return;
            }
            try {
                String tipsStr = result.getString("list");
                if (TextUtils.isEmpty(tipsStr)) {
                    return;
                }
                Logger.debug(TAG, "搜到的keytips 结果是：" + tipsStr);
                List<String> keyTipsList = new ArrayList<>();
                try {
                    // If Gson parsing fails, the list stays empty and the method returns without
                    // inserting a row.
                    keyTipsList = GsonHelper.getGson().fromJson(tipsStr,
                            new TypeToken<List<String>>() {
                            }.getType());
                } catch (Exception e) {
                    e.printStackTrace();
                }
                if (keyTipsList.size() == 0) {
                    return;
                }
                resultAdapter.addData(keyTipsPos + TIPS_LATER_AUDIO_NUMS + 1, SearchItem.createKeyTips(keyTipsList));
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    private void setHotShown(boolean show) {
        
        // Always hides the empty view and switches between the hot panel and the result list.
        // Showing the panel also scrolls the results to the top, and the listener is notified on
        // every call.
        showProgressView(2);
        
        searchHotLayout.setVisibility(show ? View.VISIBLE : View.GONE);
        emptyView.setVisibility(View.GONE);
        resultRecycler.setVisibility(show ? View.GONE : View.VISIBLE);
        hotShown = show;
        if (show) {
            resultRecycler.smoothScrollToPosition(0);
        }
        if (resultListener != null) {
            resultListener.onHotVisibilityChanged(show);
        }
    }

    private void showEmpty() {
        // Leaves hotShown unchanged, so after an empty search tryShowHot still returns to the hot
        // panel.
        searchHotLayout.setVisibility(View.GONE);
        emptyView.setVisibility(View.VISIBLE);
        resultRecycler.setVisibility(View.GONE);
        hotController.setupEmptyStars();
    }

    public void setResultListener(SearchResultListener resultListener) {
        this.resultListener = resultListener;
    }

    /**
     * Implemented by the host to follow panel visibility and keywords picked from hot or tip rows.
     */
    public interface SearchResultListener {
        public void onHotVisibilityChanged(boolean shown);

        public void onKeywordSelected(String keyword);
    }

}
