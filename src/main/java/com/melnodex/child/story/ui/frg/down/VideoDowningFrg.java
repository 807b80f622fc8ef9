/*
 * Lists every download task from the task table and updates each row's state from download events.
 * Outside edit mode, a tap starts a task that is not already downloading; in edit mode, a tap
 * toggles the row's check and updates the count. Rows whose status is 2 ignore taps. Progress and
 * finish events go through updateDownloadProgress, which updates the matching row, or removes it
 * when the bean's removeFlag is 1. Deleting selected rows removes their tasks, cancels them and
 * posts DownloadDeletingEvent, and VideoDownCollFrg reloads when it receives that event.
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
import com.melnodex.child.story.ui.adapter.RecyclerViewAdapter;
import com.melnodex.child.story.ui.adapter.down.BaseEditAdapter;
import com.melnodex.child.story.ui.adapter.down.VideoDownloadingAdapter;
import com.melnodex.games.earlyedu.R;
import com.melnodex.ui.utils.ViewUtils;

import entities.DownData;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class VideoDowningFrg extends BaseManageFrg {
    public int sourceType;

    @Override
    protected void onItemClick(int position, View view) {
        DownloadTaskManager task = (DownloadTaskManager) adapter.getItem(position);
        CommonBean bean = task.getBean();
        // A task that is already running is left alone. Any other task is started with a null
        // second argument, and its row gets a partial refresh.
        if(false == DataManager.getInstance().isDownloading(bean.id)) {
            DataManager.getInstance().startDownload(bean,null);
            // 在当前下载列表中刷新当前项显示状态
            adapter.notifyItemChanged(position, 21);
        }
    }
    @Override
    protected boolean saveSelected(ArrayList<CommonBean> deletedList) {
        // Tasks are removed from the table before they are cancelled, and other screens are then
        // told through DownloadDeletingEvent. The method returns true whatever these calls do.
        DbManager.getInstance().getDownDao().removeTasks(deletedList);
        DataManager.getInstance().cancelDownloads(deletedList);
        EventBus.getDefault().post(new DownloadEvents.DownloadDeletingEvent());
        return true;
    }

    @Override
    protected View createEmptyView() {
        View view = LayoutInflater.from(getActivity()).inflate(R.layout.my_list_empty_view, null);
        ViewUtils.setText(view, R.id.empty_indicate_tv, getString(R.string.his_empty_video_hint));
        return view;
    }

    @Override
    protected PagedList<DownloadTaskManager> createDataList() {
        return DownData.toPagedList(DbManager.getInstance().getDownDao().getAllTasks());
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

    public static VideoDowningFrg newInstance() {
        return new VideoDowningFrg();
    }

    @Override
    protected void onContentViewCreated(View view) {
        // Sets the adapter's click listener so the error guard and the edit-mode check run before
        // onItemClick.
        adapter.setItemClickListener(new RecyclerViewAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(int position, View view) {
                DownloadTaskManager task = (DownloadTaskManager) adapter.getItem(position);
                if (task == null) {
                    return;
                }
                CommonBean baseBean = task.getBean();
                // 如果错误，不能再进入
                if (((VideoDownloadingAdapter) adapter).getDownStatus(baseBean) == 2) {
                    return;
                }
                if (adapter.isEditMode()) {
                    // toggleCheck returns the row's new checked state: checking adds one to
                    // selectedCount and unchecking subtracts one.
                    boolean selected = adapter.toggleCheck(position, true);
                    updateSelectCount(selectedCount + (selected ? 1 : -1));
                } else {
                    VideoDowningFrg.this.onItemClick(position, view);
                }
            }
        });
    }

    @Override
    protected BaseEditAdapter createAdapter() {
        return new VideoDownloadingAdapter(getActivity());
    }

    @Override
    protected String getSelectHint() {
        return "请至少选择一个视频";
    }

    private void updateDownloadProgress(CommonBean updateBean) {
        List<DownloadTaskManager> data = adapter.getDataList();
        if (data == null || data.size() == 0) {
            return;
        }
        // Matches rows by bean id and stops at the first match, so each event changes at most one
        // row.
        for (int i = 0; i < data.size(); ++i) {
            DownloadTaskManager task = data.get(i);
            CommonBean bean = task.getBean();
            if (bean.id == updateBean.id) {
                bean.setProgress(updateBean.getProgress());
                if (updateBean.removeFlag == 1) {
                    // Removing inside the loop does not skip rows, because the method returns
                    // right after.
                    data.remove(i);
                    adapter.notifyItemRemoved(i);
                } else {
                    adapter.notifyItemChanged(i, 21);
                }
                return;
            }
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onDownUpdate(DownloadEvents.DownloadProgressEvent event) {
        updateDownloadProgress(event.getBean());
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onDownFin(DownloadEvents.DownloadFinishEvent event) {
        // Finish events take the same path, so a finished bean with removeFlag 1 drops out of the
        // list.
        updateDownloadProgress(event.getBean());
    }
}
