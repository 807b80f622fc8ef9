/*
 * Contract for a readable, closable byte stream with a readiness flag.
 */
package app.core

/**
 * A source of bytes.
 */
interface ByteSource {

    val isReady: Boolean

    fun read(
            buffer: ByteArray,
            offset: Int,
            length: Int
    ): Int

    fun close()

}
