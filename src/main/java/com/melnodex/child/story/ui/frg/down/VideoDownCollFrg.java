/*
 * Lists downloaded video collections from the local database, with the currently running download
 * shown as a header row above them. createDataList builds the rows, and onDownUpdate keeps the
 * header's progress current. Delete, deleting and finish events each reload the list. Outside edit
 * mode, tapping the header opens the download list; tapping a collection opens its detail page,
 * and saveSelected deletes the chosen collections with type 2.
 */
package com.melnodex.child.story.ui.frg.down;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;

import androidx.annotation.Nullable;

import com.melnodex.child.story.base.db.DbManager;
import com.melnodex.child.story.data.CommonBean;
import com.melnodex.child.story.data.DownloadTaskManager;
import com.melnodex.child.story.data.PagedList;
import com.melnodex.child.story.data.mgr.DataManager;
import com.melnodex.child.story.messagemgr.events.DownloadEvents;
import com.melnodex.child.story.ui.activity.MgtContainerActivity;
import com.melnodex.child.story.ui.adapter.down.BaseEditAdapter;
import com.melnodex.child.story.ui.adapter.down.VideoDownCollAdapter;
import com.melnodex.games.earlyedu.R;
import com.melnodex.ui.utils.ViewUtils;

import entities.CollectionSources;

import java.util.ArrayList;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class VideoDownCollFrg extends BaseManageFrg{
    public int sourceType;

    @Override
    protected void onItemClick(int position, View view) {
        DownloadTaskManager task = (DownloadTaskManager) adapter.getDataList().get(position);
        // 类型 1 为顶部的下载中条目
        if (task.getItemType() == 1) {
            // In edit mode the header row does nothing when tapped.
            if (adapter.isEditMode()) {
                return;
            }
            MgtContainerActivity.startDownloadList(getActivity());
        } else {
            // Marks the bean's origin as down_video before its detail page opens.
            if(null!=task.getBean()) task.getBean().fromTag = "down_video";
            MgtContainerActivity.startCollectionDetail(getActivity(), task.getBean());
        }
    }

    @Override
    protected View createEmptyView() {
        View view = LayoutInflater.from(getActivity()).inflate(R.layout.my_list_empty_view, null);
        ViewUtils.setText(view, R.id.empty_indicate_tv, getString(R.string.his_empty_video_hint));
        return view;
    }

    @Override
    protected PagedList<DownloadTaskManager> createDataList() {
        // Collections of type 2 come from the collection table. The current task, if there is one,
        // is put at index 0, which is the row onDownUpdate reads.
        PagedList<DownloadTaskManager> list = CollectionSources.toPagedList(DbManager.getInstance().getCollectionDao().queryCollectionsByType(2));
        DownloadTaskManager header = DbManager.getInstance().getDownDao().getCurrent();
        if (header != null) {
            list.add(0, header);
        }
        return list;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registered here and unregistered in onDestroy, so the list gets events for as long as
        // the fragment exists.
        EventBus.getDefault().register(this);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onDownUpdate(DownloadEvents.DownloadProgressEvent event) {
        // Only row 0 is checked. When there is no header row, because no task is current, the
        // event is ignored.
        if (adapter.getDataList().size() == 0) return;
        DownloadTaskManager header = (DownloadTaskManager) adapter.getDataList().get(0);
        if (header != null && header.getItemType() == 1) {
            CommonBean bean = event.getBean();
            if(bean ==null) return;
            int prog = bean.getProgress();
            // Progress above 98 is shown as 0 on the header.
            header.setProgress(prog > 98 ? 0 : prog);
            // 只刷新进度
            adapter.notifyItemChanged(0, 21);
        }
    }
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onDownDel(DownloadEvents.DownDelEvent event) {
        // Each of these events rebuilds the list from the database. EventBus picks the onDownDel
        // overload by the event's type, and VideoDowningFrg posts DownloadDeletingEvent after it
        // removes tasks.
        loadData();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onDownDel(DownloadEvents.DownloadDeletingEvent event) {
        loadData();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onDownFin(DownloadEvents.DownloadFinishEvent event) {
        loadData();
    }

    public static VideoDownCollFrg newInstance() {
        return new VideoDownCollFrg();
    }

    @Override
    protected boolean saveSelected(ArrayList<CommonBean> deletedList) {
        return DataManager.getInstance().deleteItems(deletedList, 2);
    }

    @Override
    protected BaseEditAdapter createAdapter() {
        return new VideoDownCollAdapter(getActivity());
    }

    @Override
    protected String getSelectHint() {
        return "请至少选择一个视频合集";
    }
}
