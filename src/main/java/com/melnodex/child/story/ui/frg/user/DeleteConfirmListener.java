/*
 * Deletes a user's work on the server when the delete dialog is confirmed. Which of three public
 * constructors built it decides the callback passed to SongDeleteManager, so the result reaches
 * the list that opened the dialog.
 */
package com.melnodex.child.story.ui.frg.user;

import android.view.View;

import com.melnodex.child.story.data.CommonBean;
import com.melnodex.child.story.data.mgr.SongDeleteManager;

/**
 * "OK" of the delete dialog of a user's work: deletes it on the server; the callback of the list
 * it came from removes it from that list.
 */
class DeleteConfirmListener implements View.OnClickListener {
    /**
     * Each public constructor sets exactly one of the three listeners and leaves the other two
     * null.
     */
    final CommonBean bean;
    final AudioWorksListener listener;
    final SongItemListener songItemListener;
    final SongMenuHandler menuHandler;

    DeleteConfirmListener(AudioWorksListener listener, CommonBean bean) {
        this(bean, listener, null, null);
    }

    DeleteConfirmListener(SongItemListener songItemListener, CommonBean bean) {
        this(bean, null, songItemListener, null);
    }

    DeleteConfirmListener(SongMenuHandler menuHandler, CommonBean bean) {
        this(bean, null, null, menuHandler);
    }

    private DeleteConfirmListener(CommonBean bean, AudioWorksListener listener, SongItemListener songItemListener, SongMenuHandler menuHandler) {
        this.bean = bean;
        this.listener = listener;
        this.songItemListener = songItemListener;
        this.menuHandler = menuHandler;
    }

    @Override
    public void onClick(View v) {
        // The checks run in a fixed order, and only the non-null listener gets a callback; with
        // all three null the click does nothing.
        if (listener != null) {
            SongDeleteManager.getInstance().delete(bean, new DeleteCallback(this));
        } else if (songItemListener != null) {
            SongDeleteManager.getInstance().delete(bean, new DeleteSongCallback(this));
        } else if (menuHandler != null) {
            SongDeleteManager.getInstance().delete(bean, new DeleteResultCallback(this));
        }
    }
}
