/*
 * Matches beans whose id equals the deleted bean's id, read from whichever callback was passed in.
 * Each constructor sets one callback and leaves the other null, and accept checks the song
 * callback first.
 */
package com.melnodex.child.story.ui.frg.user;

import com.melnodex.child.story.data.CommonBean;

import callback.BeanFilter;

/**
 * Filter class that compares bean IDs
 */
class SongIdFilter implements BeanFilter<CommonBean> {
    final DeleteResultCallback callback;
    final DeleteSongCallback songCallback;

    SongIdFilter(final DeleteResultCallback callback) {
        this.callback = callback;
        this.songCallback = null;
    }

    SongIdFilter(DeleteSongCallback deleteSongCallback) {
        callback = null;
        songCallback = deleteSongCallback;
    }

    @Override
    public boolean accept(CommonBean bean) {
        if (songCallback != null) {
            return bean.id == songCallback.confirmListener.bean.id;
        }
        return bean.id == callback.confirmListener.bean.id;
    }
}
