/*
 * Shows a paged list of one category's or collection's items, fetched through the LoadableFrg
 * request and parse cycle, and lets the user queue them for download. createRequest picks the
 * endpoint, parseResult turns each page into rows and builds collectionBean from the first
 * show-list response, and handleItems adds the rows and sets canLoadMore for the scroll listener.
 * A tap queues one item, the select-all button marks every row that can still be downloaded, and
 * the confirm button queues the marked rows together, passing collectionBean along with them.
 * selectAllMode is read by the buttons, the row click handler and the confirm step, and it decides
 * what each of them does.
 */
package com.melnodex.child.story.ui.frg.down;

import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.melnodex.base.io.FileUtils;
import com.melnodex.base.utils.ToastUtil;
import com.melnodex.child.story.base.db.DbManager;
import com.melnodex.child.story.base.network.ApiUrls;
import com.melnodex.child.story.base.network.NetworkRequest;
import com.melnodex.child.story.data.CommonBean;
import com.melnodex.child.story.data.DownloadTaskManager;
import com.melnodex.child.story.data.PagedList;
import com.melnodex.child.story.data.mgr.DataManager;
import com.melnodex.child.story.data.parser.ListParser;
import com.melnodex.child.story.data.parser.ParserFactory;
import com.melnodex.child.story.data.ResType;
import com.melnodex.child.story.data.user.DuoUser;
import com.melnodex.child.story.data.user.UserManager;
import com.melnodex.child.story.ui.adapter.RecyclerViewAdapter;
import com.melnodex.child.story.ui.adapter.down.DownMoreAdapter;
import com.melnodex.child.story.ui.frg.LoadableFrg;
import com.melnodex.child.story.ui.widgets.DuoRecycleView;
import com.melnodex.base.utils.StorageUtils;
import com.melnodex.core.utils.JsonUtils2;
import com.melnodex.games.earlyedu.R;
import com.umeng.analytics.MobclickAgent;

import callback.Callback2;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

/**
 * Lists the items of one category or collection so they can be queued for download one at a time
 * or all at once. An item counts as downloadable only if it has no row in the task table and its
 * resType is Melnodex.
 */
public class DownMoreFrg extends LoadableFrg implements View.OnClickListener {
    public static final String TAG = "DownMoreFrg";
    protected DuoRecycleView recyclerView;
    protected DownMoreAdapter adapter;
    protected String title = "";

    private LinearLayoutManager layoutManager;
    private TextView sizeText;
    private TextView selectAllButton;
    private TextView confirmButton;

    private int categoryId;
    private CommonBean collectionBean;
    /**
     * True while every downloadable row is marked. While it is set, row taps are ignored and the
     * confirm button queues the marked items instead of closing the screen.
     */
    private boolean selectAllMode;
    /**
     * When true, createRequest forces pageSize to 10 before each request.
     */
    private boolean useSmallPage = false;
    /**
     * Filled from the current user's like ids by loadExistingIds.
     */
    private HashSet<Integer> existingIds = new HashSet<>();
    /**
     * Cleared when a load-more page reports no more data, and set again when a load-more page has
     * more. Refresh pages leave it unchanged. The scroll listener loads another page only while it
     * is true.
     */
    public boolean canLoadMore = true;

    private void toggleSelectAll() {
        // Trace: three downloadable rows of 10, 20 and 30 bytes give totalSize 60, so turning on
        // calls updateButtons(60, 3). Turning off unmarks the same rows and passes 0, so the size
        // line shows only free space. Rows that already have a task or are not Melnodex are never
        // touched.
        List<DownloadTaskManager> data = getDownloadableItems(true);
        if (data != null && data.size() > 0) {
            selectAllMode = !selectAllMode;
            long totalSize = 0;
            for (DownloadTaskManager item : data) {
                item.selected = selectAllMode;
                totalSize += item.getBean().fileSize;
            }

            adapter.notifyDataSetChanged();
            updateButtons(selectAllMode ? totalSize : 0, data.size());
        } else {
            // Reached only when no row is left to download.
            ToastUtil.show("都已在下载队列");
        }
    }

