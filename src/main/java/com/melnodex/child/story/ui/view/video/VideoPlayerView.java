/*
 * Overlay drawn over a video: a title, a loading spinner, a VIP notice, and a bottom bar with
 * previous, play/pause, next and a seek bar, all built in code. A main-thread task polls the
 * attached player every 500 ms to update the seek bar and play button, skipping updates while the
 * user drags. The view registers with EventBus for timer, pay and user events; onDestroy removes
 * both the poller and that registration. The static onItemCompleted decides what follows a
 * finished item: stop with the timer dialog, replay, or go on to the next episode.
 */
package com.melnodex.child.story.ui.view.video;

import android.app.Activity;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.SeekBar;
import android.widget.TextView;

import com.melnodex.base.utils.ToastUtil;
import com.melnodex.child.story.data.CommonBean;
import com.melnodex.child.story.data.PagedList;
import com.melnodex.child.story.data.ResType;
import com.melnodex.child.story.media.data.MediaData;
import com.melnodex.child.story.media.data.PlayEntry;
import com.melnodex.child.story.media.mgr.MediaManager;
import com.melnodex.child.story.messagemgr.events.MessageEvents3;
import com.melnodex.child.story.messagemgr.events.TimerEvent;
import com.melnodex.child.story.messagemgr.events.TimerEvents;
import com.melnodex.child.story.messagemgr.events.UserEvents;
import com.melnodex.child.story.ui.controller.PlaybackController;
import com.melnodex.child.story.ui.view.popup.TimerEndDialog;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import channel.ChannelFilter;

/** The controls over the video: title, loading, VIP notice, play/pause, previous/next and the seek bar; reacts to the timers. */
public class VideoPlayerView extends FrameLayout implements VideoPlugin {
    private final Activity activity;
    private final VideoControlPanel panel;
    /**
     * Bound to the main looper, so the progress task and the view updates it makes run on the UI
     * thread.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final TextView titleView;
    private final TextView vipView;
    private final ProgressBar loadingView;
    private final SeekBar seekBar;
    private final Button playButton;
    private final View controls;
    private VideoPlayer player;
    private PagedList<CommonBean> dataList;
    private PagedList<CommonBean> tabData;
    private callback.Callback2<Object> callback;
    private boolean locked;
    /**
     * True while the user drags the seek bar, so the poller does not move the thumb under the
     * finger.
     */
    private boolean seeking;
    private int totalCount;
    private int layoutMode;
    private int pluginPosition;
    private int tabIndex;
    private MediaData mediaData;

    /**
     * Reschedules itself every 500 ms, even when no player is attached, until onDestroy removes
     * it.
     */
    private final Runnable progressTask = new Runnable() {
        @Override
        public void run() {
            if (player != null && !seeking) {
                // The seek bar's max and progress are the player's duration and position in the
                // player's own units, and seekTo later receives the same units back.
                updateProgress(player.getCurrentPosition(), player.getDuration());
                playButton.setText(player.isPlaying() ? "暂停" : "播放");
                // Once the player reports playing, buffering is over, so the spinner is hidden.
                if (player.isPlaying()) {
                    hideLoading();
                }
            }
            handler.postDelayed(this, 500);
        }
    };

