/*
 * Shows a paged grid of video albums for one root category, parsing each JSON page either through
 * the shared base-model parser or, in CDN mode, by hand with a CDN host stamped onto every album.
 * When headers are on, the newest history entry for the root is pinned as the first grid item and
 * its duplicate is removed from the server list. An optional header grid shows up to ten
 * navigation albums. Tapping an album opens a list screen with the parent's context and a window
 * of up to ten neighbouring albums. History add and delete events only set a dirty flag, and the
 * next onResume rebuilds the list from the raw albums it has kept.
 */
package com.melnodex.child.games.babysong.ui.main.video;

import android.content.Intent;
import android.graphics.Rect;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.alibaba.fastjson.JSON;
import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.melnodex.child.games.babysong.R;
import com.melnodex.child.games.babysong.model.BaseModel;
import com.melnodex.child.games.babysong.model.ListModel;
import com.melnodex.child.games.babysong.model.VideoAlbum;
import com.melnodex.child.games.babysong.ui.base.ListContract;
import com.melnodex.child.games.babysong.ui.base.LoadableFragment;
import com.melnodex.child.games.babysong.ui.main.video.album.AlbumListActivity;
import com.melnodex.child.games.babysong.ui.main.video.album.NewVideoListActivity;
import com.melnodex.child.games.babysong.utils.DensityUtil;
import com.melnodex.child.games.babysong.utils.JsonUtils;
import com.melnodex.child.story.base.db.DbManager;
import com.melnodex.child.story.data.CommonBean;
import com.melnodex.child.story.messagemgr.events.HistoryEvents;
import com.melnodex.child.story.ui.view.easyrecyclerview.adapter.RecyclerArrayAdapter;
import com.umeng.analytics.MobclickAgent;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONArray;
import org.json.JSONObject;

public class VideoAlbumListFragment extends LoadableFragment {

    /**
     * Null when opened without a "videoAlbum" argument; click handlers then fall back to rootId
     * for parent and root ids.
     */
    private VideoAlbum parentAlbum;//当前浏览的栏目
    // from tag标志位
    private String sourceTag = "a";
    /**
     * Returned by isDelayLoadEnabled; newInstance sets it to true.
     */
    public boolean refreshEnabled2 = true;
    /**
     * Turns on pinning the latest history album at the top. It also decides whether the first
     * row's top gap is 14 or 8 dp.
     */
    public boolean headerEnabled = true;//历史
    public  boolean navEnabled = true;//导航
    /**
     * Navigation albums from the last page that carried nav data; HeadAdapter shows them and
     * header clicks index into them.
     */
    private List<VideoAlbum> navAlbums;

    /**
     * Must be set before the base class asks createPresenter for a presenter, since it picks both
     * the presenter and the parsing branch in showJsonResult.
     */
    public boolean cdnMode = false;
    public String sourceUrl = "";
    private VideoAlbumListAdapter listAdapter;//recyclerview列表适配
    /**
     * Set only by history events while the adapter exists, so onResume can call listAdapter safely
     * when it sees true.
     */
    private boolean historyDirty = false;
    public boolean useNameEvent = false;//统计事件是否带上名称
    private VideoAlbum historyAlbum = null;
    /**
     * Server albums in arrival order, never including the pinned history item, so the list can be
     * rebuilt when history changes.
     */
    private List<VideoAlbum> loadedAlbums = new ArrayList<>();

    /**
     * Changes the given list in place: it loads history if none is cached, drops the matching
     * server album, then puts the history album at index 0. If the query finds nothing, the list
     * is returned without a history item.
     */
    private List<VideoAlbum> mergeHistory(List<VideoAlbum> albums) {
        if (historyAlbum == null) {
            loadHistory();
        }
        dedupeHistory(albums);
        if (historyAlbum != null) {
            albums.add(0, historyAlbum);
        }
        return albums;
    }

    /**
     * Removes only the first server album whose id matches the history album and copies that
     * album's picture onto the history item, so the pinned entry shows the current cover.
     */
    private List<VideoAlbum> dedupeHistory(List<VideoAlbum> albums) {
        if (historyAlbum != null) {
            for (int i = 0;i < albums.size();i++) {
                if (albums.get(i).id == historyAlbum.id) {
                    historyAlbum.pic = albums.get(i).pic;
                    albums.remove(i);
                    break;
                }
            }
        }
        return albums;
    }

