/*
 * Shows toasts through the App instance, so callers on any thread need no context of their own.
 */
package com.melnodex.base.utils;

import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

import com.melnodex.child.story.App;

/** Toasts on the main thread from any thread. */
public class ToastUtil {
    /**
     * Bound to the main looper when the class loads, so posts from worker threads run on the UI
     * thread.
     */
    private static final Handler MAIN = new Handler(Looper.getMainLooper());

    private ToastUtil() {
    }

    public static void show(String msg) {
        toast(msg, Toast.LENGTH_SHORT);
    }

    public static void showLong(String msg) {
        toast(msg, Toast.LENGTH_LONG);
    }

    private static void toast(final String msg, final int duration) {
        // Null or empty text shows nothing.
        if (msg == null || msg.length() == 0) {
            return;
        }
        Runnable r = new Runnable() {
            @Override
            public void run() {
                Toast.makeText(App.getInstance(), msg, duration).show();
            }
        };
        // On the main thread the toast is shown at once instead of posted.
        if (Looper.myLooper() == Looper.getMainLooper()) {
            r.run();
        } else {
            MAIN.post(r);
        }
    }
}
