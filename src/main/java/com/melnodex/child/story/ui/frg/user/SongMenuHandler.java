/*
 * Carries out the actions offered on rows of a user's audio list, all through the owning
 * SimpleUserAudios. Opening an album adds a UserAlbumSongFrg for that album, playing builds a
 * playlist from songList, downloading tags the bean with the fragment's download controller, and
 * deleting asks for confirmation first and hands the bean to DeleteConfirmListener.
 */
package com.melnodex.child.story.ui.frg.user;

import androidx.fragment.app.FragmentActivity;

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
import com.melnodex.ui.widget.duodialog.DialogBuilder;
import com.melnodex.ui.widget.duodialog.DialogButton;

import channel.ChannelFilter;

/**
 * Handles the actions on the items of the user's song list
 */
class SongMenuHandler implements UserSongRecyclerAdapter.SongActionListener {

    final SimpleUserAudios audios;

    SongMenuHandler(final SimpleUserAudios frg) {
        audios = frg;
    }

    @Override
    public void onOpenAlbum(CommonBean albumBean) {
        FragmentActivity activity = audios.getHostActivity();
        SimpleUserAudios self = audios;
        FragmentNavigator.addFragment(activity, R.id.list_frag_layout,
                UserAlbumSongFrg.newInstance(self.userId, albumBean.id, albumBean.name, self.parentBean));
    }

    @Override
    public void onPlay(final CommonBean bean) {
        // Copies every song in order so the player gets the whole list; matchIndex is the last
        // bean with the tapped id, or 0 if none matches. Example: tapping the third song gives
        // index 2.
        PagedList<CommonBean> playlist = new PagedList<>();
        int matchIndex = 0;
        for (int i = 0; i < audios.songList.size(); i++) {
            CommonBean sourceBean = audios.songList.get(i);
            if (sourceBean.id == bean.id) {
                matchIndex = i;
            }
            playlist.add(sourceBean);
        }
        MediaPlayerManager.getInstance(audios.getHostActivity()).playList(playlist, audios.parentBean == null ? new CommonBean() : audios.parentBean, matchIndex);
    }

    @Override
    public void onDownload(final CommonBean audioBean) {
        // Stops here if the channel check refuses the download.
        if (!ChannelFilter.checkAccess(audioBean, audios.getHostActivity(), "user_audio_download")) {
            return;
        }
        ToastUtil.show(AppInfo2.getStringRes(R.string.toast_begin_download_song) + audioBean.name);
        // Attaches the fragment's controller, whose source refreshes an adapter row by position.
        audioBean.itemController = audios.downloadController;
        DataManager.getInstance().download(audios.getHostActivity(), audioBean, audios.parentBean);
        Analytics.logDownload(0, audioBean.id, 0);
    }

    @Override
    public void onDelete(final CommonBean bean) {
        // The delete runs only from the confirm button; the cancel button has no listener.
        DialogBuilder.create(audios.getHostActivity(), R.id.common_dialog)
                .show("提示", "确定要删除\"" + bean.name + "\"吗？",
                new DialogButton("确定", new DeleteConfirmListener(SongMenuHandler.this, bean)),
                new DialogButton("取消", null));
    }
}
