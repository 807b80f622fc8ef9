/*
 * Lists an album's videos in a two-column grid, loaded page by page through VideoListPresenter and
 * kept in step with download events. onCreate starts the first load, and each page arrives in
 * showVideos, which records every video's download state. The first page builds the adapter; later
 * pages are appended to it. The adapter's "more" callback asks the presenter for the next page.
 * EventBus progress and finish events update the matching item in place. Tapping an item hands
 * every loaded video and the tapped index to MediaManager for playback. The activity registers
 * with EventBus in onCreate and unregisters in onDestroy.
 */
package com.melnodex.child.games.babysong.ui.main.video.album;

import android.content.Context;
import android.graphics.Rect;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.melnodex.child.games.babysong.R;
import com.melnodex.child.games.babysong.model.Video;
import com.melnodex.child.games.babysong.model.VideoAlbum;
import com.melnodex.child.games.babysong.ui.base.ToolbarActivity;
import com.melnodex.child.games.babysong.utils.DensityUtil;
import com.melnodex.child.story.data.CommonBean;
import com.melnodex.child.story.data.PagedList;
import com.melnodex.child.story.data.mgr.DataManager;
import com.melnodex.child.story.media.mgr.MediaManager;
import com.melnodex.child.story.messagemgr.events.DownloadEvents;
import com.melnodex.child.story.thirdparty.umeng.UmengShareHelper;
import com.melnodex.child.story.ui.view.easyrecyclerview.EasyRecyclerView;
import com.melnodex.child.story.ui.view.easyrecyclerview.adapter.BaseViewHolder;
import com.melnodex.child.story.ui.view.easyrecyclerview.adapter.RecyclerArrayAdapter;

