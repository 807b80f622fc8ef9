/*
 * Shows audio items as a three-column grid on top of the list base and turns taps into downloads,
 * shares or playback. onClick reads the item position from the clicked view's tag, so item views
 * have to carry their position there. onItemClick queues the playable items with the tapped one
 * selected. The controller made in initController is attached to downloading items and refreshes
 * rows by position, and download events from the event bus update matching items on the main
 * thread.
 */
package com.melnodex.child.story.ui.frg;

import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;

import com.melnodex.base.utils.ToastUtil;
import com.melnodex.child.story.App;
import com.melnodex.child.story.AppInfo2;
import com.melnodex.child.story.base.analysis.Analytics;
import com.melnodex.child.story.data.CommonBean;
import com.melnodex.child.story.data.PagedList;
import com.melnodex.child.story.data.mgr.DataManager;
import com.melnodex.child.story.media.MediaPlayerManager;
import com.melnodex.child.story.messagemgr.events.DownloadPackageEvents;
import com.melnodex.child.story.thirdparty.umeng.UmengShareHelper;
import com.melnodex.child.story.ui.adapter.AudioListAdapter;
import com.melnodex.child.story.ui.adapter.BaseListAdapter;
import com.melnodex.child.story.ui.adapter.GridItemAdapter;
import com.melnodex.child.story.ui.controller.KeywordTipController;
import com.melnodex.child.story.util.DensityUtils;
import com.melnodex.games.earlyedu.R;
import com.melnodex.ui.widget.UnScrollGridView;
import channel.ChannelFilter;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class AudioHomeFrg extends DuoHomeListViewFrg implements View.OnClickListener {
    private KeywordTipController controller = null;

    @Override
    public void onClick(View v) {
        if (v == null) {
            return;
        }
        // The tag must hold the position as numeric text, or parseInt throws
        // NumberFormatException.
        int pos = Integer.parseInt(v.getTag().toString());
        CommonBean bean = adapter.getItem(pos);
        if (bean == null) {
            return;
        }
        switch (v.getId()) {
            case R.id.download_btn: {
                // If the channel check refuses the download, the switch ends with nothing else
                // done.
                if (!ChannelFilter.checkAccess(bean, getHostActivity(), "download"))
                    break;
                ToastUtil.show(AppInfo2.getStringRes(R.string.toast_begin_download_song) + bean.name);
                // The bean keeps this fragment's controller, whose callbacks refresh the row at a
                // given position.
                bean.itemController = controller;
                DataManager.getInstance().download(getHostActivity(), bean, parentBean);
                Analytics.logAction(46, bean.id, parentBean.id);
                break;
            }
            case R.id.iv_share: {
                UmengShareHelper.shareByType(getHostActivity(), bean, parentBean, UmengShareHelper.TYPE_SHARE_AUDIO);
                break;
            }
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        gridPaddingTop = 0;
        gridPaddingLeft = 0;
        // Grid spacing is 8 dp converted to pixels; the grid paddings are zeroed.
        gridSpacing = DensityUtils.dip2px(App.getInstance(), 8);
        gridPaddingTop = 0;
        gridPaddingBottom = 0;
    }

    @Override
    protected void initController(View root) {
        controller = new KeywordTipController(new KeywordTipController.KeywordTipSource() {
            @Override
            public void onItemChanged(int pos) {
                itemViewHelper.refreshItem(pos);
            }

            @Override
            public CommonBean getItem(int position) {
                return adapter.getItem(position);
            }
        });
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Tapping an unplayable item does nothing. Otherwise the playable items are copied and the
        // tapped item's index in the filtered list is found; for example, tapping position 2 of
        // [A, B (unplayable), C] gives the list [A, C] and index 1.
        CommonBean bean = adapter.getItem(position);
        if (bean != null && bean.unplayable) {
            return;
        }
        PagedList<CommonBean> pagedlist = new PagedList<>();
        int playIndex = -1;
        CommonBean tbean;
        for (int i = 0; i < dataList.size(); ++i) {
            tbean = dataList.get(i);
            if (tbean.unplayable)
                continue;
            if (playIndex == -1 && i == position)
                playIndex = pagedlist.size();
            pagedlist.add(tbean);
        }
        pagedlist.setHasMore(dataList.HasMore());
        MediaPlayerManager.getInstance(getHostActivity()).playList(pagedlist, parentBean, playIndex);
    }

    @Override
    protected boolean isSwipeEnabled() {
        return false;
    }

    @Override
    protected boolean isGridLayout() {
        return true;
    }

    @Override
    protected void configureGrid(UnScrollGridView gvList) {
        gvList.setNumColumns(3);
        gvList.setPadding(0, 0, 0, 0);
        gvList.setVerticalSpacing(0);
        gvList.setBackgroundResource(R.color.block_divider);
    }

    @Override
    protected BaseListAdapter<CommonBean> createAdapter() {
        return new AudioListAdapter(getHostActivity());
    }

    @Override
    protected GridItemAdapter createItemAdapter() {
        return new GridItemAdapter(getHostActivity(), 9, parentBean, GridItemAdapter.Type.Audio);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMsg_Download_Update(DownloadPackageEvents.DownloadPackageUpdateEvent msg) {
        CommonBean bean = msg.getBean();
        if (bean == null) {
            return;
        }
        CommonBean item;
        int i;
        // Every adapter item with the event's id takes over its progress and state, so each
        // duplicate of that id is refreshed.
        for (i = 0; i < adapter.getCount(); i++) {
            item = adapter.getItem(i);
            if (item != null && item.id == bean.id) {
                item.downloadProgress = bean.downloadProgress;
                item.downloadState = bean.downloadState;
                itemViewHelper.refreshItem(i);
            }
        }
    }
}
