package app.core

class StringExtension {
    companion object {
        const val NOT_FOUND = -1

        fun String?.indexOfRegex(pattern: String?) : Int{
            if (this == null || pattern == null) {return NOT_FOUND}

            // pattern is compiled as a regex, not matched literally. The result is the start index
            // of the first match.
            val regex = Regex(pattern)
            val results = regex.findAll(this)

            return if (results.iterator().hasNext()) {
                results.first().range.first
            } else {
                NOT_FOUND
            }
        }

        // searches only within the first endIndex characters of str
        fun indexOfRegexBefore(str: String, pattern: String?, endIndex: Int): Int {
            // endIndex must lie within 0..str.length, or substring throws.
            return str.substring(0, endIndex).indexOfRegex(pattern)
        }
    }
}
