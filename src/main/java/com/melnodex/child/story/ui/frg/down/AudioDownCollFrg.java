/*
 * Lists downloaded audio collections, loaded from the collection table by type 3. Deletion goes
 * through DataManager with the same type 3, and its boolean result decides whether the base class
 * drops the rows. Tapping a row tags its bean as coming from the downloads audio page before
 * opening the management container.
 */
package com.melnodex.child.story.ui.frg.down;

import android.view.View;

import com.melnodex.child.story.base.db.DbManager;
import com.melnodex.child.story.data.CommonBean;
import com.melnodex.child.story.data.DownloadTaskManager;
import com.melnodex.child.story.data.PagedList;
import com.melnodex.child.story.data.mgr.DataManager;
import com.melnodex.child.story.ui.activity.MgtContainerActivity;
import com.melnodex.child.story.ui.adapter.down.AudioDownCollAdapter;
import com.melnodex.child.story.ui.adapter.down.BaseEditAdapter;

import entities.CollectionSources;

import java.util.ArrayList;

/**
 * 已下载界面
 */
public class AudioDownCollFrg extends BaseManageFrg {

    @Override
    protected PagedList<DownloadTaskManager> createDataList() {
        // Type 3 here must match the type passed to deleteItems, so the listed and deleted
        // collections are the same kind.
        return CollectionSources.toPagedList(DbManager.getInstance().getCollectionDao().queryCollectionsByType(3));
    }

    public static AudioDownCollFrg newInstance() {
        AudioDownCollFrg fragment = new AudioDownCollFrg();
        return fragment;
    }

    @Override
    protected boolean saveSelected(ArrayList<CommonBean> checked) {
        // Returning false makes the base class keep the list and selection unchanged.
        return DataManager.getInstance().deleteItems(checked, 3);
    }
    @Override
    protected BaseEditAdapter createAdapter() {
        return new AudioDownCollAdapter(getActivity());
    }

    @Override
    protected String getSelectHint() {
        return "请至少选择一个音频合集";
    }

    @Override
    protected void onItemClick(int position, View view_1) {
        DownloadTaskManager taskMn = (DownloadTaskManager) adapter.getData().get(position);
        // A row with a null bean skips the tagging but is still passed to
        // MgtContainerActivity.start.
        if (taskMn.getBean() != null) {
            taskMn.getBean().fromPage = "down_audio";
            taskMn.getBean().fromType = 8;
        }
        MgtContainerActivity.start(getActivity(),
                taskMn.getBean());
    }
}
