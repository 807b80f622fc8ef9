// Stand-in for the bytekn.foundation library (ByteDance KMP foundation): its atomic reference.
package bytekn.foundation.concurrent.lock

class AtomicReference<T>(initial: T) {
    private val ref = java.util.concurrent.atomic.AtomicReference(initial)

    fun get(): T = ref.get()

    fun set(value: T) = ref.set(value)
}
