/*
 * Shows a right-aligned, full-height side dialog of sleep-timer choices for video playback: stop
 * after a count of items, stop after a number of minutes, or no timer. A two-column grid lists
 * nine fixed options, and refreshSelection relies on their positions. Each tap updates
 * PlaybackController or SleepTimerController, recomputes the highlight and closes the dialog.
 * While it is shown, the dialog is registered with EventBus and a Handler ticks once a second to
 * print the countdown text. On dismiss it unregisters, stops ticking and stashes the items so the
 * next show can restore them and recompute the highlight.
 */
package com.melnodex.child.story.ui.view.popup;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.melnodex.child.story.messagemgr.events.TimerEvent;
import com.melnodex.child.story.messagemgr.events.TimerEvents;
import com.melnodex.child.story.ui.controller.PlaybackController;
import com.melnodex.child.story.ui.controller.SleepTimerController;
import com.melnodex.child.story.ui.controller.audiotimer.SleepTimerOption;
import com.melnodex.games.earlyedu.R;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class VideoTimerDialog extends Dialog {
    private RecyclerView recyclerView;
    private TextView hintView;
    private TimerItemAdapter adapter;

    /**
     * Backing list shared with the adapter. Its order is fixed in onCreate: indices 0, 2, 4 and 6
     * map to counts 1, 2, 5 and 10, indices 1, 3, 5 and 7 map to 15, 30, 45 and 60 minutes, and
     * index 8 is no timer.
     */
    private List<TimerItem> items = new ArrayList<>();

    /**
     * Must run inside onCreate before any findViewById, because it sets the content view. The
     * window is pinned to the right edge, takes a fixed width from resources and fills the
     * parent's height.
     */
    protected void setupWindow() {
        setContentView(R.layout.popwindow_video_timer);
        Window window = getWindow();
        WindowManager.LayoutParams lp = window.getAttributes();
        lp.gravity = Gravity.RIGHT;
        lp.width = (int) getContext().getResources().getDimension(R.dimen.video_timer_dialog_width);
        lp.height = WindowManager.LayoutParams.MATCH_PARENT;
        window.setAttributes(lp);
    }

    /**
     * 刷新选择项
     */
    private void refreshSelection() {
        // Clears every flag, then marks at most one minute option and at most one count option
        // from the controllers' current state, so both kinds can be highlighted at once. For
        // example, getTimerMinutes() returning 30 marks index 3, while a value outside 15, 30, 45
        // and 60 marks nothing.
        if (items == null || items.size() == 0) {
            return;
        }
        //清空
        for (int i = 0; i < items.size(); i++) {
            items.get(i).selected = false;
        }
        int minutes = SleepTimerController.getInstance().getTimerMinutes();
        if (minutes > 0) {
            switch (minutes) {
                case 15:
                    items.get(1).selected = true;
                    break;
                case 30:
                    items.get(3).selected = true;
                    break;
                case 45:
                    items.get(5).selected = true;
                    break;
                case 60:
                    items.get(7).selected = true;
                    break;
            }
        }
        int audios = PlaybackController.getInstance().getTimerAudioCount();
        if (audios > 0) {
            switch (audios) {
                case 1:
                    items.get(0).selected = true;
                    break;
                case 2:
                    items.get(2).selected = true;
                    break;
                case 5:
                    items.get(4).selected = true;
                    break;
                case 10:
                    items.get(6).selected = true;
                    break;
            }
        }
        boolean selected = false;
        for (TimerItem item : items) {
            if (item.selected) {
                selected = true;
                break;
            }
        }
        // If neither switch matched, the no-timer entry at index 8 is highlighted, so at least one
        // item always shows as selected.
        if (!selected) {
            items.get(8).selected = true;
        }
        adapter.notifyDataSetChanged();
    }

    public VideoTimerDialog(Context context, int themeResId) {
        super(context, themeResId);
    }


    /**
     * Holds the item references copied on dismiss; restoreItems puts them back into items before
     * the next show.
     */
    private List<TimerItem> savedItems = new ArrayList<>();

    /**
     * 恢复状态
     */
    protected final void restoreItems() {

        // On the first show nothing has been saved yet, so items stays as built in onCreate.
        // refreshSelection still runs in both cases, so flags left over from the previous show are
        // recomputed.
        if (savedItems != null && savedItems.size() > 0) {
            items.clear();
            for (TimerItem item : savedItems) {
                items.add(item);
            }
        }
        refreshSelection();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setupWindow();
        recyclerView = findViewById(R.id.rv);
        hintView = findViewById(R.id.tv_hint_time);

        // refreshSelection addresses these entries by index, so inserting or reordering them
        // requires updating its switch cases too.
        items.add(new TimerItem(SleepTimerOption.Audio1));
        items.add(new TimerItem(SleepTimerOption.Minutes15));
        items.add(new TimerItem(SleepTimerOption.Audio2));
        items.add(new TimerItem(SleepTimerOption.Minutes30));
        items.add(new TimerItem(SleepTimerOption.Audio5));
        items.add(new TimerItem(SleepTimerOption.Minutes45));
        items.add(new TimerItem(SleepTimerOption.Audio10));
        items.add(new TimerItem(SleepTimerOption.Minutes60));
        items.add(new TimerItem(SleepTimerOption.TypeNull));


        adapter = new TimerItemAdapter(items);
        adapter.bindToRecyclerView(recyclerView);
        // Fires for the item's text view, which convert registers through addOnClickListener.
        adapter.setOnItemChildClickListener(new BaseQuickAdapter.OnItemChildClickListener() {
            @Override
            public void onItemChildClick(BaseQuickAdapter adapter, View view, int i) {
                TimerItem item = (TimerItem) adapter.getItem(i);
                SleepTimerOption option = item.getOption();
                // No timer: cancels both controllers and posts a TimerEvent with 0 for video.
                if (option == SleepTimerOption.TypeNull) {
                    PlaybackController.getInstance().cancelAudioTimer();
                    SleepTimerController.getInstance().cancelTimer();
                    EventBus.getDefault().post(new TimerEvent(0, TimerEvents.MediaType2.video));
                } else if (option.getType() == 1) {//按段数
                    SleepTimerController.getInstance().cancelTimer();
                    PlaybackController.getInstance().setAudioTimer(true, item.getOption().getNums());
                    EventBus.getDefault().post(new TimerEvent(item.getOption().getNums(), TimerEvents.MediaType2.video));
                } else if (option.getType() == 2) {
                    PlaybackController.getInstance().cancelAudioTimer();
                    SleepTimerController.getInstance().startTimer(item.getOption().getValue());
                }
                // The highlight is recomputed from the controllers before dismissing, and the
                // analytics event then records the chosen option's description.
                refreshSelection();
                dismiss();
                MobclickAgent.onEvent(getContext(), "ev_timing", option.getDes());
            }
        });

        GridLayoutManager manager = new GridLayoutManager(getContext(), 2);
        recyclerView.setLayoutManager(manager);

        // Captured so the anonymous listeners can pass the dialog itself to EventBus.
        VideoTimerDialog dialog = this;
        setOnDismissListener(new OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialogInterface) {
                // Mirrors the registration in onShow so the subscription lasts only while the
                // dialog is visible. It also stops the countdown loop so it cannot keep
                // rescheduling after the dialog is gone.
                EventBus.getDefault().unregister(dialog);
                timerHandler.removeCallbacksAndMessages(null);

                // The current items are copied into savedItems before the adapter's data is
                // replaced with an empty list.
                if (items != null && items.size() > 0) {
                    savedItems.clear();
                    for (TimerItem item : items) {
                        savedItems.add(item);
                    }
                }

                adapter.replaceData(new ArrayList<TimerItem>()); //clear it
            }
        });

        setOnShowListener(new OnShowListener() {
            @Override
            public void onShow(DialogInterface dialogInterface) {
                // Registration, restore and the first tick run on every show, pairing with the
                // cleanup in onDismiss.
                EventBus.getDefault().register(dialog);
                restoreItems();
                timerHandler.sendEmptyMessage(0);
            }
        });
    }

    /**
     * Countdown loop: each message reads the countdown text and, while it is non-empty, shows it
     * and schedules the next message one second later. Once the text is empty the loop stops and
     * the hint keeps whatever it showed last.
     */
    private Handler timerHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            String s = SleepTimerController.getInstance().getCountdownText();
            if (!TextUtils.isEmpty(s)) {
                //显示
                hintView.setText("倒计时 " + s);
                timerHandler.sendEmptyMessageDelayed(0, 1000);
            }
        }
    };

    /**
     * Restarts the countdown loop for video timer events. Pending ticks are dropped first, so only
     * one chain of delayed messages exists afterwards.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onTimerMinutes(TimerEvents.TimerMinutesEvent event) {
        if (event.getMediaType() != TimerEvents.MediaType2.video)
            return;
        timerHandler.removeCallbacksAndMessages(null);
        timerHandler.sendEmptyMessage(0);
    }


    /**
     * Pairs an option with the highlight flag that refreshSelection sets and convert reads.
     */
    private static class TimerItem {
        private SleepTimerOption option;
        private boolean selected;

        public TimerItem(SleepTimerOption option) {
            this.option = option;
        }

        public SleepTimerOption getOption() {
            return option;
        }

        public boolean isSelected() {
            return selected;
        }
    }


    private static class TimerItemAdapter extends BaseQuickAdapter<TimerItem, BaseViewHolder> {

        public TimerItemAdapter(@Nullable List<TimerItem> data) {
            super(R.layout.item_video_timer, data);
        }

        /**
         * Even layout positions get left-column margins and odd positions get right-column
         * margins, matching the two-span grid. Positions 0 and 1 form the first row and get no top
         * margin. For example, position 3 gets right-column margins plus the normal top margin.
         */
        @Override
        protected void convert(BaseViewHolder helper, TimerItem item) {
            helper.setText(R.id.tv, item.getOption().getDes());
            helper.addOnClickListener(R.id.tv);
            TextView view = helper.getView(R.id.tv);

            ConstraintLayout.LayoutParams lp = (ConstraintLayout.LayoutParams) view.getLayoutParams();

            int pos = helper.getLayoutPosition();
            if (pos % 2 == 0) {
                lp.leftMargin = (int) mContext.getResources().getDimension(R.dimen.timer_dialog_left_margin_left);
                lp.rightMargin = (int) mContext.getResources().getDimension(R.dimen.timer_dialog_left_margin_right);
            } else {
                lp.leftMargin = (int) mContext.getResources().getDimension(R.dimen.timer_dialog_right_margin_left);
                lp.rightMargin = (int) mContext.getResources().getDimension(R.dimen.timer_dialog_right_margin_right);
            }

            if (pos < 2) {
                lp.topMargin = 0; //第0，和第1 不需要 margin
                lp.bottomMargin = (int) mContext.getResources().getDimension(R.dimen.timer_dialog_normal_margin_bottom);
            } else {
                lp.topMargin = (int) mContext.getResources().getDimension(R.dimen.timer_dialog_normal_margin_top);
                lp.bottomMargin = (int) mContext.getResources().getDimension(R.dimen.timer_dialog_normal_margin_bottom);
            }
            view.setLayoutParams(lp);

            // The background follows the selected flag, so notifyDataSetChanged after
            // refreshSelection repaints the highlight.
            helper.setBackgroundRes(R.id.tv, item.selected ? R.drawable.bg_video_timer_item_selected : R.drawable.bg_video_timer_item_normal);
        }
    }


}
