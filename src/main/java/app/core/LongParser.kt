/*
 * Parses a string as a Long and returns the given default for null, empty or unparsable input.
 */
package app.core

object LongParser {
    fun parseLongOrDefault(value: String?, default: Long): Long {
        var result: Long = default
        if (!value.isNullOrEmpty()) {
            try {
                result = value.toLong()
            } catch (e: Exception) {
                // unable to parse
            }
        }
        return result
    }
}
