/*
 * Shows a recommendation list of subjects, each a cover image with up to two album cells, plus a
 * grid header of up to five navigation albums. showJsonResult takes each page of JSON, trims
 * subject album lists to two random albums not already used on a previous subject, and fills the
 * shared fields. A "recently played" subject built from the history database is inserted at the
 * top of each list it builds; it is never kept in `subjects`. History events and onResume rebuild
 * the list from `subjects` so the history row stays current.
 */
package com.melnodex.child.games.babysong.ui.main.rec;

import android.content.Context;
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
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.melnodex.child.games.babysong.R;
import com.melnodex.child.games.babysong.model.ListModel;
import com.melnodex.child.games.babysong.model.VideoAlbum;
import com.melnodex.child.games.babysong.model.VideoSubject;
import com.melnodex.child.games.babysong.ui.base.LoadableFragment;
import com.melnodex.child.games.babysong.ui.main.theme.VideoThemeActivity;
import com.melnodex.child.games.babysong.ui.main.video.album.AlbumListActivity;
import com.melnodex.child.games.babysong.utils.DensityUtil;
import com.melnodex.child.games.babysong.utils.JsonUtils;
import com.melnodex.child.story.App;
import com.melnodex.child.story.AppInfo2;
import com.melnodex.child.story.base.db.DbManager;
import com.melnodex.child.story.data.CommonBean;
import com.melnodex.child.story.data.mgr.PlayListManager;
import com.melnodex.child.story.media.data.PlayEntry;
import com.melnodex.child.story.messagemgr.events.HistoryEvents;
import com.melnodex.child.story.ui.activity.HistoryActivity;
import com.melnodex.child.story.ui.activity.PlayActivity;
import com.melnodex.child.story.ui.view.AnimationImageView;
import com.melnodex.child.story.ui.view.easyrecyclerview.adapter.BaseViewHolder;
import com.melnodex.child.story.ui.view.easyrecyclerview.adapter.RecyclerArrayAdapter;
import com.melnodex.core.utils.JsonUtils2;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Random;
import java.util.Set;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONObject;

/**
 * Most state lives in fields shared between page loading, the history event handlers and the view
 * holders, so the order of updates in showJsonResult matters.
 */
public class SelectedFragment extends LoadableFragment {
    /**
     * Created on the first showJsonResult call; while it is null no page has been shown, and both
     * history handlers check it before touching the list.
     */
    private SubjectAdapter subjectAdapter = null;
    /**
     * Server subjects from every page since the last first page, without the history subject; the
     * history handlers rebuild the list from a copy of this.
     */
    private List<VideoSubject> subjects = new ArrayList<>();
    /**
     * Ids of albums chosen by pickRandomAlbums since the last first page, so an album shown on one
     * subject is skipped when trimming later subjects.
     */
    private Set<Integer> albumIds = new HashSet<>();
    /**
     * Navigation albums for the grid header, refilled only on a first page or before the adapter
     * exists; the grid shows at most five of them.
     */
    private List<VideoAlbum> gridAlbums = new ArrayList<>();
    /**
     * Set by onAddHis and cleared by onResume, so the history row is rebuilt once when the
     * fragment resumes instead of on every event.
     */
    private boolean historyChanged = false;


    /**
     * 有播放历史时，在列表头部插入“最近播放”主题（最多两条）
     */
    private List<VideoSubject> addHistorySubject(List<VideoSubject> data) {
        // Asks the history store for at most two entries; the loop below also stops at two, so the
        // row never holds more than two albums.
        List<CommonBean> hisList = DbManager.getInstance().getHistoryDao().getLatest(2);
        if (hisList != null && hisList.size() > 0) {
            VideoSubject his = new VideoSubject();
            his.name = App.getInstance().getString(R.string.recently_played);
            his.isHis = true;
            List<VideoAlbum> list = new ArrayList<>();
            for (int i = 0; i < hisList.size() && i < 2; i++) {
                CommonBean bean = hisList.get(i);
                // When the saved playlist has a current item, its id and name go into cid and
                // cname, so the cell shows the last played video.
                PlayEntry entry = PlayListManager.Ins.load(bean.id);
                VideoAlbum album = VideoAlbum.fromCommonBean(bean);

                if (entry != null && entry.getCurBean() != null) {
                    album.cid = entry.getCurBean().id;
                    album.cname = entry.getCurBean().name;
                }
                list.add(album);
            }
            his.list = list;
            // Inserts in place into the caller's list and returns that same list; callers pass
            // either a copy of `subjects` or a list already added to it, so `subjects` stays free
            // of the history row.
            data.add(0, his);
        }
        return data;
    }

