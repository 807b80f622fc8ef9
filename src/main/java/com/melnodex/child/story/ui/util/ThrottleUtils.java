package com.melnodex.child.story.ui.util;

import android.os.SystemClock;

import java.util.HashMap;
import java.util.Map;

/**
 * Lets an action keyed by name run at most once per interval.
 */
public class ThrottleUtils {
    private static final long DEFAULT_CLICK_INTERVAL = 1000;
    private static final Map<String, Long> lastRun = new HashMap<>();

    /** true (and the time is noted) when key last ran at least intervalMs ago. */
    public static synchronized boolean isAllowed(String key, long intervalMs) {
        long now = SystemClock.elapsedRealtime();
        Long last = lastRun.get(key);
        if (last != null && now - last < intervalMs) {
            return false;
        }
        lastRun.put(key, now);
        return true;
    }

    /** A click throttled to one per second. */
    public static boolean canClick(String key) {
        return isAllowed(key, DEFAULT_CLICK_INTERVAL);
    }
}
