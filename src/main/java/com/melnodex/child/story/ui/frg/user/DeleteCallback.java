/*
 * Handles the result of a confirmed delete. On success it removes the matching bean from albumList
 * when the bean's type is 101 and from songList otherwise, then redraws through refreshList. On
 * failure it only shows the error number.
 */
package com.melnodex.child.story.ui.frg.user;

import com.melnodex.base.utils.ToastUtil;

import callback.ResultCallback;

class DeleteCallback implements ResultCallback {

	final DeleteConfirmListener confirm;

	DeleteCallback(DeleteConfirmListener deleteConfirmListener) {
		this.confirm = deleteConfirmListener;
	}

	@Override
	public void success() {
		ToastUtil.show("删除成功");
		if (confirm.bean.type == 101) {
			confirm.listener.works.albumList.delete(new AlbumSongIdMatcher(DeleteCallback.this));
		} else {
			confirm.listener.works.songList.delete(new SongIdMatcher(DeleteCallback.this));
		}
		confirm.listener.works.refreshList();
	}

	@Override
	public void fail(int errorNo) {
		ToastUtil.show("删除失败,错误码："+errorNo);
	}
}
