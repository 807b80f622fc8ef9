/*
 * Each call forwards to the android.util.Log level of its name, with trace going to verbose;
 * String.valueOf logs a null message as the text "null".
 */
package com.melnodex.base.log;

import android.util.Log;

/** Leveled log calls (trace/debug/info/warn) over android.util.Log. */
public class AppLog {
    private AppLog() {
    }

    public static void trace(String tag, String msg) {
        Log.v(tag, String.valueOf(msg));
    }

    public static void debug(String tag, String msg) {
        Log.d(tag, String.valueOf(msg));
    }

    public static void info(String tag, String msg) {
        Log.i(tag, String.valueOf(msg));
    }

    public static void warn(String tag, String msg) {
        Log.w(tag, String.valueOf(msg));
    }
}
