/*
 * Inline helpers run a block while holding a Lock, or close the Lock afterward, even when the
 * block throws.
 */
package app.core

inline fun <T> Lock.synchronized(block: () -> T): T {
    acquire()
    try {
        return block()
    } finally {
        release()
    }
}

inline fun <T> Lock.use(block: (Lock) -> T): T {
    try {
        return block(this)
    } finally {
        this.close()
    }
}
