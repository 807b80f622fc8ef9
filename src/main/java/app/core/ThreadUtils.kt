/*
 * Reports the current thread's id and name, and whether it is Android's main thread.
 */
package app.core

import android.os.Looper

fun getCurrentThreadId(): Long {
    return Thread.currentThread().id
}

fun  getCurrentThreadName(): String {
    return Thread.currentThread().name
}

fun isMainThread(): Boolean {
    return Looper.getMainLooper().thread == Thread.currentThread()
}
