/*
 * Matches beans whose id equals the id of the bean being deleted, read through the callback's
 * confirm listener on every call.
 */
package com.melnodex.child.story.ui.frg.user;

import com.melnodex.child.story.data.CommonBean;

import callback.BeanFilter;

/**
 * Filter class that compares bean IDs for album matching
 */
class AlbumIdFilter implements BeanFilter<CommonBean> {
    final DeleteResultCallback callback;

    AlbumIdFilter(final DeleteResultCallback callback) {
        this.callback = callback;
    }

    @Override
    public boolean accept(CommonBean bean) {
        return bean.id == callback.confirmListener.bean.id;
    }
}
