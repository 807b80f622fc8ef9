/*
 * d and i forward to Log.d and Log.i, writing a null message as the text "null".
 */
package com.melnodex.base.log;

import android.util.Log;

/** Short-form log calls over android.util.Log. */
public class LogUtils {
    private LogUtils() {
    }

    public static void d(String tag, String msg) {
        Log.d(tag, String.valueOf(msg));
    }

    public static void i(String tag, String msg) {
        Log.i(tag, String.valueOf(msg));
    }
}
