/*
 * Turns row actions from UserSongRecyclerAdapter into work on the owning UserSAudioWorks fragment:
 * downloading, confirmed deleting, opening an album and playing. It reads the fragment's songList,
 * albumId, commonBean and downloadController directly. A confirmed delete passes this listener and
 * the bean to DeleteConfirmListener, and its DeleteCallback later edits the fragment's lists.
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
import com.melnodex.ui.widget.duodialog.DialogBuilder;
import com.melnodex.ui.widget.duodialog.DialogButton;

import channel.ChannelFilter;

/**
 * 修改播放状态和下载,可能的操作都在这里
 */
class AudioWorksListener implements UserSongRecyclerAdapter.SongActionListener {
	final UserSAudioWorks works;

	@Override
	public void onDownload(CommonBean bean) {
		// When ChannelFilter denies the bean under the user_audio_download key, nothing happens:
		// no toast, no download and no analytics event.
		if (!ChannelFilter.checkAccess(bean, works.getHostActivity(), "user_audio_download"))
			return;
		ToastUtil.show(AppInfo2.getStringRes(R.string.toast_begin_download_song) + bean.title);
		bean.itemController = works.downloadController;
		DataManager.getInstance().download(works.getHostActivity(), bean, works.commonBean);
		Analytics.logEvent(0, bean.id, 0);
	}

	@Override
	public void onDelete(CommonBean bean) {
		// Nothing is deleted here. Only the confirm button carries a DeleteConfirmListener, and
		// the cancel button has no listener.
		DialogBuilder.create(works.getHostActivity(), R.id.common_dialog).show("提示", "确定要删除\"" + bean.title + "\"吗？",
				new DialogButton("确定", new DeleteConfirmListener(this, bean)), new DialogButton("取消", null));
	}

	@Override
	public void onOpenAlbum(CommonBean bean) {
		UserAlbumSongFrg frg = UserAlbumSongFrg.newInstance(works.albumId, bean.id, bean.title, works.commonBean);
		FragmentNavigator.replace(works.getHostActivity(), R.id.list_frag_layout, frg);
	}

	@Override
	public void onPlay(CommonBean bean) {
		PagedList<CommonBean> mediaList = new PagedList<>();
		int startPlayIndex = 0;
		for (int i = 0; i < works.songList.size(); i++) {
			CommonBean obj = works.songList.get(i);
			// Keeps the last index whose id matches, or 0 when none does. For song ids [5, 9, 12]
			// and a tap on 12, playback starts at index 2. Only songList is copied, so albums are
			// not queued.
			if (obj.id == bean.id)
				startPlayIndex = i;
			mediaList.add(obj);
		}
		MediaPlayerManager.getInstance(works.getHostActivity()).playList(mediaList,
				works.commonBean == null ? new CommonBean() : works.commonBean, startPlayIndex);

	}

	AudioWorksListener(UserSAudioWorks work) {
		this.works = work;
	}
}
