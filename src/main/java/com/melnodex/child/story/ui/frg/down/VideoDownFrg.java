/*
 * Shows the downloaded videos of one collection, which is passed in as a CommonBean through the
 * arguments, under a placeholder header row at index 0. The header opens the download-more screen
 * for the same collection id, and a video tap plays all of the collection's videos starting from
 * that video. setEditMode removes the placeholder while editing and puts it back afterwards, so
 * outside edit mode the row index is one more than the video index. Finish events reload the list.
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
import com.melnodex.child.story.media.data.PlayEntry;
import com.melnodex.child.story.media.mgr.MediaManager;
import com.melnodex.child.story.messagemgr.events.DownloadEvents;
import com.melnodex.child.story.ui.activity.ContainerActivity;
import com.melnodex.child.story.ui.adapter.down.BaseEditAdapter;
import com.melnodex.child.story.ui.adapter.down.VideoDownAdapter;
import com.melnodex.games.earlyedu.R;
import com.melnodex.ui.utils.ViewUtils;
import com.umeng.analytics.MobclickAgent;

import entities.DownData;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class VideoDownFrg extends BaseManageFrg {
    public int sourceType;

    private CommonBean collectionBean;
    private HashMap<Integer, PlayEntry> bitmapCache = new HashMap<>();

    private void openCollectionPage() {
        // Analytics records the collection's id and name.
        ContainerActivity.startDownMore(getActivity(), collectionBean.id);
        Map<String, String> data = new HashMap<>();
        data.put("video_pid", "" + collectionBean.id);
        data.put("video_pname", collectionBean.name);
        MobclickAgent.onEvent(getActivity(), "down_more_click", data);
    }

    private void downloadSelected(int position) {
        List<DownloadTaskManager> data = adapter.getDataList();
        PagedList<CommonBean> listData = new PagedList<>();

        // Builds the play list from every non-header row in display order and marks it as having
        // no more pages.
        for (DownloadTaskManager download : data) {
            if (!download.isHeader()) {
                listData.add(download.getBean());
            }
        }
        listData.setHasMore(false);

        // The entry bean copies the collection's group id, id, name and picture, and fixes method
        // 15, dataTag 8 and logTag vv_mine.
        CommonBean entryBean = new CommonBean();
        entryBean.fromTag = "download";
        entryBean.sourceType = sourceType;
        entryBean.dataTag = "8";
        entryBean.groupId = collectionBean.groupId;
        entryBean.id = collectionBean != null ? collectionBean.id : 0;
        entryBean.method = 15;
        entryBean.name = collectionBean == null ? "" : collectionBean.name;
        entryBean.picUrl = collectionBean != null ? collectionBean.picUrl : "";
        entryBean.logTag = "vv_mine";

        // position is already the index among the videos, with the header left out.
        MediaManager.getInstance().play(getActivity(), entryBean, listData, position, null);
    }

    // 用于占位
    private DownloadTaskManager createHeaderItem() {
        DownloadTaskManager task = new DownloadTaskManager();
        task.setHeader(true);
        return task;
    }

    @Override
    public void setEditMode(boolean editMode) {
        List<DownloadTaskManager> data = adapter.getDataList();
        // Entering edit mode removes row 0, the placeholder, and leaving edit mode adds a fresh
        // one, so while editing the list holds only videos.
        if (data != null && data.size() > 0) {
            if (editMode) {
                data.remove(0);
            } else {
                data.add(0, createHeaderItem());
            }
        }
        super.setEditMode(editMode);
    }

    @Override
    protected void onItemClick(int position, View view) {
        // Row 0 is the placeholder and row n plays video n-1. With a placeholder and three videos,
        // tapping row 2 plays the second video.
        if (position == 0) {
            openCollectionPage();
        } else {
            downloadSelected(position - 1);
        }
    }

    @Override
    protected boolean saveSelected(ArrayList<CommonBean> deletedList) {
        // isAll is true only when the list is non-empty and its size equals the adapter's item
        // count. It is passed to deleteDownloads together with the collection bean.
        boolean isAll = deletedList != null && deletedList.size() != 0 && deletedList.size() == adapter.getItemCount();
        DataManager.getInstance().deleteDownloads(deletedList, isAll, collectionBean, 2);
        return true;
    }

    @Override
    protected void parseArguments() {
        Bundle args = getArguments();
        if (args != null) {
            // createDataList reads collectionBean.id, so the bean has to be set from the arguments
            // before that.
            collectionBean = CommonBean.fromBundle(args);
        }
    }

    @Override
    protected View createEmptyView() {
        View view = LayoutInflater.from(getActivity()).inflate(R.layout.my_list_empty_view, null);
        ViewUtils.hideView(view, R.id.empty_indicate_tv);
        return view;
    }

    @Override
    protected PagedList<DownloadTaskManager> createDataList() {
        // Loads the tasks whose pid is the collection id and puts a new placeholder at index 0.
        PagedList<DownloadTaskManager> list = DownData.toPagedList(DbManager.getInstance().getDownDao().getTasksByPid(collectionBean.id));
        DownloadTaskManager headerItem = createHeaderItem();
        list.add(0, headerItem);
        return list;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        EventBus.getDefault().register(this);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onDownFin(DownloadEvents.DownloadFinishEvent event) {
        loadData();
    }

    public static VideoDownFrg newInstance() {
        return new VideoDownFrg();
    }

    @Override
    protected BaseEditAdapter createAdapter() {
        return new VideoDownAdapter(getActivity());
    }

    @Override
    protected String getSelectHint() {
        return "请至少选择一个视频";
    }
}
