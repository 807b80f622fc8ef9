package com.melnodex.child.story.ui.controller;

import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;

import com.melnodex.child.story.messagemgr.events.TimerEvents;

import org.greenrobot.eventbus.EventBus;

import java.util.Locale;

/**
 * Video minute timer: counts down while the video page is shown (pause()/resume() freeze it) and
 * posts TimerEvents.TimerStopEvent when the time is up.
 */
public class SleepTimerController {
    private static SleepTimerController instance;

    private final Handler handler = new Handler(Looper.getMainLooper());
    private int minutes;
    private long remaining;
    private long startedAt;
    private boolean running;

    private final Runnable endTask = new Runnable() {
        @Override
        public void run() {
            minutes = 0;
            remaining = 0;
            running = false;
            EventBus.getDefault().post(new TimerEvents.TimerStopEvent());
        }
    };

    public static synchronized SleepTimerController getInstance() {
        if (instance == null) {
            instance = new SleepTimerController();
        }
        return instance;
    }

    public void startTimer(int min) {
        cancelTimer();
        if (min <= 0) {
            return;
        }
        minutes = min;
        remaining = min * 60000L;
        run();
        EventBus.getDefault().post(new TimerEvents.TimerMinutesEvent(min, TimerEvents.MediaType2.video));
    }

    public void cancelTimer() {
        handler.removeCallbacks(endTask);
        minutes = 0;
        remaining = 0;
        running = false;
    }

    /** The minutes chosen, 0 when no timer is set. */
    public int getTimerMinutes() {
        return minutes;
    }

    public boolean isPaused() {
        return minutes > 0 && !running;
    }

    /** Freezes the countdown. */
    public void pause() {
        if (!running) {
            return;
        }
        handler.removeCallbacks(endTask);
        remaining = getRemaining();
        running = false;
    }

    /** Continues a frozen countdown. */
    public void resume() {
        if (minutes > 0 && !running && remaining > 0) {
            run();
        }
    }

    /** Milliseconds left, 0 when no timer is set. */
    public long getRemaining() {
        if (minutes == 0) {
            return 0;
        }
        return running ? Math.max(0, remaining - (SystemClock.uptimeMillis() - startedAt)) : remaining;
    }

    /** Time left as "mm:ss", empty when no timer is set. */
    public String getCountdownText() {
        if (minutes == 0) {
            return "";
        }
        long s = (getRemaining() + 999) / 1000;
        return String.format(Locale.US, "%02d:%02d", s / 60, s % 60);
    }

    private void run() {
        startedAt = SystemClock.uptimeMillis();
        running = true;
        handler.postDelayed(endTask, remaining);
    }
}
