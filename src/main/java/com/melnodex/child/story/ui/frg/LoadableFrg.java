/*
 * Base for pages that load JSON over the network and show one of four panels: loading, content,
 * failed or empty. createView places the subclass's content view and any custom panels in the
 * layout, then may start a load. loadRequest asks NetworkManager2 for both a cached and a remote
 * reply, while loadRemote, bound to the reload buttons, asks only the server. Each reply goes
 * through handleResult, which drops stale or late replies, lets the subclass's parseResult choose
 * the new state, advances pageNo on content and passes the state to setState. Once any content has
 * been shown, setState refuses every other state, so later failures leave the old content visible.
 */
package com.melnodex.child.story.ui.frg;

import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.melnodex.child.story.base.http.HttpError;
import com.melnodex.child.story.base.network.NetworkCallbacks;
import com.melnodex.child.story.base.network.NetworkManager2;
import com.melnodex.child.story.base.network.NetworkRequest;
import com.melnodex.child.story.data.PagedList;
import com.melnodex.child.story.ui.adapter.BaseListAdapter;
import com.melnodex.core.utils.StringUtils;
import com.melnodex.games.earlyedu.R;
import com.melnodex.ui.utils.ViewUtils;
import stats.ChildStatsManager;

import org.json.JSONObject;

/**
 * 支持加载状态显示的基础页面类
 */
public abstract class LoadableFrg extends BaseTitleFrg {

    /**
     * View states; showState makes only the panel that matches viewState visible.
     */
    protected static final int STATE_NONE = 0;

    protected static final int STATE_LOADING = 1;

    protected static final int STATE_CONTENT = 2;

    protected static final int STATE_FAILED = 3;

    protected static final int STATE_EMPTY = 4;

    protected static final String CONTENT_VIEW_ID_KEY = "content_view_id";

    /**
     * Static, so one page size is shared by every LoadableFrg subclass and instance.
     */
    protected static int pageSize = 30;

