package com.melnodex.child.story.ui.frg.user;

import com.melnodex.child.story.data.CommonBean;

import ParseCallbacks.BeanFilter;

/**
 * Matches every item with the deleted bean's id, so duplicates are removed too.
 */
class SongIdMatcher implements BeanFilter<CommonBean> {
    final DeleteSongCallback callback;

    SongIdMatcher(DeleteSongCallback deleteSongCallback) {
        callback = deleteSongCallback;
    }

    @Override
    public boolean matches(CommonBean item) {
        return item.id == callback.confirmListener.bean.id;
    }
}