    public VideoPlayerView(Activity activity, VideoControlPanel panel) {
        super(activity);
        this.activity = activity;
        this.panel = panel;
        titleView = new TextView(activity);
        titleView.setTextColor(Color.WHITE);
        // Padding in raw pixels, not scaled by density.
        titleView.setPadding(24, 24, 24, 24);
        addView(titleView, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.TOP));
        loadingView = new ProgressBar(activity);
        addView(loadingView, new LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.CENTER));
        vipView = new TextView(activity);
        vipView.setText("VIP专享内容，开通VIP后观看");
        vipView.setTextColor(Color.WHITE);
        vipView.setVisibility(GONE);
        // Tapping the VIP notice passes the current item to the access check with the source
        // "video".
        vipView.setOnClickListener(v -> ChannelFilter.checkAccess(MediaManager.getInstance().getCurrentBean(), activity, "video"));
        addView(vipView, new LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.CENTER));

        LinearLayout bar = new LinearLayout(activity);
        bar.setGravity(Gravity.CENTER_VERTICAL);
        Button prev = new Button(activity);
        prev.setText("上一集");
        prev.setOnClickListener(v -> playPrevious());
        playButton = new Button(activity);
        playButton.setOnClickListener(v -> togglePlay());
        Button next = new Button(activity);
        next.setText("下一集");
        // Next goes through the panel, while previous first moves the play entry here and then
        // asks the panel to replay.
        next.setOnClickListener(v -> panel.nextEpisode());
        seekBar = new SeekBar(activity);
        seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar s, int progress, boolean fromUser) {
            }

            @Override
            public void onStartTrackingTouch(SeekBar s) {
                seeking = true;
            }

            @Override
            public void onStopTrackingTouch(SeekBar s) {
                // The seek is applied only when the finger lifts, using the bar's value in the
                // player's position units.
                seeking = false;
                if (player != null) {
                    player.seekTo(s.getProgress());
                }
            }
        });
        bar.addView(prev);
        bar.addView(playButton);
        bar.addView(next);
        bar.addView(seekBar, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
        controls = bar;
        addView(bar, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.BOTTOM));
        // Tapping the overlay shows or hides the bottom bar.
        setOnClickListener(v -> controls.setVisibility(controls.getVisibility() == VISIBLE ? GONE : VISIBLE));
        // Registration lasts until onDestroy; the three onTimerMinutes overloads share a name, and
        // EventBus picks one by the event's parameter type.
        EventBus.getDefault().register(this);
        handler.post(progressTask);
    }

    /** A video item ended: stop when the stop-after count is reached, else repeat or go on by the play mode. */
    public static void onItemCompleted(Activity activity, VideoControlPanel panel) {
        if (panel == null) {
            return;
        }
        // The stop-after-episodes count is checked first: when it reports the stop point, it is
        // consumed and the end dialog is shown instead of playing on.
        if (PlaybackController.getVideoInstance().onEpisodeFinished()) {
            PlaybackController.getVideoInstance().consumeStop();
            if (activity != null && !activity.isFinishing()) {
                TimerEndDialog.show(activity);
            }
            return;
        }
        PlayEntry entry = MediaManager.getInstance().getPlayEntry();
        // nextIndex picks what follows from the play entry. A negative result means nothing
        // follows, and a result equal to the current index means repeat, which replays instead of
        // advancing.
        int next = MediaManager.getInstance().nextIndex(entry, entry == null ? 0 : entry.getCurIndex());
        if (next < 0) {
            return;
        }
        if (next == entry.getCurIndex()) {
            panel.onReplay();
        } else {
            panel.nextEpisode();
        }
    }

    private void togglePlay() {
        if (player == null) {
            return;
        }
        // Toggles on the player's current state; the button's text catches up on the next poll.
        if (player.isPlaying()) {
            player.pause();
        } else {
            player.start();
        }
    }

    private void playPrevious() {
        PlayEntry entry = MediaManager.getInstance().getPlayEntry();
        // With a previous item, the manager moves to index cur - 1 before the panel replays;
        // otherwise a toast is the only effect.
        if (entry != null && entry.getPrev() != null) {
            MediaManager.getInstance().playAt(entry.getCurIndex() - 1);
            panel.onReplay();
        } else {
            ToastUtil.show("没有上一首了");
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onTimerMinutes(TimerEvents.TimerStopEvent event) {
        // The timer ran out: playback pauses, and the end dialog appears if the activity is still
        // alive.
        if (player != null) {
            player.pause();
        }
        if (activity != null && !activity.isFinishing()) {
            TimerEndDialog.show(activity);
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onTimerMinutes(TimerEvents.TimerMinutesEvent event) {
        // A minute timer for video drops any stop-after-episodes count; events for other media
        // types are ignored.
        if (event.getMediaType() == TimerEvents.MediaType2.video) {
            PlaybackController.getVideoInstance().clearStopCount();
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onTimerMinutes(TimerEvent event) {
        if (event.getMediaType() == TimerEvents.MediaType2.video) {
            // Only video events set the episode count, enabled only when it is positive, e.g. nums
            // 3 gives (true, 3) and nums 0 gives (false, 0).
            PlaybackController.getVideoInstance().setStopCount(event.getNums() > 0, event.getNums());
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onPayVip(MessageEvents3.PayVipEvent event) {
        replayIfAllowed();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onIUserInfoChanged(UserEvents.UserInfoChangedAltEvent event) {
        replayIfAllowed();
    }

    private void replayIfAllowed() {
        // Replays only while the VIP notice is up and the current item has become available, e.g.
        // after paying or after the account changes.
        if (mediaData == MediaData.SHOWVIP && ChannelFilter.isAvailable(MediaManager.getInstance().getCurrentBean())) {
            panel.onReplay();
        }
    }

    @Override
    public boolean isAttached() {
        return locked;
    }

    @Override
    public void bindDataList(PagedList<CommonBean> dataList) {
        this.dataList = dataList;
        refresh();
    }

    @Override
    public void showLoading() {
        loadingView.setVisibility(VISIBLE);
    }

    @Override
    public void hideLoading() {
        loadingView.setVisibility(GONE);
    }

    @Override
    public void setPluginPosition(int pluginPosition) {
        this.pluginPosition = pluginPosition;
    }

    @Override
    public void attachPlayer(VideoPlayer player) {
        this.player = player;
    }

    @Override
    public void setLayoutMode(int layoutMode) {
        this.layoutMode = layoutMode;
    }

    @Override
    public View getPlugin() {
        return this;
    }

    @Override
    public void refresh() {
        CommonBean bean = MediaManager.getInstance().getCurrentBean();
        if (bean != null) {
            // Prefers title and falls back to name; with no current item the old title stays.
            setTitle(bean.title != null ? bean.title : bean.name);
        }
    }

    @Override
    public boolean isLoaded() {
        return dataList != null && !dataList.isEmpty();
    }

    @Override
    public void setTotalCount(int totalCount) {
        this.totalCount = totalCount;
    }

    @Override
    public void clear() {
        // Clears the bound list, the title and the seek bar; the attached player is kept.
        dataList = null;
        titleView.setText("");
        updateProgress(0, 0);
    }

    @Override
    public void setCallback(callback.Callback2<Object> callback) {
        this.callback = callback;
    }

    @Override
    public void setMediaData(MediaData mediaData) {
        this.mediaData = mediaData;
        // The VIP notice shows only for SHOWVIP. PREPAREING shows the spinner and refreshes the
        // title, and every other state hides the spinner.
        vipView.setVisibility(mediaData == MediaData.SHOWVIP ? VISIBLE : GONE);
        if (mediaData == MediaData.PREPAREING) {
            showLoading();
            refresh();
        } else {
            hideLoading();
        }
    }

    /** Whether the item at position may be played by this user. */
    @Override
    public boolean isItemEnabled(int position) {
        // An unbound list or a position out of range counts as not playable.
        return dataList != null && position >= 0 && position < dataList.size() && ChannelFilter.isAvailable(dataList.get(position));
    }

    @Override
    public void updateProgress(int progress, int max) {
        // Negative values are raised to 0; clear() and reset() pass (0, 0), which empties the bar.
        seekBar.setMax(Math.max(0, max));
        seekBar.setProgress(Math.max(0, progress));
    }

    @Override
    public void onDestroy() {
        // Removes every posted callback, the progress poller included, which would otherwise keep
        // rescheduling itself after the view is gone.
        handler.removeCallbacksAndMessages(null);
        // The check keeps a second call from unregistering a subscriber that is no longer
        // registered.
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
    }

    @Override
    public void setTitle(String mCurrentTitle) {
        titleView.setText(mCurrentTitle);
    }

    /** Makes list (of album item) the play list at pos without opening a screen. */
    @Override
    public void playItem(CommonBean item, PagedList<CommonBean> fullBeanList, int pos) {
        // A null or empty list is ignored, leaving the current play list in place.
        if (fullBeanList == null || fullBeanList.isEmpty()) {
            return;
        }
        dataList = fullBeanList;
        // The media manager holds what is playing; refresh then reads the title back from it.
        MediaManager.getInstance().play(null, item, fullBeanList, pos, null);
        refresh();
    }

    /** The related albums shown as tabs. */
    @Override
    public void setDataAt(PagedList<CommonBean> data, int tag) {
        this.tabData = data;
    }

    @Override
    public boolean handleEvent(int act, int progress, ResType id) {
        return false;
    }

    @Override
    public void setVisible(boolean b) {
        setVisibility(b ? VISIBLE : GONE);
    }

    @Override
    public void setTabIndex(int tabIndex) {
        this.tabIndex = tabIndex;
    }

    @Override
    public void setLocked(boolean b) {
        locked = b;
        // Locking hides the bottom bar and unlocking shows it again.
        controls.setVisibility(b ? GONE : VISIBLE);
    }

    @Override
    public void reset() {
        updateProgress(0, 0);
        hideLoading();
    }
}
