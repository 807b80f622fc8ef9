/*
 * Lists the songs of one album in pages and lets the user play, download or delete them. Paging
 * follows LoadableFrg: createRequest asks for a page of the owner's album, parseResult accumulates
 * pages in songList and replaces the adapter data, and load-more calls loadMore, with pull to
 * refresh off. Row buttons report back through onClick, which reads the song bean from the view
 * tag. A tapped row plays a copy of songList from that position. The album bean from newInstance
 * is kept in parentBean and passed to downloads and playback.
 */
package com.melnodex.child.story.ui.frg.user;

import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;

import com.melnodex.base.utils.ToastUtil;
import com.melnodex.child.story.AppInfo2;
import com.melnodex.child.story.base.analysis.Analytics;
import com.melnodex.child.story.base.network.ApiUrls;
import com.melnodex.child.story.base.network.NetworkRequest;
import com.melnodex.child.story.data.CommonBean;
import com.melnodex.child.story.data.PagedList;
import com.melnodex.child.story.data.mgr.DataManager;
import com.melnodex.child.story.data.mgr.SongDeleteManager;
import com.melnodex.child.story.data.parser.ListParser;
import com.melnodex.child.story.data.parser.ParserFactory;
import com.melnodex.child.story.data.user.DuoUser;
import com.melnodex.child.story.data.user.UserManager;
import com.melnodex.child.story.media.MediaPlayerManager;
import com.melnodex.child.story.ui.adapter.user.AlbumSongAdapter;
import com.melnodex.child.story.ui.controller.KeywordTipController;
import com.melnodex.child.story.ui.frg.LoadableFrg;
import com.melnodex.core.utils.StringUtils;
import com.melnodex.games.earlyedu.R;
import com.melnodex.ui.widget.PullAndLoadListView;
import com.melnodex.ui.widget.duodialog.DialogBuilder;
import com.melnodex.ui.widget.duodialog.DialogButton;
import channel.ChannelFilter;
import callback.BeanFilter;
import callback.Callback2;
import callback.ResultCallback;

import org.json.JSONObject;

public class UserAlbumSongFrg extends LoadableFrg implements AdapterView.OnItemClickListener, View.OnClickListener{
    /**
     * Created in createContentView; its source refreshes a list row and reads beans from
     * songAdapter. It is attached to each song whose download starts.
     */
    private KeywordTipController downloadController = null;
    private PagedList<CommonBean> songList = new PagedList<>();
    private long albumId;
    private long ownerId;
    private String albumTitle;

    private PullAndLoadListView listView;
    private AlbumSongAdapter songAdapter;

    /**
     * True only when a user is logged in and their uid equals ownerId. It is evaluated once, when
     * AlbumSongAdapter is built, so a later login change does not affect an already built list.
     */
    private boolean isOwner(){
        DuoUser user = UserManager.getInstance().getCurrentUser();
        return user != null && user.getUid() == ownerId;
    }

    public static UserAlbumSongFrg newInstance(long ownerId, long albumId, String title, CommonBean album){
        UserAlbumSongFrg frg = new UserAlbumSongFrg();
        frg.albumId = albumId;
        frg.albumTitle = title;
        frg.ownerId = ownerId;
        frg.parentBean = album;
        // The passed album bean is changed in place: its id is overwritten with albumId narrowed
        // to int.
        if (album != null){
            album.id = (int) albumId;
        }
        return frg;
    }

    @Override
    protected NetworkRequest createRequest(boolean refresh) {
        // Page 0 on refresh, otherwise pageNo; both variants carry ownerId and albumId.
        NetworkRequest req = refresh ? ApiUrls.getSongList(ownerId, albumId, 0, pageSize)
                : ApiUrls.getSongList(ownerId, albumId, pageNo, pageSize);
        return req;
    }

