/*
 * Lists users' songs page by page, hot or new depending on the flag set at creation. When a song's
 * download state changes, every row with that rid is synced and redrawn.
 */
package com.melnodex.child.story.ui.frg.user;

import com.melnodex.child.story.base.network.ApiUrls;
import com.melnodex.child.story.base.network.NetworkRequest;
import com.melnodex.child.story.data.CommonBean;
import com.melnodex.child.story.data.mgr.DataManager;
import com.melnodex.child.story.messagemgr.events.DownloadPackageEvents;
import com.melnodex.child.story.ui.adapter.AudioListAdapter;
import com.melnodex.child.story.ui.adapter.BaseListAdapter;
import com.melnodex.child.story.ui.frg.DuoHomeListViewFrg;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/** Users' songs ranked by plays ("最热") or by time ("最新"). */
public class UserSongRankFrg extends DuoHomeListViewFrg {
    private boolean hot;

    public static UserSongRankFrg newInstance(CommonBean catBean, boolean hot) {
        UserSongRankFrg frg = new UserSongRankFrg();
        // Marked as a sub-page, with catBean as the parent given to the adapter.
        frg.isRootFrg = false;
        frg.parentBean = catBean;
        frg.hot = hot;
        return frg;
    }

    @Override
    protected BaseListAdapter<CommonBean> createAdapter() {
        return new AudioListAdapter(getHostActivity(), true, parentBean);
    }

    @Override
    protected NetworkRequest createRequest(boolean isFromRemote) {
        // hot chooses the request; both take the current page number and page size.
        return hot ? ApiUrls.getHotList(pageNo, pageSize) : ApiUrls.getNewList(pageNo, pageSize);
    }

    /** A song's download state changed: its row is redrawn. */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMsg_Download_Update(DownloadPackageEvents.DownloadPackageUpdateEvent event) {
        CommonBean changed = event.getBean();
        if (changed == null || dataList == null) {
            return;
        }
        for (int i = 0; i < dataList.size(); i++) {
            CommonBean bean = dataList.get(i);
            // Rows match by rid, so every copy of the song in the list is synced and redrawn, not
            // just the first.
            if (bean != null && bean.rid == changed.rid) {
                DataManager.getInstance().syncDownloadState(bean);
                itemViewHelper.refreshItem(i);
            }
        }
    }
}