    /**
     * Clears the cache first, so an empty query result removes a pinned item that was shown
     * before. Only the first row returned for rootId is used.
     */
    private void loadHistory() {
        historyAlbum = null;

        List<CommonBean> list = DbManager.getInstance().getHistoryDao().queryHistoryByRoot(rootId, 1);
        if ((list != null) && (list.size() > 0)) {
            historyAlbum = VideoAlbum.fromCommonBean(list.get(0));
            historyAlbum.isHis = true;
        }
    }

    public static VideoAlbumListFragment newInstance() {
        VideoAlbumListFragment fragment = new VideoAlbumListFragment();
        fragment.refreshEnabled2 = true;
        return fragment;
    }

    @Override
    public void showJsonResult(final JSONObject json, final boolean refresh) {
        // A refresh drops both the shown items and the kept raw albums before the new page is
        // added.
        if (refresh) {
            if (listAdapter != null) {
                listAdapter.clear();
            }
            loadedAlbums.clear();
        }

        BaseModel listModel;
        // The CDN payload is read as cdnhost plus a list whose first element holds hasmore (1
        // means more pages) and the album array. Any parse error leaves the empty list built
        // above, so the code below still has non-null data.
        if (cdnMode) {
            listModel = new BaseModel<>();
            listModel.list = new ListModel<>();
            listModel.list.data = new ArrayList<VideoAlbum>();
            try {
                String cdnhost = json.getString("cdnhost");

                JSONArray jsonArray = json.getJSONArray("list");
                if (jsonArray != null && jsonArray.length() > 0) {
                    JSONObject object = jsonArray.getJSONObject(0);
                    int hasmore = object.getInt("hasmore");
                    List<VideoAlbum> list = JsonUtils.getObjects(object.getJSONArray("list").toString(), VideoAlbum.class);
                    if (list == null) {
                        list = new ArrayList<>();
                    }
                    for (int i = 0; i < list.size(); i++) {
                        list.get(i).setCDNHost(cdnhost);
                    }
                    listModel.list = new ListModel<>();
                    listModel.list.hasmore = hasmore == 1;
                    listModel.list.data = list;
                }
            } catch (Exception e) {
            }
        } else {
            listModel = JsonUtils.parseBaseModel(json.toString(), VideoAlbum.class, VideoAlbum.class);
        }

        // Copied before history merging changes the page list, so loadedAlbums keeps the server
        // duplicate of the history album that dedupe later removes from the shown list.
        loadedAlbums.addAll(listModel.list.data);

        if (headerEnabled) {
            // The first page or a refresh gets the history item inserted. Later pages are only
            // deduplicated, so the pinned item shows once and stays at the top.
            if ((listAdapter == null) || refresh) {
                mergeHistory(listModel.list.data);
            } else {
                dedupeHistory(listModel.list.data);
            }
        }

        // The adapter, grid, spacing and click handling are built only on the first response;
        // later pages are appended.
        if (listAdapter == null) {
            listAdapter = new VideoAlbumListAdapter(context, listModel.list.data);

            // Uses 3 columns on tablets and 2 otherwise. The same count goes to the adapter's span
            // lookup so both agree on row width.
            GridLayoutManager layoutManager = new GridLayoutManager(context, DensityUtil.isPad() ? 3 : 2);
            recyclerView.setLayoutManager(layoutManager);
            recyclerView.addItemDecoration(new SpaceItemDecoration());

            layoutManager.setSpanSizeLookup(listAdapter.getSpanSizeLookup(DensityUtil.isPad() ? 3 : 2));

            recyclerView.setAdapter(listAdapter);
            setupAdapter(listAdapter);

            listAdapter.setOnItemClickListener(new RecyclerArrayAdapter.OnItemClickListener() {
                @Override
                public void onItemClick(int position) {
                    VideoAlbum album = listAdapter.getItem(position);

                    // The clicked album inherits the parent's ids, picture, name and source tag,
                    // or the root id and sourceTag at the top level. This fills in the fields the
                    // next screen relies on.
                    if (parentAlbum != null) {
                        album.parentId = parentAlbum.id;
                        album.rootid = parentAlbum.rootid;
                        album.pImgUrl = parentAlbum.pic;
                        album.pName = parentAlbum.name;
                        album.from = parentAlbum.from;
                    } else {
                        album.parentId = rootId;
                        album.rootid = rootId;
                        album.from = sourceTag;
                    }
                    album.pathid = pathId;
                    // A pinned history album keeps its inherited source but gets "_history"
                    // appended, for example "a" becomes "a_history".
                    if (album.isHis) {
                        album.from = album.from + "_history";
                    }

                    Bundle bundle = getArguments();
                    if (bundle != null) {
                        String umengId = bundle.getString("list_click_umeng_id");
                        if (!TextUtils.isEmpty(umengId)) {
                            // The parent name is only attached when a parent album exists;
                            // otherwise a plain event is sent.
                            if (useNameEvent && parentAlbum != null) {
                                MobclickAgent.onEvent(context, umengId, parentAlbum.name);
                            } else {
                                MobclickAgent.onEvent(context, umengId);
                            }
                        }

                        String vv = bundle.getString("umeng_vv");
                        if (!TextUtils.isEmpty(vv)) {
                            album.vv = vv;
                            album.isUploadName = useNameEvent;
                        }
                    }

                    // Builds a window of at most 10 albums that always holds the clicked one. With
                    // 25 items, position 3 gives items 3 to 12 and position 20 gives the last ten,
                    // 15 to 24. With 8 items, all 8 are sent.
                    List<VideoAlbum> albfmlist = new ArrayList<>();
                    if (position + 9 < listAdapter.getCount()) {
                        for (int i = position; i < position + 10; i++) {
                            albfmlist.add(listAdapter.getItem(i));
                        }
                    } else {
                        if(listAdapter.getCount() > 10) {
                            for (int i = listAdapter.getCount() - 10; i < listAdapter.getCount(); i++) {
                                albfmlist.add(listAdapter.getItem(i));
                            }
                        } else {
                            albfmlist = new ArrayList<>(listAdapter.getAllData());
                        }
                    }

                    Intent intent = new Intent(context, NewVideoListActivity.class);
                    intent.putExtra("videoAlbum", album);
                    intent.putExtra("tabAlbums", JSON.toJSONString(albfmlist));
                    startActivity(intent);
                }
            });

            // The nav header is only added when the first response carries nav data. Later pages
            // cannot add it, although a refresh can replace its contents.
            if (navEnabled && listModel.hasNav()) {
                navAlbums = listModel.nav.data;
                listAdapter.addHeader(new RecyclerArrayAdapter.ItemView() {
                    @Override
                    public View onCreateView(ViewGroup parent) {
                        return LayoutInflater.from(context).inflate(R.layout.view_game_head, parent, false);
                    }

                    @Override
                    public void onBindView(View headerView) {
                        setupHeadGrid(headerView);
                    }
                });
            }
        } else {
            listAdapter.addAll(listModel.list.data);
        }

        // On refresh, the new nav data replaces the old and a full rebind makes the header regrid
        // through setupHeadGrid.
        if (refresh && (navEnabled) && listModel.hasNav()) {
            navAlbums = listModel.nav.data;
            if (listAdapter != null) {
                listAdapter.notifyDataSetChanged();
            }
        }

        //非分页模式下，为false，不到底部，不加载更多
        if (!listModel.list.hasmore) {
            // listAdapter is non-null here because the block above always creates it when missing.
            listAdapter.stopMore();
        }
    }

