/*
 * Handles a delete request's outcome: on success it toasts, removes the deleted bean by id from
 * the fragment's album or song list and refreshes the adapter; on failure it toasts the error
 * code.
 */
package com.melnodex.child.story.ui.frg.user;

import com.melnodex.base.utils.ToastUtil;

import callback.ResultCallback;

/**
 * Callback for the delete result
 */
class DeleteResultCallback implements ResultCallback {
    final DeleteConfirmListener confirmListener;

    DeleteResultCallback(final DeleteConfirmListener confirmListener) {
        this.confirmListener = confirmListener;
    }

    @Override
    public void success() {
        ToastUtil.show("删除成功");
        // Beans of type 101 are kept in albumList and all others in songList, so the list and
        // filter follow the same split.
        if (confirmListener.bean.type == 101) {
            confirmListener.menuHandler.audios.albumList.delete(new AlbumIdFilter(this));
        } else {
            confirmListener.menuHandler.audios.songList.delete(new SongIdFilter(this));
        }
        // Passing true keeps the footer and paging flag as they are.
        confirmListener.menuHandler.audios.updateListState(true);
    }

    @Override
    public void fail(int errorCode) {
        ToastUtil.show("删除失败,错误码：" + errorCode);
    }
}
