/*
 * Shows one album's videos in a grid of two columns, or three on a pad, and starts playback when
 * an item is tapped. Each JSON page goes through showJsonResult. The first page or a refresh
 * builds the adapter and puts this root's latest played video at the top, and later pages are
 * appended. The videos field keeps the server order without that history item, and the tap handler
 * uses it both as the playlist and to find the start index. History, login and VIP payment events
 * arrive on the main thread: history changes are only flagged and applied in onResume, while login
 * and payment events reload the data when a user is logged in.
 */
package com.melnodex.child.games.babysong.ui.main.video;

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
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import callback.Callback2;
import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.melnodex.child.games.babysong.R;
import com.melnodex.child.games.babysong.model.BaseModel;
import com.melnodex.child.games.babysong.model.Video;
import com.melnodex.child.games.babysong.model.VideoAlbum;
import com.melnodex.child.games.babysong.ui.base.LoadableFragment;
import com.melnodex.child.games.babysong.ui.view.VerifyPopup;
import com.melnodex.child.games.babysong.ui.view.VerifyView;
import com.melnodex.child.games.babysong.utils.DensityUtil;
import com.melnodex.child.games.babysong.utils.JsonUtils;
import com.melnodex.child.story.base.db.DbManager;
import com.melnodex.child.story.data.CommonBean;
import com.melnodex.child.story.data.PagedList;
import com.melnodex.child.story.data.mgr.PlayListManager;
import com.melnodex.child.story.data.user.DuoUser;
import com.melnodex.child.story.data.user.UserManager;
import com.melnodex.child.story.media.data.PlayEntry;
import com.melnodex.child.story.media.mgr.MediaManager;
import com.melnodex.child.story.messagemgr.events.HistoryEvents;
import com.melnodex.child.story.messagemgr.events.MessageEvents3;
import com.melnodex.child.story.messagemgr.events.UserEvents;
import com.melnodex.child.story.ui.activity.ContainerActivity;
import com.melnodex.child.story.ui.activity.PlayActivity;
import com.melnodex.child.story.ui.view.easyrecyclerview.adapter.BaseViewHolder;
import com.melnodex.child.story.ui.view.easyrecyclerview.adapter.RecyclerArrayAdapter;
import com.melnodex.core.utils.StringUtils;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

import format.PlayCountFormatter;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONObject;

public class VideoListFragment extends LoadableFragment {
    /**
     * Album passed in the "videoAlbum" argument; when set, each loaded album inherits its parent
     * id, root id, source, name and picture.
     */
    public VideoAlbum videoAlbum;
    /**
     * Every video loaded so far, in server order and without the history entry that the adapter
     * shows; it becomes the playlist handed to playback and the list searched for the tapped id.
     */
    private List<Video> videos = new ArrayList<>();
    private VideoAdapter videoAdapter;
    /**
     * Most recent played video for this root, marked isHis, or null when none is found.
     */
    private Video historyVideo = null;
    /**
     * Set by history events and consumed in onResume, which rebuilds the adapter list with fresh
     * history.
     */
    private boolean historyChanged = false;
    /**
     * Album built from the latest JSON page; the header, the VIP dialog and the tap handler all
     * read it.
     */
    private VideoAlbum currentAlbum = null;
    /**
     * Returned by both isLoadPostponed and isDelayLoadEnabled.
     */
    public boolean loadEnabled = true;
    public boolean showPlayCount = false;
    public boolean uploadNameMode = false;
    /**
     * When true, an album header is added once, at the moment the adapter is created.
     */
    public boolean showHeader = false;
    /**
     * Read from the "tabAlbums" argument and handed on to playback.
     */
    private String tabAlbums;

    /**
     * Prepends the history video to the given list in place and returns that same list, after
     * removing a copy of it already present. Example: [A, B, C] with history B gives [B(history),
     * A, C]. History is loaded only when none is held yet.
     */
    private List<Video> mergeHistory(List<Video> videos) {
        if (historyVideo == null) {
            loadHistoryVideo();
        }
        removeHistoryDuplicate(videos);
        if (historyVideo != null) {
            videos.add(0, historyVideo);
        }
        return videos;
    }

