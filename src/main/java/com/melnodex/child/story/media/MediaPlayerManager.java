/*
 * Starts audio playback of a chapter list. play copies the list, book and index into the static
 * PlayerState, saves the same list as a PlayEntry through PlayListManager, and then asks
 * PlayerController2 to play. The singleton keeps an application context, which later calls with a
 * context replace.
 */
package com.melnodex.child.story.media;

import android.content.Context;

import com.melnodex.child.story.App;
import com.melnodex.child.story.data.CommonBean;
import com.melnodex.child.story.data.PagedList;
import com.melnodex.child.story.data.mgr.PlayListManager;
import com.melnodex.child.story.media.data.PlayEntry;
import com.melnodex.child.story.ui.controller.PlayerController2;

/** Starts an audio list: puts it in PlayerState, saves it, and asks PlayService to play. */
public class MediaPlayerManager {
    private static MediaPlayerManager instance;
    private Context context;

    private MediaPlayerManager(Context context) {
        this.context = context;
    }

    public static synchronized MediaPlayerManager getInstance(Context context) {
        if (instance == null) {
            // With no context the App instance is used. Otherwise only the application context of
            // the given one is kept.
            instance = new MediaPlayerManager(context == null ? App.getInstance() : context.getApplicationContext());
        } else if (context != null) {
            instance.context = context.getApplicationContext();
        }
        return instance;
    }

    public static MediaPlayerManager getInstance() {
        return getInstance(null);
    }

    public static MediaPlayerManager with(Context context) {
        return getInstance(context);
    }

    /** Plays list from index (clamped into the list) as the chapters of book. */
    public void play(PagedList<CommonBean> list, CommonBean book, int index) {
        // A null or empty list returns before PlayerState or the saved list is touched.
        if (list == null || list.isEmpty()) {
            return;
        }
        PlayerState.mActivity = context;
        // setPlayList clamps the index, so the save below uses PlayerState.mIndex rather than the
        // raw index. For example, index 10 in a 3-item list becomes 2. The controller is told last
        // because it reads PlayerState.
        PlayerState.setPlayList(list, book, index);
        PlayListManager.Ins.save(new PlayEntry(PlayerState.mCurBook, list, PlayerState.mIndex));
        PlayerController2.getInstance(context).play();
    }

    public void playList(PagedList<CommonBean> list, CommonBean book, int index) {
        play(list, book, index);
    }
}
