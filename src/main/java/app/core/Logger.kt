/*
 * Tagged logging interface with debug, info and error levels and an enabled flag that can be
 * switched.
 */
package app.core

interface Logger {

    fun setEnabled(enabled: Boolean)

    fun isEnabled(): Boolean

    fun debug(tag: String, message: String)

    fun info(tag: String, message: String)

    fun error(tag: String, message: String, throwable: Throwable)

}
