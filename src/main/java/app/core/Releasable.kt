package app.core

/**
 * An object that can be released.
 */
interface Releasable {
    /**
     * Releases the object.
     */
    fun release()
}