    @Override
    protected View createContentView(ViewGroup container) {
        View rootview = getInflater().inflate(R.layout.common_listview_fragment,
                container, false);
        listView = (PullAndLoadListView) rootview
                .findViewById(R.id.content_lv);
        listView.setRefreshable(false);
        refreshEnabled = false;
        listView.setOnLoadMoreListener(new PullAndLoadListView.OnLoadMoreListener() {
            @Override
            public void onLoadMore() {
                loadMore();
            }
        });
        songAdapter = new AlbumSongAdapter(getHostActivity(), isOwner());
        listView.setAdapter(songAdapter);
        listView.setOnItemClickListener(this);
        // The adapter's row buttons route to onClick below, which reads the song bean from the
        // clicked view's tag.
        songAdapter.setActionListener(this);
        downloadController = new KeywordTipController(new KeywordTipController.KeywordTipSource() {
            @Override
            public void onItemChanged(int position) {
                listView.refreshItem(position);

            }

            @Override
            public CommonBean getItem(int position) {
                return (CommonBean) songAdapter.getItem(position);
            }
        });
        return rootview;
    }

    /**
     * Unlike the album picker, this sets the whole accumulated songList on the adapter each time.
     * The result depends on content: 4 when no songs have accumulated, 2 after an update,
     * otherwise getState().
     */
    @Override
    protected int parseResult(JSONObject response, boolean isCache) {
        if (response == null) {
            return getState();
        }
        PagedList<CommonBean> list = null;
        if (response.has("list")) {
            list = new ListParser<CommonBean>().parseList(response,
                    "list", ParserFactory.getInstance(), null,
                    new Callback2<CommonBean>() {
                        @Override
                        public CommonBean onResult(CommonBean bean, Object info) {
                            DataManager.getInstance().syncDownloadState(bean);
                            DataManager.getInstance().syncLocalState(bean);
                            return bean;
                        }
                    });
        }

        // Pages numbered below pageNo are dropped, for example a page 1 response that arrives when
        // pageNo is 2.
        if (list != null && list.getCurPage() >= pageNo) {
            songList.appendList(list);
            if (songList.size() == 0){
                return 4;
            }
            songAdapter.setData(songList);
            return 2;
        }

        return getState();
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        // Row buttons carry their song bean as the view tag; a button without one is ignored.
        final CommonBean item = (CommonBean) v.getTag();
        if (item == null){
            return;
        }

        if (id == R.id.tv_act_download){
            // ChannelFilter.checkAccess can stop the download before any toast or state change
            // happens.
            if (!ChannelFilter.checkAccess(item, getHostActivity(), "user_audio_download")) {
                return;
            }
            ToastUtil.show(AppInfo2.getStringRes(R.string.toast_begin_download_song) + item.name);
            // Attaching downloadController to the bean before the download ties it to this list's
            // row refresh and item lookup callbacks.
            item.itemController = downloadController;
            DataManager.getInstance().download(getHostActivity(), item, parentBean);
            Analytics.reportDownload(0, item.id, 0);
        }else if (id == R.id.tv_act_delete){
            DialogBuilder.create(getHostActivity(), R.id.common_dialog).show("提示", "确定要删除\"" + item.name + "\"吗？",
                    new DialogButton("确定", new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // songList changes only on success, with entries matched by song id,
                            // and the adapter then gets the shortened list. On failure the list is
                            // left unchanged and the error code is shown.
                            SongDeleteManager.getInstance().delete(item, new ResultCallback() {
                                @Override
                                public void success() {
                                    ToastUtil.show("删除成功");
                                    songList.delete(new BeanFilter<CommonBean>() {
                                        @Override
                                        public boolean accept(CommonBean object) {
                                            return object.id == item.id;
                                        }
                                    });
                                    songAdapter.setData(songList);
                                }

                                @Override
                                public void fail(int code) {
                                    ToastUtil.show("删除失败,错误码：" + code);
                                }
                            });
                        }
                    }), new DialogButton("取消", null));
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The player gets a new PagedList holding the same beans, so later appends or deletes on
        // songList do not change the list being played. No header is added here, so position
        // indexes songList directly.
        PagedList<CommonBean> songList = new PagedList<>();
        for(int i = 0; i < this.songList.size(); ++i) {
            songList.add((this.songList).get(i));
        }
        // When parentBean is null, a new empty CommonBean is passed as the parent.
        MediaPlayerManager.getInstance(this.getHostActivity()).play(songList, parentBean == null ? new CommonBean() : parentBean, position);
    }

    @Override
    public String getPageTitle() {
        // Falls back to a fixed title when albumTitle is null or empty.
        return StringUtils.isEmpty(albumTitle) ? "专辑" : albumTitle;
    }
}
