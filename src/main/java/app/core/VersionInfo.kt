package app.core

object VersionInfo {

    /**
     * version() reports the value from next(), not this starting value.
     */
    val epoch = Epoch(0)

    fun version():String {
        return epoch.next().toString()
    }
}
