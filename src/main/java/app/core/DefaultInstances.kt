/*
 * Holds one process-wide Lock handed out by getInstance; warmUp has an empty body.
 */
package app.core

object DefaultInstances {

    private val instance = Lock()

    fun getInstance(): Lock {
        return instance
    }

    /**
     * Does nothing.
     */
    fun warmUp() {
    }
}
