/*
 * Shows a grid of games, two columns on phones and three on tablets, optionally topped by a header
 * grid of at most ten albums. Each page of server JSON enters through showJsonResult, which parses
 * it, pins the most recently played game to the top when isGameList is set, seeds download flags
 * from the database and the download manager, then either builds the adapter on the first call or
 * appends to it. The accumulated games, the album list and the adapter are shared with the
 * main-thread event handlers, which patch download state on matching rows, re-sort history after a
 * game is played, or ask the inherited presenter to reload. Tapping a game starts a landscape or
 * portrait game-loading activity; tapping an album opens the album collection.
 */
package com.melnodex.child.games.babysong.ui.main.game;

import android.content.Context;
import android.content.Intent;
import android.graphics.Rect;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.melnodex.child.games.babysong.R;
import com.melnodex.child.games.babysong.down.DownloadManager2;
import com.melnodex.child.games.babysong.model.BaseModel;
import com.melnodex.child.games.babysong.model.Game;
import com.melnodex.child.games.babysong.model.GameAlbum;
import com.melnodex.child.games.babysong.model.GameDownload;
import com.melnodex.child.games.babysong.ui.base.LoadableFragment;
import com.melnodex.child.games.babysong.ui.main.MainActivity;
import com.melnodex.child.games.babysong.ui.main.game.collection.GameCollectionActivity;
import com.melnodex.child.games.babysong.utils.DensityUtil;
import com.melnodex.child.games.babysong.utils.JsonUtils;
import com.melnodex.child.story.base.db.DbManager;
import com.melnodex.child.story.base.db.greendao.GameDao;
import com.melnodex.child.story.data.CommonBean;
import com.melnodex.child.story.messagemgr.events.DownloadEvents2;
import com.melnodex.child.story.messagemgr.events.GameEvents;
import com.melnodex.child.story.messagemgr.events.MessageEvents3;
import com.melnodex.child.story.messagemgr.events.UserEvents;
import com.melnodex.child.story.ui.activity.CocosLoadingActivity;
import com.melnodex.child.story.ui.activity.PortraitCocosLoadingActivity;
import com.melnodex.child.story.ui.view.easyrecyclerview.adapter.BaseViewHolder;
import com.melnodex.child.story.ui.view.easyrecyclerview.adapter.RecyclerArrayAdapter;
import com.melnodex.child.story.util.UserUtils;
import com.umeng.analytics.MobclickAgent;
import format.PlayCountFormatter;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONObject;

public class GameListFragment extends LoadableFragment {

    /**
     * Null until the first showJsonResult call builds it; every event handler returns early while
     * it is null, and the item decoration reads its header count.
     */
    private GameAdapter gameAdapter;
    /**
     * Replaced with a new instance each time the header view is bound, so notifyDataSetChanged
     * reaches whichever album grid was bound last.
     */
    private GameHeadAdapter albumAdapter;
    /**
     * Album navigation from the server, read by the header adapter and its click listener; stays
     * null when no page carried nav data.
     */
    private List<GameAlbum> albums;
    /**
     * Every game received since the last first page, in server order. It is filled before
     * updateHistory edits the page, so it never holds the inserted history entry; onPlayGame
     * rebuilds the visible list from a copy of it.
     */
    private List<Game> games = new ArrayList<>();
    /**
     * When true, the last-played game is pinned and the list-click analytics event is sent; when
     * false the theme-click event is sent and no history marking happens. It also picks the
     * first-row top inset.
     */
    public boolean isGameList = true;

    /**
     * Read once in onActivityCreated to add the standard top margin as padding.
     */
    public boolean hasTopPadding = true;

    public static GameListFragment newInstance() {
        GameListFragment fragment = new GameListFragment();
        return fragment;
    }

    /**
     * Marks the most recently played game and removes at most one entry with the same id from this
     * page. It re-adds that game at index 0 only when isFirstPage is true. Removing it from later
     * pages keeps it from appearing twice, because it already sits at the top of the first page.
     */
    private void updateHistory(List<Game> games, boolean isFirstPage) {
        // The entry inserted at the top is the database row, not the server's object, so its
        // fields come from the local game table.
        Game his = getLastPlayed();
        if (his != null) {
            his.isHis = true;
            // The size is cached; this holds only because the loop exits right after the removal.
            int size = games.size();
            for (int i = 0; i < size; i++) {
                Game game = games.get(i);
                if (game.id == his.id) {
                    games.remove(i);
                    break;
                }
            }
            if (isFirstPage) {
                games.add(0, his);
            }
        }
    }

