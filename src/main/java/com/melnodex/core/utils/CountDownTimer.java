package com.melnodex.core.utils;

import android.os.Handler;
import android.os.Looper;

/** Calls its listener on the main thread every interval until cancelled; ticks are counted from 1. */
public class CountDownTimer {
    public interface TimerListener {
        void onTick(CountDownTimer timer);
    }

    private final Handler handler = new Handler(Looper.getMainLooper());
    private final TimerListener listener;
    private long interval;
    private int tickCount;
    private boolean running;

    private final Runnable tick = new Runnable() {
        @Override
        public void run() {
            if (!running) {
                return;
            }
            tickCount++;
            listener.onTick(CountDownTimer.this);
            if (running) {
                handler.postDelayed(this, interval);
            }
        }
    };

    public CountDownTimer(TimerListener listener) {
        this.listener = listener;
    }

    /** Starts ticking every intervalMs, the first tick one interval from now. */
    public void start(long intervalMs) {
        cancel();
        interval = intervalMs;
        tickCount = 0;
        running = true;
        handler.postDelayed(tick, interval);
    }

    public void cancel() {
        running = false;
        handler.removeCallbacks(tick);
    }

    /** Ticks delivered since start. */
    public int getTickCount() {
        return tickCount;
    }
}
