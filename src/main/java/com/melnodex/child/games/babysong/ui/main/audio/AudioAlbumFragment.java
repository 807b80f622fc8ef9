/*
 * Shows the audio tab as a three-column list of albums that a presenter loads page by page, with
 * up to two headers above it: a grid of the first eight albums that opens an album list screen,
 * and a row of up to four history entries read from the local database. The first page loads from
 * onActivityCreated when MainActivity.startPage is 2, and otherwise the first time the tab becomes
 * visible. Later loads come from the adapter's load-more callback, and a grade change event
 * reloads with refresh set. showVideos builds the adapter, layout manager, decoration and headers
 * for a first or refreshed page, and only appends items after that. refreshHistoryHeader adds,
 * rebinds or removes the history header as history appears or empties, and SpaceItemDecoration
 * reads the header count to place the column gaps.
 */
package com.melnodex.child.games.babysong.ui.main.audio;

import android.content.Context;
import android.content.Intent;
import android.graphics.Rect;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.melnodex.child.games.babysong.R;
import com.melnodex.child.games.babysong.model.VideoAlbum;
import com.melnodex.child.games.babysong.ui.base.BaseViewFragment;
import com.melnodex.child.games.babysong.ui.main.MainActivity;
import com.melnodex.child.games.babysong.ui.main.video.VideoListContract;
import com.melnodex.child.games.babysong.ui.main.video.VideoListPresenter;
import com.melnodex.child.games.babysong.ui.main.video.album.AlbumListActivity;
import com.melnodex.child.games.babysong.utils.DensityUtil;
import com.melnodex.child.story.base.db.DbManager;
import com.melnodex.child.story.data.CommonBean;
import com.melnodex.child.story.data.DownloadTaskManager;
import com.melnodex.child.story.data.PagedList;
import com.melnodex.child.story.messagemgr.events.GradeEvents;
import com.melnodex.child.story.ui.frg.AudioHomeToVideoFrgN;
import com.melnodex.child.story.ui.util.FragmentNavigator;
import com.melnodex.child.story.ui.view.easyrecyclerview.EasyRecyclerView;
import com.melnodex.child.story.ui.view.easyrecyclerview.adapter.BaseViewHolder;
import com.melnodex.child.story.ui.view.easyrecyclerview.adapter.RecyclerArrayAdapter;
import com.melnodex.child.story.util.DensityUtils;

import entities.HisData;
import format.PlayCountFormatter;

