/*
 * Lists the downloaded audio under one parent bean, plays it on tap and keeps a mini player panel
 * under the list. The parent bean comes from the arguments and selects which downloads are
 * queried. Once inflated, the panel's measured height is copied into a spacer view after layout.
 * Three listeners keep the panel and the rows' playing flags in step with playback: the
 * controller, playListener and stateListener. initPlayer registers all three and onDestroy removes
 * them. Edit mode hides the panel and spacer; leaving edit mode shows them again.
 */
package com.melnodex.child.story.ui.frg.down;

import android.os.Bundle;
import android.view.View;
import android.view.ViewStub;
import android.widget.RelativeLayout;

import com.melnodex.child.story.base.db.DbManager;
import com.melnodex.child.story.data.CommonBean;
import com.melnodex.child.story.data.DownloadTaskManager;
import com.melnodex.child.story.data.PagedList;
import com.melnodex.child.story.data.ResType;
import com.melnodex.child.story.data.mgr.DataManager;
import com.melnodex.child.story.media.MediaEvents;
import com.melnodex.child.story.media.MediaEventAdapter;
import com.melnodex.child.story.media.MediaPlayerManager;
import com.melnodex.child.story.media.PlayerState;
import com.melnodex.child.story.messagemgr.MessageCenter;
import com.melnodex.child.story.messagemgr.MessageKeys;
import com.melnodex.child.story.ui.adapter.down.AudioDownAdapter;
import com.melnodex.child.story.ui.adapter.down.BaseEditAdapter;
import com.melnodex.child.story.ui.controller.PlayerController;
import com.melnodex.child.story.ui.controller.PlayerController2;
import com.melnodex.games.earlyedu.R;

import entities.DownData;

import java.util.ArrayList;

import observer.PlayerStateListener;

/**
 * 已下载歌曲界面
 */
public class AudioDownFrg extends BaseManageFrg {
    /**
     * Parent bean of the listed audio; its rid drives the download query and it is passed to the
     * player as the source of the playlist.
     */
    private CommonBean mCb;
    //播放器控制相关
    private PlayerController controller = null;
    /**
     * Refreshes the controller only when show is false, and ignores calls that arrive before
     * initPlayer has created the controller.
     */
    private PlayerStateListener stateListener = new PlayerStateListener() {
        @Override
        public void onPlayStateChanged(boolean show) {
            if (controller == null) return;
            if (!show) {
                controller.refresh();
            }
        }
    };

    @Override
    protected void parseArguments() {
        Bundle bundle = this.getArguments();
        // Falls back to an empty bean when there are no arguments. fromType and resType are then
        // overwritten in both cases, so any values in the bundle for them are dropped.
        mCb = new CommonBean();
        if (bundle != null) {
            mCb = CommonBean.fromBundle(bundle);
        }
        mCb.fromType = 8;
        mCb.resType = ResType.Melnodex;
    }

    private View playCtrContainer;
    private View playCtrHeightView;
    private View playCtrPanel;

    @Override
    protected void onContentViewCreated(View contentView) {
        initPlayer(contentView);
    }

    private void initPlayer(View contentView) {
        playCtrHeightView = contentView.findViewById(R.id.v_play_ctrl_height);
        // Deferred with post so the panel has been laid out and has a height. The runnable also
        // relies on this delay, because playCtrPanel is only assigned a few lines below.
        contentView.post(new Runnable() {
            @Override
            public void run() {
                RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) playCtrHeightView.getLayoutParams();
                lp.height = playCtrPanel.getHeight();
                playCtrHeightView.setLayoutParams(lp);
            }
        });

        // The stub must be inflated before the container and panel lookups, or they would find
        // nothing.
        ViewStub playStub = contentView.findViewById(R.id.play_ctr_panel);
        playStub.inflate();
        playCtrContainer = contentView.findViewById(R.id.play_ctr_container);
        playCtrPanel = contentView.findViewById(R.id.play_ctr_panel);
        controller = new PlayerController(getActivity());
        controller.bindView(contentView);
        // The listeners registered here are removed in onDestroy.
        PlayerController2.getInstance(getActivity()).addListener(controller);

