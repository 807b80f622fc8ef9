/*
 * Implements Log2 over Android logcat, and prints debug output only while a mutable enabled flag,
 * initially false, is set.
 */
package app.core

import android.util.Log

/**
 * A logger that writes to Android's logcat; debug messages only while enabled.
 */
class LogcatLogger : Log2 {

    private var enabled = false

    override fun isEnabled(): Boolean {
        return enabled
    }

    override fun setEnabled(enabled: Boolean) {
        this.enabled = enabled
    }

    override fun debug(tag: String, message: String) {
        if (isEnabled()) {
            Log.d(tag, message)
        }
    }

    /**
     * Error messages ignore the enabled flag, so they always reach logcat.
     */
    override fun error(tag: String, message: String) {
        Log.e(tag, message)
    }

    override fun error(tag: String, message: String, exception: Throwable) {
        Log.e(tag, message, exception)
    }

}
