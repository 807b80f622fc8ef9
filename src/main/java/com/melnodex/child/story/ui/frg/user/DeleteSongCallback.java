/*
 * Shows a toast with the outcome of a delete request. On success it removes the confirmed item
 * from the fragment's album list when the bean's type is 101, otherwise from its song list, and
 * redraws both lists.
 */
package com.melnodex.child.story.ui.frg.user;

import com.melnodex.base.utils.ToastUtil;

import callback.ResultCallback;

class DeleteSongCallback implements ResultCallback {
    final DeleteConfirmListener confirmListener;

    DeleteSongCallback(DeleteConfirmListener confirmListener) {
        this.confirmListener = confirmListener;
    }

    @Override
    public void success() {
        ToastUtil.show("删除成功");
        if (confirmListener.bean.type == 101) {
            confirmListener.songItemListener.frag.albumList.delete(new SongIdFilter(this));
        } else {
            confirmListener.songItemListener.frag.songList.delete(new SongIdMatcher(this));
        }
        // The adapter only sees the removal once refreshLists hands both lists back to it.
        confirmListener.songItemListener.frag.refreshLists();
    }

    @Override
    public void fail(int i) {
        ToastUtil.show("删除失败,错误码：" + i);
    }
}
