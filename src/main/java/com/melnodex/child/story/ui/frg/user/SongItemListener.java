/*
 * Handles the per-row actions of the user song list for the owning fragment, using its song list,
 * parent bean and host activity. A download must pass a channel access check first. Play builds a
 * queue from the whole song list. Delete asks for confirmation through a dialog whose confirm
 * button runs DeleteConfirmListener. Opening an album navigates to the album fragment.
 */
package com.melnodex.child.story.ui.frg.user;

import com.melnodex.base.utils.ToastUtil;
import com.melnodex.child.story.AppInfo2;
import com.melnodex.child.story.base.analysis.Analytics;
import com.melnodex.child.story.data.CommonBean;
import com.melnodex.child.story.data.PagedList;
import com.melnodex.child.story.data.mgr.DataManager;
import com.melnodex.child.story.media.MediaPlayerManager;
import com.melnodex.child.story.ui.adapter.user.UserSongRecyclerAdapter;
import com.melnodex.child.story.ui.util.FragmentNavigator;
import com.melnodex.games.earlyedu.R;
import com.melnodex.ui.widget.duodialog.DialogButton;
import com.melnodex.ui.widget.duodialog.DialogBuilder;

import channel.ChannelFilter;

class SongItemListener implements UserSongRecyclerAdapter.SongActionListener {
    final UserSongsFrgV2 frag;

    SongItemListener(UserSongsFrgV2 frg) {
        frag = frg;
    }

    @Override
    public void onDownload(CommonBean bean) {
        // If the check returns false, nothing happens: no toast, no download and no report.
        if (!ChannelFilter.checkAccess(bean, frag.getHostActivity(), "user_audio_download")) {
            return;
        }
        ToastUtil.show(AppInfo2.getStringRes(R.string.toast_begin_download_song) + bean.name);
        // The bean carries the fragment's songController into the DataManager download call.
        bean.itemController = frag.songController;
        DataManager.getInstance().download(frag.getHostActivity(), bean, frag.parentBean);
        Analytics.report(0, bean.id, 0);
    }

    @Override
    public void onPlay(CommonBean bean) {
        PagedList<CommonBean> playList = new PagedList<>();
        // The index stays 0 when no song has the tapped id; if several share it, the last match
        // wins. For example, tapping B in [A, B, C] starts at index 1.
        int index = 0;
        for (int i = 0; i < frag.songList.size(); i++) {
            CommonBean song = frag.songList.get(i);
            if (song.id == bean.id) {
                index = i;
            }

            playList.add(song);
        }
        // When the fragment has no parent bean, an empty CommonBean is passed, so play gets a
        // non-null parent here.
        MediaPlayerManager.getInstance(frag.getHostActivity()).play(playList, frag.parentBean ==
                null ? new CommonBean() :
                frag.parentBean, index);
    }

    @Override
    public void onDelete(CommonBean bean) {
        // Only the confirm button has a listener; the cancel button is given null.
        DialogBuilder.create(frag.getHostActivity(), R.id.common_dialog)
                .show("提示", "确定要删除\"" + bean.name + "\"吗？", new DialogButton("确定",
                        new DeleteConfirmListener(this, bean)), new DialogButton("取消", null));
    }

    @Override
    public void onOpenAlbum(CommonBean bean) {
        // The album fragment gets this profile's user id, the album id and name, and the parent
        // bean with its entry source.
        FragmentNavigator.showFragment(frag.getHostActivity(), R.id.list_frag_layout,
                UserAlbumSongFrg.newInstance(frag.userId, bean.id, bean.name, frag.parentBean));
    }
}