    /**
     * Both the reload and refresh buttons use this listener, so a retry passes no cache callback.
     */
    private View.OnClickListener retryListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            loadRemote();
        }
    };

    /**
     * Key of the request whose replies are accepted; while it is non-empty, handleResult ignores
     * replies under any other key.
     */
    private String requestKey = null;

    /**
     * Set only by loadRemote. handleResult removes the cached reply under this key whenever a
     * reply does not parse to content.
     */
    private String cacheKey = null;

    private RelativeLayout mainLayout = null;

    private View contentView = null;

    private View failedView = null;

    private View loadingView = null;

    private View emptyView = null;

    /**
     * True once a reply has parsed to content. While it is set, setState ignores non-content
     * states, and loadRequest shows neither its loading panel nor its failed panel.
     */
    private boolean hasLoadedData = false;

    protected boolean hasPendingLoad = false;

    /**
     * Guards both request paths so only one load is started at a time; whichever callback of the
     * request comes first clears it.
     */
    protected boolean isRequesting = false;

    /**
     * Starts as STATE_LOADING, so the loading panel shows until the first reply arrives.
     */
    protected int viewState = STATE_LOADING;

    private boolean viewCreated = false;

    /**
     * Set by the first visible hint and never cleared here. With preloading enabled, this flag is
     * what lets loadIfVisible go ahead.
     */
    private boolean reloadOnVisible = false;

    /**
     * Number of pages shown so far. At 0 no content has been shown yet, and onParseFailed uses
     * that to choose between the failed and content states.
     */
    protected int pageNo = 0;

    /** Set once a result of the current request has advanced pageNo: its cached and remote copies are one page. */
    private boolean pageCounted = false;

    public static int getPageSize() {
        return pageSize;
    }

    protected abstract View createContentView(ViewGroup container);

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    protected int getInitialState() {
        return STATE_NONE;
    }

    private void initContentView() {
        contentView = createContentView(mainLayout);
        mainLayout.addView(contentView, new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT));
        // Visibility follows viewState at creation, so a view rebuilt after content was shown
        // comes back visible.
        int visibility = viewState == STATE_CONTENT ? View.VISIBLE : View.GONE;
        contentView.setVisibility(visibility);
    }

    protected View createEmptyView(ViewGroup container) {
        return null;
    }

    protected String getEmptyText() {
        return "暂无相关数据";
    }

    private void initEmptyView() {
        View emptyView = createEmptyView(mainLayout);
        // A subclass view replaces the layout's default empty panel; with none, the default is
        // kept and only its visibility is set. The failed and loading panels below follow the same
        // pattern.
        if (emptyView != null) {
            mainLayout.removeView(this.emptyView);
            mainLayout.addView(emptyView, new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT));
            this.emptyView = emptyView;
        }
        int visibility = viewState == STATE_EMPTY ? View.VISIBLE : View.GONE;
        this.emptyView.setVisibility(visibility);
    }

    protected View createFailedView(ViewGroup container) {
        return null;
    }

    private void initFailedView() {
        View failedView = createFailedView(mainLayout);
        if (failedView != null) {
            mainLayout.removeView(this.failedView);
            mainLayout.addView(failedView, new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT));
            this.failedView = failedView;
        }
        int visibility = viewState == STATE_FAILED ? View.VISIBLE : View.GONE;
        this.failedView.setVisibility(visibility);
    }

    protected View createLoadingView(ViewGroup container) {
        return null;
    }

    private void initLoadingView() {
        View loadingView = createLoadingView(mainLayout);
        if (loadingView != null) {
            mainLayout.removeView(this.loadingView);
            mainLayout.addView(loadingView, new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT));
            this.loadingView = loadingView;
        }
        int visibility = viewState == STATE_LOADING ? View.VISIBLE : View.GONE;
        this.loadingView.setVisibility(visibility);
    }

    protected int getState() {
        return viewState;
    }

    protected boolean isLoadable() {
        return true;
    }

    protected boolean isPreloadEnabled() {
        return false;
    }

    /**
     * Also clears hasLoadedData, which lets setState show the loading, failed or empty panels
     * again.
     */
    private void resetPaging() {
        pageNo = 0;
        hasLoadedData = false;
        onResetData();
    }

    protected void onResetData() {
    }


    protected NetworkRequest createRequest(boolean isRetry) {
        return null;
    }

    protected int parseResult(JSONObject resultJson, boolean isRetry) {
        return STATE_LOADING;
    }

    private void handleResult(String queryName, JSONObject resultJson, boolean isRetry) {
        // Replies that arrive after the fragment has left its activity are dropped before they
        // touch any view.
        if (isDetached() || getActivity() == null || getActivity().isFinishing()) {
            return;
        }
        // A reply to an older request is dropped once a newer request has replaced requestKey;
        // with no key set, every reply passes.
        if (!StringUtils.isEmpty(requestKey) && !requestKey.equals(queryName)) {
            return;
        }
        if (resultJson == null) {
            return;
        }
        int newState = parseResult(resultJson, isRetry);
        // Content advances pageNo, once for each request. For any other state the cached response
        // under cacheKey is removed so it isn't served again. Exceptions from that removal are
        // swallowed so the state still updates.
        if (newState == STATE_CONTENT) {
            hasLoadedData = true;
            // Example: a cached reply for page 0 followed by its remote copy moves pageNo from 0
            // to 1 on the first, and pageCounted keeps it at 1 for the second.
            if (!pageCounted) {
                pageCounted = true;
                pageNo++;
            }
        } else {
            try {
                if (!StringUtils.isEmpty(cacheKey)) {
                    ChildStatsManager.getInstance().remove("HTTP_CACHE", cacheKey);
                }
            } catch (Exception e) {
            }
        }
        setState(newState);
    }

    private void loadIfVisible() {
        boolean shouldLoadOnVisible = isLoadable() && isPreloadEnabled();
        // By default, with no preloading, this loads as soon as the view exists. When a loadable
        // subclass enables preloading, it waits until setUserVisibleHint has set reloadOnVisible.
        if (!viewCreated || (shouldLoadOnVisible && !reloadOnVisible)) {
            return;
        }
        loadDataWithLoading();
    }

    protected void loadData() {
        NetworkRequest request = createRequest(false);
        loadRequest(request, false);
    }

    /** Requests the next page (pageNo advances after each page shown). */
    protected void loadMore() {
        // Uses the same request builder as loadData, so which page is fetched depends on
        // createRequest reading pageNo.
        loadData();
    }

    /** State for a result that could not be parsed: failed on the first page, else keep content. */
    protected int onParseFailed() {
        // After one content page pageNo is 1, so a bad second page keeps the list on screen
        // instead of showing the failed panel.
        return pageNo == 0 ? STATE_FAILED : STATE_CONTENT;
    }

    /** State for a result without items. */
    protected int emptyState() {
        return shouldShowEmpty() ? STATE_EMPTY : STATE_CONTENT;
    }

    protected void loadDataWithLoading() {
        NetworkRequest request = createRequest(false);
        loadRequest(request, true);
    }

    /**
     * This passes no cache callback, and the result is handled with isRetry true. While
     * isRequesting is set, a second call is dropped, not queued.
     */
    protected void loadRemote() {
        // createRequest(true) is built before the busy check, so it runs even when the call is
        // then dropped.
        NetworkRequest remoteRequest = createRequest(true);
        if (isRequesting || remoteRequest == null) {
            return;
        }
        isRequesting = true;
        pageCounted = false;
        requestKey = remoteRequest.getKey();
        cacheKey = remoteRequest.getCacheKey();

        // An error here only clears the busy flag and calls onLoadError; unlike loadRequest, it
        // never switches to the failed panel.
        NetworkManager2.getInstance().request(remoteRequest, null, false, new NetworkCallbacks.RemoteCallback<JSONObject>() {
            @Override
            public void onRemoteResult(JSONObject resultJson) {
                isRequesting = false;
                handleResult(remoteRequest.getKey(), resultJson, true);
            }

            @Override
            public void onRemoteStart() {
            }
        }, new NetworkCallbacks.ErrorCallback() {
            @Override
            public void onError(HttpError error) {
                isRequesting = false;
                onLoadError(error, true);
            }
        });
    }

    protected void onLoadError(HttpError error, boolean isRetry) {
    }

    protected void refresh() {
        // Calls onResetData but leaves pageNo and hasLoadedData as they are, so once content has
        // been shown the loading panel does not come back.
        onResetData();
        loadDataWithLoading();
    }

    protected void loadRequest(NetworkRequest cacheRequest, final boolean shouldLoadingOnRemoteResult) {
        if (isRequesting || cacheRequest == null) {
            return;
        }
        isRequesting = true;
        pageCounted = false;
        requestKey = cacheRequest.getKey();
        // The cache callback also clears isRequesting, so a new request can start while this one's
        // remote reply is still pending. If the new key differs, handleResult then drops the older
        // reply.
        NetworkManager2.getInstance().request(cacheRequest, new NetworkCallbacks.CacheCallback<JSONObject>() {
            @Override
            public void onCacheResult(JSONObject resultJson) {
                isRequesting = false;
                handleResult(cacheRequest.getKey(), resultJson, false);
            }
        }, true, new NetworkCallbacks.RemoteCallback<JSONObject>() {
            @Override
            public void onRemoteResult(JSONObject resultJson) {
                isRequesting = false;
                handleResult(cacheRequest.getKey(), resultJson, false);
            }

            @Override
            public void onRemoteStart() {
                // The loading panel appears when the server call starts only for
                // loadDataWithLoading calls, and only before any content has been shown.
                if (shouldLoadingOnRemoteResult && !hasLoadedData) {
                    setState(STATE_LOADING);
                }
            }
        }, new NetworkCallbacks.ErrorCallback() {
            @Override
            public void onError(HttpError error) {
                isRequesting = false;
                // A failure shows the failed panel only before any content has been shown; after
                // that the content stays and only onLoadError runs.
                if (!hasLoadedData) {
                    setState(STATE_FAILED);
                }
                onLoadError(error, false);
            }
        });
    }

    protected final <T> int fillAdapter(BaseListAdapter<T> adapter, PagedList<T> data) {
        // null gives failed, an empty list gives empty, and anything else gives content. The
        // adapter receives the data only in the content case, so otherwise it keeps its old items.
        int newState = data == null ? STATE_FAILED : data.size() == 0 ? STATE_EMPTY : STATE_CONTENT;
        if (newState == STATE_CONTENT) {
            adapter.setData(data);
        }
        return newState;
    }

    protected void showState(int newState) {
        // Sets viewState and panel visibility directly, bypassing setState's rule. Panels not yet
        // created are skipped and take their visibility from viewState when they are built.
        this.viewState = newState;
        if (this.loadingView != null) {
            this.loadingView.setVisibility(this.viewState == STATE_LOADING ? View.VISIBLE : View.GONE);
        }
        if (this.contentView != null) {
            this.contentView.setVisibility(this.viewState == STATE_CONTENT ? View.VISIBLE : View.GONE);
        }
        if (this.failedView != null) {
            this.failedView.setVisibility(this.viewState == STATE_FAILED ? View.VISIBLE : View.GONE);
        }
        if (this.emptyView != null) {
            this.emptyView.setVisibility(this.viewState == STATE_EMPTY ? View.VISIBLE : View.GONE);
        }
    }

    protected void setState(int newState) {
        // Once content has been shown, only content may replace it.
        if (hasLoadedData && newState != STATE_CONTENT) {
            return;
        }
        showState(newState);
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        // Each visible hint on a loadable page starts a load unless a request is already running.
        if (isVisibleToUser && isLoadable()) {
            reloadOnVisible = true;
            loadIfVisible();
        }
        super.setUserVisibleHint(isVisibleToUser);
    }

    @Override
    public final View createView(ViewGroup container) {
        // Retry buttons and the empty text are bound on the inflated layout before the subclass
        // panels are built. viewCreated is set only after every panel exists, so loadIfVisible
        // never loads into a half-built page.
        View loadableView = getInflater().inflate(R.layout.loadable_fragment, container, false);
        failedView = loadableView.findViewById(R.id.load_failed_layout);
        loadingView = loadableView.findViewById(R.id.loading_layout);
        emptyView = loadableView.findViewById(R.id.empty_data_layout);
        mainLayout = loadableView.findViewById(R.id.main_layout);
        ViewUtils.setClickListener(loadableView, R.id.btn_reload, retryListener);
        ViewUtils.setClickListener(loadableView, R.id.btn_refresh, retryListener);
        ViewUtils.setText(loadableView, R.id.empty_tv, getEmptyText());
        initContentView();
        initFailedView();
        initLoadingView();
        initEmptyView();
        viewCreated = true;
        loadIfVisible();
        return loadableView;
    }
}
