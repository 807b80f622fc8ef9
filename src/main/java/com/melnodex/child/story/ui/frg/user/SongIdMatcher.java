/*
 * Accepts a CommonBean whose id equals that of the bean being deleted, read from whichever
 * callback built the matcher. Each constructor sets exactly one of the two, and songCallback is
 * checked first.
 */
package com.melnodex.child.story.ui.frg.user;

import com.melnodex.child.story.data.CommonBean;

import callback.BeanFilter;

class SongIdMatcher implements BeanFilter<CommonBean> {

	final DeleteCallback callback;
	final DeleteSongCallback songCallback;

	SongIdMatcher(DeleteCallback deleteCallback) {
		this.callback = deleteCallback;
		this.songCallback = null;
	}

	SongIdMatcher(DeleteSongCallback deleteSongCallback) {
		callback = null;
		songCallback = deleteSongCallback;
	}

	@Override
	public boolean accept(CommonBean value) {
		if (songCallback != null) {
			return value.id == songCallback.confirmListener.bean.id;
		}
		return value.id == callback.confirm.bean.id;
	}
}