    private void setupHeadGrid(View headView) {
        // The root of R.layout.view_game_head must be a GridView or this cast fails. A new
        // HeadAdapter is attached on every header bind.
        GridView gridView = (GridView) headView;
        gridView.setAdapter(new HeadAdapter());
        gridView.setNumColumns(5);
        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The position maps straight onto navAlbums because HeadAdapter shows them in
                // order and caps the count at 10.
                VideoAlbum album = navAlbums.get(position);
                Intent intent = new Intent(context, AlbumListActivity.class);
                album.pathid = pathId;
                if (parentAlbum == null) {
                    album.parentId = rootId;
                    album.rootid = rootId;
                    album.from = sourceTag;
                } else {
                    album.parentId = parentAlbum.id;
                    album.rootid = parentAlbum.rootid;
                    album.pImgUrl = parentAlbum.pic;
                    album.pName = parentAlbum.name;
                    album.from = parentAlbum.from;
                }

                // 大明星 pv ev key
                if (rootId == 1999) {
                    // Only for root 1999, the album gets fixed page-view, click and play keys for
                    // analytics.
                    album.pv_key = "pv_cartoonstar_album";
                    album.ev_key = "ev_cartoonstar_album_click";
                    album.vv = "vv_cartoonstar_album";
                }

                intent.putExtra("videoAlbum", album);
                startActivity(intent);

                // The click event is logged after the activity is started, with the album name
                // when useNameEvent is set.
                Bundle bundle = getArguments();
                if (bundle != null) {
                    String umengId = bundle.getString("head_umeng_id");
                    if (!TextUtils.isEmpty(umengId)) {
                        if (useNameEvent) {
                            MobclickAgent.onEvent(context, umengId, album.name);
                        } else {
                            MobclickAgent.onEvent(context, umengId);
                        }
                    }
                }
            }
        });
    }

    @Override
    protected ListContract.LoadCallback createPresenter() {
        // In CDN mode a tag-list presenter fetches sourceUrl; otherwise the base class chooses the
        // presenter.
        return cdnMode ? new VideoTagListPresenter(this, sourceUrl) : super.createPresenter();
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        Bundle bundle = getArguments();
        if (bundle != null) {
            // A missing "videoAlbum" argument leaves parentAlbum null, which switches click
            // handling to root-level fields.
            Serializable serializable = bundle.getSerializable("videoAlbum");
            parentAlbum = (VideoAlbum) serializable;

            String tag = bundle.getString("fr");
            if (!TextUtils.isEmpty(tag)) {
                this.sourceTag = tag;
            }
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onAddHis(HistoryEvents.HistoryAddedEvent event) {
        if (headerEnabled && listAdapter != null) {
            // Only additions under the same root mark history dirty; the rebuild is put off until
            // onResume.
            if ((event != null) && (event.getBean() != null) && (event.getBean().rootId == rootId)) {
                historyDirty = true;
            }
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onDelHis(HistoryEvents.HistoryDeletedEvent event) {
        if (headerEnabled && listAdapter != null) {
            // Unlike additions, any non-null delete event marks history dirty, whatever its root.
            if (event != null) {
                historyDirty = true;
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();

        if (historyDirty ) {
            loadHistory();
            // Works on a copy so that mergeHistory's in-place removal and insertion leave
            // loadedAlbums untouched; the copy then replaces all shown items.
            List<VideoAlbum> albums = mergeHistory(new ArrayList<>(loadedAlbums));
            listAdapter.replaceAll(albums);
            historyDirty = false;
        }
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // Logs the page event only when the fragment becomes visible and already has a context.
        if ((isVisibleToUser) && (context != null)) {
            Bundle bundle = getArguments();
            if (bundle != null) {
                String umengId = bundle.getString("umeng_id");
                if (!TextUtils.isEmpty(umengId)) {
                    MobclickAgent.onEvent(context, umengId);
                }
            }
        }
    }

    @Override
    public boolean isDelayLoadEnabled() {
        return refreshEnabled2;
    }

    @Override
    protected boolean isLoadPostponed() {
        return true;
    }


    /**
     * The offsets follow the column count used in showJsonResult. When the adapter has a header,
     * adapter position 0 is the header and each item sits one place further on, so the column
     * tests shift by one.
     */
    public class SpaceItemDecoration extends RecyclerView.ItemDecoration {
        @Override
        public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
            if (DensityUtil.isPad()) {// 平板
                // On tablets with no header, columns are position % 3: left 16/4 dp, middle 10/10
                // dp, right 4/16 dp. Positions 0 to 2 form the first row.
                if (listAdapter.getHeaderCount() == 0) {
                    // 无头部 前3个为第一行 按列设置左右间距
                    if(parent.getChildAdapterPosition(view) % 3 == 0){
                        outRect.left = DensityUtil.dip2px(context , 16);
                        outRect.right = DensityUtil.dip2px(context , 4);
                    } else if(parent.getChildAdapterPosition(view) % 3 == 1){
                        outRect.left = DensityUtil.dip2px(context , 10);
                        outRect.right = DensityUtil.dip2px(context , 10);
                    }else {
                        outRect.left = DensityUtil.dip2px(context , 4);
                        outRect.right = DensityUtil.dip2px(context , 16);
                    }
                    if(parent.getChildAdapterPosition(view) < 3){
                        outRect.top = DensityUtil.dip2px(context, headerEnabled ? 14 : 8);
                    } else{
                        outRect.top = DensityUtil.dip2px(context, 20);
                    }
                } else {
                    // 有头部 位置0为头部 按列设置左右间距

                    if(parent.getChildAdapterPosition(view) % 3 == 1){
                        outRect.left = DensityUtil.dip2px(context , 16);
                        outRect.right = DensityUtil.dip2px(context , 4);
                    } else if(parent.getChildAdapterPosition(view) % 3 == 2){
                        outRect.left = DensityUtil.dip2px(context , 10);
                        outRect.right = DensityUtil.dip2px(context , 10);
                    }else {
                        outRect.left = DensityUtil.dip2px(context , 4);
                        outRect.right = DensityUtil.dip2px(context , 16);
                    }
                    // With a header, only the header gets the short top gap; the first item row
                    // gets 20 dp like the others.
                    if(parent.getChildAdapterPosition(view) == 0){
                        outRect.top = DensityUtil.dip2px(context, headerEnabled ? 14 : 8);
                    }else{
                        outRect.top = DensityUtil.dip2px(context, 20);
                    }
                }
            } else {

                // On phones with no header, even positions are the left column (16/7 dp) and odd
                // positions the right (7/16 dp). Positions 0 and 1 form the first row.
                if (listAdapter.getHeaderCount() == 0) {
                    if(parent.getChildAdapterPosition(view) == 0 || parent.getChildAdapterPosition(view) == 1){
                        outRect.top = DensityUtil.dip2px(context, headerEnabled ? 14 : 8);
                    }else{
                        outRect.top = DensityUtil.dip2px(context, 20);
                    }
                    if(parent.getChildAdapterPosition(view) % 2 == 0) {
                        outRect.left = DensityUtil.dip2px(context, 16);
                        outRect.right = DensityUtil.dip2px(context, 7);
                    } else {
                        outRect.left = DensityUtil.dip2px(context, 7);
                        outRect.right = DensityUtil.dip2px(context, 16);
                    }
                } else if (listAdapter.getHeaderCount() == 1) {
                    if (parent.getChildAdapterPosition(view) == 0) {
                        outRect.top = DensityUtil.dip2px(context, headerEnabled ? 14 : 8);
                    } else {
                        outRect.top = DensityUtil.dip2px(context, 20);
                    }

                    // With one header, the header at position 0 keeps no side gaps. Odd positions
                    // become the left column, for example position 1 gets left 16 and right 7 dp.
                    int position = parent.getChildAdapterPosition(view);
                    if (position > 0) {
                        if (position % 2 == 0) {
                            outRect.left = DensityUtil.dip2px(context, 7);
                            outRect.right = DensityUtil.dip2px(context, 16);
                        } else {
                            outRect.left = DensityUtil.dip2px(context, 16);
                            outRect.right = DensityUtil.dip2px(context, 7);
                        }
                    }
                }
            }
        }
    }


    private class HeadAdapter extends BaseAdapter {
        @Override
        public int getCount() {
            if(navAlbums==null)
                return 0;
            // Caps the header at 10 entries, two rows of the 5-column grid.
            return navAlbums.size() > 10 ? 10 : navAlbums.size();
        }

        @Override
        public Object getItem(int position) {
            // Clicks read navAlbums directly, so no item object is needed here.
            return null;
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View view = LayoutInflater.from(context).inflate(R.layout.item_head2, parent, false);
            ImageView imgIcon = (ImageView) view.findViewById(R.id.iv_classify);
            TextView tvTitle = (TextView) view.findViewById(R.id.tv_classify);
            tvTitle.setText(navAlbums.get(position).name);

            // A default album image is shown while Glide loads the nav picture.
            Glide.with(context).load(navAlbums.get(position).pic).apply(new RequestOptions().placeholder(R.drawable.default_album)).into(imgIcon);
            return view;
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }
}
