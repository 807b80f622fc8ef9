package app.core

/**
 * release runs even when block throws.
 */
inline fun <T> Monitor.use(block: Monitor.() -> T): T =
    try {
        block()
    } finally {
        this.release()
    }

/**
 * Blocks until [predicate] is true or the timeout expires.
 *
 * @return false if timeout expired before [predicate] became true, true otherwise
 */
fun Monitor.waitFor(timeout: Long, predicate: () -> Boolean): Boolean {
    // A zero timeout checks predicate once and returns without waiting.
    if (timeout < 0L) {
        throw IllegalArgumentException("Timeout must be not be negative")
    }

    var remaining = timeout
    var now = TimeProvider.now()
    // The deadline is fixed once, so an early wakeup waits only for the remainder. For example,
    // with timeout 100 and a wakeup at 30, the next wait is 70.
    val deadline = now + remaining

    do {
        if (predicate()) {
            return true
        }

        if (remaining > 0) {
            await(remaining)
        } else {
            return false
        }

        now = TimeProvider.now()
        remaining = deadline - now;
    } while(true)
}