        // playListener updates the rows' playing flags; stateListener, attached next, refreshes
        // the controller.
        PlayerController2.getInstance(getActivity()).addListener(playListener);
        MessageCenter.getInstance().attach(MessageKeys.OBSERVER_PLAY, stateListener);
    }

    @Override
    protected PagedList<DownloadTaskManager> createDataList() {
        // Queries the downloads whose parent is mCb.rid, so parseArguments must run before this.
        PagedList<CommonBean> dbList = DbManager.getInstance().getDownDao().queryByParent(mCb.rid);
        return DownData.toTaskList(dbList);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Removes the three listeners registered in initPlayer.
        MessageCenter.getInstance().detach(MessageKeys.OBSERVER_PLAY, stateListener);
        PlayerController2.getInstance(getActivity()).removeListener(controller);
        PlayerController2.getInstance(getActivity()).removeListener(playListener);
    }

    @Override
    public void onPause() {
        super.onPause();
        // The controller is null until onCreateView has run, so both onPause and onResume check it
        // before toggling its active state.
        if (controller != null) {
            controller.setActive(false);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        if (controller != null) {
            controller.setActive(true);
        }
    }

    @Override
    public void setEditMode(boolean v) {
        // Must only be called after the view is created, since the panel views are null before.
        // The container becomes INVISIBLE and keeps its space, while the spacer becomes GONE.
        super.setEditMode(v);
        if (v) {
            playCtrContainer.setVisibility(View.INVISIBLE);
            playCtrHeightView.setVisibility(View.GONE);
        } else {
            playCtrContainer.setVisibility(View.VISIBLE);
            playCtrHeightView.setVisibility(View.VISIBLE);
        }
    }

    public static AudioDownFrg newInstance() {
        AudioDownFrg fragment = new AudioDownFrg();
        return fragment;
    }

    @Override
    protected BaseEditAdapter createAdapter() {
        return new AudioDownAdapter(getActivity());
    }

    @Override
    protected void onItemClick(int position, View view) {
        // Builds the playlist from every row in the adapter, not only the tapped one, marks it as
        // having no further pages and starts at the tapped index.
        PagedList<CommonBean> audio = DownloadTaskManager.toBeanList(adapter.getData());
        audio.setHasMore(false);
        MediaPlayerManager.getInstance(getActivity()).play(audio, mCb, position);
    }

    @Override
    protected String getSelectHint() {
        return "请至少选择一个音频";
    }

    /**
     * On any play state change, re-derives each row's isPlaying by comparing its rid with
     * PlayerState.mRid, skipping rows with ignorePlayState. Only rows whose flag flipped are
     * redrawn; e.g. moving from A to B redraws exactly A and B.
     */
    private MediaEvents.MediaEventListener playListener = new MediaEventAdapter() {
        @Override
        public void onPlayStateChanged(boolean isPlaying, CommonBean cb) {
            BaseEditAdapter adapter = AudioDownFrg.this.adapter;
            if (adapter == null || adapter.getData() == null) return;
            for (int i = 0; i < AudioDownFrg.this.adapter.getItemCount(); i++) {
                DownloadTaskManager downTaskMgr = (DownloadTaskManager) AudioDownFrg.this.adapter.getItem(i);
                CommonBean commonBean = downTaskMgr.getBean();
                if (commonBean != null && !commonBean.ignorePlayState) {
                    boolean playStatusChanged = commonBean.isPlaying;
                    commonBean.isPlaying = commonBean.rid == PlayerState.mRid;
                    // XOR of the old and new flags is true only when the flag changed.
                    if (playStatusChanged ^ commonBean.isPlaying) {
                        AudioDownFrg.this.adapter.notifyItemChanged(i);
                    }
                }
            }
        }
    };

    @Override
    protected boolean saveSelected(ArrayList<CommonBean> checked) {
        // True only for a non-empty selection covering every row, e.g. 5 of 5 gives true and 0 of
        // 0 gives false. The method always returns true, so the base class always drops the
        // selected rows.
        boolean isAllSelected = (checked != null) && checked.size() != 0 && checked.size() == adapter.getItemCount();
        DataManager.getInstance().deleteDownloads(checked, isAllSelected, mCb, 3);
        return true;
    }

}
