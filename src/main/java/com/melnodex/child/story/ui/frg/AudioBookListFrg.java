/*
 * Shows the track list of one book on top of the audio home grid, and can start playback of the
 * book or of one chosen track. newInstance records autoPlay, the book and an optional target id,
 * and marks the fragment as a target book when that id equals the book's own id. loadData picks
 * one of three sources: the current play list for a history parent, a single-item list for a
 * history book that is itself the target, or the base load. addData hooks every delivery so that a
 * history book with a target starts playing once. The title button downloads or deletes the whole
 * book.
 */
package com.melnodex.child.story.ui.frg;

import android.app.Activity;
import android.text.TextUtils;
import android.view.View;

import com.melnodex.base.utils.ToastUtil;
import com.melnodex.child.story.AppInfo2;
import com.melnodex.child.story.base.analysis.Analytics;
import com.melnodex.child.story.data.CommonBean;
import com.melnodex.child.story.data.PagedList;
import com.melnodex.child.story.data.mgr.DataManager;
import com.melnodex.child.story.data.mgr.PlayListManager;
import com.melnodex.child.story.media.MediaPlayerManager;
import com.melnodex.child.story.media.PlayerState;
import com.melnodex.child.story.media.data.PlayEntry;
import com.melnodex.child.story.ui.activity.ContainerActivity;
import com.melnodex.child.story.ui.adapter.AudioListAdapter;
import com.melnodex.child.story.ui.adapter.BaseListAdapter;
import com.melnodex.games.earlyedu.R;

public class AudioBookListFrg extends AudioHomeFrg {
    /**
     * Boxed so null means unset; only an explicit false stops the automatic playback in addData.
     */
    private Boolean autoPlay;
    private boolean isTargetBook;
    /**
     * Cleared after the first automatic playback, so later data deliveries do not start it again.
     */
    private boolean pendingLoad = true;
    /**
     * Zero means no target track.
     */
    private int targetId;

    public static AudioBookListFrg newInstance(boolean autoPlay, CommonBean bean) {
        return newInstance(autoPlay, bean, 0);
    }

    public static AudioBookListFrg newInstance(boolean autoPlay, CommonBean bean, int targetId) {
        AudioBookListFrg frg = new AudioBookListFrg();
        frg.autoPlay = autoPlay;
        frg.parentBean = bean;
        frg.targetId = targetId;
        if (targetId > 0 && targetId == bean.id)
            frg.isTargetBook = true;
        return frg;
    }


    /**
     * Returns early when the target track is already current, or, for a book that is not the
     * target, when the player already holds this book. Otherwise it copies the playable items into
     * a new list and finds the target's index in that filtered list. Example: with A (unplayable),
     * B, C and target C, the list is [B, C] and the index is 1; with no match the index stays -1.
     */
    protected void playBookList() {
        if (isTargetBook) {
            if (targetId == PlayerState.getCurrentId())
                return;
        } else {
            if (PlayerState.mBookId == parentBean.id)
                return;
        }

        PagedList<CommonBean> pagedlist = new PagedList<>();
        int playIndex = -1;
        CommonBean bean;
        for (int i = 0; i < dataList.size(); ++i) {
            bean = dataList.get(i);
            if (bean.unplayable)
                continue;
            if (playIndex == -1 && bean.id == targetId)
                playIndex = pagedlist.size();
            pagedlist.add(bean);
        }
        // Copies the source list's has-more flag onto the filtered list.
        pagedlist.setHasMore(dataList.HasMore());
        MediaPlayerManager.getInstance(getHostActivity()).playList(pagedlist, parentBean, playIndex);
    }

    @Override
    protected void loadData() {
        // History parent: shows the current play list and sets pageNo from its size, for example
        // 45 entries with pageSize 20 give pageNo 2; setState(2) is then called instead of the
        // base load.
        if (parentBean != null && TextUtils.equals(parentBean.source, "history")) {
            PlayEntry playList = PlayListManager.Ins.getCurrent();
            if (playList != null) {
                addData(null, null, playList);
                int pageNo = playList.size() / pageSize;
                this.pageNo = pageNo;
            }
            setState(2);
        }else if (isHistoryBook() && isTargetBook) {
            PagedList<CommonBean> beans = new PagedList<>();
            parentBean.viewType = 4;
            beans.add(parentBean);
            CommonBean bean = new CommonBean();
            bean.source = parentBean.source;
            bean.sourceExtra = parentBean.sourceExtra;
            parentBean = bean;
            addData(null, null, beans);
            setState(2);
        } else {
            super.loadData();
        }
    }

    @Override
    protected int addData(PagedList<CommonBean> cacheBean, PagedList<CommonBean> firstBean, PagedList<CommonBean> netBean) {
        // For a history book the firstBean list is dropped before it reaches the base class.
        int rs = super.addData(cacheBean, isHistoryBook() ? null : firstBean, netBean);
        // For a history book with a target and autoPlay not turned off, playback starts on the
        // first data delivery only.
        if (isHistoryBook() && targetId > 0 && pendingLoad && !Boolean.FALSE.equals(autoPlay)) {
            playBookList();
            pendingLoad = false;
        }
        return rs;
    }

    @Override
    protected BaseListAdapter<CommonBean> createAdapter() {
        if (adapter == null) {
            AudioListAdapter ada = new AudioListAdapter(getHostActivity());
            // Book id 1 hides the per-track download button.
            if (parentBean != null && parentBean.id == 1)
                ada.setShowDownloadButton(false);
            adapter = ada;
        }
        return adapter;
    }

    @Override
    protected boolean isPullToRefreshEnabled() {
        return false;
    }

    @Override
    protected void onShowContent() {
        if (parentBean == null)
            return;
        titleRightBtn.setVisibility(View.VISIBLE);
        updateFavouriteIcon();
    }

    @Override
    protected void onBackPressed() {
        Activity activity = getActivity();
        if (activity instanceof ContainerActivity)
            activity.finish();
        else
            super.onBackPressed();
    }

    @Override
    protected void onFavouriteClick() {
        if (parentBean == null)
            return;
        // The title button toggles the download of the whole book: a downloaded book is deleted,
        // any other is downloaded, and isFavourite is flipped to match.
        boolean downloaded = DataManager.getInstance().isDownloaded(parentBean);
        int msgId;
        if (downloaded) {
            DataManager.getInstance().deleteDownload(parentBean);
            msgId = R.string.toast_downlaod_delete;
        } else {
            DataManager.getInstance().downloadBook(getHostActivity(), parentBean);
            msgId = R.string.toast_begin_download;
        }
        Analytics.logBookDownload(parentBean.id, parentBean.id, !downloaded, parentBean.source);
        ToastUtil.show(AppInfo2.getStringRes(msgId) + parentBean.name);
        parentBean.isFavourite = !parentBean.isFavourite;
        updateFavouriteIcon();
    }

    public boolean isHistoryBook() {
        if (parentBean == null)
            return false;
        return TextUtils.equals(parentBean.source, "his_audio_user") || TextUtils.equals(parentBean.source, "his_audio");
    }

    private void updateFavouriteIcon() {
        // The icon follows the download state from DataManager, not the isFavourite flag.
        titleRightBtn.setImageResource(DataManager.getInstance().isDownloaded(parentBean) ? R.drawable.icon_favourite_checked : R.drawable.icon_favourite_normal);
    }

    @Override
    public String getTitle() {
        return parentBean == null ? "未知分类" : parentBean.name;
    }
}
