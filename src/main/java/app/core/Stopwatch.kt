package app.core

/**
 * Records a start time in milliseconds from SystemTime; elapsedMillis returns how much time has
 * passed since then.
 */
class Stopwatch(var startTick: Long) {

    companion object {
        fun start(): Stopwatch {
            return Stopwatch(SystemTime.currentTimeMillis())
        }
    }

    fun elapsedMillis(): Long {
        return SystemTime.currentTimeMillis() - startTick
    }
}
