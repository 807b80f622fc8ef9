/*
 * Lists the audio play history read from the history table with argument 2, and deletes the
 * selected entries from that table. Tapping an entry tags it as coming from history with fromType
 * 8, then routes it by rid. Rid 34 opens the audio story screen; any other rid opens the book list
 * at the entry's saved position.
 */
package com.melnodex.child.story.ui.frg.down;

import android.view.View;

import com.melnodex.child.story.base.db.DbManager;
import com.melnodex.child.story.data.CommonBean;
import com.melnodex.child.story.data.DownloadTaskManager;
import com.melnodex.child.story.data.PagedList;
import com.melnodex.child.story.ui.activity.ContainerActivity;
import com.melnodex.child.story.ui.adapter.down.AudioHisAdapter;
import com.melnodex.child.story.ui.adapter.down.BaseEditAdapter;

import entities.HisData;

import java.util.ArrayList;

/**
 * 音频播放历史界面
 */
public class AudioHisFrg extends BaseManageFrg {

    @Override
    protected PagedList<DownloadTaskManager> createDataList() {
        // The second argument of toPagedList is null here.
        return HisData.toPagedList(DbManager.getInstance().getHistoryDao().getAll(2), null);
    }

    public static AudioHisFrg newInstance() {
        AudioHisFrg fragment = new AudioHisFrg();
        return fragment;
    }

    @Override
    protected boolean saveSelected(ArrayList<CommonBean> checked) {
        // The result of the history delete is not checked; returning true always lets the base
        // class drop the rows.
        DbManager.getInstance().getHistoryDao().delete(checked, true);
        return true;
    }

    @Override
    protected BaseEditAdapter createAdapter() {
        return new AudioHisAdapter(getActivity());
    }

    @Override
    protected String getSelectHint() {
        return "请至少选择一个音频";
    }

    @Override
    protected void onItemClick(int position, View view_1) {
        DownloadTaskManager task = (DownloadTaskManager) adapter.getData().get(position);
        CommonBean cb = task.getBean();
        // Only rid 34 takes the audio story route; it also gets its own fromPage value.
        if (cb.rid == 34) {
            cb.fromPage = "his_audio_user";
            cb.fromType = 8;
            ContainerActivity.startAudioStory(getActivity(), cb);
        } else {
            cb.fromPage = "his_audio";
            cb.fromType = 8;
            // The task's saved position is passed so the book list can open at that entry.
            ContainerActivity.startAudioBookList(getActivity(),
                    cb, task.getPosition());
        }

    }
}
