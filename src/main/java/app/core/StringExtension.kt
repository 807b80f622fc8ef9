package app.core

class StringExtension {
    companion object {
        const val NOT_FOUND = -1

        fun String?.indexOf(searchForString: String?) : Int{
            if (this == null || searchForString == null) {return NOT_FOUND}

            // searchForString is compiled as a regex, not matched literally. The result is the
            // start index of the first match.
            val regex = Regex(searchForString)
            val results = regex.findAll(this)

            return if (results.iterator().hasNext()) {
                results.first().range.first
            } else {
                NOT_FOUND
            }
        }

        // searches only within the first endIndex characters of str
        fun indexOfBefore(str: String, searchForString: String?, endIndex: Int): Int {
            // endIndex must lie within 0..str.length, or substring throws.
            return str.substring(0, endIndex).indexOf(searchForString)
        }
    }
}