    /**
     * Removes only the first entry whose id matches the history video, and copies that entry's vip
     * flag and url onto the history video so the top item carries the fresh values.
     */
    private List<Video> removeHistoryDuplicate(List<Video> videos) {
        if (historyVideo != null) {
            for (int i = 0; i < videos.size(); i++) {
                if (videos.get(i).id == historyVideo.id) {
                    historyVideo.vip = videos.get(i).vip;
                    historyVideo.url = videos.get(i).url;
                    videos.remove(i);
                    break;
                }
            }
        }
        return videos;
    }

    /**
     * 读取该列表最近一条播放记录
     */
    private void loadHistoryVideo() {
        // Cleared first so a failed lookup leaves no stale item. The first returned record's id
        // loads its play entry, and that entry's current bean becomes the history video; a missing
        // record, entry or bean leaves it null.
        historyVideo = null;
        List<CommonBean> histories = DbManager.getInstance().getHistoryDao().queryHistoryByRoot(rootId, 1);
        if (histories != null && histories.size() > 0) {
            PlayEntry playEntry = PlayListManager.Ins.load(histories.get(0).id);
            if (playEntry != null) {
                CommonBean bean = playEntry.getCurBean();
                if (bean != null) {
                    Video video = Video.fromCommonBean(bean);
                    video.isHis = true;
                    historyVideo = video;
                }
            }
        }
    }

    /**
     * 设置专辑详情信息，格式如：
     * ·2019·内地·动画片
     */
    private void setAlbumInfo(TextView tv) {
        // Each part is led by a middle dot, except an area with no year before it. The year is the
        // first four characters and is skipped if it is shorter. Example: year "2019-06" and area
        // "内地" give "·2019·内地·动画片", area alone gives "内地·动画片", and neither gives "·动画片".
        StringBuilder info = new StringBuilder();
        if (!StringUtils.isEmpty(currentAlbum.tvYear) && currentAlbum.tvYear.length() >= 4) {
            info.append('·');
            info.append(currentAlbum.tvYear.substring(0, 4));
        }
        if (!StringUtils.isEmpty(currentAlbum.area)) {
            if (info.length() > 0) {
                info.append('·');
            }
            info.append(currentAlbum.area);
        }

        info.append('·');
        info.append("动画片");
        if (info.length() > 0) {
            tv.setText(info.toString());
        }
    }

    /**
     * Marks the fragment as not loaded. Its arguments are read later, in onActivityCreated and in
     * the tap handler, without a null check, so the caller sets them.
     */
    public static VideoListFragment newInstance() {
        VideoListFragment fragment = new VideoListFragment();
        fragment.loaded = false;
        return fragment;
    }

    /**
     * Shown when a VIP item is tapped without a login. A right answer closes the popup and starts
     * login; if the user is still not logged in when login reports back, the VIP purchase screen
     * opens for the current album.
     */
    private void showVipDialog() {
        VerifyPopup popup = new VerifyPopup(getContext());
        popup.setOnOptionClickListener(new VerifyView.OptionListener() {
            @Override
            public void onAnswer(boolean answerRight) {
                if (answerRight) {
                    popup.dismiss();
                    UserManager.getInstance().login(getActivity(), new Callback2<DuoUser>() {
                        @Override
                        public DuoUser onResult(DuoUser retObj, Object reqParam) {
                            if (!UserManager.getInstance().isLogin()) {
                                ContainerActivity.startBuyVip(getActivity(), "video_list", currentAlbum.id);
                            }
                            return null;
                        }
                    });
                }
            }
        });
        popup.show(getView());
    }

