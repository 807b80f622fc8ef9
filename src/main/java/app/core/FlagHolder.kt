/*
 * Atomic boolean stored as an int, 1 for true and 0 for false.
 */
package app.core

class FlagHolder(initial: Boolean) {
    private val bits = AtomicInt(if (initial) 1 else 0)

    private fun Boolean.toInt(): Int = if (this) 1 else 0

    fun set(value: Boolean) {
        AtomicIntOps.set(bits, value.toInt())
    }

    /**
     * Any nonzero value reads as true.
     */
    fun get(): Boolean = AtomicIntOps.get(bits) != 0

    fun compareAndSet(expected: Boolean, newValue: Boolean): Boolean {
        return bits.compareAndSet(expected.toInt(), newValue.toInt())
    }
}