    /**
     * Draws random indices from a copy and removes each drawn album whether kept or not, so each
     * candidate is tried once and the loop ends when `num` are found or the copy is empty. Kept
     * ids go into albumIds. Example: ids 1..5 with albumIds holding 2..5 and num 2 gives only
     * album 1. When the input is no longer than `num`, the input list itself comes back and no ids
     * are recorded.
     */
    private List pickRandomAlbums(List<VideoAlbum> datas, int num) {
        List<VideoAlbum> list = new ArrayList<>(datas);
        List<VideoAlbum> result = new ArrayList<>();
        if (datas.size() <= num) {
            return datas;
        }
        Random random = new Random();
        while (result.size() < num) {
            if (list.size() <= 0) {
                break;
            }
            int index = random.nextInt(list.size());
            int id = list.get(index).id;
            if (!containsAlbumId(id)) {
                result.add(list.get(index));
                albumIds.add(id);
            }
            list.remove(list.get(index));
        }
        return result;
    }

    private void initGridHead(View headView) {
        // The root view of view_grid_head2 must be a GridView for this cast to succeed.
        GridView gridview = (GridView) headView;
        gridview.setAdapter(new AlbumGridAdapter());
        gridview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Positions come from AlbumGridAdapter, whose count is capped at five, so they
                // always index into gridAlbums.
                VideoAlbum album = gridAlbums.get(position);
                album.from = "selected";
                album.rootid = rootId;
                album.pathid = "" + rootId;
                Intent it;
                // An album with no cid opens the album list; any other cid opens the theme screen.
                if (album.cid == 0){
                    it = new Intent(context, AlbumListActivity.class);
                }else{
                    it = new Intent(context, VideoThemeActivity.class);
                }
                it.putExtra("videoAlbum", album);
                startActivity(it);
                MobclickAgent.onEvent(context, "ev_rec_theme_click", album.name);
            }
        });
    }

    public static SelectedFragment newInstance() {
        SelectedFragment fragment = new SelectedFragment();
        // The new fragment starts with loaded set and a root_id argument of 4.
        fragment.loaded = true;
        Bundle bundle = new Bundle();
        bundle.putInt("root_id", 4);
        fragment.setArguments(bundle);
        return fragment;
    }

    /**
     * Linear scan of albumIds that skips null entries; the result matches a plain contains on the
     * set.
     */
    private boolean containsAlbumId(int id) {
        for (Integer albumId : albumIds) {
            if (albumId != null && id == (int) albumId) {
                return true;
            }
        }
        return false;
    }

    @Override
    public void showJsonResult(JSONObject jsonContent, boolean isFirstPage) {
        // A first page starts from empty, including albumIds, so duplicate filtering across
        // subjects starts over.
        if (isFirstPage) {
            if (subjectAdapter != null) {
                subjectAdapter.clear();
            }
            subjects.clear();
            albumIds.clear();
        }
        // The nav parser gets an empty host when cdnhost is absent, while the subject loop below
        // reads it with getString and throws instead.
        String cdnhost = JsonUtils2.getString(jsonContent, "cdnhost", "");
        ListModel<VideoAlbum> navModel = null;
        // A missing "nav" key makes get throw; the catch leaves navModel null, so the grid gets no
        // albums.
        try {
            Object dat = jsonContent.get("nav");
            if (dat!=null){
                navModel = (ListModel<VideoAlbum>) JsonUtils
                        .parseNavMode(dat.toString(), VideoAlbum.class, cdnhost);
            }
        } catch (Exception e) {
        }

        List<VideoSubject> dataList = JsonUtils.getObjects(jsonContent.toString(), "list", VideoSubject.class);

        for (VideoSubject subject : dataList){

            try {
                // If cdnhost is absent this throws and the catch skips trimming for that subject
                // only; the subject is still shown.
                subject.setCDNHost(jsonContent.getString("cdnhost"));
                List<VideoAlbum> list = subject.list;
                // Only lists longer than two are trimmed. If fewer than two unused albums are
                // found the full list is kept. Example: four albums, three already used, gives one
                // pick, so all four stay and the row shows the first two.
                if (list != null && list.size() > 2) {
                    List list1 = pickRandomAlbums(subject.list, 2);
                    if (list1 != null && list1.size() >= 2) {
                        subject.list = list1;
                    }
                }
            }catch (Exception e){

            }
        }

        // Added before the history subject is inserted into dataList, which keeps `subjects`
        // limited to server data.
        subjects.addAll(dataList);

        // The history row and the grid are rebuilt only for a first page or before the adapter
        // exists; later pages just append subjects.
        if (isFirstPage || subjectAdapter == null) {
            dataList = addHistorySubject(dataList);
            gridAlbums.clear();
            if (navModel != null && navModel.hasData()) {
                gridAlbums.addAll(navModel.data);
            }
        }
        // The first call sets up the RecyclerView. The header is added only if gridAlbums has data
        // at that moment, and later calls do not add it again.
        if (subjectAdapter == null) {
            subjectAdapter = new SubjectAdapter(getContext(), dataList);
            LinearLayoutManager manager = new LinearLayoutManager(context);

            recyclerView.addItemDecoration(new SpaceItemDecoration());
            recyclerView.setLayoutManager(manager);
            recyclerView.setAdapter(subjectAdapter);
            setupAdapter(subjectAdapter);
            if (gridAlbums.size() > 0) {
                subjectAdapter.addHeader(new RecyclerArrayAdapter.ItemView() {
                    @Override
                    public View onCreateView(ViewGroup parent) {
                        return LayoutInflater.from(context).inflate(R.layout.view_grid_head2, parent, false);
                    }

                    @Override
                    public void onBindView(View headerView) {
                        initGridHead(headerView);
                    }
                });
            }
        } else {
            // On a refresh the adapter was cleared above, so this list, including any new history
            // subject, becomes the whole list.
            subjectAdapter.addAll(dataList);
        }
        // Runs after every page, first or not.
        subjectAdapter.stopMore();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onAddHis(HistoryEvents.HistoryAddedEvent event) {
        // Only marks the change; the list is rebuilt in onResume rather than here.
        if (subjectAdapter != null && event != null && event.getBean() != null && subjects != null) {
            historyChanged = true;
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onDelHis(HistoryEvents.HistoryDeletedEvent event) {
        // Rebuilds at once from a copy of `subjects`, so deleted entries leave the history row,
        // and the row disappears when none are left.
        if (subjectAdapter != null && event != null) {
            List<VideoSubject> datas = new ArrayList<>(subjects);
            datas = addHistorySubject(datas);
            subjectAdapter.replaceAll(datas);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // historyChanged is only set while subjectAdapter is non-null, so the adapter exists here.
        if (historyChanged) {
            List<VideoSubject> datas = new ArrayList<>(subjects);
            datas = addHistorySubject(datas);
            subjectAdapter.replaceAll(datas);
            historyChanged = false;
        }
    }

    /**
     * One row per subject, each inflated from item_video_subject and bound by SubjectViewHolder.
     */
    private class SubjectAdapter extends RecyclerArrayAdapter<VideoSubject> {

        public SubjectAdapter(Context context, List<VideoSubject> data) {
            super(context, data);
        }

        @Override
        public BaseViewHolder onCreateItemViewHolder(ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(getContext()).inflate(R.layout.item_video_subject, parent, false);
            SubjectViewHolder subjectViewHolder = new SubjectViewHolder(view);
            return subjectViewHolder;
        }
    }

    /**
     * Binds a subject row: the cover, up to two album cells, and for the history subject the
     * history icons and video names.
     */
    private class SubjectViewHolder extends BaseViewHolder<VideoSubject> {
        private AnimationImageView subjectImage;

        private ImageView albumImage1;
        private TextView albumName1;
        private ImageView albumImage2;
        private TextView albumName2;

        private View albumLayout1;
        private View albumLayout2;

        private ImageView hisIcon1;
        private ImageView hisIcon2;
        // 最近播放的视频名称栏
        private LinearLayout videoLayout1;
        private TextView videoName1;
        private LinearLayout videoLayout2;
        private TextView videoName2;

        public SubjectViewHolder(View itemView) {
            super(itemView);
            subjectImage = findView(R.id.iv_video_subject);
            albumImage1 = findView(R.id.iv_album1);
            albumName1 = findView(R.id.tv_album_name1);
            albumImage2 = findView(R.id.iv_album2);
            albumName2 = findView(R.id.tv_album_name2);
            albumLayout1 = findView(R.id.cl_album1);
            albumLayout2 = findView(R.id.cl_album2);
            hisIcon1 = findView(R.id.iv_his1);
            hisIcon2 = findView(R.id.iv_his2);
            videoLayout1 = findView(R.id.ll_video1);
            videoName1 = findView(R.id.tv_video_name1);
            videoLayout2 = findView(R.id.ll_video2);
            videoName2 = findView(R.id.tv_video_name2);
        }

        @Override
        public void setData(final VideoSubject item) {
            super.setData(item);
            // Shifts the cover down by half the gap between a 16:9 height and its current height.
            // Example: WIDTH 1080 with 114dp at 342px gives (1080-342)/2 = 369, then 369*9/16 =
            // 207; a current height of 180 gives a top margin of 13.
            if (AppInfo2.WIDTH > 0) {
                //适配
                int dp = 114;
                if (DensityUtil.isPad()) {
                    dp = 184;
                }
                int height = (AppInfo2.WIDTH - DensityUtil.dip2px(context, dp)) / 2 * 9 / 16;
                int currentHeight = subjectImage.getLayoutParams().height;
                ((ConstraintLayout.LayoutParams) subjectImage.getLayoutParams()).topMargin = Math.abs(height - currentHeight) / 2;

            }
            if (item.isHis) {
                subjectImage.setImageResource(R.drawable.recently_played);
                hisIcon1.setVisibility(View.VISIBLE);
                hisIcon2.setVisibility(View.VISIBLE);
                videoLayout1.setVisibility(View.VISIBLE);
                videoLayout2.setVisibility(View.VISIBLE);
            } else {
                // Server subjects load recpic, with default_story2 shown until it arrives.
                Glide.with(context).load(item.recpic).apply(new RequestOptions().placeholder(R.drawable.default_story2)).into(subjectImage);
                hisIcon1.setVisibility(View.GONE);
                hisIcon2.setVisibility(View.GONE);
                videoLayout1.setVisibility(View.GONE);
                videoLayout2.setVisibility(View.GONE);
            }
            subjectImage.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (item.isHis) {
                        HistoryActivity.start(getActivity());
                        MobclickAgent.onEvent(context, "ev_rec_lastplay_icon_click");
                    } else {
                        // Builds the album from the adapter item at this holder's position, using
                        // the fragment's rootId and pathId.
                        VideoAlbum album = subjectAdapter.getItem(getDataPosition()).toVideoAlbum(rootId, pathId);
                        album.from = "selected";
                        Intent it = new Intent(context, AlbumListActivity.class);
                        it.putExtra("videoAlbum", album);
                        startActivity(it);
                        MobclickAgent.onEvent(context, "ev_rec_theme_click", item.name);
                    }
                }
            });
            if (item.list != null && item.list.size() > 0) {
                albumLayout1.setVisibility(View.VISIBLE);
                final VideoAlbum album = item.list.get(0);
                albumName1.setText(album.name);
                videoName1.setText(album.cname);

                // An album with this id and an empty pic uses the bundled ic_erge_coll image
                // instead of a network load.
                if (TextUtils.isEmpty(album.pic) && album.id == 10000048) {
                    albumImage1.setImageResource(R.drawable.ic_erge_coll);
                } else {
                    Glide.with(context).load(album.pic).apply(new RequestOptions().placeholder(R.drawable.default_story)).into(albumImage1);
                }
                // Writes routing data into the album object held in item.list before playback
                // starts. For a server subject, pathid joins pathId and the subject id, so pathId
                // "4" and id 12 give "4,12"; for history it is just pathId.
                albumLayout1.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (!item.isHis) {
                            album.parentId = item.id;
                            album.rootid = 4;
                            album.from = "selected";
                            album.pImgUrl = item.recpic;
                            album.pathid = pathId + "," + item.id;
                            album.pName = item.name;
                            MobclickAgent.onEvent(context, "ev_rec_album_click");
                        } else {
                            album.pathid = pathId;
                            album.from = "selected_his";
                            MobclickAgent.onEvent(context, "ev_rec_lastplay_click");
                        }
                        album.vv = "vv_recommend";
                        PlayActivity.startVideoAlbum(context, album);
                    }
                });
                // With one album, the second cell is INVISIBLE, not GONE, so it still takes its
                // space and the first cell keeps its place.
                if (item.list.size() >= 2) {
                    albumLayout2.setVisibility(View.VISIBLE);
                    final VideoAlbum album1 = item.list.get(1);
                    albumName2.setText(album1.name);
                    videoName2.setText(album1.cname);
                    if (TextUtils.isEmpty(album1.pic) && album1.id == 10000048) {
                        albumImage2.setImageResource(R.drawable.ic_erge_coll);
                    } else {
                        Glide.with(context).load(album1.pic).apply(new RequestOptions().placeholder(R.drawable.default_story)).into(albumImage2);
                    }
                    albumLayout2.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if (!item.isHis) {
                                album1.parentId = item.id;
                                album1.rootid = 4;
                                album1.from = "selected";
                                album1.pImgUrl = item.recpic;
                                album1.pathid = pathId + "," + item.id;
                                album1.pName = item.name;
                                MobclickAgent.onEvent(context, "ev_rec_album_click");
                            } else {
                                album1.pathid = pathId;
                                album1.from = "selected_his";
                                MobclickAgent.onEvent(context, "ev_rec_lastplay_click");
                            }
                            album1.vv = "vv_recommend";
                            PlayActivity.startVideoAlbum(context, album1);
                        }
                    });
                } else {
                    albumLayout2.setVisibility(View.INVISIBLE);
                }
            } else {
                // A subject with no albums shows only its cover; both cells keep their space.
                albumLayout1.setVisibility(View.INVISIBLE);
                albumLayout2.setVisibility(View.INVISIBLE);
            }
        }
    }


    /**
     * getItem returns null and getItemId returns 0, so the grid click handler reads gridAlbums
     * directly by position.
     */
    private class AlbumGridAdapter extends BaseAdapter {
        @Override
        public int getCount() {
            if (gridAlbums == null) {
                return 0;
            }

            if (gridAlbums.size() <= 5) {
                return gridAlbums.size();
            }
            return 5;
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
            View view = LayoutInflater.from(context).inflate(R.layout.item_head2, parent, false);
            ImageView relalbumImg = view.findViewById(R.id.iv_classify);
            TextView albumName = view.findViewById(R.id.tv_classify);
            ImageView hisIcon = view.findViewById(R.id.iv_his);
            VideoAlbum album = gridAlbums.get(position);
            albumName.setText(album.name);
            Glide.with(context).load(album.pic).apply(new RequestOptions().placeholder(R.drawable.default_album)).into(relalbumImg);
            // The history icon shows only for albums flagged isHis.
            hisIcon.setVisibility(album.isHis ? View.VISIBLE : View.GONE);
            return view;
        }
    }
    
    /**
     * Adds 14dp above the first adapter position (the grid header when present) and 19dp above
     * every other row.
     */
    public class SpaceItemDecoration extends RecyclerView.ItemDecoration{
        @Override
        public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
            if(parent.getChildAdapterPosition(view)== 0){
                outRect.top = DensityUtil.dip2px(getActivity(), 14);
            }else{
                outRect.top = DensityUtil.dip2px(getActivity(), 19);
            }
        }
    }
    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // Logs a page view only when the fragment becomes visible and context is set.
        if(isVisibleToUser && context != null) {
            MobclickAgent.onEvent(context, "pv_recommend");
        }
    }
}
