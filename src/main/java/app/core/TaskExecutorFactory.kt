package app.core

import java.util.concurrent.TimeUnit

object TaskExecutorFactory {

    /**
     * Each call builds a new executor. One minute is passed as 60000 ms.
     */
    fun createTaskExecutor(): TaskExecutor {
        return ExecutorWrapper(
            ThrottledExecutor(
                TimeUnit.MINUTES.toMillis(1),
                NamedThreadFactory("IO")
            )
        )
    }

}
