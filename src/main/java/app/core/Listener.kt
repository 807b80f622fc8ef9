package app.core

interface Listener {
    fun onStart()
    /**
     * total is an Int, so totals beyond Int range cannot be passed here.
     */
    fun onProgress(total: Int, current: Long)
    fun onResult(result: TaskResult)
}
