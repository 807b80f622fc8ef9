/*
 * Runs tasks on an executor and lets named interceptors claim a task first. It tracks running
 * tasks by id so they can be cancelled. commit offers the task to every interceptor, prepares it
 * if it is a PrepareTask, and queues it unless it was intercepted. callInExecutor queues a task
 * directly, with no interception or tracking. Instances come from Builder, which falls back to
 * DefaultExecutorService when no executor is given.
 */
package app.core

import bytekn.foundation.collections.SharedMutableMap
import bytekn.foundation.concurrent.executor.ExecutorService
import bytekn.foundation.task.BaseInterceptor
import bytekn.foundation.task.ITask

class TaskManager private constructor(private var needShutDown: Boolean, var executor: ExecutorService) {

    private val interceptions: SharedMutableMap<String, BaseInterceptor> = SharedMutableMap()
    private val executingTask: SharedMutableMap<String, ITask> = SharedMutableMap(true)

    fun cancelAllTask() {
        if (!executingTask.isEmpty()) {
            executingTask.forEach { (key, value) ->
                value.cancel()
            }
        }
        // Clearing empties the tracking map at once, even though each tracked runnable also
        // removes its own id when it ends.
        executingTask.clear()
    }

    fun cancelTask(taskId: String) {
        if (executingTask.containsKey(taskId)) {
            executingTask[taskId]?.let {
                it.cancel()
                executingTask.remove(taskId)
            }
        }
    }

    fun enableInterception(name: String, enable: Boolean) {
        interceptions[name]?.let {
            it.enable(enable)
            interceptions.set(name, it)
        }
    }

    fun addInterception(name: String, interceptor: BaseInterceptor) {
        interceptions[name] = interceptor
    }

    fun commit(task: ITask) {
        // Every interceptor sees the task; if any of them takes it, it is not run here
        var isIntercept = false
        interceptions.values.forEach { interceptor ->
            if (interceptor.intercept(task)) isIntercept = true
        }
        // Preparation runs on the committing thread, before queuing, and also for tasks that an
        // interceptor took.
        if (task is PrepareTask) task.prepare()
        if (!isIntercept)
            executor.execute(object : Runnable {
                override fun run() {
                    // A task's id is registered only once its runnable starts, so cancelTask
                    // cannot reach a task that is still queued. The finally block removes the id
                    // even when run throws.
                    executingTask[task.taskId] = task
                    try {
                        task.run()
                    } finally {
                        executingTask.remove(task.taskId)
                    }
                }
            })
    }

    fun callInExecutor(task: ITask, onFinish: () -> Unit, onException: (Exception) -> Unit) {
        executor.execute(SafeRunnable(task, onException, onFinish))
    }

    fun destroy() {
        // The executor is shut down only when the builder set needShutDown, which defaults to
        // false. Tracked tasks are then cancelled and the map cleared.
        if (needShutDown) executor.shutDown()
        cancelAllTask()
    }

    fun getInterceptions(): Map<String, BaseInterceptor> {
        return interceptions.toMap()
    }

    companion object {
        fun create(): TaskManager {
            return Builder().build()
        }
    }

    class Builder {
        var executor: ExecutorService? = null
        var needShutDown: Boolean = false

        fun withExecutor(executor: ExecutorService): Builder {
            this.executor = executor
            return this
        }

        fun withNeedShutDown(needShutDown: Boolean): Builder {
            this.needShutDown = needShutDown
            return this
        }

        fun build(): TaskManager {
            return TaskManager(needShutDown, executor ?: DefaultExecutorService())
        }
    }


}
