package com.melnodex.core.thread;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/** Background executors by priority. */
public class ThreadManager {
    public enum ThreadPriority {
        /** Starts at once on a thread of its own (cached pool). */
        IMMEDIATELY,
        /** Network work, a few at a time. */
        NET,
        /** Other background work, in order of submission. */
        NORMAL
    }

    private static final ExecutorService IMMEDIATE = Executors.newCachedThreadPool();
    private static final ExecutorService NET = Executors.newFixedThreadPool(4);
    private static final ExecutorService NORMAL = Executors.newSingleThreadExecutor();

    private ThreadManager() {
    }

    public static void execute(ThreadPriority priority, Runnable task) {
        switch (priority) {
            case NET:
                NET.execute(task);
                break;
            case NORMAL:
                NORMAL.execute(task);
                break;
            default:
                IMMEDIATE.execute(task);
                break;
        }
    }
}
