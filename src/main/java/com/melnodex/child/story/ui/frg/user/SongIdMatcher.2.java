package com.melnodex.child.story.ui.frg.user;

import com.melnodex.child.story.data.CommonBean;

import callback.BeanFilter;

/**
 * Matches every item with the deleted bean's id, so duplicates are removed too.
 */
class SongIdMatcher implements BeanFilter<CommonBean> {
    final DeleteSongCallback callback;

    SongIdMatcher(DeleteSongCallback deleteSongCallback) {
        callback = deleteSongCallback;
    }

    @Override
    public boolean accept(CommonBean item) {
        return item.id == callback.confirmListener.bean.id;
    }
}
