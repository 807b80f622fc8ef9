/*
 * Small concurrency and time helpers over the JVM and Android. They wrap a reentrant lock, give
 * aliases for atomic ints, and provide a wait/notify monitor and a wall clock. The schedulers
 * either post blocks to the main looper or run them on a task executor. The file also wraps plain
 * executors and supplies a fixed four-thread pool with named threads.
 */
package app.core

import android.os.Handler
import android.os.Looper
import bytekn.foundation.concurrent.executor.ExecutorService
import bytekn.foundation.concurrent.scheduler.Scheduler
import java.util.concurrent.Executor
import java.util.concurrent.LinkedBlockingQueue
import java.util.concurrent.ThreadFactory
import java.util.concurrent.ThreadPoolExecutor
import java.util.concurrent.TimeUnit
import java.util.concurrent.atomic.AtomicInteger
import java.util.concurrent.locks.ReentrantLock

class Lock {
    private val lock = ReentrantLock()

    /**
     * The lock is reentrant: a thread that acquires it twice must release it twice, and a release
     * from a thread that does not hold it throws.
     */
    fun acquire() = lock.lock()

    fun release() = lock.unlock()

    fun lock() = acquire()

    fun unlock() = release()

    /** Nothing to free for a JVM lock. */
    fun close() {}
}

typealias AtomicInt = AtomicInteger

typealias AtomicIntHolder = AtomicInt

object AtomicIntOps {
    fun get(value: AtomicInt): Int = value.get()

    fun set(value: AtomicInt, newValue: Int) = value.set(newValue)
}

/** Waiters block in [await] until [release] wakes them or their time runs out. */
class Monitor {
    private val lock = Object()

    /**
     * Returns on a wake-up, on timeout, or spuriously, so callers must recheck their condition; a
     * timeout of 0 waits with no limit.
     */
    fun await(timeoutMillis: Long) = synchronized(lock) { lock.wait(timeoutMillis) }

    /**
     * Wakes only threads already waiting; a release before await is not remembered.
     */
    fun release() = synchronized(lock) { lock.notifyAll() }
}

typealias TimeProvider = SystemTime

object SystemTime {
    fun currentTimeMillis(): Long = System.currentTimeMillis()

    fun now(): Long = currentTimeMillis()
}

/** Runs blocks on the Android main thread. */
fun createMainScheduler(): Scheduler = object : Scheduler {
    private val handler = Handler(Looper.getMainLooper())

    override fun schedule(block: () -> Unit) {
        // Blocks run in the order they were posted, one at a time on the main thread.
        handler.post(block)
    }
}

fun createIoScheduler(): Scheduler = object : Scheduler {
    // Each scheduler made here gets its own executor.
    private val executor = TaskExecutorFactory.createTaskExecutor()

    override fun schedule(block: () -> Unit) = executor.execute(Runnable(block))
}

typealias TaskExecutor = ExecutorService

open class ExecutorWrapper(private val executor: Executor) : TaskExecutor {
    override fun execute(runnable: Runnable) = executor.execute(runnable)

    override fun shutDown() {
        (executor as? java.util.concurrent.ExecutorService)?.shutdown()
    }
}

/** At most four threads; idle ones end after [keepAliveMillis]. */
class ThrottledExecutor(keepAliveMillis: Long, threadFactory: ThreadFactory) :
    ThreadPoolExecutor(4, 4, keepAliveMillis, TimeUnit.MILLISECONDS, LinkedBlockingQueue(), threadFactory) {
    init {
        // Core size equals maximum size and the queue is unbounded, so extra tasks wait rather
        // than adding threads. This call lets all four threads end when idle.
        allowCoreThreadTimeOut(true)
    }
}

class NamedThreadFactory(private val name: String) : ThreadFactory {
    private val count = AtomicInteger()

    /**
     * Threads are numbered from 1: "name-1", "name-2".
     */
    override fun newThread(runnable: Runnable): Thread = Thread(runnable, "$name-${count.incrementAndGet()}")
}

/**
 * Each instance delegates to a new executor of its own.
 */
class DefaultExecutorService : TaskExecutor by TaskExecutorFactory.createTaskExecutor()