    /**
     * Handles one page of JSON. A refresh first empties both the adapter and the videos list.
     * videos receives the raw page before mergeHistory edits that same page list in place, so on a
     * first load or a refresh the adapter list carries the history item while videos keeps the
     * server entry.
     */
    @Override
    public void showJsonResult(JSONObject jsonObject, boolean isRefresh) {
        if (isRefresh) {
            if (videoAdapter != null) {
                videoAdapter.clear();
            }
            videos.clear();
        }
        final BaseModel<?, Video> value = (BaseModel<?, Video>) JsonUtils.parseBaseModel(jsonObject.toString(), Video.class);
        currentAlbum = value.toVideoAlbum();
        // Ownership comes from the parent album when one was passed in; otherwise both the root id
        // and the parent id are the fragment's rootId.
        if (currentAlbum != null) {
            currentAlbum.pathid = pathId;
            if (videoAlbum != null) {
                //沿用上级专辑的归属信息
                currentAlbum.parentId = videoAlbum.parentId;
                currentAlbum.rootid = videoAlbum.rootid;
                currentAlbum.from = videoAlbum.from;
                currentAlbum.pName = videoAlbum.name;
                currentAlbum.pImgUrl = videoAlbum.pic;
            } else {
                currentAlbum.rootid = currentAlbum.parentId = rootId;
            }
        }
        videos.addAll(value.list.data);
        // Later pages are appended without history, so the history item appears only once, at the
        // top.
        if (videoAdapter == null || isRefresh) {
            mergeHistory(value.list.data);
        }
        //更新UI
        if (videoAdapter == null) {
            videoAdapter = new VideoAdapter(getActivity(), value.list.data);
            // The grid is three spans on a pad and two otherwise, and the same count goes to the
            // adapter's span size lookup below.
            GridLayoutManager manager = new GridLayoutManager(context, DensityUtil.isPad() ? 3 : 2);
            recyclerView.setLayoutManager(manager);
            recyclerView.addItemDecoration(new SpaceItemDecoration());
            int column =2;
            if (DensityUtil.isPad())
                column = 3;
            manager.setSpanSizeLookup(videoAdapter.getSpanSizeLookup(column));
            recyclerView.setAdapter(videoAdapter);
            if (showHeader) {
                addHeaderView();
            }

            setupAdapter(videoAdapter);
            videoAdapter.setOnItemClickListener(new RecyclerArrayAdapter.OnItemClickListener() {
                @Override
                public void onItemClick(int position) {
                    // A VIP item tapped without a login opens the verification popup instead of
                    // playing.
                    if (videoAdapter.getAllData().get(position).vip == 1 && !UserManager.getInstance().isLogin()) {//是VIP
                        showVipDialog();
                        return;
                    }
                    CommonBean bean;
                    // With no loaded album id, a bean for the root is built instead, using rootId
                    // for its id, its parent id and its string id.
                    if (currentAlbum != null && currentAlbum.id != 0) {
                        bean = currentAlbum.toCommonBean();
                    } else {
                        bean = new CommonBean(rootId, 15, "儿歌", "");
                        bean.id = rootId;
                        bean.parentId = "" + rootId;
                        bean.strId = rootId + "";
                        bean.pathId = pathId;
                    }
                    // For this root only, the log tag tells whether the tapped item is the history
                    // entry.
                    if (rootId == 10000048) {
                        Video data = videoAdapter.getItem(position);
                        if (data.isHis) {
                            bean.logTag = "erge_history";
                        } else {
                            bean.logTag = "erge";
                        }
                    }

                    // The playlist is built from videos rather than the adapter data, so it has no
                    // history duplicate, and the start index is found by the tapped id. Example:
                    // with adapter [B(history), A, C] and videos [A, B, C], tapping B finds index
                    // 1 and plays from B.
                    PagedList<CommonBean> beans = new PagedList<>();
                    for (int i = 0; i < videos.size(); i++) {
                        beans.add(videos.get(i).toCommonBean());
                    }
                    int id = videoAdapter.getAllData().get(position).id;
                    int index = -1;
                    for (int i = 0; i < videos.size(); i++) {
                        if (id == videos.get(i).id) {
                            index = i;
                            break;
                        }
                    }
                    // refreshEnabled holds the last page's hasmore flag, which is set at the end
                    // of showJsonResult.
                    beans.setHasMore(refreshEnabled);

                    String umengVv = getArguments().getString("umeng_vv");


                    // When the tapped id is not among the loaded videos, as with a history item
                    // from a page not yet loaded, the album opens in PlayActivity; an album with
                    // no id is first rebuilt from the root bean.
                    if (index == -1) {
                        //点击项不在已加载的列表中时，按专辑打开播放页
                        if (currentAlbum == null || currentAlbum.id == 0) {
                            currentAlbum = VideoAlbum.fromCommonBean(bean);
                        }
                        currentAlbum.vv = umengVv;
                        currentAlbum.isUploadName = uploadNameMode;
                        PlayActivity.startVideoAlbum(context, currentAlbum);
                    } else {
                        bean.umengVv = umengVv;
                        bean.isUploadName = uploadNameMode;
                        MediaManager.getInstance().playCommonBean(getActivity(), bean, beans, index, tabAlbums);
                    }

                    // Click analytics: with uploadNameMode on and a parent album present, the
                    // parent album's name is sent as the event label.
                    String umengId = getArguments().getString("list_click_umeng_id");
                    if (!TextUtils.isEmpty(umengId)) {
                        if (uploadNameMode) {
                            if (videoAlbum != null && videoAlbum != null) {
                                MobclickAgent.onEvent(context, umengId, videoAlbum.name);
                            } else {
                                MobclickAgent.onEvent(context, umengId);
                            }
                        } else {
                            MobclickAgent.onEvent(context, umengId);
                        }
                    }

                    Log.i("umengid ", umengVv + "   " + umengId);
                }
            });
        } else {
            videoAdapter.addAll(value.list.data);
        }

        // stopMore tells the adapter there are no further pages; refreshEnabled keeps the flag for
        // the playlist built on tap.
        if (!value.list.hasmore) {
            videoAdapter.stopMore();
        }
        refreshEnabled = value.list.hasmore;
    }

