// Stand-in for the bytekn.foundation library (ByteDance KMP foundation): its task and interceptor types.
package bytekn.foundation.task

interface ITask {
    val taskId: String

    fun run()

    fun cancel()
}

/** Takes tasks away from the task manager while enabled. */
abstract class BaseInterceptor {
    private var enabled = true

    fun enable(enable: Boolean) {
        enabled = enable
    }

    /** True when this interceptor has taken the task, so it must not be run. */
    fun intercept(task: ITask): Boolean = enabled && onIntercept(task)

    protected abstract fun onIntercept(task: ITask): Boolean
}
