/*
 * Holds a value set once by complete and passes it to listeners: those added before completion are
 * queued and called then, while those added later run at once with the stored value. A second call
 * to complete throws IllegalStateException.
 */
package app.core

class OneShotCallback<T> {

    private var value: T? = null
    private var completed = false

    private val listeners = mutableListOf<(T) -> Unit>()

    fun complete(value: T?) {
        if (completed) {
            throw IllegalStateException("onComplete should be invoke only once")
        }
        completed = true
        this.value = value
        listeners.forEach {
            it(value as T)
        }
        listeners.clear()
    }

    fun whenComplete(listener: (T) -> Unit) {
        if (isCompleted()) {
            @Suppress("UNCHECKED_CAST")
            listener(value as T)
        } else {
            listeners.add(listener)
        }
    }

    fun isCompleted(): Boolean {
        return completed
    }
}
