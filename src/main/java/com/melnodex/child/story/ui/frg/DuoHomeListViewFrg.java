/*
 * Base for pages listing the CommonBeans of a category: createContentView builds either a list
 * with pull-to-refresh and load-more, or a grid inside a ScrollView, and LoadableFrg's loading
 * cycle asks createRequest for ApiUrls.getBeanList of the source bean with pageNo and pageSize.
 * parseResult parses the "list" array, clears the stored list on the first page, and addData
 * merges the new page into dataList, hands it to both adapters and returns the state to show. The
 * page registers with EventBus in onCreate and unregisters in onDestroy; a grade change resets
 * pageNo and refreshes while the view exists.
 */
package com.melnodex.child.story.ui.frg;

import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ScrollView;

import com.melnodex.child.story.base.network.ApiUrls;
import com.melnodex.child.story.base.network.NetworkRequest;
import com.melnodex.child.story.data.CommonBean;
import com.melnodex.child.story.data.PagedList;
import com.melnodex.child.story.data.parser.ListParser;
import com.melnodex.child.story.data.parser.ParserFactory;
import com.melnodex.child.story.messagemgr.events.GradeEvents;
import com.melnodex.child.story.ui.adapter.BaseListAdapter;
import com.melnodex.child.story.ui.adapter.GridItemAdapter;
import com.melnodex.ui.widget.DuoImageView;
import com.melnodex.ui.widget.PullAndLoadListView;
import com.melnodex.ui.widget.UnScrollGridView;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONObject;

/**
 * Paged list (or grid) of CommonBeans of one category bean, loaded with ApiUrls.getBeanList unless
 * the page makes its own request. Reloads when the child's grade changes.
 */
public abstract class DuoHomeListViewFrg extends LoadableFrg implements View.OnClickListener, AdapterView.OnItemClickListener {
    /** The page's adapter; adapter and listAdapter are the same object. */
    protected BaseListAdapter<CommonBean> adapter, listAdapter;
    /**
     * The category bean, set by the page or read from the arguments in onCreate; it is the last
     * choice of getSourceBean.
     */
    protected CommonBean bean;
    /**
     * All pages loaded so far; passed to both adapters after each page and cleared when page 0 is
     * parsed.
     */
    protected PagedList<CommonBean> dataList = new PagedList<>();
    public boolean firstFlag, secondFlag, favMode, paddingEnabled;
    protected PullAndLoadListView listView;
    protected UnScrollGridView gridView;
    protected GridItemAdapter itemAdapter;
    protected DuoImageView statusButton;
    /**
     * Grid padding and spacing in pixels, applied when the grid is built; the left padding is used
     * on the right as well.
     */
    protected int gridPaddingTop, gridPaddingLeft, gridPaddingBottom, gridSpacing;
    protected final ItemViewHelper itemViewHelper = new ItemViewHelper();
    protected final PullView pullView = new PullView();

    /** Redraws one row. */
    public class ItemViewHelper {
        /**
         * Redraws just that row when the list has an adapter, otherwise the whole adapter; the
         * grid adapter, if any, is always redrawn in full.
         */
        public void refreshItem(int position) {
            if (listView != null && listView.getAdapter() != null) {
                listView.refreshItem(position);
            } else if (adapter != null) {
                adapter.notifyDataSetChanged();
            }
            if (itemAdapter != null) {
                itemAdapter.notifyDataSetChanged();
            }
        }
    }

    /** Pull-to-refresh switch of the list. */
    public class PullView {
        public void setPullEnabled(boolean enabled) {
            if (listView != null) {
                listView.setRefreshable(enabled);
            }
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Pages opened with Fragment.instantiate get their category bean as arguments.
        if (bean == null && getArguments() != null) {
            bean = CommonBean.fromBundle(getArguments());
        }
        // Guarded because EventBus throws when a subscriber registers twice.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
    }

