/*
 * Builds the recommendation page: pages of album JSON are shown in a two- or three-column list,
 * with an optional header grid of navigation albums above it. Each page is parsed, stripped of
 * albums already shown and recorded in loadedAlbums. It is then reordered so that albums matching
 * viewing history are pinned first and flagged isHis. Nav albums get the same treatment from a
 * separate history query under ALBUM_ROOT_ID, and navAlbumsCache keeps a copy in server order.
 * History add and delete events only set flags; onResume then rebuilds both lists from the saved
 * copies, clearing the old flags and reloading history before reordering.
 */
package com.melnodex.child.games.babysong.ui.main.rec;

import android.content.Intent;
import android.graphics.Rect;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import cn.wildfirechat.melnodex.Bot;

import com.alibaba.fastjson.JSON;
import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.melnodex.child.games.babysong.R;
import com.melnodex.child.games.babysong.model.BaseModel;
import com.melnodex.child.games.babysong.model.VideoAlbum;
import com.melnodex.child.games.babysong.ui.base.LoadableFragment;
import com.melnodex.child.games.babysong.ui.main.MainActivity;
import com.melnodex.child.games.babysong.ui.main.video.VideoAlbumListAdapter;
import com.melnodex.child.games.babysong.ui.main.video.album.AlbumListActivity;
import com.melnodex.child.games.babysong.ui.main.video.album.NewVideoListActivity;
import com.melnodex.child.games.babysong.ui.nchat.ChatActivity;
import com.melnodex.child.games.babysong.utils.DensityUtil;
import com.melnodex.child.games.babysong.utils.JsonUtils;
import com.melnodex.child.story.base.db.DbManager;
import com.melnodex.child.story.data.CommonBean;
import com.melnodex.child.story.messagemgr.events.HistoryEvents;
import com.melnodex.child.story.ui.view.easyrecyclerview.adapter.RecyclerArrayAdapter;
import com.melnodex.ui.widget.CircleImageView;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONObject;

/**
 * 为你推荐 Fragment
 */
public class SelectedFragment2 extends LoadableFragment {
    /**
     * Created once by the first showJsonResult call and appended to afterwards; the event handlers
     * and onResume rely on it being non-null.
     */
    private VideoAlbumListAdapter albumAdapter = null;    // 适配器
    /**
     * Replaced by a new instance each time the header view is bound in setupNavGrid; it stays null
     * until then, which is why onResume checks it.
     */
    private AlbumGridAdapter navAdapter;
    /**
     * Every album fetched since the last first page, in fetch order, including albums later
     * stripped as history matches; used to drop duplicates from new pages and to rebuild the list
     * in onResume.
     */
    private List<VideoAlbum> loadedAlbums = new ArrayList<VideoAlbum>();
    /**
     * The list the nav header grid reads, in its pinned order.
     */
    private List<VideoAlbum> navAlbums;
    /**
     * Nav albums in server order, filled before history pinning so onResume can reorder afresh; it
     * holds the same objects as navAlbums, which is why their isHis flags are reset before reuse.
     */
    private List<VideoAlbum> navAlbumsCache = new ArrayList<VideoAlbum>();
    // 数据更新
    private List<VideoAlbum> historyAlbums = null;
    /**
     * Set by history events and consumed in onResume, so the album list is rebuilt once when the
     * page returns rather than on every event.
     */
    private boolean needRefresh = false;
    /**
     * Works like needRefresh, but for the nav header.
     */
    private boolean navNeedRefresh = false;
    /**
     * Up to three parent albums built from history records under ALBUM_ROOT_ID; null means not yet
     * loaded.
     */
    private List<VideoAlbum> navHistoryAlbums = null;
    /**
     * Read by the bot grid adapter and its click handler; the adapter treats null as an empty
     * grid.
     */
    private List<Bot> bots = null;

