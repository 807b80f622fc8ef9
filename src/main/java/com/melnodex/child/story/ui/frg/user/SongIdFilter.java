package com.melnodex.child.story.ui.frg.user;

import com.melnodex.child.story.data.CommonBean;

import callback.BeanFilter;

/**
 * Filter class that compares bean IDs
 */
class SongIdFilter implements BeanFilter<CommonBean> {
    final DeleteResultCallback callback;

    SongIdFilter(final DeleteResultCallback callback) {
        this.callback = callback;
    }

    /**
     * Matches songs whose id equals the id of the bean chosen for deletion.
     */
    @Override
    public boolean accept(CommonBean bean) {
        return bean.id == callback.confirmListener.bean.id;
    }
}
