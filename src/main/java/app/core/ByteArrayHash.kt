/*
 * Wraps a raw byte array as a value class and converts it to and from Base64 and hex text through
 * the shared default codecs.
 */
package app.core

@JvmInline
value class ByteArrayHash(val bytes: ByteArray) {

    companion object {
        fun fromBase64(base64: String): ByteArrayHash = ByteArrayHash(Base64Util.DEFAULT.decode(base64))

        fun fromHex(hex: String): ByteArrayHash = ByteArrayHash(HexUtil.DEFAULT.decode(hex))
    }

    val base64: String get() = Base64Util.DEFAULT.encode(bytes)

    val hex: String get() = HexUtil.DEFAULT.encode(bytes)

    val hexLower: String get() = HexUtil.DEFAULT.encodeLower(bytes)

    val hexUpper: String get() = HexUtil.DEFAULT.encodeUpper(bytes)

    /**
     * Prints each byte value, because a plain array would print only its identity string.
     */
    override fun toString(): String = "Hash(bytes=${bytes.contentToString()})"
}
