package com.melnodex.child.story.ui.controller;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;

import com.melnodex.child.story.App;
import com.melnodex.child.story.media.PlayerState;

/**
 * Play timers: stop after N episodes (getInstance() for audio, getVideoInstance() for video) and,
 * for audio, pause after N minutes.
 */
public class PlaybackController {
    private static PlaybackController audioInstance;
    private static PlaybackController videoInstance;

    private final boolean audio;
    private int stopCount;
    private int remaining;
    private boolean stopPending;
    private Context receiverContext;
    private int sleepMinutes;
    private long sleepEndAt;
    private final Handler handler = new Handler(Looper.getMainLooper());

    private final Runnable sleepTask = new Runnable() {
        @Override
        public void run() {
            sleepMinutes = 0;
            sleepEndAt = 0;
            PlayerController2.getInstance().pause();
        }
    };

    /** Counts chapters that played to their end (the controller's "next" broadcast). */
    private final BroadcastReceiver endReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            onEpisodeFinished();
        }
    };

    private PlaybackController(boolean audio) {
        this.audio = audio;
    }

    public static synchronized PlaybackController getInstance() {
        if (audioInstance == null) {
            audioInstance = new PlaybackController(true);
        }
        return audioInstance;
    }

    public static synchronized PlaybackController getVideoInstance() {
        if (videoInstance == null) {
            videoInstance = new PlaybackController(false);
        }
        return videoInstance;
    }

    /** Stop after n finished episodes; enable false or n <= 0 clears it. */
    public synchronized void setStopCount(boolean enable, int n) {
        if (!enable || n <= 0) {
            clearStopCount();
            return;
        }
        stopCount = n;
        remaining = n;
        stopPending = false;
        if (audio) {
            registerReceiver();
        }
    }

    public synchronized void clearStopCount() {
        stopCount = 0;
        remaining = 0;
        stopPending = false;
    }

    /** The stop-after count set (0 = none). */
    public int getStopCount() {
        return stopCount;
    }

    /** Timer state for the play-mode icon: the stop-after count, 0 when none. */
    public int getState() {
        return stopCount;
    }

    public int getTimerAudioCount() {
        return stopCount;
    }

    public void setAudioTimer(boolean enable, int n) {
        setStopCount(enable, n);
    }

    public void cancelAudioTimer() {
        clearStopCount();
    }

    /** Counts one finished episode; true when it was the last one (the count is then cleared). */
    public synchronized boolean onEpisodeFinished() {
        if (stopCount <= 0) {
            return false;
        }
        if (--remaining > 0) {
            return false;
        }
        clearStopCount();
        stopPending = true;
        return true;
    }

    /** True once after the last counted episode: the caller must stop playback. */
    public synchronized boolean consumeStop() {
        boolean v = stopPending;
        stopPending = false;
        return v;
    }

    /** Pause playback after minutes (<= 0 cancels). */
    public void startSleep(int minutes) {
        cancelSleep();
        if (minutes <= 0) {
            return;
        }
        sleepMinutes = minutes;
        sleepEndAt = SystemClock.uptimeMillis() + minutes * 60000L;
        handler.postDelayed(sleepTask, minutes * 60000L);
    }

    public void cancelSleep() {
        handler.removeCallbacks(sleepTask);
        sleepMinutes = 0;
        sleepEndAt = 0;
    }

    public int getSleepMinutes() {
        return sleepMinutes;
    }

    /** Milliseconds until the sleep pause, 0 when none is set. */
    public long getSleepRemaining() {
        return sleepEndAt == 0 ? 0 : Math.max(0, sleepEndAt - SystemClock.uptimeMillis());
    }

    private void registerReceiver() {
        Context c = App.getInstance() != null ? App.getInstance() : PlayerState.mActivity;
        if (c == null || c == receiverContext) {
            return;
        }
        IntentFilter f = new IntentFilter("melnodex.child.story.next");
        if (Build.VERSION.SDK_INT >= 33) {
            c.registerReceiver(endReceiver, f, Context.RECEIVER_NOT_EXPORTED);
        } else {
            c.registerReceiver(endReceiver, f);
        }
        receiverContext = c;
    }
}