    /**
     * 设置含有浏览历史记录的专辑列表
     */
    private List<VideoAlbum> withHistoryFirst(List<VideoAlbum> albums) {
        // History is read here only while the list is still null; afterwards only onResume reloads
        // it.
        if (historyAlbums == null) {
            loadHistory();
        }
        // Reorders the caller's list in place and returns that same list, not a copy.
        moveHistoryToTop(albums, true);

        return albums;
    }

    /**
     * 设置含有浏览历史记录的专辑列表
     */
    private void moveNavHistoryToTop(List<VideoAlbum> albums) {
        // Matches are gathered in history order, so albums [A,B,C,D] with nav history [C,A] become
        // [C,A,B,D]. History entries with no match are ignored, and only the first album with a
        // matching id is moved. Requires navHistoryAlbums to be loaded, which applyNavHistory
        // ensures.
        List<VideoAlbum> hisAlbums = new ArrayList<VideoAlbum>();
        if (navHistoryAlbums.size() > 0) {
            for (int i = 0; i < navHistoryAlbums.size(); i++) {
                VideoAlbum va;
                for (int j = 0; j < albums.size(); j++) {
                    if (albums.get(j).id == navHistoryAlbums.get(i).id) {
                        // Removing inside the index loop is only sound because of the break right
                        // after it.
                        va = albums.remove(j);
                        va.isHis = true;
                        hisAlbums.add(va);
                        break;
                    }
                }
            }
        }
        if (hisAlbums.size() > 0) {
            albums.addAll(0, hisAlbums);
        }

    }

    /**
     * Drops every album whose id already appears in loadedAlbums by comparing each pair, so the
     * cost is the product of both sizes.
     */
    private void removeLoadedAlbums(List<VideoAlbum> albums) {
        for (int i = 0; i < albums.size(); i++) {
            for (int j = 0; j < loadedAlbums.size(); j++) {
                if (albums.get(i).id == loadedAlbums.get(j).id) {
                    albums.remove(i);
                    // Steps back because remove shifts the next album into slot i: for ids [5,6,7]
                    // with 6 loaded, removing index 1 leaves i at 0, and the loop then checks 7 at
                    // index 1.
                    i--;
                    break;
                }
            }
        }
    }

    /**
     * 设置含有浏览历史记录的专辑列表
     *
     * @param updateUI 是否更新界面上的样式
     */
    private List<VideoAlbum> moveHistoryToTop(List<VideoAlbum> albums, boolean updateUI) {
        // For each history entry in order, finds the first matching album, removes it and flags it
        // isHis. With updateUI true the matches are reinserted at the top. With false they are
        // simply left out, which keeps later pages from repeating albums already pinned on the
        // first page.
        List<VideoAlbum> hisAlbums = new ArrayList<VideoAlbum>();
        // Assumes historyAlbums is non-null; withHistoryFirst loads it on the first page, before
        // any later page can reach this method.
        if (historyAlbums.size() > 0) {

            for (int i = 0; i < historyAlbums.size(); i++) {
                VideoAlbum va;
                for (int j = 0; j < albums.size(); j++) {
                    if (albums.get(j).id == historyAlbums.get(i).id) {
                        va = albums.remove(j);
                        va.isHis = true;
                        hisAlbums.add(va);
                        break;
                    }
                }
            }
        }
        if (updateUI && hisAlbums.size() > 0) {
            albums.addAll(0, hisAlbums);
        }
        return albums;
    }