import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class VideoListActivity extends ToolbarActivity implements VideoListContract.View2,
        RecyclerArrayAdapter.OnMoreListener,
        RecyclerArrayAdapter.OnErrorListener {

    private VideoListContract.Presenter presenter;
    private VideoAdapter adapter;
    private EasyRecyclerView recyclerView;
    private VideoAlbum album;
    private String tabAlbums;
    /**
     * Whether the latest loaded page reported more pages; the item click listener reads it when
     * building the playlist.
     */
    private boolean hasMore;


    @Override
    public void showVideos(List<Video> videos, final boolean hasmore) {
        hasMore = hasmore;

        // Download state comes from DataManager before the items are shown. An in-progress
        // download starts at 1, so the item shows "1%" instead of the download icon.
        if (videos != null && videos.size() > 0) {
            for (Video video : videos) {
                video.isDown = DataManager.getInstance().isDownloaded(video.id);
                video.isDownloading = DataManager.getInstance().isDownloading(video.id);
                if(video.isDownloading){
                    video.progress = 1;
                }
            }
        }

        if (adapter == null) {
            adapter = new VideoAdapter(this.activity, videos);
            // The layout manager and the span lookup below both use 2 columns.
            GridLayoutManager gridLayoutManager = new GridLayoutManager(this.activity, 2);
            recyclerView.setLayoutManager(gridLayoutManager);

            recyclerView.addItemDecoration(new SpaceItemDecoration());
            gridLayoutManager.setSpanSizeLookup(adapter.getSpanSizeLookup(2));
            adapter.setMoreListener(this);
            adapter.setErrorListener(this);
            recyclerView.setAdapter(adapter);
            adapter.setOnItemClickListener(new RecyclerArrayAdapter.OnItemClickListener() {
                @Override
                public void onItemClick(int position) {
                    // The playlist is rebuilt from every loaded video on each tap, so videos
                    // loaded after this listener was set are included.
                    CommonBean bookAlbum = album.toCommonBean();
                    if (TextUtils.isEmpty(bookAlbum.from)) {
                        bookAlbum.from = "list_video";
                    }

                    PagedList<CommonBean> commonPagedList = new PagedList<>();
                    for (int i = 0; i < adapter.getAllData().size(); i++) {
                        commonPagedList.add(adapter.getAllData().get(i).toCommonBean());
                    }
                    // The index is found by searching for the tapped video's id, so it is the
                    // first item with that id. With ids [4,7,4], tapping position 2 gives pos 0.
                    int pos = -1;
                    int id = adapter.getAllData().get(position).id;
                    for (int i = 0; i < adapter.getAllData().size(); i++) {
                        if (id == adapter.getAllData().get(i).id) {
                            pos = i;
                            break;
                        }
                    }
                    // This listener is set only once, so it reads hasMore, which holds the value
                    // from the latest page delivered.
                    commonPagedList.setHasMore(VideoListActivity.this.hasMore);
                    // The album's vv key travels with the playback request.
                    bookAlbum.umengVv=album.vv;
                    MediaManager.getInstance().play(activity, bookAlbum, commonPagedList, pos, tabAlbums);
                }
            });
        } else {
            adapter.addAll(videos);
        }
        // With no more pages, the adapter is told to stop offering further loads.
        if (!hasmore) {
            adapter.stopMore();
        }
    }

    @Override
    public void onLoadError(int page) {
        if (page == 0) {
            showErrorView();
        } else {
            adapter.pauseMore();
        }
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.recyclerview);
        album = (VideoAlbum) getIntent().getSerializableExtra("videoAlbum");
        tabAlbums = getIntent().getStringExtra("tabAlbums");
        // Without an album there is nothing to load, so the screen closes before the list,
        // presenter and EventBus registration are set up.
        if (album == null) {
            finish();
            return;
        }
        setTitleTextWithBack(album.name, true);
        recyclerView = findViewById(R.id.rv_list);
        // The presenter keeps its own page counter, so each loadPage(album.id) call fetches the
        // next page rather than a fixed one.
        presenter = new VideoListPresenter(this);
        presenter.loadPage(album.id);
        // Registering lets the @Subscribe methods below receive download events on the main thread
        // until onDestroy.
        EventBus.getDefault().register(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onDownFin(DownloadEvents.DownloadFinishEvent event) {
        Log.i("download ", "finish: ");
        if (adapter == null) return;
        for (int i = 0; i < adapter.getCount(); i++) {
            Video video = adapter.getItem(i);
            if (video.id == event.getBean().rid) {
                video.isDownloading = false;
                video.isDown = true;
                adapter.notifyItemChanged(i + adapter.getHeaderCount());
                break;
            }
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onDownUpdate(DownloadEvents.DownloadProgressEvent event) {
        // Events that arrive before the first page has created the adapter are dropped.
        if (adapter == null) return;
        for (int i = 0; i < adapter.getCount(); i++) {
            Video video = adapter.getItem(i);
            if (video.id == event.getBean().rid) {
                video.isDownloading = true;
                // Progress is stored even when the redraw below is skipped, so the next bind shows
                // the latest value.
                video.progress=event.getBean().getProgress();
                // avoid redrawing items while the list is scrolling
                if (recyclerView.getRecyclerView().getScrollState() == RecyclerView.SCROLL_STATE_IDLE) {
                    adapter.notifyItemChanged(i + adapter.getHeaderCount());
                }
                break;
            }
        }


    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onDownDel(DownloadEvents.DownDelEvent event) {
    }

    @Override
    protected void onRetry() {
        // The presenter's page advances only on success, so retrying requests the same page that
        // failed.
        setupLoading();
        presenter.loadPage(album.id);
    }

    @Override
    public void onMoreClick() {

    }

    @Override
    public void onErrorClick() {
        // Resumes the load-more that onLoadError paused for a later page.
        adapter.resumeMore();
    }

    @Override
    public void onMoreShow() {
        // Each time the adapter asks for more, the presenter fetches the next page of the same
        // album.
        presenter.loadPage(album.id);
    }

    @Override
    public void onErrorShow() {

    }

    /**
     * Inflates item_video for each row; all binding is done in VideoViewHolder.
     */
    private class VideoAdapter extends RecyclerArrayAdapter<Video> {

        public VideoAdapter(Context context, List<Video> objects) {
            super(context, objects);
        }

        @Override
        public BaseViewHolder onCreateItemViewHolder(ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(VideoListActivity.this.activity).inflate(R.layout.item_video, parent, false);
            return new VideoViewHolder(view);
        }
    }


    private class VideoViewHolder extends BaseViewHolder<Video> {

        /**
         * These views are looked up once when the holder is built and reused on every bind.
         */
        ImageView cover = findView(R.id.iv_video);
        TextView nameView = findView(R.id.tv_video_name);
        ImageView downloadIcon = findView(R.id.iv_download);
        TextView progressText = findView(R.id.tv_progress);
        ImageView shareIcon = findView(R.id.iv_share);
        FrameLayout downloadLayout = findView(R.id.fl_download);


        public VideoViewHolder(View itemView) {
            super(itemView);
        }


        @Override
        public void setData(final Video data) {
            super.setData(data);

            // The share click reads the item at the holder's data position at click time, not the
            // object bound here.
            shareIcon.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Video video = adapter.getItem(getDataPosition());
                    UmengShareHelper.shareByType(activity, video.toCommonBean(), album.toCommonBean(), 2);
                }
            });
            Glide.with(activity)
                    .load(data.pic)
                    .apply(new RequestOptions().placeholder(R.drawable.default_story))
                    .into(cover);
            // Items are numbered from 1 by data position, so the third video shows "3." before its
            // name.
            nameView.setText(getDataPosition()+1+"."+data.name);

            // If bit 0 of banlist is set on either the album or the video, the download control is
            // hidden and the share icon's right margin drops from 26dp to 0. Both branches set the
            // margin because holders are reused across rows.
            if ((album.banlist & 1) == 1 || (data.banlist & 1) == 1) {
                downloadLayout.setVisibility(View.GONE);
                ConstraintLayout.LayoutParams layoutParams = (ConstraintLayout.LayoutParams)shareIcon.getLayoutParams();
                if (layoutParams != null) {
                    layoutParams.rightMargin = 0;
                }
            }else{
                downloadLayout.setVisibility(View.VISIBLE);
                ConstraintLayout.LayoutParams layoutParams = (ConstraintLayout.LayoutParams)shareIcon.getLayoutParams();
                if (layoutParams != null) {
                    layoutParams.rightMargin = DensityUtil.dip2px(getContext(), 26);
                }
            }

            // Three states: downloaded shows a fixed icon and clears the click, downloading shows
            // a percentage, and otherwise the icon starts a download.
            if (data.isDown) {
                downloadIcon.setVisibility(View.VISIBLE);
                progressText.setVisibility(View.GONE);
                downloadIcon.setImageResource(R.drawable.icon_downloaded_dvideo);
                downloadIcon.setOnClickListener(null);
            } else if (data.isDownloading) {
                downloadIcon.setVisibility(View.GONE);
                progressText.setVisibility(View.VISIBLE);
                progressText.setText(data.progress + "%");
            } else {
                downloadIcon.setVisibility(View.VISIBLE);
                progressText.setVisibility(View.GONE);
                downloadIcon.setImageResource(R.drawable.icon_download);
                // The position is captured at bind time and used by the click listener.
                final int position = getDataPosition();
                downloadIcon.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // After the download starts, the item is marked downloading at 1% locally
                        // and the whole list is redrawn, before any progress event arrives.
                        DataManager.getInstance().download(activity, adapter.getItem(position).toCommonBean(), album.toCommonBean());
                        adapter.getItem(position).progress = 1;
                        adapter.getItem(position).isDownloading = true;
                        adapter.notifyDataSetChanged();
                        UmengShareHelper.logEventWithValue("download_game", "视频");
                    }
                });
            }
        }
    }

    /**
     * Items at even adapter positions get 10dp on the outer left and 4dp inside; odd positions
     * mirror that, leaving an 8dp gap between columns. Every item gets 16dp on top.
     */
    public class SpaceItemDecoration extends RecyclerView.ItemDecoration {
        @Override
        public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
            int position = parent.getChildAdapterPosition(view);
            if (position % 2 == 0) {
                outRect.left = DensityUtil.dip2px(activity, 10f);
                outRect.right = DensityUtil.dip2px(activity, 4f);
                outRect.top = DensityUtil.dip2px(activity, 16f);
            } else {
                outRect.left = DensityUtil.dip2px(activity, 4f);
                outRect.right = DensityUtil.dip2px(activity, 10f);
                outRect.top = DensityUtil.dip2px(activity, 16f);
            }
        }
    }
}
