/*
 * A drop-down list of the chapters in the current playback queue, kept as one static instance.
 * Before each show it copies PlayerState's chapter list into a ChapterAdapter and scrolls to the
 * playing index. While it is shown, a listener registered with PlayerController2 keeps each row's
 * playing flag in line with PlayerState.mIndex, rebinding only rows that change. Tapping a row
 * plays the copied list from that position, and dismissing unregisters the listener.
 */
package com.melnodex.child.story.ui.tablet.popup;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.melnodex.base.log.Logger;
import com.melnodex.child.story.data.CommonBean;
import com.melnodex.child.story.data.PagedList;
import com.melnodex.child.story.media.MediaEventAdapter;
import com.melnodex.child.story.media.MediaEvents;
import com.melnodex.child.story.media.MediaPlayerManager;
import com.melnodex.child.story.media.PlayerState;
import com.melnodex.child.story.ui.controller.PlayerController2;
import com.melnodex.child.story.ui.tablet.adapter.ChapterAdapter;
import com.melnodex.child.story.ui.util.BasePopupWindow;
import com.melnodex.child.story.util.DensityUtils;
import com.melnodex.games.earlyedu.R;

import java.util.List;

public class PlaylistPopup extends BasePopupWindow implements AdapterView.OnItemClickListener, View.OnClickListener {
    private static final String TAG = "PlaylistWnd";
    private static PlaylistPopup instance;
    /**
     * Holds the last Context given to getInstance or the constructor. Listener registration and
     * playback only work when it is an Activity.
     */
    private static Context appContext;
    private ChapterAdapter adapter;
    private ListView listView;
    private View contentView;
    /**
     * The book whose chapters were loaded by the last onBeforeShow that found a non-empty queue.
     */
    private CommonBean currentBook;

    /**
     * A no-op listener that makes the content panel clickable, so the panel itself consumes taps
     * on it.
     */
    private View.OnClickListener contentClickListener = new NoopClickListener();

    private MediaEvents.MediaEventListener playerListener = new MediaEventAdapter() {
        @Override
        public void onPlayChanged(boolean is2G, CommonBean bean) {
            if (adapter == null || adapter.getData() == null) {
                return;
            }
            // Updates only while the displayed chapters belong to the book PlayerState is playing.
            if (currentBook.id != PlayerState.mBookId) {
                return;
            }
            for (int i = 0; i < adapter.getCount(); i++) {
                CommonBean data = (CommonBean) adapter.getItem(i);
                if (data != null) {
                    boolean oldPlaying = data.isPlaying;
                    // Exactly one row ends up flagged. If index 2 was playing and mIndex is now 3,
                    // only rows 2 and 3 change and get refreshed.
                    data.isPlaying = i == PlayerState.mIndex;
                    if (oldPlaying ^ data.isPlaying) {
                        refreshItem(i);
                    }
                }
            }
        }
    };

    @SuppressLint("InflateParams")
    private PlaylistPopup(Context context) {
        // A fixed panel of 300 by 500 dp.
        super(context, LayoutInflater.from(context).inflate(R.layout.tablet_popup_window_play_list, null), DensityUtils.dip2px(context, 300.0F), DensityUtils.dip2px(context, 500.0F));
        // Assigned before init(), so it is already set when onViewCreated builds the adapter from
        // it.
        appContext = context;
        super.init();
    }

    public static PlaylistPopup getInstance(Context ctx) {
        if (instance == null) {
            instance = new PlaylistPopup(ctx);
            if (ctx instanceof Activity) {
                // Registered once at creation. onBeforeShow registers it again before each show.
                PlayerController2.getInstance((Activity) ctx).addListener(instance.playerListener);
            }
        }
        appContext = ctx;
        return instance;
    }

    @Override
    protected final void onBeforeShow() {
        if (appContext instanceof Activity) {
            // Registered again on every show, since onDismiss removes it.
            PlayerController2 controller = PlayerController2.getInstance((Activity) appContext);
            // Removed before adding, so repeated shows do not register the same listener twice.
            controller.removeListener(playerListener);
            controller.addListener(playerListener);
        }
        List<CommonBean> playlist = PlayerState.mChapterList;
        // With a missing or empty queue, the adapter keeps whatever it showed before.
        if (playlist != null && playlist.size() != 0) {
            PagedList<CommonBean> list = new PagedList<>();
            // Each chapter is copied, so the isPlaying flags set here do not touch PlayerState's
            // own list.
            for (CommonBean obj : PlayerState.mChapterList) {
                list.add(CommonBean.copy(obj));
            }
            adapter.setData(list);
            // Scrolls the list so the playing chapter is at the top.
            listView.setSelection(PlayerState.mIndex);//选中listview当前选项
            currentBook = PlayerState.mCurBook;
        }
    }

    @Override
    protected void onDismiss() {
        super.onDismiss();
        if (appContext instanceof Activity) {
            // Pairs with the registration in onBeforeShow, so no updates arrive while the popup is
            // hidden.
            PlayerController2.getInstance((Activity) appContext).removeListener(instance.playerListener);
        }
    }

    @Override
    protected void onViewCreated(View view) {
        contentView = view.findViewById(R.id.tablet_pop_content_layout);
        contentView.setOnClickListener(contentClickListener);

        //数据内容view
        listView = (ListView) view.findViewById(R.id.tablet_data_view);
        adapter = new ChapterAdapter(appContext);
        adapter.setButtonClickListener(this);//设置ChapterAdapter的ItemButton的点击事件的监听器
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(this);
    }

    @Override
    protected void onShowAt(View view) {
        showAsDropDown(view, 17, DensityUtils.dip2px(appContext, 10.0F));
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // 开始播放音乐
        PagedList<CommonBean> temp = new PagedList<>();
        // A fresh list marked as having no more pages. The tapped position indexes into the same
        // order as the adapter.
        temp.addAll(adapter.getData());
        temp.setHasMore(false);
        // Casts appContext, so this assumes the last Context given was an Activity.
        MediaPlayerManager.getInstance((Activity) appContext).play(temp, PlayerState.mCurBook, position);
    }

    /**
     * 控制刷新单个View
     */
    protected void refreshItem(int position) {
        // Converts an adapter position to a child index. With the first visible row at 5, position
        // 7 maps to child 2, and rows off screen are skipped.
        int visiblePosition = listView.getFirstVisiblePosition();
        int visiblePosition2 = listView.getLastVisiblePosition();
        if (position >= visiblePosition && position <= visiblePosition2) {
            try {
                View view = listView.getChildAt(position - visiblePosition);
                if (view != null) {
                    // Rebinding into the existing row view updates it in place without redrawing
                    // the whole list.
                    adapter.getView(position, view, listView);//刷新这个Item的显示
                }
            } catch (Exception e) {
                Logger.error(TAG, "更新进度失败");
            }
        }
    }

    protected final void scrollToCurrent() {
        // Scrolls to the playing index.
        listView.setSelection(PlayerState.mIndex);
    }

    @Override
    public void onClick(View v) {

    }

    private class NoopClickListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {

        }
    }
}
