/*
 * Drives the tablet playback bar: title, subtitle, time label, a 0–200 seek bar with a buffered
 * secondary progress, and the play/pause, next, previous, play-list, more and play-mode buttons.
 * Player events arrive through MediaEvents.MediaEventListener. Duration, position, total length
 * and buffered length are cached from separate callbacks and turned into bar positions. A user
 * drag is turned back into a time and sent as a seek broadcast. bindViews must run before events
 * arrive, because most handlers expect the views to exist; button clicks go to PlayerController2
 * or to popups.
 */
package com.melnodex.child.story.ui.tablet;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.SeekBar;
import android.widget.TextView;

import com.melnodex.base.log.Logger;
import com.melnodex.base.utils.ToastUtil;
import com.melnodex.child.games.babysong.ui.main.MainActivity;
import com.melnodex.child.story.data.CommonBean;
import com.melnodex.child.story.media.MediaEvents;
import com.melnodex.child.story.media.PlayerState;
import com.melnodex.child.story.messagemgr.MessageCenter;
import com.melnodex.child.story.ui.controller.PlayerController2;
import com.melnodex.child.story.ui.controller.PlaybackController;
import com.melnodex.child.story.ui.tablet.popup.MorePopup;
import com.melnodex.child.story.ui.util.PlayModeDialog;
import com.melnodex.child.story.ui.tablet.popup.PlaylistPopup;
import com.melnodex.child.story.ui.util.ThrottleUtils;
import com.melnodex.child.story.util.AppConfig;
import com.melnodex.games.earlyedu.R;
import com.melnodex.ui.utils.ViewUtils;
import com.melnodex.ui.widget.DuoImageView;

import java.util.List;

import format.PlayCountFormatter;

/**
 * 平板播放控制条。
 */
public class TabletPlayControl implements MediaEvents.MediaEventListener, View.OnClickListener, SeekBar.OnSeekBarChangeListener {

    private static final String TAG = "TabletPlayControl";
    /**
     * Scale of the seek bar. Position and buffered length are each mapped linearly onto 0..200.
     */
    private final int maxProgress = 200;
    private boolean buffering = false;

    private DuoImageView playModeButton;
    private DuoImageView playPauseButton;

    private TextView timeView;
    private TextView titleView;
    private TextView subtitleView;
    private SeekBar seekBar;

    private Activity activity;
    private CommonBean currentBean;

    private long duration = 0;
    private long position = 0;

    /**
     * Total and buffered lengths are used only as a ratio for the secondary progress and in the
     * seek thresholds.
     */
    private long totalLength = 0;
    private long bufferLength = 0;
    /**
     * True from onStartTrackingTouch to onStopTrackingTouch. updateProgress leaves the bar alone
     * during that time, so player progress does not fight the user's drag.
     */
    private boolean seeking;

    public TabletPlayControl(Activity activity) {
        this.activity = activity;
    }

    /**
     * Falls back to MainActivity.Instance when no activity is held; the result is used to send the
     * seek broadcast.
     */
    private Context getContext() {
        Activity activity = this.activity;
        if (activity != null) {
            return activity;
        }

        Context appContext = MainActivity.Instance;
        return appContext;
    }

    private String formatProgressTime() {
        return PlayCountFormatter.formatDuration(position) + " | " +
                PlayCountFormatter.formatDuration(duration);
    }

    /**
     * Same format as formatProgressTime, but for a given position, so a drag target can be
     * previewed without changing the cached position.
     */
    private String formatTime(long progress) {
        return PlayCountFormatter.formatDuration(progress) + " | " +
                PlayCountFormatter.formatDuration(duration);
    }

    /**
     * Registers this control as click listener when the view exists, and returns null otherwise.
     */
    private DuoImageView findButton(View layout, int resId) {
        DuoImageView v = layout.findViewById(resId);
        if (v != null) v.setOnClickListener(this);
        return v;
    }

    /**
     * With no current track, placeholder text and zero times are shown; otherwise the track's
     * title, subtitle and cached position and duration. The mode icon is refreshed in both cases.
     */
    private void refreshTrackInfo() {
        if (currentBean == null) {
            ViewUtils.setText(titleView, "儿歌多多");
            ViewUtils.setText(subtitleView, "儿歌多多");
            ViewUtils.setText(timeView, "00:00 | 00:00");
        } else {
            ViewUtils.setText(titleView, currentBean.title);
            ViewUtils.setText(subtitleView, currentBean.subTitle);
            ViewUtils.setText(timeView, formatProgressTime());
        }
        updatePlayModeIcon(PlayerState.mPlayMode);
    }

    private void resetProgressViews() {
        if (seekBar != null) {
            seekBar.setProgress(0);
            seekBar.setSecondaryProgress(0);
        }
        ViewUtils.setText(timeView, "00:00 | 00:00");
    }