    private void loadNavHistory() {
        if (navHistoryAlbums != null) {
            navHistoryAlbums.clear();
        } else {
            navHistoryAlbums = new ArrayList<VideoAlbum>();
        }
        // Asks the history DAO for records under ALBUM_ROOT_ID, passing 10, and then keeps at most
        // three distinct entries.
        List<CommonBean> beans = DbManager.getInstance().getHistoryDao().queryHistoryByRoot(ALBUM_ROOT_ID, 10);
        if (beans != null && beans.size() > 0) {
            for (int i = 0; i < beans.size(); i++) {
                int bid = 0;
                try {
                    // A strId that is not an integer leaves bid at 0.
                    bid = Integer.parseInt(beans.get(i).strId);
                } catch (Exception ex) {

                }
                // Skips a record whose parsed strId equals the id of an entry already kept; those
                // ids are the parentId values assigned below.
                boolean isHave = false;
                for (int j = 0; j < navHistoryAlbums.size(); j++) {
                    if (navHistoryAlbums.get(j).id == bid) {
                        isHave = true;
                        break;
                    }
                }
                if (!isHave) {
                    VideoAlbum val = VideoAlbum.fromCommonBean(beans.get(i));
                    val.isHis = true;
                    // Each entry stands for the record's parent album: id, picture and name come
                    // from parentId, pImgUrl and pName, so matching against nav albums is by
                    // parent id.
                    val.id = val.parentId;
                    val.pic = val.pImgUrl;
                    val.name = val.pName;
                    navHistoryAlbums.add(val);
                    // Stops once three entries are kept, even if more records remain.
                    if (navHistoryAlbums.size() >= 3)
                        break;
                }
            }
        }
    }

    /**
     * 获取历史记录
     */
    private void loadHistory() {
        if (historyAlbums != null) {
            historyAlbums.clear();
        } else {
            historyAlbums = new ArrayList<VideoAlbum>();
        }
        // Requests the latest history records with argument 2; a null result leaves the list
        // empty, so nothing gets pinned.
        List<CommonBean> tmps = DbManager.getInstance().getHistoryDao().getLatest(2);
        if (tmps != null) {
            for (int i = 0; i < tmps.size(); i++) {
                VideoAlbum album = VideoAlbum.fromCommonBean(tmps.get(i));
                album.isHis = true;
                historyAlbums.add(album);
            }
        }
    }

