/*
 * Accepts a CommonBean whose id equals the id of the bean awaiting deletion, so DeleteCallback can
 * remove it from albumList.
 */
package com.melnodex.child.story.ui.frg.user;

import com.melnodex.child.story.data.CommonBean;

import callback.BeanFilter;

class AlbumSongIdMatcher implements BeanFilter<CommonBean> {

	final DeleteCallback callback;

	AlbumSongIdMatcher(DeleteCallback deleteCallback) {
		this.callback = deleteCallback;
	}

	@Override
	public boolean accept(CommonBean value) {
		return value.id == callback.confirm.bean.id;
	}
}