    /**
     * The seek is sent as a broadcast with action melnodex.child.story.seek. "pos" is in the same
     * units as duration, and "local" is false.
     */
    private void sendSeekBroadcast(int progress) {
        Intent intent = new Intent("melnodex.child.story.seek");
        intent.putExtra("local", false);
        intent.putExtra("pos", progress);
        getContext().sendBroadcast(intent);
    }

    /**
     * While playing, the pause image is shown, so a tap pauses.
     */
    private void updatePlayIcon(boolean isPlaying) {
        if (playPauseButton == null) {
            return;
        }
        if (isPlaying) {// 暂停动作
            playPauseButton.setStatusImage("tablet_playctr_pause");
        } else {
            playPauseButton.setStatusImage("tablet_playctr_play");
        }
    }

    @Override
    public void onTrackChanged(boolean isPlayList, CommonBean bean) {
        titleView.setText(bean.title);
        subtitleView.setText(bean.subTitle);
        timeView.setText("00:00 | 00:00");
    }

    /**
     * The icon follows isAutoPlay. The cached duration and last position feed the time label
     * through refreshTrackInfo.
     */
    @Override
    public void onPlayStart(CommonBean playBean, long mediaDur, long lastPlayPos, long mediaPlayCnt, long total,
                            boolean isAutoPlay,
                            boolean isAdvPlay) {
        this.currentBean = playBean;
        this.duration = mediaDur;
        this.position = lastPlayPos;
        updatePlayIcon(isAutoPlay);
        refreshTrackInfo();
    }

    public void updateProgress(long duration, long position) {
        // Duration is stored before the checks, so a later drag can still be converted. A
        // non-positive duration, an active drag or an unbound seek bar each leave the views
        // untouched.
        this.duration = duration;
        if (duration <= 0)
            return;

        if (seeking)
            return;

        if (seekBar == null)
            return;

        this.position = position;
        if (duration > 0 && position >= 0) {
            String timeStr = formatProgressTime();
            ViewUtils.setText(timeView, timeStr);
            // Multiplying before dividing keeps precision in long arithmetic. Position 30000 of
            // 120000 gives 30000*200/120000 = 50, whereas dividing first would give 0.
            int procP = (int) ((this.position * maxProgress) / this.duration);
            seekBar.setProgress(procP);
        } else {
            seekBar.setProgress(0);
        }
    }

