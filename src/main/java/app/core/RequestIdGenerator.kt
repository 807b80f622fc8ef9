package app.core

object RequestIdGenerator {

    /**
     * nextFlag() reports the value from next(), not this starting value.
     */
    val counter = Counter(0)

    fun nextFlag():String {
        return counter.next().toString()
    }
}
