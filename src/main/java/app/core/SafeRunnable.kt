/*
 * Runs a task, passes any Exception it throws to onException instead of propagating it, then calls
 * onFinish.
 */
package app.core

import bytekn.foundation.task.ITask

class SafeRunnable(
    private val task: ITask,
    private val onException: (Exception) -> Unit,
    private val onFinish: () -> Unit
) : Runnable {

    override fun run() {
        try {
            task.run()
        } catch (e: Exception) {
            onException(e)
        }
        onFinish()
    }
}
