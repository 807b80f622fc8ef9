/*
 * Lists the locally stored video watch history in an editable list and plays an entry on tap.
 * createDataList reads the history rows from the history DAO, keeps them in historyList and
 * converts them to the paged list the base class shows. onItemClick indexes back into historyList,
 * so click positions are assumed to follow that list's order. onResume calls loadData each time
 * the fragment comes back, so rows deleted through saveSelected or newly watched videos show up.
 */
package com.melnodex.child.story.ui.frg.down;

import android.view.LayoutInflater;
import android.view.View;

import com.melnodex.child.games.babysong.model.VideoAlbum;
import com.melnodex.child.story.base.db.DbManager;
import com.melnodex.child.story.data.CommonBean;
import com.melnodex.child.story.data.DownloadTaskManager;
import com.melnodex.child.story.data.PagedList;
import com.melnodex.child.story.media.data.PlayEntry;
import com.melnodex.child.story.ui.activity.PlayActivity;
import com.melnodex.child.story.ui.adapter.down.BaseEditAdapter;
import com.melnodex.child.story.ui.adapter.down.VideoHisAdapter;
import com.melnodex.games.earlyedu.R;
import com.melnodex.ui.utils.ViewUtils;

import entities.HisData;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class VideoHisFrg extends BaseManageFrg {
    private List<HisData> historyList;
    /**
     * Map filled by HisData.toPagedList alongside the paged list; it is cleared before each
     * rebuild so entries from an earlier load are not kept.
     */
    private HashMap<Integer, PlayEntry> itemCache = new HashMap<>();

    @Override
    protected BaseEditAdapter createAdapter() {
        return new VideoHisAdapter(getActivity());
    }

    @Override
    protected String getSelectHint() {
        return "请至少选择一个视频";
    }

    /**
     * Converts the history row to a CommonBean and then to a VideoAlbum, tags it with the fixed
     * source, path and vv values below, and opens PlayActivity with it.
     */
    private void playAlbum(int position) {
        HisData data = historyList.get(position);
        CommonBean commonBean = HisData.toCommonBean(data);
        VideoAlbum album = VideoAlbum.fromCommonBean(commonBean);
        album.from = "his_list_video";
        album.rootid = 8;
        album.pathid = "8";
        album.vv = "vv_mine";
        PlayActivity.startVideoAlbum(getContext(), album);
    }

    @Override
    protected View createEmptyView() {
        View view = LayoutInflater.from(getActivity()).inflate(R.layout.my_list_empty_view, null);
        ViewUtils.setText(view, R.id.empty_indicate_tv, getString(R.string.his_empty_video_hint));
        return view;
    }

    @Override
    protected PagedList<DownloadTaskManager> createDataList() {
        historyList = DbManager.getInstance().getHistoryDao().getAll(1);
        this.itemCache.clear();
        return HisData.toPagedList(historyList, this.itemCache);
    }

    @Override
    protected void onItemClick(int position, View view) {
        playAlbum(position);
    }

    @Override
    protected boolean saveSelected(ArrayList<CommonBean> selectedItems) {
        // Deletes the chosen rows from the history table and always reports success to the base
        // class.
        DbManager.getInstance().getHistoryDao().delete(selectedItems, false);
        return true;
    }

    @Override
    public void onResume() {
        super.onResume();
        loadData();
    }

    public static VideoHisFrg newInstance() {
        return new VideoHisFrg();
    }
}
