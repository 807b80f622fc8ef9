package app.core

/**
 * Provides a unique non-zero Id.
 * Note: This instance will be reused each time you try to resolve it.
 *
 * */
object NonZeroIdProvider {
    internal const val INVALID_ID: Int = 0
    private val idGenerator: AtomicIntHolder = AtomicIntHolder(INVALID_ID)

    /**
     * Zero is reserved as INVALID_ID. If the counter lands on it, the next value is taken instead,
     * so zero is never returned.
     */
    fun nextId(): Int {
        return idGenerator.addAndGet(1).run {
            if (this == INVALID_ID) {
                // the counter wrapped around to zero; skip it
                nextId()
            } else {
                return@run this
            }
        }
    }
}