import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class AudioAlbumFragment extends BaseViewFragment implements VideoListContract.View2, RecyclerArrayAdapter.OnMoreListener, RecyclerArrayAdapter.OnErrorListener {

    private EasyRecyclerView gameList;
    private ImageView headImage;
    private TextView titleView;
    /**
     * Set after the first visibility-triggered load so that later visibility changes do not
     * reload; it also lets a grade change reload the list.
     */
    private boolean loaded;
    private VideoListContract.Presenter presenter;
    private AlbumListAdapter adapter;
    /**
     * Full album list from the latest first or refreshed page; the header grid shows at most its
     * first eight and resolves clicks against it, while paged items live only in the adapter.
     */
    private List<VideoAlbum> albums;
    /**
     * Kept so a refresh can remove the old decoration before adding a new one; RecyclerView sums
     * the offsets of every attached decoration, so leaving the old one would double the gaps.
     */
    private SpaceItemDecoration spaceItemDecoration;
    /**
     * Non-null exactly while the history header is attached to the current adapter;
     * refreshHistoryHeader uses it to choose between adding, rebinding and removing.
     */
    private RecyclerArrayAdapter.ItemView headerProvider;
    /**
     * Written by refreshHistoryHeader and read again by fillHistoryItems when the header binds, so
     * it must be loaded before the adapter rebinds.
     */
    private PagedList<DownloadTaskManager> datas;

    /**
     * Runs on each bind of the grid header and sets a fresh adapter, so the cells reflect whatever
     * the albums field holds at that moment.
     */
    private void initGameGrid(View rootView) {
        final GridView gridView = (GridView) rootView;
        GameHeadAdapter gameHeadAdapter = new GameHeadAdapter();
        gridView.setAdapter(gameHeadAdapter);
        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intent = new Intent(context, AlbumListActivity.class);
                // The position maps straight into albums because the grid shows the first eight
                // albums in order.
                intent.putExtra("videoAlbum", albums.get(position));
                intent.putExtra("isAudio", true);
                startActivity(intent);
            }
        });
    }

    @Override
    public View createContentView(LayoutInflater inflater, ViewGroup container, @Nullable Bundle savedInstanceState) {
        return LayoutInflater.from(getContext()).inflate(R.layout.fragment_game_list, container, false);
    }

    @Override
    public void onErrorClick() {
        // Tapping the load-more error footer resumes the load-more that showLoadError paused.
        adapter.resumeMore();
    }

    @Override
    public void onErrorShow() {

    }

    private void refreshHistoryHeader() {

        // Before showVideos has built the adapter this does nothing; showVideos calls it again
        // right after building one, and every call re-reads all history from the database.
        if (adapter == null)
            return;
        datas = HisData.toTaskList(DbManager.getInstance().getHistoryDao().queryAll(), null);

        if (datas != null && datas.size() > 0) {
            // The first non-empty read adds the header, and later reads only notify the adapter,
            // whose rebind runs fillHistoryItems on the new datas.
            if (headerProvider == null) {
                // The field is assigned in the same expression, so the next call sees the header
                // and only rebinds.
                adapter.addHeader(headerProvider = new RecyclerArrayAdapter.ItemView() {
                    @Override
                    public View onCreateView(ViewGroup parent) {
                        return LayoutInflater.from(context).inflate(R.layout.view_audio_history_container, parent, false);
                    }

                    @Override
                    public void onBindView(View headerView) {
                        fillHistoryItems(headerView);
                    }
                });
            } else
                adapter.notifyDataSetChanged();
        } else {
            // Empty or null history drops the header so no blank row remains, and clearing the
            // field lets a later non-empty read add it again.
            if (headerProvider != null) {
                adapter.removeHeader(headerProvider);
                headerProvider = null;
            }
        }
    }


    private void fillHistoryItems(View headerView) {
        LinearLayout layout = (LinearLayout) headerView;
        // The row is rebuilt from scratch on every bind, so removing old children first keeps
        // rebinds from stacking duplicate items.
        layout.removeAllViews();
        int size = datas.size();
        // At most four entries are shown, in the order toTaskList returns them.
        for (int i = 0; i < size && i < 4; i++) {
            final DownloadTaskManager dTM = datas.get(i);
            View item = LayoutInflater.from(context).inflate(R.layout.item_audio_history, null);

            WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
            // Splits the display width, less two 16dp sides and three 14dp gaps, into four equal
            // items; if dip2px(16) gives 48 and dip2px(14) gives 42 on a 1080-pixel display, that
            // is (1080 - 96 - 126) / 4 = 858 / 4 = 214 pixels with integer division.
            int width =(wm.getDefaultDisplay().getWidth() - DensityUtils.dip2px(16)* 2 - DensityUtils.dip2px(14)*3) / 4;

            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(width, ViewGroup.LayoutParams.WRAP_CONTENT);
            // Only the items after the first get the 14dp left margin, which matches the three
            // gaps subtracted above so the four items fill the row.
            if (i != 0) {
                params.setMargins(DensityUtils.dip2px(14), 0, 0, 0);
            }
            layout.addView(item, params);

            ImageView image = item.findViewById(R.id.iv_history);
            Glide.with(context).load(dTM.getBean().imgUrl).apply(new RequestOptions().placeholder(R.drawable.default_story2).centerCrop()).into(image);

            TextView text = item.findViewById(R.id.tv_history_name);
            text.setText(dTM.name);
            item.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Opens the player fragment for this history entry, passing the entry's stored
                    // position along with its bean.
                    Fragment frg = AudioHomeToVideoFrgN.newInstanceAt(dTM.getBean(), dTM.getPosition());
                    frg.setArguments(dTM.getBean().toBundle());
                    FragmentNavigator.showFragment(R.id.app_frg_layout, frg);
                }
            });
        }

    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        titleView = (TextView) getView().findViewById(R.id.tv_title);
        headImage = (ImageView) getView().findViewById(R.id.iv_head);
        gameList = (EasyRecyclerView) getView().findViewById(R.id.rv_game_list);

        headImage.setImageResource(R.drawable.bg_audio_head);
        // The presenter exists only from here on, so a setUserVisibleHint call that arrives
        // earlier is ignored and leaves loaded false for a later visible call.
        presenter = new VideoListPresenter(this);
        // When MainActivity.startPage is 2 the first page is requested here, and
        // setUserVisibleHint then skips its own request so the page is not fetched twice.
        if (MainActivity.startPage == 2) {
            presenter.loadPage(46, false);
        }
        // EventBus throws when the same subscriber is registered twice; the empty catch ignores
        // that and any other failure so setup still finishes.
        try {
            EventBus.getDefault().register(this);
        } catch (Exception e) {
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Pairs with the registration in onActivityCreated so the event bus drops its reference to
        // this fragment.
        EventBus.getDefault().unregister(this);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMsg_GradeChanged(GradeEvents.GradeChangedEvent event) {//年级改变的时候
        //刷新当前页面
        if (loaded || MainActivity.startPage == 2) {
            // Refresh true makes showVideos discard the current adapter, headers and decoration
            // and rebuild them from the returned page.
            presenter.loadPage(46, true);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Re-reading history on every resume makes history changes made while the fragment was
        // paused appear on return.
        refreshHistoryHeader();
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        if (isVisibleToUser && !loaded && presenter != null) {
            if (MainActivity.startPage == 2) {
                // Returns without setting loaded, because onActivityCreated already requested the
                // page in this case.
                return;
            }
            presenter.loadPage(46, false);
            loaded = true;
            // This has no effect while adapter is still null; showVideos calls it again once the
            // page arrives and builds the adapter.
            refreshHistoryHeader();
        }
    }

    public static AudioAlbumFragment newInstance() {
        return new AudioAlbumFragment();
    }

    /**
     * Feeds the header grid from the albums field, capped at eight cells.
     */
    private class GameHeadAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            if (albums == null) {
                return 0;
            } else if (albums.size() > 8) {
                return 8;
            } else {
                return albums.size();
            }
        }

        @Override
        public Object getItem(int position) {
            // The click listener reads albums by position directly instead of going through
            // getItem.
            return null;
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // A new cell is inflated on every call rather than reusing convertView; the grid never
            // holds more than eight cells.
            convertView = LayoutInflater.from(context).inflate(R.layout.item_game_head, parent, false);
            ImageView imageView = convertView.findViewById(R.id.iv_classify);
            TextView textView = convertView.findViewById(R.id.tv_classify);
            textView.setText(albums.get(position).name);
            Glide.with(context).load(albums.get(position).pic).apply(new RequestOptions().placeholder(R.drawable.default_album)).into(imageView);

            return convertView;
        }
    }

    @Override
    public void showLoadError(int forceUpdate) {
        // A forceUpdate of 0 replaces the screen with the error view that onRetry clears; any
        // other value keeps the shown items and pauses load-more, which onErrorClick resumes.
        if (forceUpdate == 0) {
            showErrorView();
        } else {
            adapter.pauseMore();
        }
    }

    @Override
    protected void onRetry() {
        hideErrorView();
        // Retries with refresh false, so a successful answer builds the adapter if none exists yet
        // and otherwise appends.
        presenter.loadPage(46, false);
    }

    @Override
    public void onMoreClick() {

    }

    @Override
    public void onMoreShow() {
        // Fires when the load-more footer appears; it asks the presenter to load with refresh
        // false, and showVideos appends whatever arrives to the existing adapter.
        presenter.loadPage(46, false);
    }

    @Override
    public void showVideos(List<VideoAlbum> albums, List<VideoAlbum> videoAlbums, boolean refresh, boolean hasMore) {
        if (refresh) {
            // Nulling both fields forces the branch below to build a new adapter and makes
            // refreshHistoryHeader add a fresh history header instead of notifying the discarded
            // adapter.
            adapter = null;
            headerProvider = null;
            hideErrorView();
            if (spaceItemDecoration != null) {
                gameList.removeItemDecoration(spaceItemDecoration);
            }
        }

        if (adapter == null) {
            // albums is replaced only when the adapter is rebuilt, so the header grid keeps the
            // first page's list while later pages only append videoAlbums.
            this.albums = albums;
            adapter = new AlbumListAdapter(context, videoAlbums);
            // Three columns; the span lookup taken from the adapter decides how many of them each
            // position spans.
            GridLayoutManager layoutManager = new GridLayoutManager(context, 3);
            gameList.setLayoutManager(layoutManager);
            spaceItemDecoration = new SpaceItemDecoration();
            gameList.addItemDecoration(spaceItemDecoration);
            layoutManager.setSpanSizeLookup(adapter.getSpanSizeLookup(3));
            // The grid header is added ahead of the history header, the order
            // SpaceItemDecoration's position checks expect when both are present.
            if (this.albums != null && this.albums.size() > 0) {
                adapter.addHeader(new RecyclerArrayAdapter.ItemView() {
                    @Override
                    public View onCreateView(ViewGroup parent) {
                        return LayoutInflater.from(context).inflate(R.layout.view_game_head, parent, false);
                    }

                    @Override
                    public void onBindView(View headerView) {
                        initGameGrid(headerView);
                    }
                });
            }
            refreshHistoryHeader();
            adapter.setMoreListener(this);
            adapter.setErrorListener(this);
            gameList.setAdapter(adapter);
            adapter.setOnItemClickListener(new RecyclerArrayAdapter.OnItemClickListener() {
                @Override
                public void onItemClick(int index) {
                    // Builds a CommonBean from the tapped album and opens the player fragment in
                    // the app's fragment container.
                    VideoAlbum videoAlbum = adapter.getItem(index);
                    CommonBean bean = videoAlbum.toCommonBean();
                    Fragment fragment = AudioHomeToVideoFrgN.newInstance(bean);
                    fragment.setArguments(bean.toBundle());
                    FragmentNavigator.showFragment(R.id.app_frg_layout, fragment);
                }
            });
        } else {
            adapter.addAll(videoAlbums);
        }

        // hasMore false stops load-more on the adapter, whether this page built the adapter or was
        // appended.
        if (!hasMore) {
            adapter.stopMore();
        }
    }

    private class AlbumViewHolder extends BaseViewHolder<VideoAlbum> {


        ImageView albumCover;
        TextView albumName;
        TextView playCount;

        public AlbumViewHolder(View itemView) {
            super(itemView);
            albumCover = (ImageView) findView(R.id.iv_audio_album);
            albumName = (TextView) findView(R.id.tv_album_name);
            playCount = (TextView) findView(R.id.tv_playcnt);
        }

        @Override
        public void setData(VideoAlbum video) {
            super.setData(video);
            Glide.with(context).load(video.pic).apply(new RequestOptions().placeholder(R.drawable.default_story2)).into(albumCover);
            albumName.setText(video.name);
            // The play count goes through PlayCountFormatter rather than showing the raw number.
            playCount.setText(PlayCountFormatter.format(video.playcnt));

        }

    }

    private class AlbumListAdapter extends RecyclerArrayAdapter<VideoAlbum> {

        public AlbumListAdapter(Context context, List<VideoAlbum> objects) {
            super(context, objects);
        }

        @Override
        public BaseViewHolder onCreateItemViewHolder(ViewGroup parent, int viewType) {
            // Each album cell is inflated from item_audio_album and wrapped in an AlbumViewHolder,
            // which binds cover, name and play count.
            View V = LayoutInflater.from(context).inflate(R.layout.item_audio_album, parent, false);
            AlbumViewHolder viewHolder = new AlbumViewHolder(V);

            return viewHolder;
        }
    }


    // Spacing depends on how many headers (game grid, history) precede the album items
    public class SpaceItemDecoration extends RecyclerView.ItemDecoration {

        @Override
        public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
            // Column offsets make every gap between neighbours 14dp with 16dp at both screen
            // edges: left column 16 and 4, middle 10 and 10, right 4 and 16, so 4 + 10 and 10 + 4
            // both give 14.
            if (adapter.getHeaderCount() == 0) {

                // With no header, position % 3 gives the column directly; for example position 4
                // leaves remainder 1 and lands in the middle column.
                if (parent.getChildAdapterPosition(view) % 3 == 0) {
                    outRect.left = DensityUtil.dip2px(getActivity(), 16);
                    outRect.right = DensityUtil.dip2px(getActivity(), 4);
                } else if (parent.getChildAdapterPosition(view) % 3 == 1) {
                    outRect.left = DensityUtil.dip2px(getActivity(), 10);
                    outRect.right = DensityUtil.dip2px(getActivity(), 10);
                } else {
                    outRect.left = DensityUtil.dip2px(getActivity(), 4);
                    outRect.right = DensityUtil.dip2px(getActivity(), 16);
                }

            } else if (adapter.getHeaderCount() == 1) {
                // The single header at position 0 gets only 6dp sides, and items start at 1, so
                // remainder 1 is the left column, 2 the middle and 0 the right; position 6 has
                // remainder 0 and ends the second row on the right.
                if (parent.getChildAdapterPosition(view) == 0) {
                    outRect.left = DensityUtil.dip2px(getActivity(), 6);
                    outRect.right = DensityUtil.dip2px(getActivity(), 6);
                } else if (parent.getChildAdapterPosition(view) % 3 == 1) {
                    outRect.left = DensityUtil.dip2px(getActivity(), 16);
                    outRect.right = DensityUtil.dip2px(getActivity(), 4);
                    outRect.top = DensityUtil.dip2px(getActivity(), 16);
                } else if (parent.getChildAdapterPosition(view) % 3 == 2) {
                    outRect.left = DensityUtil.dip2px(getActivity(), 10);
                    outRect.right = DensityUtil.dip2px(getActivity(), 10);
                    outRect.top = DensityUtil.dip2px(getActivity(), 16);
                } else {
                    outRect.left = DensityUtil.dip2px(getActivity(), 4);
                    outRect.right = DensityUtil.dip2px(getActivity(), 16);
                    outRect.top = DensityUtil.dip2px(getActivity(), 16);
                }
            } else if (adapter.getHeaderCount() == 2) {
                // Two headers take positions 0 and 1, so items start at 2 and remainder 2 is left,
                // 0 middle and 1 right; position 7 has remainder 1 and lands in the right column.
                if (parent.getChildAdapterPosition(view) == 0) {
                    outRect.left = DensityUtil.dip2px(getActivity(), 6);
                    outRect.right = DensityUtil.dip2px(getActivity(), 6);
                } else if (parent.getChildAdapterPosition(view) == 1) {
                    outRect.left = DensityUtil.dip2px(getActivity(), 16);
                    outRect.right = DensityUtil.dip2px(getActivity(), 16);
                } else if (parent.getChildAdapterPosition(view) % 3 == 2) {
                    outRect.left = DensityUtil.dip2px(getActivity(), 16);
                    outRect.right = DensityUtil.dip2px(getActivity(), 4);
                    outRect.top = DensityUtil.dip2px(getActivity(), 16);
                } else if (parent.getChildAdapterPosition(view) % 3 == 0) {
                    outRect.left = DensityUtil.dip2px(getActivity(), 10);
                    outRect.right = DensityUtil.dip2px(getActivity(), 10);
                    outRect.top = DensityUtil.dip2px(getActivity(), 16);

                } else {
                    outRect.left = DensityUtil.dip2px(getActivity(), 4);
                    outRect.right = DensityUtil.dip2px(getActivity(), 16);
                    outRect.top = DensityUtil.dip2px(getActivity(), 16);
                }

                // Gives the history header at position 1 the same 16dp top as every item, so only
                // position 0 keeps no top offset.
                if (parent.getChildAdapterPosition(view) == 1) {
                    outRect.top = DensityUtil.dip2px(getActivity(), 16);
                } else if (parent.getChildAdapterPosition(view) > 1) {
                    outRect.top = DensityUtil.dip2px(getActivity(), 16);

                }
            }
        }
    }

}