    private void confirmDownload() {
        // Outside select-all mode the confirm button reads 查看缓存 and only closes the host activity.
        if (!selectAllMode) {
            getHostActivity().finish();
            return;
        }

        // The beans are collected before toggleSelectAll runs, while they still have no task rows,
        // so the queued set matches what was marked.
        List<CommonBean> items = getDownloadableItems(false);
        if (items.size() == 0) {
            ToastUtil.show("都已在下载队列");
            return;
        }

        // Turns selectAllMode back off, clears the marks and resets the buttons. The rows still
        // have no tasks at this point, so the toggle finds them and does not toast.
        toggleSelectAll();
        DataManager.getInstance().addDownloadList(getHostActivity(), items, collectionBean);
        ToastUtil.show(getResources().getString(R.string.tip_add_download_success));

        // The analytics fields are empty strings when there is no collection bean.
        Map<String, String> data = new HashMap<>();
        data.put("video_pid", collectionBean == null ? "" : ("" + collectionBean.id));
        data.put("video_pname", collectionBean == null ? "" : collectionBean.name);
        data.put("video_nums", ("" + items.size()));
        MobclickAgent.onEvent(getHostActivity(), "down_more_coll", data);
    }

    /**
     * Queues a single tapped item. It is skipped with a toast if a task already exists for its id,
     * and skipped silently if it is not Melnodex. Payload 11 asks the adapter for a partial refresh
     * of that row.
     */
    private void addItemToDownload(CommonBean bean, int position) {
        if (bean == null) {
            return;
        }
        if (DbManager.getInstance().getDownDao().getDownState(bean.id) >= 0) {
            ToastUtil.show(getResources().getString(R.string.tip_cartoon_is_downloading));
            return;
        }
        if (bean.resType == ResType.Melnodex) {
            DataManager.getInstance().download(getHostActivity(), bean, collectionBean);
            adapter.notifyItemChanged(position, 11);
            ToastUtil.show(getResources().getString(R.string.tip_add_download_success));
        }
    }

    /**
     * Checks every adapter row and keeps those whose id has a negative download state and whose
     * resType is Melnodex. It makes one task-table lookup per row. With returnObj true it returns
     * the DownloadTaskManager wrappers, which are needed for marking; with false it returns their
     * CommonBeans, which are needed for queueing.
     */
    private List getDownloadableItems(boolean returnObj) {
        List<DownloadTaskManager> data = adapter.getDataList();
        List result = new ArrayList<>();
        for (int i = 0; i < data.size(); ++i) {
            DownloadTaskManager item = data.get(i);
            CommonBean bean = item.getBean();
            if (DbManager.getInstance().getDownDao().getDownState(bean.id) < 0 && bean.resType == ResType.Melnodex) {
                if (returnObj) {
                    result.add(item);
                } else {
                    result.add(bean);
                }
            }
        }
        return result;
    }

    /**
     * For categories 29 and 27, the first call makes a bean with method 15 and id categoryId, so
     * the collection request has a bean to send. For other categories the field is returned as is,
     * and it stays null until parseResult builds it.
     */
    private CommonBean getCollectionBean() {
        if (isCollectionType() && collectionBean == null) {
            collectionBean = new CommonBean();
            collectionBean.method = 15;
            collectionBean.id = categoryId;
        }
        return collectionBean;
    }

    private void loadExistingIds() {
        // Runs only while the set is empty. With no current user the set stays empty, so the next
        // load tries again.
        if (existingIds.size() == 0) {
            DuoUser user = UserManager.getInstance().getCurrentUser();
            if (user != null) {
                for (Integer id : user.getLikeIds()) {
                    existingIds.add(id);
                }
            }
        }
    }

