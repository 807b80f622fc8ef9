package com.melnodex.child.story.media.mgr;

import android.app.Activity;

import com.melnodex.base.utils.Prefs;
import com.melnodex.child.story.base.db.DbManager;
import com.melnodex.child.story.base.db.helper.DownCollDataDbHelper;
import com.melnodex.child.story.data.CommonBean;
import com.melnodex.child.story.data.PagedList;
import com.melnodex.child.story.data.mgr.PlayListManager;
import com.melnodex.child.story.media.MediaPlayerManager;
import com.melnodex.child.story.media.PlayerState;
import com.melnodex.child.story.media.data.PlayEntry;
import com.melnodex.child.story.media.data.PlayMode;
import com.melnodex.child.story.ui.activity.PlayActivity;

import java.util.List;

/** The video play list: which album and item PlayActivity plays, and the video play mode. */
public class MediaManager {
    private static final String KEY_PLAY_MODE = "video_play_mode";
    private static MediaManager instance;

    private PlayEntry entry;

    public static synchronized MediaManager getInstance() {
        if (instance == null) {
            instance = new MediaManager();
        }
        return instance;
    }

    /** Plays entry from its current index in PlayActivity. */
    public void play(Activity activity, PlayEntry entry) {
        play(activity, entry, null);
    }

    /** Plays list from index as the items of album; tabAlbums (JSON, may be null) fills the album tabs. */
    public void play(Activity activity, CommonBean album, PagedList<CommonBean> list, int index, String tabAlbums) {
        play(activity, new PlayEntry(album == null ? new CommonBean() : album, list, index), tabAlbums);
    }

    public void playCommonBean(Activity activity, CommonBean album, PagedList<CommonBean> list, int index, String tabAlbums) {
        play(activity, album, list, index, tabAlbums);
    }

    public void playVideo(Activity activity, CommonBean album, PagedList<CommonBean> list, int index) {
        play(activity, album, list, index, null);
    }

    /** Plays one audio item found by a search (source and fromType tag it for the statistics). */
    public void playAt(Activity activity, int pos, CommonBean bean, String source, int fromType) {
        if (bean == null) {
            return;
        }
        bean.fromSource = source;
        bean.fromType = fromType;
        PagedList<CommonBean> list = new PagedList<>();
        list.add(bean);
        list.setHasMore(false);
        MediaPlayerManager.getInstance(activity).play(list, CommonBean.defaultParent(bean), 0);
    }

    /** Moves the current entry to index and records its album in the play history. */
    public void playAt(int index) {
        if (entry == null) {
            return;
        }
        entry.setCurIndex(index);
        CommonBean bean = entry.getCurBean();
        if (bean != null) {
            PlayerState.getInstance().id = bean.playerId;
        }
        PlayListManager.Ins.saveAlbum(entry);
        if (entry.mParentBook != null && entry.mParentBook.id != 0) {
            entry.mParentBook.reqType = DownCollDataDbHelper.REQUEST_TYPE_VIDEO;
            DbManager.getInstance().getHistoryDao().save(entry.mParentBook);
        }
    }

    private void play(Activity activity, PlayEntry newEntry, String tabAlbums) {
        if (newEntry == null || newEntry.isEmpty()) {
            return;
        }
        entry = newEntry;
        playAt(newEntry.getCurIndex());
        if (activity != null) {
            PlayActivity.startWithTabAlbums(activity, tabAlbums);
        }
    }

    public PlayEntry getPlayEntry() {
        return entry;
    }

    /** The item now playing, null when nothing was played. */
    public CommonBean getCurrentBean() {
        return entry == null ? null : entry.getCurBean();
    }

    /** The item now playing, or an empty bean. */
    public CommonBean getLastBean() {
        CommonBean bean = getCurrentBean();
        return bean == null ? new CommonBean() : bean;
    }

    /** Id of the album being played, 0 when none. */
    public int getCurrentAlbumId() {
        return entry == null || entry.mParentBook == null ? 0 : entry.mParentBook.id;
    }

    public PlayMode getPlayMode() {
        return Prefs.getInt(KEY_PLAY_MODE, 0) == 1 ? PlayMode.SINGLE : PlayMode.CIRCLE;
    }

    public void setPlayMode(PlayMode mode) {
        Prefs.putInt(KEY_PLAY_MODE, mode == PlayMode.SINGLE ? 1 : 0);
    }

    /** Index of the item after index under the play mode, -1 at the end of a list that has no more pages. */
    public int nextIndex(List<CommonBean> list, int index) {
        if (list == null || list.isEmpty()) {
            return -1;
        }
        if (getPlayMode() == PlayMode.SINGLE) {
            return index;
        }
        return (index + 1) % list.size();
    }
}
