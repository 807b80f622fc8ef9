/*
 * Keeps observers in lists by integer key and calls them on the main thread. notifyObservers
 * re-posts itself through a main-looper Handler when it is called from another thread. It then
 * walks a copy of the key's list, setting each observer into the MessageObserver before call().
 * attach and detach share the same lock as the copy step.
 */
package com.melnodex.child.story.messagemgr;

import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/** Observers by key, notified on the main thread; tasks posted to the main thread. */
public class MessageCenter {
    private static final String TAG = "MessageCenter";
    private static MessageCenter instance;

    private final Handler handler = new Handler(Looper.getMainLooper());
    private final Map<Integer, List<Object>> observers = new HashMap<>();

    /** A piece of work run on the main thread. */
    public abstract static class MessageTask implements Runnable {
    }

    /** Calls one observer: {@link #observer} is set before {@link #call()}. */
    public abstract static class MessageObserver<T> {
        protected T observer;

        public abstract void call();
    }

    public static synchronized MessageCenter getInstance() {
        if (instance == null) {
            instance = new MessageCenter();
        }
        return instance;
    }

    public synchronized void attach(int key, Object observer) {
        List<Object> list = observers.get(key);
        // A list is created for the key even when observer is null, and duplicates or null are not
        // added.
        if (list == null) {
            list = new ArrayList<>();
            observers.put(key, list);
        }
        if (observer != null && !list.contains(observer)) {
            list.add(observer);
        }
    }

    public synchronized void detach(int key, Object observer) {
        List<Object> list = observers.get(key);
        if (list != null) {
            list.remove(observer);
        }
    }

    /** Calls msg once for each observer under key, on the main thread. */
    public <T> void notifyObservers(final int key, final MessageObserver<T> msg) {
        // Off the main thread the whole call is re-posted and runs later, so the observers are not
        // called before this method returns.
        if (Looper.myLooper() != Looper.getMainLooper()) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    notifyObservers(key, msg);
                }
            });
            return;
        }
        List<Object> copy;
        synchronized (this) {
            List<Object> list = observers.get(key);
            if (list == null) {
                return;
            }
            // A copy is iterated outside the lock, so an observer may attach or detach during its
            // callback without changing this loop.
            copy = new ArrayList<>(list);
        }
        for (Object o : copy) {
            try {
                // The cast is unchecked because of erasure. A wrong type shows up as a
                // ClassCastException inside call(), which is logged, and the remaining observers
                // are still called.
                msg.observer = (T) o;
                msg.call();
            } catch (ClassCastException e) {
                Log.w(TAG, "observer of key " + key + " has another type: " + o.getClass().getName());
            }
        }
        // Cleared so the message does not keep a reference to the last observer.
        msg.observer = null;
    }

    public void post(MessageTask task) {
        handler.post(task);
    }

    public void postDelayed(long delayMs, MessageTask task) {
        handler.postDelayed(task, delayMs);
    }
}
