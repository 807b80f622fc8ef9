package app.core

interface Listener {
    fun onStart()
    /**
     * progress is a percent (0-100); total is the length in bytes.
     */
    fun onProgress(progress: Int, total: Long)
    fun onResult(result: TaskResult)
}