    /**
     * categoryId is set on the instance and also kept in the arguments.
     */
    public static DownMoreFrg newInstance(int id) {
        DownMoreFrg frg = new DownMoreFrg();
        frg.categoryId = id;
        Bundle args = new Bundle();
        args.putInt("category_id", id);
        frg.setArguments(args);
        return frg;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Reads categoryId back from the arguments, because the arguments survive fragment
        // recreation and the field set in newInstance does not. This is done before super.onCreate
        // so the id is in place when the base class runs.
        Bundle args = getArguments();
        if (args != null && args.containsKey("category_id")) {
            categoryId = args.getInt("category_id");
        }
        super.onCreate(savedInstanceState);
    }

    /**
     * fileSize feeds the size line and size fills the count in the confirm label. Outside
     * select-all mode both labels revert and the confirm text turns gray.
     */
    private void updateButtons(long fileSize, int size) {
        updateSizeText(fileSize);
        selectAllButton.setText(selectAllMode ? "取消" : "全部缓存");
        confirmButton.setText(selectAllMode ? String.format(getResources().getString(R.string.down_more_confirm), size) : "查看缓存");
        confirmButton.setTextColor(selectAllMode ? Color.parseColor("#50a6f8") : Color.GRAY);
    }

    private void updateSizeText(long fileSize) {
        // A fileSize of 0 or less shows only the free space. A positive fileSize shows the
        // formatted expected size next to the free space.
        String leftSize = StorageUtils.getAvailableSize();
        if (fileSize <= 0) {
            sizeText.setText(String.format(getResources().getString(R.string.remain_size), leftSize));
        } else {
            String expectSize = FileUtils.formatSize(fileSize);
            sizeText.setText(String.format(getResources().getString(R.string.remain_size_expect), expectSize, leftSize));
        }
    }

    @Override
    protected NetworkRequest createRequest(boolean refresh) {
        // Without a valid category, state 4 is set and no request is made.
        if (categoryId <= 0) {
            setState(4);
            return null;
        }
        if (useSmallPage) {
            pageSize = 10;
        }
        // Categories 29 and 27 are fetched as a collection through the bean made in
        // getCollectionBean. Other categories are fetched as a show list by category id.
        if (isCollectionType()) {
            return ApiUrls.getBeanList(getCollectionBean(), pageNo, pageSize);
        } else {
            return ApiUrls.getShowList(categoryId, pageNo, pageSize, false);
        }
    }

    @Override
    protected void loadDataWithLoading() {
        super.loadDataWithLoading();
        // The like ids are loaded after the base class has started the load.
        loadExistingIds();
    }

