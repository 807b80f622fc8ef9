// Stand-in for the bytekn.foundation library (ByteDance KMP foundation): its executor service.
package bytekn.foundation.concurrent.executor

interface ExecutorService {
    fun execute(runnable: Runnable)

    fun shutDown()
}