    /**
     * Reads the parent album and tabAlbums from the arguments before any page is shown.
     */
    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        videoAlbum = (VideoAlbum) getArguments().getSerializable("videoAlbum");
        tabAlbums = getArguments().getString("tabAlbums");
    }

    /**
     * Marks history as changed only for additions under this root, and only once the adapter
     * exists, which onResume relies on.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onAddHis(HistoryEvents.HistoryAddedEvent event) {
        if (videoAdapter != null) {
            if (event != null && event.getBean() != null && event.getBean().id == rootId) {
                historyChanged = true;
            }
        }
    }

    /**
     * Any deletion marks history as changed, once the adapter exists.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onDelHis(HistoryEvents.HistoryDeletedEvent event) {
        if (videoAdapter != null) {
            if (event != null) {
                historyChanged = true;
            }
        }
    }

    /**
     * Reloads the list through refreshData when user info changes while a user is logged in.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onIUserInfoChanged(UserEvents.UserInfoChangedAltEvent event) {
        if (UserManager.getInstance().isLogin()) {
            refreshData();
        }
    }

    /**
     * Does the same reload after a VIP payment event, if a user is logged in.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onPayVip(final MessageEvents3.PayVipEvent event) {
        if (UserManager.getInstance().isLogin()) {
            refreshData();
        }
    }


    /**
     * Reloads history and refills the adapter from a copy of videos with the history item on top,
     * which leaves videos itself free of it. The adapter is non-null here because historyChanged
     * is only set after it exists.
     */
    @Override
    public void onResume() {
        super.onResume();
        if (historyChanged) {
            loadHistoryVideo();
            List<Video> newVideoList = new ArrayList<>(videos);
            newVideoList = mergeHistory(newVideoList);
            videoAdapter.replaceAll(newVideoList);
            historyChanged = false;
        }
    }

    /**
     * Logs the "umeng_id" event each time the fragment becomes visible, once it has a context.
     */
    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        if (context != null && isVisibleToUser) {//看到了

            Bundle b = getArguments();
            if (b != null) {
                String umengId = getArguments().getString("umeng_id");
                if (!TextUtils.isEmpty(umengId)) {
                    MobclickAgent.onEvent(context, umengId);
                }
            }
        }

    }


    /**
     * Adds the album header; its binding reads currentAlbum, which showJsonResult sets from the
     * page before calling this.
     */
    private void addHeaderView() {
        videoAdapter.addHeader(new RecyclerArrayAdapter.ItemView() {
            @Override
            public void onBindView(View headerView) {
                ImageView item_cover = headerView.findViewById(R.id.item_cover);
                TextView item_tracks = headerView.findViewById(R.id.item_tracks);
                TextView item_playcnt = headerView.findViewById(R.id.item_playcnt);
                TextView item_score = headerView.findViewById(R.id.item_score);
                TextView item_area_info = headerView.findViewById(R.id.item_area_info);
                TextView item_des = headerView.findViewById(R.id.item_des);

                Glide.with(context).load(currentAlbum.pic).apply(new RequestOptions()
                        .placeholder(R.drawable.default_story)).into(item_cover);
                item_tracks.setText("共" + currentAlbum.tracks + "集");
                item_playcnt.setText(PlayCountFormatter.format(currentAlbum.playcnt) + "次播放");
                item_score.setText(currentAlbum.score + "分");
                setAlbumInfo(item_area_info);
                item_des.setText(currentAlbum.desc);
            }

            @Override
            public View onCreateView(ViewGroup parent) {

                return LayoutInflater.from(context).inflate(R.layout.view_video_list_head, parent, false);
            }
        });
    }

    /**
     * Both loading hooks follow loadEnabled, so a single flag switches postponed and delayed
     * loading together.
     */
    @Override
    protected boolean isLoadPostponed() {
        return loadEnabled;
    }

    @Override
    protected boolean isDelayLoadEnabled() {
        return loadEnabled;
    }

    /**
     * Adapter that inflates an item_video cell for each video; header support and list handling
     * come from RecyclerArrayAdapter.
     */
    private class VideoAdapter extends RecyclerArrayAdapter<Video> {
        public VideoAdapter(Context context, List<Video> data) {
            super(context, data);
        }

        @Override
        public BaseViewHolder onCreateItemViewHolder(ViewGroup parent, int viewType) {
            View holder = LayoutInflater.from(VideoListFragment.this.context).inflate(R.layout.item_video, parent, false);
            return new VideoViewHolder(holder);
        }
    }

    /**
     * Holds the views of one video cell, looked up once when the holder is created.
     */
    private class VideoViewHolder extends BaseViewHolder<Video> {
        ImageView ivCover;
        TextView tvName;
        ImageView ivDownload;
        TextView tvProgress;
        ImageView ivShare;
        FrameLayout flDownload;
        TextView tvPlayCnt;
        ImageView ivHistory;
        TextView tvLabel1;
        TextView tvLabel2;
        LinearLayout llLabel;
        LinearLayout llPlayCnt;
        ImageView ivVip;


        public VideoViewHolder(View itemView) {
            super(itemView);
            ivCover = (ImageView) findView(R.id.iv_video);
            tvName = (TextView) findView(R.id.tv_video_name);
            ivDownload = (ImageView) findView(R.id.iv_download);
            tvProgress = (TextView) findView(R.id.tv_progress);
            ivShare = (ImageView) findView(R.id.iv_share);
            flDownload = (FrameLayout) findView(R.id.fl_download);
            tvPlayCnt = (TextView) findView(R.id.tv_playcnt);
            ivHistory = (ImageView) findView(R.id.iv_his);
            tvLabel1 = (TextView) findView(R.id.label1);
            tvLabel2 = (TextView) findView(R.id.label2);
            llLabel = (LinearLayout) findView(R.id.ll_label);
            llPlayCnt = (LinearLayout) findView(R.id.ll_playcnt);
            ivVip = (ImageView) findView(R.id.iv_vip);
        }

        /**
         * Binds the cover, the name, the play count, the history and VIP badges, and up to two tag
         * labels.
         */
        @Override
        public void bindData(Video data) {
            super.bindData(data);
            Glide.with(VideoListFragment.this.context).load(data.pic)
                    .apply(new RequestOptions()
                            .placeholder(R.drawable.default_story))
                    .into(ivCover);

            tvName.setText(data.name);
            // The play count row is shown only when showPlayCount is set, although its text is
            // filled either way.
            if (showPlayCount) {
                llPlayCnt.setVisibility(View.VISIBLE);
            } else {
                llPlayCnt.setVisibility(View.GONE);
            }
            tvPlayCnt.setText(PlayCountFormatter.format(data.playcnt));
            ivHistory.setVisibility(data.isHis ? View.VISIBLE : View.GONE);
            ivVip.setVisibility(data.vip == 1 ? View.VISIBLE : View.GONE);
            // Tags are separated by '|', and an empty value or the text "null" hides the label
            // row. Only the first two are shown: "A|B|C" shows A and B, and "A" shows A and hides
            // the second label.
            if (TextUtils.isEmpty(data.tags) || "null".equals(data.tags)) {
                llLabel.setVisibility(View.GONE);
            } else {
                String[] tags = data.tags.split("\\|");
                if (tags == null || tags.length == 0) {
                    llLabel.setVisibility(View.GONE);
                } else {
                    llLabel.setVisibility(View.VISIBLE);
                    if (tags.length == 1) {
                        tvLabel1.setVisibility(View.VISIBLE);
                        tvLabel2.setVisibility(View.GONE);
                        tvLabel1.setText(tags[0]);
                    } else {
                        tvLabel1.setVisibility(View.VISIBLE);
                        tvLabel2.setVisibility(View.VISIBLE);
                        tvLabel1.setText(tags[0]);
                        tvLabel2.setText(tags[1]);
                    }
                }
            }
        }
    }

    /**
     * Spacing for the grid, in dp converted to pixels. The first row of items gets 14dp on top,
     * later rows 20dp, and a header at position 0 gets 20dp. A column is picked by comparing the
     * position modulo the column count with headerCount plus the column index.
     */
    public class SpaceItemDecoration extends RecyclerView.ItemDecoration {

        @Override
        public void getItemOffsets(Rect outRect, View view,
                                   RecyclerView parent, RecyclerView.State state) {
            int headerCount = videoAdapter.getHeaderCount();
            if (DensityUtil.isPad()){
                if (headerCount != 0){
                    if (parent.getChildAdapterPosition(view) == 0){
                        outRect.top = DensityUtil.dip2px(context,20);
                    }
                }
                // Pad, three columns: the outer columns get 16dp on the screen side and 4dp
                // inside, and the middle column gets 10dp on each side.
                if (parent.getChildAdapterPosition(view) >= headerCount){
                    if (parent.getChildAdapterPosition(view) < headerCount+3){
                        outRect.top = DensityUtil.dip2px(context,14);
                    }else {
                        outRect.top = DensityUtil.dip2px(context,20);
                    }
                }
                if (parent.getChildAdapterPosition(view) % 3 == headerCount +0){
                    outRect.left = DensityUtil.dip2px(context,16);
                    outRect.right = DensityUtil.dip2px(context,4);
                }else if (parent.getChildAdapterPosition(view) % 3 == headerCount +1){

                    outRect.left = DensityUtil.dip2px(context,10);
                    outRect.right = DensityUtil.dip2px(context,10);
                } else{
                    outRect.left = DensityUtil.dip2px(context,4);
                    outRect.right = DensityUtil.dip2px(context,16);
                }

            }else {
                if (headerCount != 0){
                    if (parent.getChildAdapterPosition(view) == 0){
                        outRect.top = DensityUtil.dip2px(context,20);
                    }
                }
                // Phone with no header: positions 0 and 1 get 14dp on top and position 2 onward
                // 20dp; even positions get left 16dp and right 7dp, odd ones left 7dp and right
                // 16dp. With one header, position 1 is the left column because 1 % 2 == 1.
                if (parent.getChildAdapterPosition(view) == headerCount +0 || parent.getChildAdapterPosition(view) == headerCount +1){
                    outRect.top = DensityUtil.dip2px(context,14);
                }else {
                    outRect.top = DensityUtil.dip2px(context,20);
                }
                if (parent.getChildAdapterPosition(view) % 2 == headerCount +0){
                    outRect.left = DensityUtil.dip2px(context,16);
                    outRect.right = DensityUtil.dip2px(context,7);
                }else {
                    outRect.left = DensityUtil.dip2px(context,7);
                    outRect.right = DensityUtil.dip2px(context,16);
                }
            }
        }
    }
}