    @Override
    public void onDestroy() {
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMsg_GradeChanged(GradeEvents.GradeChangedEvent event) {
        // Ignored when the view is gone; otherwise it starts again from page 0, so parseResult
        // clears the old list.
        if (getView() != null) {
            pageNo = 0;
            refresh();
        }
    }

    @Override
    protected View createContentView(ViewGroup container) {
        // The adapter is made before either layout so both can use it; in grid mode an item
        // adapter, when one is given, takes its place on the grid.
        adapter = listAdapter = createAdapter();
        View content;
        if (isGridLayout()) {
            itemAdapter = createItemAdapter();
            gridView = new UnScrollGridView(getHostActivity());
            gridView.setPadding(gridPaddingLeft, gridPaddingTop, gridPaddingLeft, gridPaddingBottom);
            gridView.setHorizontalSpacing(gridSpacing);
            gridView.setVerticalSpacing(gridSpacing);
            configureGrid(gridView);
            gridView.setAdapter(itemAdapter != null ? itemAdapter : adapter);
            gridView.setOnItemClickListener(this);
            // The grid sits in a ScrollView at full width and its content height, so the
            // ScrollView does the scrolling.
            ScrollView scroll = new ScrollView(getHostActivity());
            scroll.addView(gridView, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            content = scroll;
        } else {
            listView = new PullAndLoadListView(getHostActivity());
            // Pull-to-refresh is off and paging on unless a page overrides the hooks; load-more
            // goes to LoadableFrg's loadMore.
            listView.setRefreshable(isPullToRefreshEnabled());
            listView.setHasMore(isPagingEnabled());
            listView.setOnLoadMoreListener(new PullAndLoadListView.OnLoadMoreListener() {
                @Override
                public void onLoadMore() {
                    loadMore();
                }
            });
            initListView(listView);
            content = listView;
        }
        // rightBtn already exists because BaseTitleFrg builds the title bar before it calls
        // createView.
        statusButton = rightBtn;
        if (isFullScreen() && titleBar != null) {
            titleBar.setVisibility(View.GONE);
        }
        // Both hooks get the content before BaseTitleFrg adds it to the page.
        initController(content);
        onContentViewReady(content);
        return content;
    }

    /** Puts the adapter on the list; a page with its own adapter overrides this. */
    protected void initListView(View view) {
        if (adapter != null) {
            // Without an adapter the list stays empty, but item clicks still reach onItemClick.
            listView.setAdapter(adapter);
        }
        listView.setOnItemClickListener(this);
    }

    protected abstract BaseListAdapter<CommonBean> createAdapter();

    protected GridItemAdapter createItemAdapter() {
        return null;
    }

    protected void initController(View root) {
    }

    protected void onContentViewReady(View root) {
    }

    protected boolean isSwipeEnabled() {
        return false;
    }

    protected boolean isGridLayout() {
        return false;
    }

    protected void configureGrid(UnScrollGridView gvList) {
    }

    protected boolean isPullToRefreshEnabled() {
        return false;
    }

    protected boolean isPagingEnabled() {
        return true;
    }

    protected boolean isFullScreen() {
        return false;
    }

    /** true: loads as soon as the view exists; false: when the page first becomes visible. */
    protected boolean isAutoLoad() {
        return true;
    }

    @Override
    protected boolean isPreloadEnabled() {
        // A page that does not auto-load is left to LoadableFrg's preload handling instead.
        return !isAutoLoad();
    }

    @Override
    protected void loadDataWithLoading() {
        // The first load is routed through onLoadData so a page can replace it; the default calls
        // LoadableFrg's own version.
        onLoadData();
    }

    /** Loads the first page; a page with a list of its own overrides this. */
    protected void onLoadData() {
        super.loadDataWithLoading();
    }

    /** The bean whose list the page shows. */
    protected CommonBean getSourceBean() {
        // First non-null of parentBean, catBean, mShowInfo and bean; with none set createRequest
        // returns null.
        return parentBean != null ? parentBean : catBean != null ? catBean : mShowInfo != null ? mShowInfo : bean;
    }

    @Override
    protected NetworkRequest createRequest(boolean isFromRemote) {
        CommonBean src = getSourceBean();
        return src == null ? null : ApiUrls.getBeanList(src, pageNo, pageSize);
    }

    protected ListParser<CommonBean> createListSource() {
        return new ListParser<>();
    }

    @Override
    protected int parseResult(JSONObject resultJson, boolean isFromCache) {
        // A null parse result is passed to onParseFailed, which decides the state.
        PagedList<CommonBean> list = createListSource().parse(resultJson, "list", ParserFactory.commonBeanParser(), null, null);
        if (list == null) {
            return onParseFailed();
        }
        if (pageNo == 0) {
            dataList.clear();
        }
        // Only the network page is passed, so no cached or pinned items are added here; onPostLoad
        // runs after the adapters have the data.
        int state = addData(null, null, list);
        onPostLoad();
        return state;
    }

    /** Adds a loaded page: first (pinned) items, then cached, then network items. */
    protected int addData(PagedList<CommonBean> cacheBean, PagedList<CommonBean> firstBean, PagedList<CommonBean> netBean) {
        PagedList<CommonBean> loaded = new PagedList<>();
        if (firstBean != null) {
            loaded.addAll(firstBean);
        }
        if (cacheBean != null) {
            loaded.addAll(cacheBean);
        }
        if (netBean != null) {
            loaded.addAll(netBean);
            // The has-more flag is copied only from the network page.
            loaded.setHasMore(netBean.HasMore());
        }
        // mergeLists also gets the cached page on its own; the default just appends the loaded
        // items.
        mergeLists(cacheBean, loaded, dataList);
        if (adapter != null) {
            adapter.setData(dataList);
        }
        if (itemAdapter != null) {
            itemAdapter.setData(dataList);
        }
        if (listView != null) {
            // Load-more stays on only while paging is enabled and the merged list reports more
            // pages.
            listView.setHasMore(isPagingEnabled() && dataList.HasMore());
        }
        // An empty merged list returns the empty state and skips onShowContent.
        if (dataList.isEmpty()) {
            return emptyState();
        }
        onShowContent();
        return STATE_CONTENT;
    }

    /** Puts the loaded items into allList; by default they are appended. */
    protected void mergeLists(PagedList<CommonBean> currentList, PagedList<CommonBean> loadedlist, PagedList<CommonBean> allList) {
        if (loadedlist != null && allList != null) {
            allList.addAll(loadedlist);
            // The flag of the latest page replaces the merged list's, e.g. page 3 reporting no
            // more turns load-more off.
            allList.setHasMore(loadedlist.HasMore());
        }
    }

    protected void onPostLoad() {
    }

    protected void onShowContent() {
    }

    /** Action of the title bar's right (favourite) button. */
    protected void onFavouriteClick() {
    }

    @Override
    protected void submitAlbum() {
        // The right title bar button of BaseTitleFrg ends up in onFavouriteClick.
        onFavouriteClick();
    }

    protected void onBackPressed() {
        super.goBackOrFinish();
    }

    @Override
    protected void goBackOrFinish() {
        // The title bar's back button goes through onBackPressed, which by default pops the back
        // stack or closes the activity; a page can override onBackPressed to handle it first.
        onBackPressed();
    }

    @Override
    public void onClick(View v) {
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
    }
}
