/*
 * Holds a replaceable scheduled executor that can be fetched and released.
 */
package app.core

import java.util.concurrent.ScheduledExecutorService

interface SchedulerProvider {

    fun release()

    fun setExecutor(executor: ScheduledExecutorService)

    fun get(): ScheduledExecutorService
}
