// Stand-in for the bytekn.foundation library (ByteDance KMP foundation): its scheduler.
package bytekn.foundation.concurrent.scheduler

/** Runs blocks on the thread or pool it stands for. */
interface Scheduler {
    fun schedule(block: () -> Unit)
}