    /**
     * Reads the game table ordered by Time descending and takes one row, so it returns the row
     * with the largest Time, or null when the table is empty.
     */
    private Game getLastPlayed() {
        List<Game> his = DbManager.getInstance().getDaoSession().getGameDao()
                .queryBuilder().orderDesc(GameDao.Properties.Time)
                .offset(0).limit(1).list();
        if (his != null && his.size() >= 1) {
            return his.get(0);
        }
        return null;
    }


    /**
     * Runs each time the header is bound: the header view is the album GridView, which gets a
     * fresh adapter and a click listener that passes the tapped album and pathId to
     * GameCollectionActivity.
     */
    private void setupHeader(View v) {
        GridView view = (GridView) v;
        albumAdapter = new GameHeadAdapter();
        view.setAdapter(albumAdapter);
        view.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Positions index albums directly because the header adapter's getItem returns
                // null.
                if (position < 0 || position >= albums.size()) {
                    return;
                }
                GameAlbum item = albums.get(position);
                Intent intent = new Intent(context, GameCollectionActivity.class);
                intent.putExtra("gameAlbum", item);
                intent.putExtra("pathid", pathId);
                startActivity(intent);
            }
        });
    }

    /**
     * Header cells for the albums, capped at ten: with 14 albums only the first 10 appear. getItem
     * and getItemId return placeholders, so callers read albums directly.
     */
    private class GameHeadAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            if (albums == null) {
                return 0;
            }
            if (albums.size() > 10) {
                return 10;
            }
            return albums.size();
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
            // A new view is inflated on every call and convertView is ignored, so no recycled
            // state has to be reset.
            convertView = LayoutInflater.from(context).inflate(R.layout.item_game_head, parent, false);

            ImageView icon = (ImageView) convertView.findViewById(R.id.iv_classify);
            TextView name = (TextView) convertView.findViewById(R.id.tv_classify);

            name.setText(albums.get(position).name);
            Glide.with(context).load(albums.get(position).pic)
                    .apply(new RequestOptions().placeholder(R.drawable.default_album)).into(icon);

            return convertView;

        }

    }

    private void openGame(Game game) {
        int gtype = game.gtype;
        // ori 0 opens the landscape loader; any other value opens the portrait one.
        Intent intent = new Intent(context, game.ori == 0 ? CocosLoadingActivity.class : PortraitCocosLoadingActivity.class);
        CommonBean commonBean = game.getCommonBean();
        commonBean.rootId = rootId;
        // The bundle's source label is "album" inside GameCollectionActivity and "list" elsewhere;
        // 121 is passed through unchanged.
        Bundle data = commonBean.toBundle(getActivity() instanceof GameCollectionActivity ? "album" : "list", 121);
        data.putString("pathid", pathId);
        intent.putExtras(data);
        startActivity(intent);
        // The play time is set on the in-memory object after launching; nothing in this method
        // writes it to the database.
        game.time = System.currentTimeMillis();
        if (isGameList) {
            MobclickAgent.onEvent(context, "ev_game_click", game.name);
        } else {
            MobclickAgent.onEvent(context, "ev_game_theme_click", game.name);
        }
    }

    /**
     * Recycler adapter over the game pages; each row view is bound by GameViewHolder.
     */
    private class GameAdapter extends RecyclerArrayAdapter<Game> {

        public GameAdapter(Context context, List<Game> objects) {
            super(context, objects);
        }

        @Override
        public BaseViewHolder onCreateItemViewHolder(ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(context).inflate(R.layout.item_game, parent, false);
            return new GameViewHolder(view);
        }
    }

    private class GameViewHolder extends BaseViewHolder<Game> {
        ImageView ivGame;
        TextView tvGameName;
        ImageView ivDownload;
        TextView tvPlayCount;
        TextView tvProgress;
        TextView label1, label2;
        LinearLayout labelContainer;
        ImageView ivHistory;
        ImageView ivTagPay, ivTagVip;

        public GameViewHolder(View itemView) {
            super(itemView);
            ivGame = findView(R.id.iv_game);
            tvGameName = findView(R.id.tv_game_name);
            ivDownload = findView(R.id.iv_download);
            tvPlayCount = findView(R.id.tv_playcnt);
            tvProgress = findView(R.id.tv_progress);
            label1 = findView(R.id.label1);
            label2 = findView(R.id.label2);
            labelContainer = findView(R.id.ll_label);
            ivHistory = findView(R.id.ic_his);
            ivTagPay = findView(R.id.iv_tag_pay);
            ivTagVip = findView(R.id.iv_tag_vip);
        }

        @Override
        public void setData(final Game game) {
            super.setData(game);
            // Paid games (buytype non-zero) always show the pay tag plus the alternate VIP badge
            // pulled 8dp left to overlap it; free games show the plain VIP badge only when vip is
            // 1.
            ivTagPay.setVisibility(game.buytype == 0 ? View.GONE : View.VISIBLE);
            if (game.buytype == 0) {
                if (game.vip == 1) {
                    ivTagVip.setVisibility(View.VISIBLE);
                    ivTagVip.setImageResource(R.drawable.ic_tag_vip);
                    LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams)ivTagVip.getLayoutParams();
                    // The margin is reset to 0 because holders are recycled, and a row that last
                    // showed a paid game would otherwise keep the -8dp offset.
                    layoutParams.leftMargin = 0;
                } else {
                    ivTagVip.setVisibility(View.GONE);
                }
            } else {
                ivTagVip.setVisibility(View.VISIBLE);
                ivTagVip.setImageResource(R.drawable.ic_tag_vip_r);
                LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams)ivTagVip.getLayoutParams();
                layoutParams.leftMargin = DensityUtil.dip2px(context, -8);
            }

            Glide.with(context).load(game.pic)
                    .apply(new RequestOptions().placeholder(R.drawable.default_story)).into(ivGame);
            tvGameName.setText(game.name);
            tvPlayCount.setText(PlayCountFormatter.format(game.playcnt));
            if (!TextUtils.isEmpty(game.tags)) {
                // Tags are separated by '|' and at most two are shown: "a|b|c" shows a and b, "a"
                // shows only a. A value made only of separators, such as "|", splits to an empty
                // array and hides the container.
                String[] tags = game.tags.split("\\|");
                if (tags == null || tags.length == 0) {
                    labelContainer.setVisibility(View.GONE);
                } else {
                    labelContainer.setVisibility(View.VISIBLE);
                    if (tags.length == 1) {
                        label1.setVisibility(View.VISIBLE);
                        label2.setVisibility(View.GONE);
                        label1.setText(tags[0]);
                    } else {
                        label1.setVisibility(View.VISIBLE);
                        label2.setVisibility(View.VISIBLE);
                        label1.setText(tags[0]);
                        label2.setText(tags[1]);
                    }
                }
            } else {
                labelContainer.setVisibility(View.GONE);
            }
            // The history badge follows isHis, which updateHistory sets on the pinned entry.
            ivHistory.setVisibility(game.isHis ? View.VISIBLE : View.GONE);
            // Exactly one of the icon and the percent text is visible.
            boolean showProgress = game.isDownloading && !game.isDown;
            ivDownload.setVisibility(showProgress ? View.GONE : View.VISIBLE);
            tvProgress.setVisibility(showProgress ? View.VISIBLE : View.GONE);
            // The icon shows the downloaded image when isDown is set; the percent text is filled
            // even while hidden so it is current once shown.
            ivDownload.setImageResource(game.isDown ? R.drawable.icon_downloaded_dvideo : R.drawable.icon_download);
            tvProgress.setText(game.progress + "%");
        }

    }

    /**
     * Insets each grid cell so the outer edges get 16dp and neighbouring cells sit 14dp apart: on
     * tablets 4+10 between columns, on phones 7+7. The column comes from the adapter position
     * modulo the column count, shifted by one when a header occupies position 0.
     */
    public class SpaceItemDecoration extends RecyclerView.ItemDecoration {
        @Override
        public void getItemOffsets(Rect outRect, View view, RecyclerView parent,
                                   RecyclerView.State state) {
            if (DensityUtil.isPad()) {
                if (gameAdapter.getHeaderCount() == 0) {
                    // No header on a tablet: positions 0 to 2 form the first row and get the
                    // smaller top inset.
                    if (parent.getChildAdapterPosition(view) < 3) {
                        outRect.top = DensityUtil.dip2px(context, isGameList ? 14 : 8);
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
                } else {
                    // With a header, position 0 is the header itself and only it gets the 8dp top;
                    // games start at position 1, so position % 3 == 1 is the left column. Example:
                    // position 4 is game index 3, left column, 16dp left and 4dp right.
                    if (parent.getChildAdapterPosition(view) == 0) {
                        outRect.top = DensityUtil.dip2px(context, 8);
                    } else {
                        outRect.top = DensityUtil.dip2px(context, 16);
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
                }
            } else {
                // Phone without a header: positions 0 and 1 form the first row, and even positions
                // are the left column.
                if (gameAdapter.getHeaderCount() == 0) {
                    if (parent.getChildAdapterPosition(view) == 0 || parent.getChildAdapterPosition(view) == 1) {
                        outRect.top = DensityUtil.dip2px(context, isGameList ? 14 : 8);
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
                } else if (gameAdapter.getHeaderCount() == 1) {
                    if (parent.getChildAdapterPosition(view) == 0) {
                        outRect.top = DensityUtil.dip2px(context, 8);
                    } else {
                        outRect.top = DensityUtil.dip2px(context, 16);
                    }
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
                }
            }
        }
    }


    @Override
    public void showJsonResult(JSONObject json, boolean isFirstPage) {
        if (isFirstPage) {
            games = new ArrayList<>();
            if (gameAdapter != null) {
                gameAdapter.clear();
            }
        }
        // The same JSON yields the nav albums and the page of games; the page's hasmore flag is
        // read at the end.
        BaseModel baseListModel = JsonUtils.parseBaseModel(json.toString(), GameAlbum.class, Game.class);
        List<Game> gameList = baseListModel.list.data;
        games.addAll(gameList);
        if (isGameList) {
            // The very first call counts as a first page even when isFirstPage is false, so the
            // history entry is inserted whenever the adapter is being created.
            updateHistory(gameList, gameAdapter == null || isFirstPage);
        }
        if (gameAdapter == null) {
            // Albums must be known before the adapter is built, because the header is added only
            // at creation time and only when there is at least one album.
            if (baseListModel.nav != null && baseListModel.nav.data != null) {
                albums = baseListModel.nav.data;
            }
        }
        // Download state is seeded for every page. A finished download (state 1) wins over an
        // in-progress check.
        for (Game game : gameList) {
            GameDownload gameDownload = DbManager.getInstance().getDaoSession().getGameDownloadDao().load(game.id);
            if (gameDownload != null && gameDownload.downloadState == 1) {
                game.isDown = true;
                continue;
            }
            // Only games not already finished ask the download manager whether they are in
            // progress; the id is narrowed to int for that call.
            game.isDownloading = DownloadManager2.getInstance().isDownloading((int) game.id);
        }
        if (gameAdapter == null) {
            // The decoration and layout manager are attached once, together with the adapter;
            // adding the decoration on every page would stack the insets.
            recyclerView.addItemDecoration(new SpaceItemDecoration());
            gameAdapter = new GameAdapter(context, gameList);

            // Two columns on phones, three on tablets; the same count goes to the adapter's span
            // lookup.
            GridLayoutManager manager = new GridLayoutManager(context, DensityUtil.isPad() ? 3 : 2);
            recyclerView.setLayoutManager(manager);

            manager.setSpanSizeLookup(gameAdapter.getSpanSizeLookup(DensityUtil.isPad() ? 3 : 2));
            if (albums != null && albums.size() > 0) {
                gameAdapter.addHeader(new RecyclerArrayAdapter.ItemView() {
                    @Override
                    public View onCreateView(ViewGroup parent) {
                        View convertView = LayoutInflater.from(context).inflate(R.layout.view_game_head, parent, false);
                        return convertView;
                    }

                    @Override
                    public void onBindView(View view) {
                        // The album grid is set up again through setupHeader each time the header
                        // view binds.
                        setupHeader(view);
                    }
                });
            }
            setupAdapter(gameAdapter);
            recyclerView.setAdapter(gameAdapter);
            gameAdapter.setOnItemClickListener(new RecyclerArrayAdapter.OnItemClickListener() {
                @Override
                public void onItemClick(int position) {
                    // The position is checked against the game count before the item is fetched.
                    if (position < 0 || position >= gameAdapter.getCount()) {
                        return;
                    }
                    final Game game = gameAdapter.getItem(position);
                    openGame(game);
                }
            });
        } else {
            // Later pages append; after a first-page reload the adapter was cleared above, so this
            // refills it.
            gameAdapter.addAll(gameList);
        }

        // On every first page the albums are refreshed and an already bound header grid redraws;
        // if the adapter was created without a header, none is added now.
        if (isFirstPage) {
            if (baseListModel.nav != null && baseListModel.nav.data != null) {
                albums = baseListModel.nav.data;
                if (albumAdapter != null) {
                    albumAdapter.notifyDataSetChanged();
                }
            }
        }

        // When the server reports no further pages, load-more is stopped on the adapter.
        if (!baseListModel.list.hasmore) {
            gameAdapter.stopMore();
        }
    }


    ///////////////////////////下载相关---start
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onDownDel(DownloadEvents2.GameDownloadDelEvent event) {
        // Each download handler finds the first row with the event's id by linear scan and redraws
        // it at header count plus the data index, since recycler positions include the header:
        // with one header, data index 4 is position 5.
        if (gameAdapter == null) {
            return;
        }
        Log.i("download ", "onDownDel : " + event.getDownload().id);
        for (int i = 0; i < gameAdapter.getCount(); i++) {
            Game game = gameAdapter.getItem(i);
            // A deleted download clears both flags, so the row returns to the plain download icon.
            if (game.id == event.getDownload().id) {
                game.isDownloading = false;
                game.isDown = false;
                gameAdapter.notifyItemChanged(gameAdapter.getHeaderCount() + i);
                break;
            }
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onDownError(DownloadEvents2.DownloadErrorEvent event) {
        // This log runs before the null check, so it also fires before any list exists.
        Log.i("download error ", event.getDownload().id + " rid " + gameAdapter);
        if (gameAdapter == null) {
            return;
        }
        for (int i = 0; i < gameAdapter.getCount(); i++) {
            Game game = gameAdapter.getItem(i);
            Log.i("download error ", game.id + "rid");
            // A failed download resets the row exactly as a deletion does.
            if (game.id == event.getDownload().id) {
                game.isDownloading = false;
                game.isDown = false;
                gameAdapter.notifyItemChanged(gameAdapter.getHeaderCount() + i);
                break;
            }
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onDownFin(DownloadEvents2.DownloadFinishEvent2 event) {
        Log.i("download ", "finish: ");
        if (gameAdapter == null) {
            return;
        }
        for (int i = 0; i < gameAdapter.getCount(); i++) {
            Game game = gameAdapter.getItem(i);
            // A finished download shows the downloaded icon and hides the percent.
            if (game.id == event.getDownload().id) {
                game.isDownloading = false;
                game.isDown = true;
                gameAdapter.notifyItemChanged(gameAdapter.getHeaderCount() + i);
                break;
            }
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onDownUpdate(DownloadEvents2.DownloadUpdateEvent event) {
        if (gameAdapter == null) {
            return;
        }
        for (int i = 0; i < gameAdapter.getCount(); i++) {
            Game game = gameAdapter.getItem(i);
            if (game.id == event.getDownload().id) {
                // Progress is always stored, but the row is redrawn only while the list is idle;
                // during a scroll the new percent appears when the row is next bound or a later
                // idle update arrives.
                game.isDownloading = true;
                game.progress = event.getDownload().getProgress();
                if (recyclerView.getRecyclerView().getScrollState() == RecyclerView.SCROLL_STATE_IDLE) {
                    gameAdapter.notifyItemChanged(gameAdapter.getHeaderCount() + i);
                }
                break;
            }
        }
    }
    //////////////////////下载相关 ---end

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMsgBuyStudy(MessageEvents3.BuyStudyEvent event) {
        // A purchase event asks the inherited presenter, when one exists, to reload rootId.
        if (presenter != null) {
            presenter.loadPage(rootId, true);
        }
    }


    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onPlayGame(GameEvents.PlayGameEvent event) {
        // Rebuilds from a copy of games so the accumulated list keeps server order; the newest
        // played game is moved to the top and the whole adapter content is replaced.
        if (isGameList && gameAdapter != null) {
            List<Game> gameList = new ArrayList<>(games);
            updateHistory(gameList, true);
            gameAdapter.replaceAll(gameList);
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onUserLogout(UserEvents.LoginoutEvent event) {
        // Logout triggers the same reload as a purchase.
        if (presenter != null) {
            presenter.loadPage(rootId, true);
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onUserLogin(UserEvents.InfoChangedEvent event) {
        // User data is refreshed before the reload is requested.
        UserUtils.refresh();
        if (presenter != null) {
            presenter.loadPage(rootId, true);
        }
    }

    @Override
    protected boolean isDelayLoadEnabled() {
        // Delayed loading is off when MainActivity.startPage is 2, the same case in which
        // onActivityCreated sends the page-view event immediately.
        return MainActivity.startPage != 2;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        if (hasTopPadding) {
            setPadding2(0, getResources().getDimensionPixelSize(R.dimen.frg_margin_top), 0, 0);
        }
        if (MainActivity.startPage == 2) {
            MobclickAgent.onEvent(context, "pv_game");
        }
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // The page-view event also fires whenever the fragment becomes visible, but only once a
        // context is attached.
        if (isVisibleToUser && this.context != null) {
            MobclickAgent.onEvent(context, "pv_game");
        }
    }

}