    /**
     * With more than 10 bots, the tenth cell (position 9) is a "more" cell that switches
     * MainActivity to tab 0 instead of opening a chat, matching what BotGridAdapter draws there.
     */
    private void setupBotGrid(View view) {
        GridView botGrid = (GridView) view;
        botGrid.setAdapter(new BotGridAdapter());
        botGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if (bots.size() > 10 && position == 9) {
                    ((MainActivity) getActivity()).updateTab(0);
                } else {
                    Bot bot = bots.get(position);
                    // Opens a chat with the tapped bot, passing "selected" and the fragment's
                    // rootId.
                    ChatActivity.start(getActivity(), bot, "selected", rootId);
                }

            }
        });
    }

    /**
     * Runs each time the header is bound, so every bind installs a new AlbumGridAdapter in
     * navAdapter.
     */
    private void setupNavGrid(View view) {
        GridView navGrid = (GridView) view;
        navGrid.setAdapter(navAdapter = new AlbumGridAdapter());
        navGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Control cells exist only above 10 nav albums. When collapsed, position 9 is the
                // expand cell; when expanded, position navAlbums.size() is the fold cell. With 14
                // albums, collapsed taps at 0–8 open albums and 9 expands; expanded taps at 0–13
                // open albums and 14 folds.
                if (navAlbums.size() > 10) {
                    if (!navAdapter.isExpanded()) {
                        if (position >= 9) {
                            navAdapter.setExpanded(true);
                            return;
                        }
                    } else {
                        if (position >= navAlbums.size()) {
                            navAdapter.setExpanded(false);
                            return;
                        }
                    }
                }
                // The tapped album is stamped with the source tag and ALBUM_ROOT_ID before being
                // passed to AlbumListActivity.
                VideoAlbum alb = navAlbums.get(position);
                alb.from = "selected";
                alb.rootid = ALBUM_ROOT_ID;
                Intent intent = new Intent(context, AlbumListActivity.class);
                intent.putExtra("videoAlbum", alb);
                startActivity(intent);
                // Pinned history albums are reported under a separate analytics event; both events
                // carry the album name.
                if (alb.isHis) {
                    MobclickAgent.onEvent(context, "ev_rec_lasttheme_click", alb.name);
                } else {
                    MobclickAgent.onEvent(context, "ev_rec_theme_click", alb.name);
                }
            }
        });
    }

    @Override
    public void showJsonResult(JSONObject jsonObject, boolean isFirstPage) {
        List<VideoAlbum> albums = null;
        // A first page replaces everything shown so far rather than appending to it.
        if (isFirstPage) {
            if (albumAdapter != null) {
                albumAdapter.clear();
            }
            // Clearing loadedAlbums means no album on a first page is dropped as a duplicate.
            loadedAlbums.clear();
        }
        // Parses the response into a BaseModel whose list holds the page's albums and whose
        // optional nav holds the header albums.
        BaseModel baseModel = JsonUtils.parseBaseModel(jsonObject.toString(), VideoAlbum.class, VideoAlbum.class);
        albums = baseModel.list.data;
        // Order matters: duplicates go before the page is recorded, and the page is recorded
        // before history stripping, so loadedAlbums still holds stripped albums for onResume to
        // pin later.
        removeLoadedAlbums(albums);
        loadedAlbums.addAll(albums);
        // A later page only strips history matches. A first page gets them pinned at the top. Either way `albums` is the same list as baseModel.list.data, so
        // the reordering carries into the adapter below.
        if (albumAdapter != null && !isFirstPage)
            moveHistoryToTop(albums, false);
        else
            withHistoryFirst(albums);
        // First call only: the adapter wraps baseModel.list.data, the same list just reordered.
        if (albumAdapter == null) {
            albumAdapter = new VideoAlbumListAdapter(context, baseModel.list.data);
            albumAdapter.setShowMark(true);
            // Three columns on a pad and two otherwise; the same count goes to the span lookup and
            // is mirrored in SpaceItemDecoration.
            GridLayoutManager layoutManager = new GridLayoutManager(context, DensityUtil.isPad() ? 3 : 2);
            recyclerView.setLayoutManager(layoutManager);
            recyclerView.addItemDecoration(new SpaceItemDecoration());
            layoutManager.setSpanSizeLookup(albumAdapter.getSpanSizeLookup(DensityUtil.isPad() ? 3 : 2));
            recyclerView.setAdapter(albumAdapter);
            setupAdapter(albumAdapter);

            albumAdapter.setOnItemClickListener(new RecyclerArrayAdapter.OnItemClickListener() {
                @Override
                public void onItemClick(int position) {
                    // Before opening the player, the album is stamped with the fixed root 1996
                    // (the value newInstance stores as "root_id"), the path id, and a source tag
                    // that marks pinned history albums.
                    VideoAlbum alb = albumAdapter.getItem(position);
                    alb.parentId = 1996;
                    alb.rootid = 1996;
                    alb.pathid = pathId;
                    if (!alb.isHis) {
                        alb.from = "selected";
                        MobclickAgent.onEvent(context, "ev_rec_album_click");
                    } else {
                        alb.from = "selected_his";
                        MobclickAgent.onEvent(context, "ev_rec_lastplay_click");
                    }
                    alb.vv = "vv_recommend";
                    // Sends at most 10 albums as JSON: the tapped one and the next nine if they
                    // exist, otherwise the last 10, otherwise all of them. With 25 albums, tapping
                    // 3 sends 3–12 and tapping 20 sends 15–24; with 8 albums, all 8 are sent.
                    List<VideoAlbum> temp = new ArrayList<>();
                    if (position + 9 < albumAdapter.getCount()) {
                        for (int i = position; i < position + 10; i++) {
                            temp.add(albumAdapter.getItem(i));
                        }
                    } else if (albumAdapter.getCount() > 10) {
                        for (int i = albumAdapter.getCount() - 10; i < albumAdapter.getCount(); i++) {
                            temp.add(albumAdapter.getItem(i));
                        }
                    } else {
                        temp = new ArrayList<>(albumAdapter.getAllData());
                    }

                    Intent intent = new Intent(context, NewVideoListActivity.class);
                    intent.putExtra("videoAlbum", alb);
                    intent.putExtra("tabAlbums", JSON.toJSONString(temp));
                    startActivity(intent);
                }
            });
            // The header is only added while the adapter is being created, so if it was created
            // without nav data, a nav list arriving on a later first page is stored but gets no
            // header.
            if (baseModel.hasNav()) {
                navAlbums = baseModel.nav.data;
                // Copied before applyNavHistory reorders navAlbums, so the cache keeps server
                // order.
                navAlbumsCache.addAll(navAlbums);
                applyNavHistory(navAlbums);
                albumAdapter.addHeader(new RecyclerArrayAdapter.ItemView() {
                    @Override
                    public View onCreateView(ViewGroup parent) {
                        return LayoutInflater.from(context).inflate(R.layout.view_grid_head2, parent, false);
                    }

                    @Override
                    public void onBindView(View headerView) {
                        // The header layout's root is used as the GridView that setupNavGrid
                        // configures.
                        setupNavGrid(headerView);
                    }
                });
            }
        } else {
            // Later pages are appended after their history matches were removed above.
            albumAdapter.addAll(baseModel.list.data);
        }
        // A first page always refreshes the nav list, even when the adapter already existed. If
        // the block above also ran, this applies nav history a second time. That is harmless,
        // because pinned items are lifted and reinserted in the same order.
        if (isFirstPage && baseModel.hasNav()) {
            navAlbums = baseModel.nav.data;
            navAlbumsCache.clear();
            navAlbumsCache.addAll(navAlbums);
            applyNavHistory(navAlbums);
            if (albumAdapter != null) {
                // The nav grid sits in the album adapter's header, so that adapter is the one
                // notified.
                albumAdapter.notifyDataSetChanged();
            }
        }
        // Stops the adapter asking for more pages once the server reports none; albumAdapter
        // cannot be null here because it was created above if missing.
        if (!baseModel.list.hasmore) {
            albumAdapter.stopMore();
        }
    }

    /**
     * Loads nav history only while it is still null, then pins its matches to the front of navs in
     * place and returns the same list.
     */
    private List<VideoAlbum> applyNavHistory(List<VideoAlbum> navs) {
        if (navHistoryAlbums == null) {
            loadNavHistory();
        }
        moveNavHistoryToTop(navs);
        return navs;
    }


    /**
     * 播放历史相关
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onAddHis(HistoryEvents.HistoryAddedEvent addEvents) {
        // Events that arrive before the first page is shown are ignored, since onResume's rebuild
        // needs the adapter.
        if (albumAdapter == null || addEvents == null || addEvents.getBean() == null || loadedAlbums == null) {
            return;
        }
        // Any new history record can change the album list, but only a record under ALBUM_ROOT_ID
        // can change the nav history.
        needRefresh = true;
        if (addEvents.getBean().rootId == ALBUM_ROOT_ID) {
            navNeedRefresh = true;
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onDelHis(HistoryEvents.HistoryDeletedEvent delEvents) {
        if (albumAdapter == null || delEvents == null) {
            return;
        }
        // A deletion flags both lists, whatever root the record had.
        needRefresh = true;
        navNeedRefresh = true;
    }

    @Override
    public void onResume() {
        super.onResume();
        // needRefresh is only set after albumAdapter exists, so the adapter cleared below is never
        // null.
        if (needRefresh) {
            loadHistory();
            albumAdapter.clear();
            // The albums are the same objects flagged earlier, so without this reset an album no
            // longer in history would keep its history mark.
            for (int i = 0; i < loadedAlbums.size(); i++) {
                loadedAlbums.get(i).isHis = false;
            }
            // A copy is reordered so loadedAlbums keeps fetch order for the next rebuild and for
            // duplicate checks.
            List<VideoAlbum> albums = withHistoryFirst(new ArrayList<VideoAlbum>(loadedAlbums));
            albumAdapter.addAll(albums);
            needRefresh = false;
        }

        if (navNeedRefresh) {
            loadNavHistory();
            for (int i = 0; i < navAlbumsCache.size(); i++) {
                navAlbumsCache.get(i).isHis = false;
            }
            // A copy of the cache is reordered so the cache stays in server order; navAlbums
            // becomes that new list for the grid.
            navAlbums = applyNavHistory(new ArrayList<VideoAlbum>(navAlbumsCache));
            // 没有分类头部时导航适配器尚未创建
            if (navAdapter != null) {
                navAdapter.notifyDataSetChanged();
            }
            navNeedRefresh = false;
        }
    }

    /**
     * Root id for nav history queries and for albums opened from the nav grid.
     */
    private static final int ALBUM_ROOT_ID = 19960;
    /**
     * Cell count of the collapsed nav grid; above this many albums, the last visible cell becomes
     * the expand control.
     */
    private static final int MAX_VISIBLE_ITEMS = 10;

    /**
     * Reads navAlbums directly; the expanded flag switches between nine albums plus an expand cell
     * and all albums plus a fold cell.
     */
    private class AlbumGridAdapter extends BaseAdapter {
        private boolean expanded = false;

        public void setExpanded(boolean expanded) {
            this.expanded = expanded;
            notifyDataSetChanged();
        }

        /**
         * With 14 nav albums this gives 10 cells collapsed and 15 expanded; with 7 it always gives
         * 7.
         */
        @Override
        public int getCount() {
            if (navAlbums == null) {
                return 0;
            }

            if (navAlbums.size() <= MAX_VISIBLE_ITEMS) {
                return navAlbums.size();
            } else if (navAlbums.size() > MAX_VISIBLE_ITEMS && !expanded) {
                return MAX_VISIBLE_ITEMS;
            }
            return navAlbums.size() + 1;
        }

        /**
         * Items and ids are unused, since the click handler indexes navAlbums itself.
         */
        @Override
        public Object getItem(int position) {
            return null;
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // A fresh cell is inflated on every call; convertView is not reused.
            View clsView = LayoutInflater.from(context).inflate(R.layout.item_head2, parent, false);
            ImageView clsImg = (ImageView) clsView.findViewById(R.id.iv_classify);
            TextView clsName = (TextView) clsView.findViewById(R.id.tv_classify);
            ImageView hisImg = (ImageView) clsView.findViewById(R.id.iv_his);

            // Control cells use the same layout, with the history badge hidden.
            if (navAlbums.size() > MAX_VISIBLE_ITEMS) {
                if (expanded) {
                    if (position >= navAlbums.size()) {
                        clsImg.setImageResource(R.drawable.fold);
                        clsName.setText(R.string.fold);
                        hisImg.setVisibility(View.GONE);
                        return clsView;
                    }
                } else {
                    if (position == MAX_VISIBLE_ITEMS - 1) {
                        clsImg.setImageResource(R.drawable.expand);
                        clsName.setText(R.string.expand);
                        hisImg.setVisibility(View.GONE);
                        return clsView;
                    }
                }
            }

            VideoAlbum alb = navAlbums.get(position);

            clsName.setText(alb.name);

            Glide.with(context).load(alb.pic)
                    .apply(new RequestOptions().placeholder(R.drawable.default_album)).into(clsImg);

            // The history badge shows only on albums pinned from nav history.
            hisImg.setVisibility(alb.isHis ? View.VISIBLE : View.GONE);

            return clsView;
        }

        public boolean isExpanded() {
            return expanded;
        }
    }

    /**
     * Caps the bot grid at 10 cells. With more than 10 bots the tenth cell shows a "more" icon, so
     * 12 bots give bots in cells 0–8 and "more" in cell 9, while exactly 10 bots all appear.
     */
    private class BotGridAdapter extends BaseAdapter {
        @Override
        public int getCount() {
            if (bots == null) {
                return 0;
            }
            if (bots.size() > 10) {
                return 10;
            } else {
                return bots.size();
            }
        }

        @Override
        public Object getItem(int position) {
            return null;
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View clsView = LayoutInflater.from(context).inflate(R.layout.item_ai_chat, parent, false);
            CircleImageView mClsImg = (CircleImageView) clsView.findViewById(R.id.iv_robot_icon);
            ImageView tvTag = (ImageView) clsView.findViewById(R.id.tv_tag_chat);

            // Uses the same condition as the click listener in setupBotGrid, so the icon and the
            // tab switch land on the same cell.
            if (position == 9 && bots.size() > 10) {
                mClsImg.setImageResource(R.drawable.more_robot);
                tvTag.setVisibility(View.GONE);
            } else {
                Glide.with(context).load(bots.get(position).getAvatar())
                        .apply(new RequestOptions().placeholder(R.drawable.default_album)).into(mClsImg);
                tvTag.setVisibility(View.VISIBLE);
            }
            return clsView;
        }
    }

    /**
     * Stores 1996 under "root_id" in the arguments, the same value the album click handler stamps
     * on albums.
     */
    public static SelectedFragment2 newInstance() {
        SelectedFragment2 fragment = new SelectedFragment2();
        Bundle bundle = new Bundle();
        bundle.putInt("root_id", 1996);
        fragment.setArguments(bundle);
        return fragment;
    }

    private void emptyHook() {

    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // Logs a page-view event each time the page becomes visible, once a context is attached.
        if (isVisibleToUser && context != null) {
            MobclickAgent.onEvent(context, "pv_recommend");
        }
    }

    /**
     * 列表项间距
     */
    public class SpaceItemDecoration extends RecyclerView.ItemDecoration {

        /**
         * Offsets depend on the adapter position, which counts headers, so each header count
         * shifts which positions fall in which column; every value is in dp and converted with
         * dip2px.
         */
        @Override
        public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
            // On a pad (three columns) with no header, the first row gets 8dp above and later rows
            // 20dp, and the left, middle and right columns get 16/4, 10/10 and 4/16 dp sides.
            // Position 4, for example, has 4 % 3 == 1, the middle column.
            if (DensityUtil.isPad()) {
                if (albumAdapter.getHeaderCount() == 0) {
                    if (parent.getChildAdapterPosition(view) < 3) {
                        outRect.top = DensityUtil.dip2px(context, 8);
                    } else {
                        outRect.top = DensityUtil.dip2px(context, 20);
                    }

                    if (parent.getChildAdapterPosition(view) % 3 == 0) {
                        outRect.left = DensityUtil.dip2px(context, 16);
                        outRect.right = DensityUtil.dip2px(context, 4);
                    } else if (parent.getChildAdapterPosition(view) % 3 == 1) {
                        outRect.left = DensityUtil.dip2px(context, 10);
                        outRect.right = DensityUtil.dip2px(context, 10);
                    } else {
                        outRect.left = DensityUtil.dip2px(context, 4);
                        outRect.right = DensityUtil.dip2px(context, 16);
                    }
                } else if (albumAdapter.getHeaderCount() == 1) {
                    if (parent.getChildAdapterPosition(view) == 0) {
                        outRect.top = DensityUtil.dip2px(context, 8);
                    } else {
                        outRect.top = DensityUtil.dip2px(context, 20);
                    }

                    if (parent.getChildAdapterPosition(view) % 3 == 1) {
                        outRect.left = DensityUtil.dip2px(context, 16);
                        outRect.right = DensityUtil.dip2px(context, 4);
                    } else if (parent.getChildAdapterPosition(view) % 3 == 2) {
                        outRect.left = DensityUtil.dip2px(context, 10);
                        outRect.right = DensityUtil.dip2px(context, 10);
                    } else {
                        outRect.left = DensityUtil.dip2px(context, 4);
                        outRect.right = DensityUtil.dip2px(context, 16);
                    }
                } else if (albumAdapter.getHeaderCount() == 2) {
                    if (parent.getChildAdapterPosition(view) == 0 || parent.getChildAdapterPosition(view) == 1) {
                        outRect.top = DensityUtil.dip2px(context, 8);
                    } else {
                        outRect.top = DensityUtil.dip2px(context, 20);
                    }

                    if (parent.getChildAdapterPosition(view) % 3 == 2) {
                        outRect.left = DensityUtil.dip2px(context, 16);
                        outRect.right = DensityUtil.dip2px(context, 4);
                    } else if (parent.getChildAdapterPosition(view) % 3 == 0) {
                        outRect.left = DensityUtil.dip2px(context, 10);
                        outRect.right = DensityUtil.dip2px(context, 10);
                    } else {
                        outRect.left = DensityUtil.dip2px(context, 4);
                        outRect.right = DensityUtil.dip2px(context, 16);
                    }
                }
            } else {
                // On a phone (two columns) with no header, positions 0 and 1 form the first row
                // with 8dp above; even positions are the left column, with 16dp outside and 7dp
                // inside.
                if (albumAdapter.getHeaderCount() == 0) {
                    if (parent.getChildAdapterPosition(view) == 0 || parent.getChildAdapterPosition(view) == 1) {
                        outRect.top = DensityUtil.dip2px(context, 8);
                    } else {
                        outRect.top = DensityUtil.dip2px(context, 20);
                    }

                    if (parent.getChildAdapterPosition(view) % 2 == 0) {
                        outRect.left = DensityUtil.dip2px(context, 16);
                        outRect.right = DensityUtil.dip2px(context, 7);
                    } else {
                        outRect.left = DensityUtil.dip2px(context, 7);
                        outRect.right = DensityUtil.dip2px(context, 16);
                    }
                } else if (albumAdapter.getHeaderCount() == 1) {
                    if (parent.getChildAdapterPosition(view) == 0) {
                        outRect.top = DensityUtil.dip2px(context, 8);
                    } else {
                        outRect.top = DensityUtil.dip2px(context, 20);
                    }

                    // The header at 0 gets no side offsets; after it, odd positions are the left
                    // column, so position 1 gets 16/7 and position 2 gets 7/16.
                    int pos = parent.getChildAdapterPosition(view);
                    if (pos > 0) {
                        if (pos % 2 == 0) {
                            outRect.left = DensityUtil.dip2px(context, 7);
                            outRect.right = DensityUtil.dip2px(context, 16);
                        } else {
                            outRect.left = DensityUtil.dip2px(context, 16);
                            outRect.right = DensityUtil.dip2px(context, 7);
                        }
                    }
                } else if (albumAdapter.getHeaderCount() == 2) {
                    if (parent.getChildAdapterPosition(view) == 0 || parent.getChildAdapterPosition(view) == 1) {
                        outRect.top = DensityUtil.dip2px(context, 8);
                    } else {
                        outRect.top = DensityUtil.dip2px(context, 20);
                    }

                    // With two headers, position 0 gets no side offsets and position 1 gets 16dp
                    // on both sides; from position 2 on, even positions are the left column.
                    int pos = parent.getChildAdapterPosition(view);
                    if (pos == 1) {
                        outRect.left = DensityUtil.dip2px(context, 16);
                        outRect.right = DensityUtil.dip2px(context, 16);
                    }
                    if (pos > 1) {
                        if (pos % 2 == 1) {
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

}