    @Override
    protected View createContentView(ViewGroup parent) {
        View view = getInflater().inflate(R.layout.frg_down_more, parent, false);

        recyclerView = (DuoRecycleView) findView(view, R.id.recycler);
        sizeText = (TextView) findView(view, R.id.tv_size);
        // Shows only the free space before any item is chosen.
        updateSizeText(0);
        selectAllButton = (TextView) view.findViewById(R.id.tv_all);
        confirmButton = (TextView) view.findViewById(R.id.tv_confirm);
        view.findViewById(R.id.tv_all).setOnClickListener(this);
        view.findViewById(R.id.tv_confirm).setOnClickListener(this);

        layoutManager = new LinearLayoutManager(getHostActivity());
        recyclerView.setLayoutManager(layoutManager);
        adapter = new DownMoreAdapter(getHostActivity());
        recyclerView.setAdapter(adapter);
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                // 只有静止时才去检测
                if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                    int childCount = layoutManager.getChildCount();
                    // This is the index of the last row. With 20 rows it is 19, and the next page
                    // is requested once row 19 is fully visible after scrolling stops.
                    int totalItemCount = layoutManager.getItemCount() - 1;
                    if ((childCount > 0)
                            && (newState == RecyclerView.SCROLL_STATE_IDLE)
                            && (layoutManager.findLastCompletelyVisibleItemPosition() >= totalItemCount)) {
                        if (canLoadMore) {
                            loadData();
                        }
                    }
                }
            }
        });
        adapter.setItemClickListener(new RecyclerViewAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(int position, View view) {
                // Single taps are ignored while all rows are marked, so the two ways of queueing
                // never mix.
                if (selectAllMode) {
                    return;
                }
                CommonBean bean = ((DownloadTaskManager) adapter.getDataList().get(position)).getBean();
                addItemToDownload(bean, position);
                // Shows the tapped item's size against free space, whether or not the item was
                // queued.
                updateSizeText(bean.fileSize);

                Map<String, String> data = new HashMap<>();
                data.put("video_id", "" + bean.id);
                data.put("video_name", bean.name);
                MobclickAgent.onEvent(getHostActivity(), "down_more_item", data);
            }
        });
        return view;
    }

    @Override
    protected int parseResult(JSONObject json, boolean refresh) {
        // A null response keeps the current state.
        if (json == null) {
            return getState();
        }

        PagedList<CommonBean> beans = null;
        if (json.has("list")) {
            beans = new ListParser<CommonBean>().parseList(json, "list", ParserFactory.commonBeanParser(), null, new Callback2<CommonBean>() {
                @Override
                public CommonBean onResult(CommonBean bean, Object context) {
                    // Each parsed row gets viewType 4 before it reaches the adapter.
                    bean.viewType = 4;
                    return bean;
                }
            });
        }
        // A missing list, or an empty page while loading more, adds nothing. The result is state 4
        // when the adapter has no rows and the current state otherwise. An empty refresh page
        // still goes on to handleItems.
        if (beans == null || (beans.size() == 0 && !refresh)) {
            return adapter == null || adapter.isDataEmpty() ? 4 : getState();
        }
        // For show-list categories, the collection bean is built once from the top-level fields of
        // the first response. The defaults are method 15 and restype "melnodex".
        if (!isCollectionType() && getCollectionBean() == null) {
            collectionBean = new CommonBean();
            collectionBean.id = JsonUtils2.getInt(json, "id", 0);
            collectionBean.rid = collectionBean.id;
            collectionBean.name = JsonUtils2.getString(json, "name", "");
            collectionBean.picUrl = JsonUtils2.getString(json, "pic", "");
            collectionBean.method = JsonUtils2.getInt(json, "method", 15);
            collectionBean.resType = ResType.parse(JsonUtils2.getString(json, "restype", "melnodex"));
        }
        return handleItems(beans, refresh);
    }

    protected int handleItems(PagedList<CommonBean> beans, boolean refresh) {
        if (beans == null) {
            return getState();
        }

        if (refresh) {
            // Refresh pages are inserted at the top and later pages are added at the end.
            adapter.insertItems(0, DownloadTaskManager.fromBeans(beans));
        } else {
            adapter.appendItems(DownloadTaskManager.fromBeans(beans));
        }
        // Only a load-more page changes canLoadMore. A refresh that has no more data and no rows
        // only shows a toast.
        if (!beans.HasMore()) {
            if (refresh) {
                if (beans.size() == 0) {
                    ToastUtil.showLong("已经是最新的数据");
                }
            } else {
                canLoadMore = false;
            }
        } else {
            if (!refresh) {
                canLoadMore = true;
            }
        }
        // Returns 4 when the list ends up empty and 2 otherwise.
        return adapter.isDataEmpty() ? 4 : 2;
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.tv_all) {
            toggleSelectAll();
        } else if (id == R.id.tv_confirm) {
            confirmDownload();
        }
    }

    // 这两个分类按合集拉取列表
    private boolean isCollectionType() {
        return categoryId == 29
                || categoryId == 27;
    }

    @Override
    protected String getTitle() {
        return title;
    }
}
