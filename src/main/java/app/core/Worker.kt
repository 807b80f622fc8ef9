/*
 * Runs posted work on its own HandlerThread and can hand results back to the main thread. The
 * thread starts lazily on the first post, so creating a Worker alone starts no thread. Each thread
 * name takes the next number from a counter shared by all workers.
 */
package app.core

import android.os.Handler
import android.os.HandlerThread
import android.os.Looper
import java.util.concurrent.atomic.AtomicInteger

/**
 * This class encapsulates
 * set of helper methods on top of {@link HandlerThread}
 */
class Worker {

    companion object {
        val threadCounter = AtomicInteger(0)

        val currentThreadId: Long?
            get() = Thread.currentThread().id

        @Suppress("unused")
        fun createWorker(): Worker {
            return Worker()
        }
    }

    private val knWorker = HandlerThread("workerHandlerThread-${threadCounter.incrementAndGet()}")

    /**
     * The first access starts knWorker, so the looper exists before the Handler is built.
     */
    private val handler: Handler by lazy {
        knWorker.start()
        Handler(knWorker.looper)
    }

    private val mainThreadHandler = Handler(Looper.getMainLooper())

    /**
     * This is the Thread id of the background HandlerThread.
     */
    val id: Long
        get() = knWorker.id

    @Suppress("unused")
    fun execute(runnable: Runnable) {
        handler.post { runnable.run() }
    }

    fun <V> execWithMainThreadCallback(
        callable: Callable<V>,
        callback: (V) -> Unit
    ) {
        // callable runs on the worker thread, and its result is then posted to callback on the
        // main looper.
        handler.post {
            val result: V = callable()
            mainThreadHandler.post { callback(result) }
        }
    }

    fun executeUnsafe(runnable: Runnable) {
        handler.post { runnable.run() }
    }

    @Suppress("unused")
    fun requestTermination(processScheduledJobs: Boolean) {
        // quitSafely lets messages that are already due run before stopping, while quit drops
        // every pending message.
        if (processScheduledJobs) {
            knWorker.quitSafely()
        } else {
            knWorker.quit()
        }
    }
}
