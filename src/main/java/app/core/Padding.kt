/*
 * Pads byte arrays to a multiple of the block size and strips the padding again. PKCS7 fills every
 * added byte with the pad length. ANSI X9.23 sets only the last added byte and leaves the rest
 * zero. ISO 10126 uses random bytes ending in the length, and zero padding adds zeros. unpad
 * either reads the last byte or counts trailing zeros.
 */
package app.core

import kotlin.random.Random

enum class Padding {
    NoPadding, PKCS7Padding, ANSIX923Padding, ISO10126Padding, ZeroPadding;

    companion object {
        fun pad(data: ByteArray, blockSize: Int, padding: Padding): ByteArray {
            // Every mode except NoPadding adds at least one byte: with blockSize 16, 20 bytes get
            // 16 - 4 = 12, and 32 bytes get a full extra block of 16.
            val padLen = if (padding == NoPadding) 0 else blockSize - data.size % blockSize
            val res = ByteArray(data.size + padLen)
            data.copyInto(res, 0, 0, data.size)
            when (padding) {
                NoPadding -> {
                }

                PKCS7Padding -> {
                    for (i in data.size until res.size) {
                        res[i] = padLen.toByte()
                    }
                }

                ANSIX923Padding -> res[res.size - 1] = padLen.toByte()
                ISO10126Padding -> {
                    val ran = Random.nextBytes(padLen)
                    ran[ran.size - 1] = padLen.toByte()
                    ran.copyInto(res, data.size)
                }

                ZeroPadding -> {
                }
            }
            return res;
        }

        fun unpad(data: ByteArray, padding: Padding): ByteArray {
            when (padding) {
                NoPadding -> return data
                PKCS7Padding, ANSIX923Padding, ISO10126Padding -> {
                    // The last byte, read as an unsigned value, is the number of bytes dropped
                    // from the end.
                    val padLen = data[data.size - 1].toInt() and 0xFF
                    return data.copyOfRange(0, data.size - padLen)
                }

                ZeroPadding -> {
                    var zeroCount = 0
                    // Every trailing zero byte is counted, so zeros at the end of the original
                    // data are removed along with the padding.
                    for (i in data.size - 1 downTo 0) {
                        if (data[i] != 0x00.toByte()) {
                            break
                        } else {
                            zeroCount++
                        }
                    }
                    return data.copyOfRange(0, data.size - zeroCount)
                }
            }
        }
    }

}