    /**
     * Equal lengths fill the bar to 200 directly. Otherwise, 250 buffered of 1000 gives
     * 250*200/1000 = 50. A non-positive total or a negative buffered length clears the secondary
     * progress.
     */
    public void updateBufferProgress(long allLen, long bufferLen) {
        this.totalLength = allLen;
        this.bufferLength = bufferLen;
        if (allLen > 0 && bufferLen >= 0) {
            int procP = maxProgress;
            if (allLen != bufferLen)
                procP = (int) ((bufferLen * maxProgress) / allLen);
            seekBar.setSecondaryProgress(procP);
        } else {
            seekBar.setSecondaryProgress(0);
        }
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.tablet_lyric_playmode) {
            PlayModeDialog.getInstance(activity).show(v);
        } else if (id == R.id.tablet_play_list) {
            List<CommonBean> list = PlayerState.mChapterList;
            // A missing or empty chapter list shows a toast instead of opening the play-list
            // popup.
            if (list == null || list.size() == 0) {
                ToastUtil.show("暂无播放内容");
            } else {
                PlaylistPopup playlistPopup = PlaylistPopup.getInstance(activity);
                playlistPopup.show(v);
            }
        } else if (id == R.id.tablet_play_pause_btn) {
            PlayerController2.getInstance(this.activity).playPause();
        } else if (id == R.id.tablet_playctr_more) {
            MorePopup.getInstance(activity).show(v);
        } else if (id == R.id.tablet_play_next_btn) {
            PlayerController2.getInstance(this.activity).playNext();
        } else if (id == R.id.tablet_play_pre_btn) {
            PlayerController2.getInstance(this.activity).playPrevious();
        }
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progValue, boolean fromUser) {
        // Only user drags with a known duration change the label. While dragging, progValue 100
        // with duration 120000 previews 100*120000/200 = 60000. Outside a drag, the cached
        // position is shown if it is above 0.
        if (duration > 0 && fromUser) {
            if (seeking) {
                long prog = ((long) progValue) * duration / maxProgress;
                String timeStr = formatTime(prog);
                timeView.setText(timeStr);
            } else if (position > 0) {
                String timeStr = formatTime(position);
                timeView.setText(timeStr);
            }
        }
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
        // Releases are gated by ThrottleUtils under this key with 1000 ms, so a quick repeat can
        // be skipped; seeking is cleared either way.
        if (ThrottleUtils.isAllowed("onStopTrackingTouch", 1000L)) {
            int seekV = seekBar.getProgress();
            int bufferV = seekBar.getSecondaryProgress();
            // A target inside the buffered part is converted back to time: seekV 50 with duration
            // 120000 gives seekPos 30000. The branches compare the buffered distance ahead of the
            // target, scaled to totalLength, with AppConfig limits. Each branch sends the same
            // broadcast and differs only in its log label.
            if (seekV < bufferV) {
                int seekPos = (int) (((long) seekV) * duration / maxProgress);
                if (bufferLength == totalLength) {
                    sendSeekBroadcast(seekPos);
                    Logger.log(TAG, "sendSeekEvent 5");
                } else if (!buffering && ((bufferV - seekV) * totalLength / maxProgress <= AppConfig.BUFFER_PAUSE_LEN)) {
                    sendSeekBroadcast(seekPos);
                    Logger.log(TAG, "sendSeekEvent 1");
                } else if (buffering && ((bufferV - seekV) * totalLength / maxProgress >= AppConfig.BUFFER_RESUME_LEN)) {
                    sendSeekBroadcast(seekPos);
                    Logger.log(TAG, "sendSeekEvent 2");
                } else {
                    sendSeekBroadcast(seekPos);
                    Logger.log(TAG, "sendSeekEvent 3");
                }


            } else if (seekV == maxProgress) {// 进度条拖到最后
                sendSeekBroadcast((int) duration);
                Logger.log(TAG, "sendSeekEvent 4");
            }
        }
        seeking = false;
    }

    public void bindViews(View anchor) {
        timeView = ViewUtils.findTextView(anchor, R.id.tablet_item_time);
        titleView = ViewUtils.findTextView(anchor, R.id.tablet_item_title);
        subtitleView = ViewUtils.findTextView(anchor, R.id.tablet_item_subtitle);
        seekBar = (SeekBar) anchor.findViewById(R.id.tablet_player_seekbar);
        // The maximum is set here, so every progress value written later is on the 0..200 scale.
        seekBar.setMax(maxProgress);
        seekBar.setOnSeekBarChangeListener(this);

        playPauseButton = findButton(anchor, R.id.tablet_play_pause_btn);
        findButton(anchor, R.id.tablet_play_next_btn);
        findButton(anchor, R.id.tablet_playctr_more);
        findButton(anchor, R.id.tablet_play_pre_btn);
        findButton(anchor, R.id.tablet_play_list);
        playModeButton = findButton(anchor, R.id.tablet_lyric_playmode);
    }

    /**
     * PlaybackController states 2, 5 and 10 each select their own icon. Any other state falls back
     * to PlayerState.mPlayMode: 0 gives the circle icon, and any other value gives the single
     * icon.
     */
    public void updatePlayModeIcon(int playMode) {
        int state = PlaybackController.getInstance().getState();
        switch (state) {
            case 2:
                playModeButton.setImageResource(R.drawable.tablet_icon_stop_2_selected);
                break;
            case 5:
                playModeButton.setImageResource(R.drawable.tablet_icon_stop_5_selected);
                break;
            case 10:
                playModeButton.setImageResource(R.drawable.tablet_icon_stop_10_selected);
                break;
            default:
                if (PlayerState.mPlayMode == 0) {// 列表循环
                    playModeButton.setImageResource(R.drawable.tablet_icon_play_mode_circle_selected);
                } else {
                    playModeButton.setImageResource(R.drawable.tablet_icon_play_mode_single_selected);
                }
                break;
        }
    }

    @Override
    public void onPlayInfoLoaded(boolean isPlayList, long duration) {
        // Only caches the duration; the views change on the next progress callback.
        this.duration = duration;
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
        seeking = true;
    }

    @Override
    public void onPlayReset() {
        resetProgressViews();
    }

    @Override
    public void onPrepared(boolean isPlayList) {

    }

    @Override
    public void onBufferUpdate(boolean isPlayList, long onBufferUpdate) {
        // A buffer update carries only the buffered length; the total comes from the last
        // onTotalLengthChanged. Until that arrives, totalLength is 0 and the secondary progress
        // stays cleared.
        updateBufferProgress(totalLength, onBufferUpdate);
    }

    @Override
    public void onError(boolean isPlayList, int extra, int resumeP, int advPlayCnt) {

    }

    @Override
    public void onPauseChanged(boolean isPause) {
        updatePlayIcon(!isPause);
    }

    @Override
    public void onTrackSwitched(boolean isPlayList, CommonBean bean, long duration) {
        // The reset runs as a task posted through MessageCenter rather than directly inside the
        // callback.
        MessageCenter.MessageTask messageTask = new MessageCenter.MessageTask() {
            @Override
            public void run() {
                resetProgressViews();
            }
        };
        MessageCenter.getInstance().post(messageTask);

    }

    @Override
    public void onTotalLengthChanged(boolean isPlayList, long totalLen) {
        this.totalLength = totalLen;
    }

    @Override
    public void onProgress(boolean isPlayList, long pos) {
        // Progress is scaled with the cached duration from onPlayStart, onPlayInfoLoaded or an
        // earlier updateProgress.
        updateProgress(duration, pos);
    }
}
